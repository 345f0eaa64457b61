/*
 * Looks through the action bar menu entries of WebService3S for the PROMOTION type, loads that
 * entry's web URL into the inherited web view, and reports the promotion view to A4S through
 * UpdateDeviceInfo each time the view is created.
 */
package com.galrelix.tablette.les3suisses.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrelix.librairie.les3suisses.model.ActionBarGridItem;
import com.galrelix.librairie.les3suisses.util.Log;
import com.galrelix.librairie.les3suisses.webservices.WebService3S;
import com.galrelix.librairie.les3suisses.widget.CustomWebView;
import com.galrelix.tablette.les3suisses.R;
import com.galrelix.tablette.les3suisses.activity.BroadcastReceiverFragmentActivity;
import com.galrelix.tablette.les3suisses.model.MenuType;
import com.galrelix.tablette.les3suisses.util.UpdateDeviceInfo;

/**
 * Promotions page in a web view. Its URL is the web URL of the menu's PROMOTION entry.
 */
public class PromoFragment extends WebViewFragment {

    public static final String TAG = PromoFragment.class.getSimpleName();

    public PromoFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_promo, container, false);
        String url = null;
        // The loop does not stop at a match, so with several PROMOTION entries the last one's URL
        // wins; with none, url stays null.
        for (ActionBarGridItem item : WebService3S.getInstance().getMenu().getActionBarGridItems()) {
            if (MenuType.find(item.getIdentifiant()) == MenuType.PROMOTION) {
                url = item.getWebUrl();
            }
        }

        mWebView = (CustomWebView) rootView.findViewById(R.id.webview);
        Log.d(TAG, "Promotions : " + url);
        mWebView.loadUrl(url);

        // The hosting activity must be a BroadcastReceiverFragmentActivity for this cast and its
        // A4S instance.
        UpdateDeviceInfo.promoInfo(((BroadcastReceiverFragmentActivity) getActivity()).getA4S());
        return rootView;
    }
}
