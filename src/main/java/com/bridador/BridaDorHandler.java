/*
 * Lazily creates the single Handler that BridaDor posts its start callbacks through.
 */
package com.bridador;

import android.os.Handler;

/**
 * Shared handler used to post callbacks
 *
 */

public class BridaDorHandler extends Handler {
    private static BridaDorHandler instance = null;

    private BridaDorHandler() {

    }

    public static BridaDorHandler instance() {
        if (instance == null) {
            // The no-argument Handler constructor binds to the Looper of the first caller's
            // thread.
            instance = new BridaDorHandler();
        }
        return instance;
    }
}
