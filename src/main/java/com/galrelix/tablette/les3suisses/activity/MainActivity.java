/*
 * Splash screen that waits one second after each resume, then hands the launching intent's action,
 * data and extras on to LoadingAnimationActivity and finishes.
 */
package com.galrelix.tablette.les3suisses.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.galrelix.librairie.les3suisses.util.BtocActivity;
import com.galrelix.tablette.les3suisses.R;
import com.facebook.appevents.AppEventsLogger;

public class MainActivity extends BtocActivity {

    public static final String TAG = MainActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);
        getA4S().setInAppDisplayLocked(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
        // The delay is posted on the logo view, so the runnable runs on the UI thread; every
        // resume posts a new one, and the visible check decides when it fires whether it still
        // navigates.
        findViewById(R.id.logo3S).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    Intent intent = getIntent();
                    String action = intent.getAction();
                    Uri data = intent.getData();
                    Bundle extras = intent.getExtras();
                    logAction("delayed - onResume", intent);
                    Intent newIntent;
                    // Action and data are carried over only together; if either is missing the new
                    // intent is a plain explicit one and only the extras are copied.
                    if (!TextUtils.isEmpty(action) && data != null) {
                        newIntent = new Intent(action, data, getApplicationContext(), LoadingAnimationActivity.class);
                    } else {
                        newIntent = new Intent(getApplicationContext(), LoadingAnimationActivity.class);
                    }
                    if (extras != null) {
                        newIntent.putExtras(extras);
                    }
                    startActivity(newIntent);
                    // Finishing takes the splash out of the back stack, so Back from the next
                    // screen does not return here.
                    finish();
                }
            }
        }, 1000);
    }

}
