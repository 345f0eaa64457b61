package com.galrelix.tablette.les3suisses.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrelix.librairie.les3suisses.util.Log;
import com.galrelix.librairie.les3suisses.widget.CustomWebView;
import com.galrelix.tablette.les3suisses.R;

/**
 * Help and services page of the self care pager, shown as a web page. It reads its URL from the
 * arguments, so it must be created with a Bundle holding SELF_CARE_URL.
 */
public class SelfCareAidesEtServicesWebFragment extends SelfCareViewPagerFragment {

    public static final String TAG = SelfCareAidesEtServicesWebFragment.class.getSimpleName();

    private CustomWebView mWebView;

    public SelfCareAidesEtServicesWebFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_webview, container, false);
        String url = getArguments().getString("SELF_CARE_URL");

        mWebView = (CustomWebView) rootView.findViewById(R.id.webview);
        mWebView.setCheckStatusCode(false);
        Log.d(TAG, "Aides et services sur : " + url);
        mWebView.loadUrl(url);
        return rootView;
    }
}
