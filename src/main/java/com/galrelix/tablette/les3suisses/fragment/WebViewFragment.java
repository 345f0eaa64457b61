/*
 * Base fragment for pages shown in a CustomWebView: it turns off status-code checking on the view,
 * receives its listener callbacks, and offers a back step that skips history entries
 * CheckStatusCodeService marks as ignored. mWebView is not assigned in this class, so it has to be
 * set before onViewCreated runs.
 */
package com.galrelix.tablette.les3suisses.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebBackForwardList;

import com.galrelix.librairie.les3suisses.webservices.CheckStatusCodeService;
import com.galrelix.librairie.les3suisses.widget.CustomWebView;
import com.galrelix.tablette.les3suisses.activity.HomeActivity;
import com.galrelix.tablette.les3suisses.util.Constante;

public class WebViewFragment extends Fragment implements CustomWebView.WebViewListener {

    public static final String TAG = WebViewFragment.class.getSimpleName();

    protected CustomWebView mWebView;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mWebView.setCheckStatusCode(false);
        mWebView.setWebViewListener(this);
    }

    /**
     * Stops any load in progress, then goes back only when the previous history entry's URL is not
     * one to ignore; returns whether it went back.
     */
    public boolean goBackInWebView() {
        boolean wentBack = false;

        if( mWebView != null )
            mWebView.stopLoading();
        if (mWebView != null && mWebView.canGoBack()) {
            WebBackForwardList mWebBackForwardList = mWebView.copyBackForwardList();
            String historyUrl = mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex() - 1).getUrl();
            if( !CheckStatusCodeService.getInstance().isUrlToIgnore(historyUrl) ) {
                mWebView.goBack();
                wentBack = true;
            }
        }
        return wentBack;
    }

    /**
     * Answers the basket callback by navigating to the PANIER fragment.
     */
    @Override
    public void loadUrlPanier() {
        ((HomeActivity)getActivity()).navigateTo(Constante.Fragments.PANIER);
    }
}
