/*
 * Each time the first visible row changes, onScroll turns the time since the previous change into
 * rows per second. When scrolling goes idle the speed is reset to 0, and getSpeed returns the last
 * value.
 */
package com.galrelix.librairie.les3suisses.anim.listview;

import android.os.SystemClock;
import android.widget.AbsListView;

/**
 * Measures the list's scroll speed, in rows per second, from the first visible row's changes.
 */
public class SpeedScrollListener implements AbsListView.OnScrollListener {

    private int previousFirstVisibleItem;
    private long previousEventTime;
    private double speed;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (previousFirstVisibleItem != firstVisibleItem) {
            long currTime = SystemClock.uptimeMillis();
            long timeToScrollOneElement = currTime - previousEventTime;
            // For example, 250 ms between changes gives 1000 / 250 = 4 rows per second; an elapsed
            // time of zero gives 0 instead of a division by zero.
            speed = timeToScrollOneElement > 0 ? 1000d / timeToScrollOneElement : 0;
            previousFirstVisibleItem = firstVisibleItem;
            previousEventTime = currTime;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            speed = 0;
        }
    }

    public double getSpeed() {
        return speed;
    }
}
