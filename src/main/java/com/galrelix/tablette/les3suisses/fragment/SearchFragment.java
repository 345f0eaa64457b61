/*
 * Shows search results in the CustomWebView inherited from WebViewFragment. The query and an
 * optional direct link come from the fragment arguments when the view is created, and
 * executeNewSearch reloads the same WebView with new values. A non-empty link takes precedence
 * over the query text; otherwise the query is URL-encoded and appended to Bouquet's search URL.
 */
package com.galrelix.tablette.les3suisses.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrelix.librairie.les3suisses.model.Bouquet;
import com.galrelix.librairie.les3suisses.util.Log;
import com.galrelix.librairie.les3suisses.widget.CustomWebView;
import com.galrelix.librairie.les3suisses.widget.ProgressDialog3S;
import com.galrelix.tablette.les3suisses.R;

public class SearchFragment extends WebViewFragment {

    public static final String TAG = SearchFragment.class.getSimpleName();

    public static final String SEARCH_QUERY = "SEARCH_QUERY";
    public static final String SEARCH_QUERY_LINK = "SEARCH_QUERY_LINK";

    public SearchFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_webview, container, false);
        // Arguments must have been set before the view is created; either value may be absent, and
        // loadSearchResult handles that.
        String searchQuery    = getArguments().getString(SEARCH_QUERY);
        String searchQueryLink = getArguments().getString(SEARCH_QUERY_LINK);

        mWebView = (CustomWebView) rootView.findViewById(R.id.webview);
        // Configured before the first load so that it applies to it.
        mWebView.setCheckStatusCode(false);
        mWebView.setSeachWebView(true);
        loadSearchResult(searchQuery, searchQueryLink);
        return rootView;
    }

    /**
     * Relies on mWebView, so it must only be called after onCreateView has run.
     */
    public void executeNewSearch(String searchQuery, String searchQueryLink) {
        loadSearchResult(searchQuery, searchQueryLink);
    }

    private void loadSearchResult(String searchQuery, String searchQueryLink) {
        // Each call hides the WebView and opens a new progress dialog before choosing what to
        // load.
        mWebView.setVisibility(View.INVISIBLE);
        ProgressDialog3S.with(getActivity()).create().show();
        if(!TextUtils.isEmpty(searchQueryLink)) {
            Log.d(TAG, "Recherche sur : " + searchQueryLink);
            mWebView.loadUrl(searchQueryLink);
        } else if(!TextUtils.isEmpty(searchQuery)) {
            // Uri.encode escapes spaces and reserved characters, so "robe rouge" is appended as
            // "robe%20rouge".
            String urlQuery = Bouquet.getInstance().getUrlRecherche() + Uri.encode(searchQuery);
            Log.d(TAG, "Recherche sur : " + urlQuery);
            mWebView.loadUrl(urlQuery);
        }
    }
}
