/*
 * Base Activity that logs every lifecycle step through Log.action with the current intent and
 * keeps the object from A4S.get(this) in step with it: started on resume, stopped on pause, given
 * each new intent.
 */
package com.galrelix.librairie.les3suisses.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ad4screen.sdk.A4S;

public class BtocActivity extends Activity {

    /**
     * True only between onResume and onPause.
     */
    protected boolean visible = false;
    /**
     * Uses the runtime class name, so each subclass logs under its own tag.
     */
    protected String TAG = getClass().getName();

    public A4S getA4S() {
        return A4S.get(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Logs the incoming intent, not the one getIntent still returns.
        logAction("onNewIntent", intent);
        super.onNewIntent(intent);
        getA4S().setIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logAction("onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        logAction("onStart");
        super.onStart();
    }

    @Override
    protected void onResume() {
        this.visible = true;
        logAction("onResume");
        super.onResume();

        getA4S().startActivity(this);
    }

    @Override
    protected void onPause() {
        this.visible = false;
        logAction("onPause");
        super.onPause();

        getA4S().stopActivity(this);
    }

    @Override
    protected void onStop() {
        logAction("onStop");
        super.onStop();
    }

    protected void logAction(String method) {
        logAction(method, getIntent());
    }

    protected void logAction(String method, Intent intent) {
        Log.action(TAG, method, intent);
    }
}
