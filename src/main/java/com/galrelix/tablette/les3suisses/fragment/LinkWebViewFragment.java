package com.galrelix.tablette.les3suisses.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrelix.librairie.les3suisses.util.Log;
import com.galrelix.librairie.les3suisses.widget.CustomWebView;
import com.galrelix.tablette.les3suisses.R;

/**
 * Web page opened from a menu link entry or a link deep link. The URL must be given with setUrl
 * before the view is created.
 */
public class LinkWebViewFragment extends WebViewFragment {

    public static final String TAG = LinkWebViewFragment.class.getSimpleName();

    private String mUrl;

    public LinkWebViewFragment() {}

    public void setUrl(String url) {
        mUrl = url;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_webview, container, false);

        mWebView = (CustomWebView) rootView.findViewById(R.id.webview);
        Log.d(TAG, "Lien sur : " + mUrl);
        mWebView.loadUrl(mUrl);
        return rootView;
    }
}
