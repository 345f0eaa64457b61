/*
 * Broadcast receiver that, on each broadcast, checks whether an active network is connected, tells
 * its own listener, and records the result in the shared NetworkManager.
 */
package com.galrelix.librairie.les3suisses.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galrelix.librairie.les3suisses.util.Log;

public class NetworkChangeReceiver extends BroadcastReceiver {

    public static final String TAG = NetworkChangeReceiver.class.getSimpleName();

    /**
     * One listener per receiver instance; setListener replaces it.
     */
    private NetworkChangeListener listener;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        boolean isConnected = isOnline(context);
        // The listener hears the new state before NetworkManager.isConnected reflects it.
        notifyListener(isConnected);

        NetworkManager.getInstance().setConnected(isConnected);

        if (isConnected) {
            Log.d(TAG, "Connected to Internet");
        } else {
            Log.d(TAG, "Not connected to Internet");
        }
    }

    private boolean isOnline(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfoOnline = connMgr.getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return networkInfoOnline != null && networkInfoOnline.isConnected();
    }

    public void setListener(NetworkChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Calls exactly one of the two callbacks per broadcast, and nothing when no listener is set.
     */
    private void notifyListener(boolean isConnected) {
        if (listener != null) {
            if(isConnected){
                listener.onNetworkOnline();
            }else{
                listener.onNetworkOffline();
            }
        }
    }

    public interface NetworkChangeListener {
        void onNetworkOnline();
        void onNetworkOffline();
    }

}
