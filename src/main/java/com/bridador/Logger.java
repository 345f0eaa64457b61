package com.bridador;

import android.util.Log;

/**
 * Log facade of the SDK: verbose, debug and info are shown only once enableLog(true) is called,
 * errors always.
 */
public class Logger {
    private static final String TAG = "BridaDor";
    private static volatile boolean enabled = false;

    public static void enableLog(boolean enable) {
        enabled = enable;
    }

    public static void v(String message) {
        if (enabled) Log.v(TAG, String.valueOf(message));
    }

    public static void d(String message) {
        if (enabled) Log.d(TAG, String.valueOf(message));
    }

    public static void i(String message) {
        if (enabled) Log.i(TAG, String.valueOf(message));
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void printStacktrace(Throwable t) {
        Log.e(TAG, Log.getStackTraceString(t));
    }
}
