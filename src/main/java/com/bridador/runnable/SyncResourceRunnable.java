package com.bridador.runnable;

import android.content.Context;

import com.bridador.BridaDor;
import com.bridador.FileManager;
import com.bridador.Logger;
import com.bridador.Settings;

/**
 *
 * Sync Resource Runnable
 *
 */
public class SyncResourceRunnable implements Runnable{

    /**
     * Constructor
     */
    public SyncResourceRunnable() { }

    /**
     *
     * On run
     *
     */
    public void run() {
        try {
            // Syncs resources from the installed APK. BridaDor.context must be a Context, or the
            // cast throws.
            String fullPackagePath = BridaDor.context.getPackageManager().getApplicationInfo(BridaDor.context.getPackageName(), 0).sourceDir;
            FileManager.syncFile(
                    fullPackagePath,
                    Settings.getIncludeResources(),
                    Settings.getExcludeResources()
            );
        } catch(Exception e) {
            // Failures are only logged.
            Logger.e(e.getCause() + ": " + e.getMessage());
        }

        // Called whether or not the sync threw, so the resource step always reports as done.
        BridaDor.ready(true, null, null);
    }
}
