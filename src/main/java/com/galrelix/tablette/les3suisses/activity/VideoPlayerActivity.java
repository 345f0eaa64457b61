package com.galrelix.tablette.les3suisses.activity;

import android.app.Activity;

/**
 * Plainest compiling form; its screen is written with its own job.
 */
public class VideoPlayerActivity extends Activity {

    public static final String TAG = VideoPlayerActivity.class.getSimpleName();
}
