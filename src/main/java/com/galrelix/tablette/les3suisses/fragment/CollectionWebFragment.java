package com.galrelix.tablette.les3suisses.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrelix.librairie.les3suisses.util.Log;
import com.galrelix.librairie.les3suisses.widget.CustomWebView;
import com.galrelix.tablette.les3suisses.R;

/**
 * Page of a rayon picked in the collections, in a web view. It reads its URL from
 * the COLLECTION_URL argument set by FragmentFactory.
 */
public class CollectionWebFragment extends WebViewFragment {

    public static final String TAG = CollectionWebFragment.class.getSimpleName();

    public CollectionWebFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_webview, container, false);
        String url = getArguments().getString("COLLECTION_URL");

        mWebView = (CustomWebView) rootView.findViewById(R.id.webview);
        Log.d(TAG, "Rayon : " + url);
        mWebView.loadUrl(url);
        return rootView;
    }
}
