package com.galrelix.tablette.les3suisses.activity;

import android.app.Activity;

/**
 * Plainest compiling form; its screen is written with its own job.
 */
public class CameraActivity extends Activity {

    public static final String TAG = CameraActivity.class.getSimpleName();

    public static ModeScan modeScan;

    public enum ModeScan {
        MAG_SCAN, STREET_SCAN
    }
}
