package com.galrelix.tablette.les3suisses.fragment;

import android.support.v4.app.Fragment;

/**
 * Plainest compiling form; its screen is written with its own job.
 */
public class CommandeDirecteFragment extends Fragment {

    public static final String TAG = CommandeDirecteFragment.class.getSimpleName();
}
