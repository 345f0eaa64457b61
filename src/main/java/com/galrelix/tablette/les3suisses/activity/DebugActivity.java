package com.galrelix.tablette.les3suisses.activity;

import android.app.Activity;

/**
 * Plainest compiling form; its screen is written with its own job.
 */
public class DebugActivity extends Activity {

    public static final String TAG = DebugActivity.class.getSimpleName();
}
