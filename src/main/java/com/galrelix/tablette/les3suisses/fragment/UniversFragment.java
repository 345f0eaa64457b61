/*
 * Shows the universes returned by WebService3S as pages of a ViewPager with a tab strip, plus a
 * card listing the rayons of the selected universe that slides in and out over the pager.
 * onCreateView builds the pager, applies an optional selected index from the arguments and fills
 * the card for the current page. Selecting a page rebuilds the card and reports the choice to
 * HomeActivity and UpdateDeviceInfo, while tapping the already selected tab toggles the card.
 * Scrolling the pager, or a list reported through ListViewScrollEvent, hides the card. The
 * animationCardViewInProgress flag is set when an animation starts and cleared in its end
 * callback, so only one show or hide runs at a time.
 */
package com.galrelix.tablette.les3suisses.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrelix.librairie.les3suisses.model.Collection;
import com.galrelix.librairie.les3suisses.model.Rayon;
import com.galrelix.librairie.les3suisses.model.Univers;
import com.galrelix.librairie.les3suisses.util.Log;
import com.galrelix.librairie.les3suisses.webservices.WebService3S;
import com.galrelix.librairie.les3suisses.widget.PagerSlidingTabStrip;
import com.galrelix.tablette.les3suisses.R;
import com.galrelix.tablette.les3suisses.activity.BroadcastReceiverFragmentActivity;
import com.galrelix.tablette.les3suisses.activity.HomeActivity;
import com.galrelix.tablette.les3suisses.adapter.UniversPagerAdapter;
import com.galrelix.tablette.les3suisses.model.ListViewScrollEvent;
import com.galrelix.tablette.les3suisses.util.Constante;
import com.galrelix.tablette.les3suisses.util.UpdateDeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class UniversFragment extends Fragment implements ListViewScrollEvent.ListViewScrollEventListener {

    /**
     * Argument key holding a zero-based index into universList; a missing key reads as -1, and any
     * index outside the list is ignored.
     */
    public static final String PARAM_UNIVERS_SELECTED = "PARAM_UNIVERS_SELECTED";

    public static final String TAG = UniversFragment.class.getSimpleName();

    private View rootView;
    private ViewPager mViewPager;
    private UniversPagerAdapter mUniversPagerAdapter;
    private List<Univers> universList;
    private PagerSlidingTabStrip mPagerTabStrip;
    private CardView mRayonCardView;
    /**
     * True from the start of a show or hide animation until its onAnimationEnd, which blocks
     * further toggles; onCreateView and onResume reset it to false as they hide the card.
     */
    private boolean animationCardViewInProgress = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_univers, container, false);
        mRayonCardView = (CardView) rootView.findViewById(R.id.cardView);

        universList = WebService3S.getInstance().getLaCollection().getUniverses();

        mViewPager = (ViewPager) rootView.findViewById(R.id.titlesPager);
        // An empty adapter is attached first so the pager has an adapter even when the service
        // returns a null or empty universe list.
        mUniversPagerAdapter = new UniversPagerAdapter(getChildFragmentManager(), new ArrayList<Univers>());
        mViewPager.setAdapter(mUniversPagerAdapter);

        if(universList != null && !universList.isEmpty()) {
            mUniversPagerAdapter = new UniversPagerAdapter(getChildFragmentManager(), universList);
            mViewPager.setAdapter(mUniversPagerAdapter);

            mPagerTabStrip = (PagerSlidingTabStrip)rootView.findViewById(R.id.pager_header);
            mPagerTabStrip.setViewPager(mViewPager);


            if( getArguments() != null ) {
                int position = getArguments().getInt(PARAM_UNIVERS_SELECTED, -1);
                // With three universes, index 2 is selected, while 3 or the default -1 leaves the
                // pager on its first page.
                if( position >= 0 && universList.size() > position ) {
                    mViewPager.setCurrentItem(position);
                }
            }

            mPagerTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // onPageScrolled fires repeatedly during a swipe; hideRayons starts at most
                    // one hide because of the in-progress flag and the GONE check.
                    hideRayons();
                }

                @Override
                public void onPageSelected(int position) {
                    // The rayons are rebuilt for the newly selected universe before the card is
                    // hidden, so the card holds the right list when it is next shown.
                    initRayons(position);
                    ((HomeActivity)getActivity()).universScroll(position);
                    hideRayons();
                    ((HomeActivity)getActivity()).trackEvent(universList.get(position).getIdEventAd4Screen(), getString(R.string.trackEvent_univers, universList.get(position).getTitle()));
                    UpdateDeviceInfo.universSelectedInfo(((BroadcastReceiverFragmentActivity)getActivity()).getA4S(), universList.get(position).getTitle());
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // The tab strip reports clicks on the tab that is already selected; such a click
            // toggles the rayon card instead of changing pages.
            mPagerTabStrip.setOnItemClickListener(new PagerSlidingTabStrip.OnSelectedItemClickListener() {

                @Override
                public void onSelectedItemClick(View v, int position) {
                    Log.d(TAG, "onSelectedItemClick(v, "+position+");");
                    showOrHideRayons();
                }
            });

            // The page change listener does not fire for the initial page, so here the card is
            // filled and the first universe is tracked explicitly.
            initRayons(mViewPager.getCurrentItem());
            ((HomeActivity)getActivity()).trackEvent(universList.get(mViewPager.getCurrentItem()).getIdEventAd4Screen(), getString(R.string.trackEvent_univers, universList.get(mViewPager.getCurrentItem()).getTitle()));
            UpdateDeviceInfo.universSelectedInfo(((BroadcastReceiverFragmentActivity)getActivity()).getA4S(), universList.get(mViewPager.getCurrentItem()).getTitle());
        }

        // The card starts hidden whether or not universes were loaded, and the flag is cleared to
        // match that state.
        mRayonCardView.setVisibility(View.GONE);
        this.animationCardViewInProgress = false;


        final RelativeLayout layoutCardView = (RelativeLayout)rootView.findViewById(R.id.layoutCardRayons);
        // The pager's height is known only after a layout pass, so the listener waits for it, sets
        // the card container to half that height (an 800 px pager gives 400 px), then removes
        // itself so the resize happens once.
        layoutCardView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                layoutCardView.getLayoutParams().height = mViewPager.getHeight()/2;
                layoutCardView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        return rootView;
    }

    /**
     * Selects the universe index given under PARAM_UNIVERS_SELECTED, with the same bounds check as
     * onCreateView; relies on universList and mViewPager having been set by onCreateView.
     */
    public void update(Bundle arguments) {
        if( arguments != null ) {
            int position = arguments.getInt(PARAM_UNIVERS_SELECTED, -1);
            if( position >= 0 && universList.size() > position ) {
                mViewPager.setCurrentItem(position);
            }
        }

    }

    /**
     * Empties the card's rayons container and refills it with one inflated item per rayon, walking
     * each collection of the universe at position in order. Clearing first keeps entries from
     * piling up across page selections. Each click listener captures position, so a click refers
     * to the universe the list was built for.
     */
    private void initRayons(final int position) {
        ((LinearLayout)mRayonCardView.findViewById(R.id.rayons)).removeAllViews();

        // Les collections
        for(Collection collection : universList.get(position).getCollections()) {
            // Les rayons
            for(final Rayon rayon : collection.getRayons()) {

                TextView textView = (TextView)getActivity().getLayoutInflater().inflate(R.layout.item_rayon,null);
                textView.setText(rayon.getTitle());
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openInWebView(position, rayon);
                    }
                });

                ((LinearLayout)mRayonCardView.findViewById(R.id.rayons)).addView(textView);
            }
        }
    }

    /**
     * Records the visit with the universe and rayon titles and reports the rayon through
     * UpdateDeviceInfo. It then gives the rayon URL to HomeActivity before navigating to the
     * collection web view fragment.
     */
    private void openInWebView(int position, Rayon rayon) {
        ((HomeActivity)getActivity()).trackEvent(Constante.TrackEvent.VISITER_CATEGORIE, getActivity().getString(R.string.trackEvent_univers_title, universList.get(position).getTitle())
                , getActivity().getString(R.string.trackEvent_categorie_title, rayon.getTitle()) );
        UpdateDeviceInfo.categorieInfo(((BroadcastReceiverFragmentActivity)getActivity()).getA4S(), rayon.getTitle());
        ((HomeActivity) getActivity()).setUrl(rayon.getUrlRayon());
        ((HomeActivity)getActivity()).navigateTo(Constante.Fragments.LA_COLLECTION_WEBVIEW);
    }


    /**
     * Starts the hide animation only when none is running and the card is not GONE; setting the
     * flag first makes later calls return until the animation ends.
     */
    private void hideRayons() {
        if( !animationCardViewInProgress && mRayonCardView != null && mRayonCardView.getVisibility() != View.GONE ) {
            animationCardViewInProgress = true;
            animationHideRayons();
        }
    }

    /**
     * Toggles the card: GONE starts the show animation and VISIBLE starts the hide animation. The
     * flag is set before the visibility check and is cleared only by an animation's end callback.
     */
    private void showOrHideRayons() {
        if( !animationCardViewInProgress ) {
            animationCardViewInProgress = true;
            if( mRayonCardView != null ) {
                switch (mRayonCardView.getVisibility()) {
                    case View.GONE:
                        animationShowRayons();
                        break;
                    case View.VISIBLE:
                        animationHideRayons();
                        break;
                }
            }
        }
    }

    private void animationShowRayons() {
        // The card must be visible before startAnimation, or the slide would not be drawn.
        mRayonCardView.setVisibility(View.VISIBLE);

        Animation animationShow = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.slide_top_to_bottom);
        animationShow.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animationCardViewInProgress = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mRayonCardView.startAnimation(animationShow);
    }

    private void animationHideRayons() {

        Animation animationHide = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                R.anim.slide_bottom_to_top);
        animationHide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The card becomes GONE only when the slide ends, so it stays drawn for the whole
                // animation.
                mRayonCardView.setVisibility(View.GONE);
                animationCardViewInProgress = false;

                // The card's layout params are replaced with full width, content height and an
                // equal margin of image_collection_padding on each side, so its next appearance
                // starts from this layout.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                int margin = getResources().getDimensionPixelSize(R.dimen.image_collection_padding);
                params.setMargins(margin, margin, margin, margin);
                mRayonCardView.setLayoutParams(params);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mRayonCardView.startAnimation(animationHide);
    }

    @Override
    public void onResume() {
        super.onResume();

        if( universList != null && !universList.isEmpty() ) {
            // The current page is read before the adapter is replaced, because setAdapter resets
            // the pager to its first page; it is restored afterwards.
            int position = mViewPager.getCurrentItem();
            mUniversPagerAdapter = new UniversPagerAdapter(getChildFragmentManager(), universList);
            mViewPager.setAdapter(mUniversPagerAdapter);
            mUniversPagerAdapter.notifyDataSetChanged();
            mViewPager.setCurrentItem(position);
        }

        mRayonCardView.setVisibility(View.GONE);
        animationCardViewInProgress = false;

        // Registers for list scroll events only while resumed; onPause clears the listener, and
        // onScroll hides the card.
        ListViewScrollEvent.getInstance().setOnListViewScrollEventListener(this);
    }

    @Override
    public void onPause() {
        // On pause, the title of the universe being viewed is reported through
        // UpdateDeviceInfo.universInfo.
        if( universList != null && !universList.isEmpty()) {
            int position = mViewPager.getCurrentItem();
            UpdateDeviceInfo.universInfo(((BroadcastReceiverFragmentActivity) getActivity()).getA4S()
                    , universList.get(position).getTitle());
        }
        super.onPause();
        ListViewScrollEvent.getInstance().setOnListViewScrollEventListener(null);
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView()");
        // Clears the reference to the inflated layout once the view hierarchy is being destroyed.
        rootView = null;
        super.onDestroyView();
    }

    @Override
    public void onScroll() {
        hideRayons();
    }

    @Override
    public String getName() {
        // Identifies this listener by the class's simple name.
        return TAG;
    }
}
