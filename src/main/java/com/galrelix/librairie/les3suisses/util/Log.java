package com.galrelix.librairie.les3suisses.util;

import android.content.Intent;

/**
 * Wrapper of android.util.Log: nothing is logged unless LOG is true.
 */
public class Log {

    public static boolean LOG = false;

    public static void d(String tag, String msg) {
        if (LOG) {
            android.util.Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable t) {
        if (LOG) {
            android.util.Log.d(tag, msg, t);
        }
    }

    public static void e(String tag, String msg) {
        if (LOG) {
            android.util.Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable t) {
        if (LOG) {
            android.util.Log.e(tag, msg, t);
        }
    }

    /**
     * Logs a lifecycle step with the intent's action, data and extras.
     */
    public static void action(String tag, String method, Intent intent) {
        if (LOG) {
            android.util.Log.d(tag, method + (intent == null ? "" : " action=" + intent.getAction()
                    + " data=" + intent.getDataString() + " extras=" + intent.getExtras()));
        }
    }
}
