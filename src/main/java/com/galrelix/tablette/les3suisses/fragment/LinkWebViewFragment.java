package com.galrelix.tablette.les3suisses.fragment;

import android.support.v4.app.Fragment;

/**
 * Plainest compiling form; its screen is written with its own job.
 */
public class LinkWebViewFragment extends Fragment {

    public static final String TAG = LinkWebViewFragment.class.getSimpleName();

    private String url;

    public void setUrl(String url) {
        this.url = url;
    }
}
