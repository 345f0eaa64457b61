package com.galrelix.tablette.les3suisses.fragment;

/**
 * Plainest compiling form; its screen is written with its own job.
 */
public class SelfCareAidesEtServicesWebFragment extends SelfCareViewPagerFragment {

    public static final String TAG = SelfCareAidesEtServicesWebFragment.class.getSimpleName();
}
