/*
 * Wraps Android's CountDownTimer and forwards each tick and the final finish to an optional
 * Callback, set in the constructor or later through setOnTimerListener, where a later call
 * replaces the earlier listener; with no callback, ticks and finish do nothing.
 */
package com.bridador;

import android.os.CountDownTimer;

/**
 * Custom Timer that use the countDownTimer from Android.
 */
public class Timer extends CountDownTimer {
    // Callback Interface.
    private Callback callback = null;

    public Timer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public Timer(long millisInFuture, long countDownInterval, Callback callback) {
        super(millisInFuture, countDownInterval);
        this.callback = callback;
    }

    /**
     * Call back Interface.
     */
    public interface Callback {
        /**
         * onTickTimer gets the milliseconds left at each interval; onFinishTimer runs once when
         * the countdown ends.
         */
        abstract public void onTickTimer(long millisUntilFinished);
        abstract public void onFinishTimer();
    }

    /**
     * Callback setup
     * @param event the callback to notify
     */
    public void setOnTimerListener(Callback event){
        this.callback = event;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if(this.callback != null)
            this.callback.onTickTimer(millisUntilFinished);
    }

    @Override
    public void onFinish() {
        if(this.callback != null)
            this.callback.onFinishTimer();
    }
}
