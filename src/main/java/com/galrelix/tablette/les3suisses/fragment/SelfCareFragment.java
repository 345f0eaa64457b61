/*
 * Hosts the self-care pages in a ViewPager with a sliding tab strip. Page titles come from the
 * selfCareTitles string array, and the pages are built by SelfCarePagerAdapter through the child
 * fragment manager. The fragment registers with the SelfCareMenu singleton in onResume and
 * unregisters in onDestroyView. While registered, clicOnItem receives page positions and switches
 * the pager to them. Creating the view also reports an account section event through
 * UpdateDeviceInfo.
 */
package com.galrelix.tablette.les3suisses.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrelix.librairie.les3suisses.anim.ParralaxEffectPageTransformer;
import com.galrelix.librairie.les3suisses.widget.PagerSlidingTabStrip;
import com.galrelix.tablette.les3suisses.R;
import com.galrelix.tablette.les3suisses.activity.BroadcastReceiverFragmentActivity;
import com.galrelix.tablette.les3suisses.adapter.SelfCarePagerAdapter;
import com.galrelix.tablette.les3suisses.model.SelfCareMenu;
import com.galrelix.tablette.les3suisses.util.UpdateDeviceInfo;

import java.util.Arrays;

public class SelfCareFragment extends Fragment implements SelfCareMenu.SelfCareMenuListener {


    public static final String TAG = SelfCareFragment.class.getSimpleName();
    private ViewPager mViewPager;
    private LayoutInflater mInflater;
    private SelfCarePagerAdapter mSelfCarePagerAdapter;
    private PagerSlidingTabStrip mPagerTabStrip;

    // Parralax effect
    private ParralaxEffectPageTransformer parralaxEffectPageTransformer;

    public static final int MENU = 0;

    public SelfCareFragment() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is done here, but removal happens only in onDestroyView. The listener
        // therefore stays active while the view exists, which clicOnItem relies on because it uses
        // mViewPager.
        SelfCareMenu.getInstance().addSelfCareMenuListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SelfCareMenu.getInstance().removeSelfCareMenuListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;

        View rootView = mInflater.inflate(R.layout.fragment_self_care, container, false);
        mViewPager = (ViewPager) rootView.findViewById(R.id.titlesPager);

        // The child fragment manager is used because the pages are nested inside this fragment.
        // The number of titles in the array feeds the adapter.
        mSelfCarePagerAdapter = new SelfCarePagerAdapter(getChildFragmentManager(), Arrays.asList(getActivity().getResources().getStringArray(R.array.selfCareTitles)));

        mViewPager.setAdapter(mSelfCarePagerAdapter);

        mPagerTabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.pager_header);
        mPagerTabStrip.setViewPager(mViewPager);
        // The host activity must be a BroadcastReceiverFragmentActivity for this cast to succeed.
        UpdateDeviceInfo.monCompteInfo(((BroadcastReceiverFragmentActivity) getActivity()).getA4S());

        return rootView;
    }

    @Override
    public void clicOnItem(int position) {
        // The position is a page index, such as the SelfCarePagerAdapter ids sent by the menu
        // page.
        mViewPager.setCurrentItem(position);
    }

    @Override
    public String getName() {
        // Returns the class's simple name as this listener's name.
        return TAG;
    }
}
