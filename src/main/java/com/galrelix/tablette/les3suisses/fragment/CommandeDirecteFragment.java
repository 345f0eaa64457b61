/*
 * Inflates its own layout and loads the order tunnel base URL held by the Bouquet singleton into
 * the CustomWebView, kept in the inherited mWebView field.
 */
package com.galrelix.tablette.les3suisses.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrelix.librairie.les3suisses.model.Bouquet;
import com.galrelix.librairie.les3suisses.widget.CustomWebView;
import com.galrelix.tablette.les3suisses.R;

/**
 * Direct order: the order tunnel page in a web view.
 */
public class CommandeDirecteFragment extends WebViewFragment {

    public static final String TAG = CommandeDirecteFragment.class.getSimpleName();

    public CommandeDirecteFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_commande_directe, container, false);
        mWebView = (CustomWebView) rootView.findViewById(R.id.webview);
        // The URL is read when the view is created, so it must already be set on Bouquet.
        mWebView.loadUrl(Bouquet.getInstance().getUrlBaseTunnelCommande());
        return rootView;
    }
}
