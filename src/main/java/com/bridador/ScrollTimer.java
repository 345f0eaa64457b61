package com.bridador;

import java.util.TimerTask;

/**
 * Timer task that tells its callback the scroll has settled.
 */
public class ScrollTimer extends TimerTask {
    private OnScrollTimerCallback callback;

    public ScrollTimer(OnScrollTimerCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.onScrollTimer();
    }

    public interface OnScrollTimerCallback {
        void onScrollTimer();
    }
}
