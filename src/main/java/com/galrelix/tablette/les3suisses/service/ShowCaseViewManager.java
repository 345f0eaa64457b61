/*
 * Runs a one-time, step-by-step ShowcaseView tutorial over HomeActivity from a single shared
 * instance. play(activity, tutorial, steps) checks a per-tutorial SharedPreferences marker; on a
 * first run it stores the steps, covers the window with a touch-swallowing overlay and shows step
 * one. Each click on the showcase or its button reaches onClick, which advances through play()
 * until the steps run out and then hides the showcase; once hidden, the overlay is removed. reset
 * erases every tutorial's marker and the stored state so tutorials can play again.
 */
package com.galrelix.tablette.les3suisses.service;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galrelix.librairie.les3suisses.util.Log;
import com.galrelix.tablette.les3suisses.R;
import com.galrelix.tablette.les3suisses.activity.HomeActivity;
import com.galrelix.tablette.les3suisses.model.ShowCaseViewHolder;
import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

import java.util.List;

public class ShowCaseViewManager implements OnShowcaseEventListener, View.OnClickListener {

    public static final String TAG = ShowCaseViewManager.class.getSimpleName();

    private ShowcaseView showcaseView;
    private RelativeLayout transparentView;
    private List<ShowCaseViewHolder> showCaseViewHolders;
    private Activity activity;
    /**
     * Index of the next step to show; play() increments it after displaying a step, so it sits one
     * past the visible step.
     */
    private int currentTutorialStep;

    private Tutorial tutorial;

    public ShowcaseView getShowcaseView() {
        return showcaseView;
    }

    public void reset(Context context){
        for(Tutorial tutorial : Tutorial.values()){
            // Removes each tutorial's marker so isFirstExecution returns true for it on the next
            // play.
            context.getSharedPreferences("com.galrelix.tablette.les3suisses", Context.MODE_PRIVATE).edit().remove(tutorial.getPrefKey()).apply();
        }

        // With the reference dropped, the next play() builds a fresh ShowcaseView instead of
        // updating an existing one.
        showcaseView = null;
        currentTutorialStep = 0;
        activity = null;
        tutorial = null;
    }

    public static ShowCaseViewManager getInstance() {
        return Holder.instance;
    }

    private int getNavigationBarHeight(Activity activity, int orientation) {
        int result = 0;
        try {
            // Looks up the platform's own dimension by name, using the landscape variant for any
            // non-portrait orientation; id 0 means no such resource, leaving 0.
            int resourceId = activity.getResources().getIdentifier(
                    orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_height_landscape",
                    "dimen", "android");
            if (resourceId > 0) {
                result = activity.getResources().getDimensionPixelSize(resourceId);
            }
        }
        catch (NullPointerException | IllegalArgumentException | Resources.NotFoundException e) {
            // Si l'un des checks déclenche une exception, la hauteur renvoyer sera 0.
        }
        return result;
    }

    private RelativeLayout.LayoutParams getRightParam(Activity activity) {
        RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lps.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Ten density-independent pixels converted to pixels, e.g. density 2.0 gives 20.
        int margin = Float.valueOf(activity.getResources().getDisplayMetrics().density * 10).intValue();
        // The bottom margin also clears the navigation bar: with a 96 px bar and density 2.0 it
        // becomes 116 px.
        lps.setMargins(margin, margin, margin, getNavigationBarHeight(activity, activity.getResources().getConfiguration().orientation) + margin);
        return lps;
    }

    @Override
    public void onShowcaseViewHide(ShowcaseView showcaseView) {
        Log.d(TAG, "onShowcaseViewHide");
    }

    @Override
    public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
        Log.d(TAG, "onShowcaseViewDidHide");
        // Runs after the hide completes, releasing the touch block that play(activity, ...)
        // installed.
        removeDisableView();
    }

    @Override
    public void onShowcaseViewShow(ShowcaseView showcaseView) {
        Log.d(TAG, "onShowcaseViewShow");
    }

    @Override
    public void onClick(View v) {
        if(showcaseView != null) {
            // The counter already points past the shown step, so with three steps the third click
            // finds it at 3 and hides instead of advancing.
            if (showCaseViewHolders != null && currentTutorialStep < showCaseViewHolders.size()) {
                play();
            } else {
                showcaseView.hide();
            }
        }
    }

    public void play(Activity activity, Tutorial tutorial, List<ShowCaseViewHolder> showCaseViewHolders) {
        this.activity = activity;
        this.tutorial = tutorial;
        // isFirstExecution writes the marker while checking it, so each tutorial plays at most
        // once until reset, even when left unfinished.
        if (isFirstExecution()) {
            currentTutorialStep = 0;
            this.showCaseViewHolders = showCaseViewHolders;
            addDisableView();
            play();
        }
    }

    private boolean isFirstExecution() {

        SharedPreferences sharedPreferences = activity.getSharedPreferences("com.galrelix.tablette.les3suisses", Context.MODE_PRIVATE);
        String version = sharedPreferences.getString(tutorial.getPrefKey(), "");

        // A missing key yields the default, which never equals 1.0.5, so an absent marker or any
        // other stored value counts as a first run.
        if(!"1.0.5".equals(version)){

            sharedPreferences.edit().putString(tutorial.getPrefKey(), "1.0.5").apply();
            return true;
        }
        return false;
    }

    public void play() {
        if (showCaseViewHolders != null && currentTutorialStep < showCaseViewHolders.size()) {

            ShowCaseViewHolder showCaseViewHolder = showCaseViewHolders.get(currentTutorialStep);

            // Casts to HomeActivity, so play only works from that activity; the drawer is opened
            // or closed to match the step before its view is targeted.
            if (showCaseViewHolder.isOpenDrawer()) {
                ((HomeActivity) activity).getMenuDecorator().tryOpenDrawer();
            } else {
                ((HomeActivity) activity).getMenuDecorator().tryCloseDrawer();
            }
            // The first step builds the showcase and routes both its clicks and its button to
            // onClick; later steps reuse it.
            if (showcaseView == null) {
                showcaseView = new ShowcaseView.Builder(activity)
                        .setStyle(R.style.Les3SuissesShowcaseTheme)
                        .setContentTitle(showCaseViewHolder.getTitle())
                        .setContentText(showCaseViewHolder.getDescription())
                        .setTarget(new ViewTarget(showCaseViewHolder.getView()))
                        .setShowcaseEventListener(this)
                        .setOnClickListener(this)
                        .build();
                // The button is repositioned only on API 21 and later; older versions keep the
                // library's default placement.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // POUR ANDROID LOLITPOP
                    this.showcaseView.setButtonPosition(getRightParam(activity));
                }

                showcaseView.overrideButtonClick(this);

            } else {
                showcaseView.setContentTitle(showCaseViewHolder.getTitle());
                showcaseView.setContentText(showCaseViewHolder.getDescription());
                showcaseView.setShowcase(new ViewTarget(showCaseViewHolder.getView()), true);
                // On the last step the button text becomes Fermer, e.g. step index 2 of 3.
                if (currentTutorialStep + 1 >= showCaseViewHolders.size()) {
                    showcaseView.setButtonText("Fermer");
                }
            }
            currentTutorialStep++;
        }
    }

    public void hide(){
        if(showcaseView != null){
            showcaseView.hide();
        }
    }

    private void addDisableView() {
        ViewGroup vg = (ViewGroup) activity.getWindow().getDecorView().getRootView();
        transparentView = new RelativeLayout(activity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        transparentView.setLayoutParams(params);
        // Returning true consumes every touch, so the screen underneath ignores input while the
        // tutorial runs.
        transparentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        vg.addView(transparentView, params);
    }

    private void removeDisableView() {
        ViewGroup vg = (ViewGroup) activity.getWindow().getDecorView().getRootView();
        // Relies on the activity stored by play(activity, ...), which reset sets to null.
        vg.removeView(transparentView);
        transparentView = null;
    }

    /**
     * Each constant carries its SharedPreferences key; reset clears the key of every constant.
     */
    @SuppressWarnings("unused")
    public enum Tutorial {

        HOME("PREF_KEY_TUTORIAL_HOME");

        String prefKey;

        public String getPrefKey() {
            return prefKey;
        }

        Tutorial(String prefKey){
            this.prefKey = prefKey;
        }
    }

    /**
     * The instance is created once, lazily, when getInstance first touches Holder.
     */
    private static class Holder {
        private static final ShowCaseViewManager instance = new ShowCaseViewManager();
    }

}
