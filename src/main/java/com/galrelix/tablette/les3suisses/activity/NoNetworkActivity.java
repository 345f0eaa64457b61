/*
 * Blocking screen for lost connectivity that listens for connectivity broadcasts through
 * NetworkChangeReceiver and records each change in the NetworkManager singleton. Once the network
 * comes back it closes itself with a slide-out animation; Back is ignored while it is shown.
 */
package com.galrelix.tablette.les3suisses.activity;

import android.app.Activity;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.galrelix.librairie.les3suisses.service.NetworkChangeReceiver;
import com.galrelix.librairie.les3suisses.service.NetworkManager;
import com.galrelix.tablette.les3suisses.R;

public class NoNetworkActivity extends Activity implements NetworkChangeReceiver.NetworkChangeListener {

    public static final int REQUEST_CODE_NO_NETWORK = 999;

    public static final String TAG = NoNetworkActivity.class.getSimpleName();

    private NetworkChangeReceiver mNetworkChangeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network);
        // A single receiver is kept for the activity's lifetime and reused for each
        // register/unregister pair in onResume and onPause.
        mNetworkChangeReceiver = new NetworkChangeReceiver();
        mNetworkChangeReceiver.setListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter it = new IntentFilter();
        it.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered in onResume and unregistered in onPause, so changes are heard only while the
        // screen is in front and each registration has a matching unregistration.
        registerReceiver(mNetworkChangeReceiver, it);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mNetworkChangeReceiver);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored until the network comes back
    }

    @Override
    public void onNetworkOffline() {
        NetworkManager.getInstance().setConnected(false);
    }

    @Override
    public void onNetworkOnline() {
        NetworkManager.getInstance().setConnected(true);
        close();
    }

    public void close() {
        finish();
        // Called right after finish so the given enter and exit animations replace the default
        // transition.
        overridePendingTransition(R.anim.no_anim_1500, R.anim.slide_out_to_top);
    }

}
