/*
 * Base activity that ties the screen to two network sources and one error source while it is
 * resumed. onResume creates and registers a fresh connectivity receiver and sets this activity as
 * NetworkManager's listener and as an AppErrorManager listener, and onPause undoes all three, so
 * callbacks only reach the activity in front. A lost connection reported by either the receiver or
 * NetworkManager ends in the subclass's showNoNetworkView, and each error type is mapped to a long
 * toast. Event tracking and incoming intents are passed to the A4S instance for this activity.
 */
package com.galrelix.tablette.les3suisses.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.ad4screen.sdk.A4S;
import com.galrelix.librairie.les3suisses.service.AppErrorManager;
import com.galrelix.librairie.les3suisses.service.NetworkChangeReceiver;
import com.galrelix.librairie.les3suisses.service.NetworkManager;
import com.galrelix.tablette.les3suisses.R;

/**
 * Support FragmentActivity keeping the platform action bar. While in front it listens to the
 * network and to the app's errors: a network loss opens the no-network screen, an error is shown.
 */
public abstract class BroadcastReceiverFragmentActivity extends FragmentActivity
        implements NetworkChangeReceiver.NetworkChangeListener, NetworkManager.NetworkListener,
        AppErrorManager.ErrorListener {

    private NetworkChangeReceiver mNetworkChangeReceiver;

    /**
     * Looks the A4S instance up for this activity on each call instead of caching it.
     */
    public A4S getA4S() {
        return A4S.get(this);
    }

    public void trackEvent(long eventId, String... labels) {
        getA4S().trackEvent(eventId, labels);
    }

    public boolean isNetworkOnLine() {
        // A null active network means no connection at all; otherwise the network must also report
        // itself connected.
        NetworkInfo networkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    protected abstract void showNoNetworkView();

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Hands each new intent to A4S so a launch through an existing instance is seen too.
        getA4S().setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver per resume; it must stay paired with the unregister in onPause, which
        // would throw if this registration had not happened.
        mNetworkChangeReceiver = new NetworkChangeReceiver();
        mNetworkChangeReceiver.setListener(this);
        registerReceiver(mNetworkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        NetworkManager.getInstance().setNetworkListener(this);
        AppErrorManager.getInstance().addErrorListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mNetworkChangeReceiver);
        // NetworkManager keeps a single listener, so it is cleared here to stop a paused activity
        // from being called.
        NetworkManager.getInstance().setNetworkListener(null);
        AppErrorManager.getInstance().removeErrorListener(this);
    }

    /**
     * Coming back online needs no action here; subclasses can override it.
     */
    @Override
    public void onNetworkOnline() {
    }

    @Override
    public void onNetworkOffline() {
        showNoNetworkView();
    }

    @Override
    public void noNetwork() {
        showNoNetworkView();
    }

    @Override
    public void onReceivedError(AppErrorManager.ErrorType errorType) {
        int message;
        // NO_RESULT, LOADING_PAGE, MIX_PRODUIT, PRODUIT_EPUISE and NO_NETWORK each have their own
        // text; any other type falls back to error_default.
        switch (errorType) {
            case NO_RESULT:
                message = R.string.error_no_result;
                break;
            case LOADING_PAGE:
                message = R.string.error_loading_page;
                break;
            case MIX_PRODUIT:
                message = R.string.error_mix_produit;
                break;
            case PRODUIT_EPUISE:
                message = R.string.error_produit_epuise;
                break;
            case NO_NETWORK:
                message = R.string.error_no_network;
                break;
            default:
                message = R.string.error_default;
                break;
        }
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
