package com.galrelix.tablette.les3suisses.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrelix.librairie.les3suisses.util.Log;
import com.galrelix.librairie.les3suisses.widget.CustomWebView;
import com.galrelix.tablette.les3suisses.R;

/**
 * Page of a product or promotion picked in the product mix, in a web view. It reads its URL from
 * the MIXPRODUIT_URL argument set by FragmentFactory.
 */
public class MixProduitWebFragment extends WebViewFragment {

    public static final String TAG = MixProduitWebFragment.class.getSimpleName();

    public MixProduitWebFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_webview, container, false);
        String url = getArguments().getString("MIXPRODUIT_URL");

        mWebView = (CustomWebView) rootView.findViewById(R.id.webview);
        Log.d(TAG, "Produit : " + url);
        mWebView.loadUrl(url);
        return rootView;
    }
}
