/*
 * Splash screen that loads the data before the home screen. onCreate reads the loader animation
 * saved by LoaderService, hands it to WebService3S, decodes its frames on a background task and
 * plays them in a loop, while WebService3S.checkout runs with this activity as listener.
 * finishedUpdate detaches the listener, fetches the FAQ off the main thread, stores it on
 * WebService3S and only then calls openHome, which forwards the launch intent's action, data and
 * extras to HomeActivity and closes this screen.
 */
package com.galrelix.tablette.les3suisses.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;

import com.galrelix.librairie.les3suisses.model.AnimationItem;
import com.galrelix.librairie.les3suisses.model.AnimationLoader;
import com.galrelix.librairie.les3suisses.model.BitmapAnimation;
import com.galrelix.librairie.les3suisses.model.Faq;
import com.galrelix.librairie.les3suisses.util.BtocActivity;
import com.galrelix.librairie.les3suisses.util.Log;
import com.galrelix.librairie.les3suisses.webservices.FaqService;
import com.galrelix.librairie.les3suisses.webservices.LoaderService;
import com.galrelix.librairie.les3suisses.webservices.WebService3S;
import com.galrelix.tablette.les3suisses.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the loader animation kept from the last loader feed while WebService3S loads the data and
 * the FAQ, then opens HomeActivity with the launch action, data and extras.
 */
public class LoadingAnimationActivity extends BtocActivity implements WebService3S.WebService3SListener {

    public static final String TAG = LoadingAnimationActivity.class.getSimpleName();

    private ImageView mLoaderAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading_animation);
        mLoaderAnimation = (ImageView) findViewById(R.id.loaderAnimation);

        // The loader saved by the last download, also the version the next download compares to.
        AnimationLoader animationLoader = LoaderService.getInstance().read(getApplicationContext());
        // Stored even when null, since the checkout compares the new loader against it.
        WebService3S.getInstance().setAnimationLoader(animationLoader);
        if (animationLoader != null) {
            // Picasso's get() loads synchronously and must not run on the main thread, hence the
            // background task; the thread pool lets it run beside the FAQ task instead of queueing
            // behind it.
            new AsyncTask<AnimationItem, Void, List<BitmapAnimation>>() {
                @Override
                protected List<BitmapAnimation> doInBackground(AnimationItem... animationItems) {
                    List<BitmapAnimation> bitmapAnimations = new ArrayList<>();
                    for (AnimationItem animationItem : animationItems) {
                        try {
                            bitmapAnimations.add(new BitmapAnimation(Picasso.with(getApplicationContext())
                                    .load(animationItem.getImage()).get(), animationItem.getDuration()));
                        } catch (Exception e) {
                            Log.e(TAG, "image du loader illisible " + animationItem.getImage(), e);
                        }
                    }
                    return bitmapAnimations;
                }

                @Override
                protected void onPostExecute(List<BitmapAnimation> bitmapAnimations) {
                    playAnimation(bitmapAnimations);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    animationLoader.getAnimationItems().toArray(new AnimationItem[0]));
        }

        // Set before checkout so the finishedUpdate callback has a target.
        WebService3S.getInstance().setListener(this);
        WebService3S.getInstance().checkout(getApplicationContext());
    }

    private void playAnimation(List<BitmapAnimation> bitmapAnimations) {
        if (bitmapAnimations.isEmpty()) {
            // No frame loaded: the ImageView keeps whatever the layout gave it.
            return;
        }
        AnimationDrawable animationDrawable = new AnimationDrawable();
        for (BitmapAnimation bitmapAnimation : bitmapAnimations) {
            // Each frame stays for its duration in milliseconds; frames of 100 and 200 give one
            // cycle every 300 ms.
            animationDrawable.addFrame(new BitmapDrawable(getResources(), bitmapAnimation.getBitmap()),
                    bitmapAnimation.getDuration());
        }
        // Loops until the activity is left, since the load time is unknown.
        animationDrawable.setOneShot(false);
        mLoaderAnimation.setImageDrawable(animationDrawable);
        animationDrawable.start();
    }

    @Override
    public void finishedUpdate() {
        // Detached first so a later update does not call back into this finishing activity.
        WebService3S.getInstance().setListener(null);
        new AsyncTask<Void, Void, List<Faq>>() {
            @Override
            protected List<Faq> doInBackground(Void... params) {
                return FaqService.getInstance().get(getApplicationContext());
            }

            @Override
            protected void onPostExecute(List<Faq> faqs) {
                // The FAQ is stored before HomeActivity opens, so it is available as soon as the
                // home screen starts.
                WebService3S.getInstance().setFaqs(faqs);
                openHome();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void openHome() {
        Intent intent = getIntent();
        Intent home = new Intent(getApplicationContext(), HomeActivity.class);
        // Copies what the launch carried, such as a deep link's data or push extras, onto the home
        // intent.
        home.setAction(intent.getAction());
        home.setData(intent.getData());
        if (intent.getExtras() != null) {
            home.putExtras(intent.getExtras());
        }
        logAction("openHome", home);
        startActivity(home);
        // Finishing keeps the splash out of the back stack.
        finish();
    }
}
