package com.galrelix.librairie.les3suisses.util;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that drops the clicks coming within MIN_INTERVAL ms of the last one it passed on.
 */
public abstract class DebouncedOnClickListener implements View.OnClickListener {

    public static final long MIN_INTERVAL = 1000;

    private long lastClickTime;

    public abstract void onDebouncedClick(View v);

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        if (lastClickTime == 0 || now - lastClickTime >= MIN_INTERVAL) {
            lastClickTime = now;
            onDebouncedClick(v);
        }
    }
}
