package com.galrelix.tablette.les3suisses.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrelix.librairie.les3suisses.util.Log;
import com.galrelix.librairie.les3suisses.widget.CustomWebView;
import com.galrelix.tablette.les3suisses.R;

/**
 * Self care page in a web view. It reads its URL from the arguments, so it must be created with a
 * Bundle holding SELF_CARE_URL.
 */
public class SelfCareWebFragment extends WebViewFragment {

    public static final String TAG = SelfCareWebFragment.class.getSimpleName();

    public SelfCareWebFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_webview, container, false);
        String url = getArguments().getString("SELF_CARE_URL");

        mWebView = (CustomWebView) rootView.findViewById(R.id.webview);
        Log.d(TAG, "Self care sur : " + url);
        mWebView.loadUrl(url);
        return rootView;
    }
}
