/*
 * Starts the library on a worker thread: it creates the shared BridaDor.ab object if needed, calls
 * apply with the abScript.json URL under the app id on the CDN, and passes the result to
 * BridaDor.ready.
 */
package com.bridador.runnable;

import com.bridador.AB;
import com.bridador.BridaDor;
import com.bridador.Logger;
import com.bridador.Settings;

public class StartRunnable implements Runnable{

    public StartRunnable() { }

    @Override
    public void run() {
        try {

            if(BridaDor.ab == null) {
                BridaDor.ab = new AB();
            }

            boolean result = ((AB)BridaDor.ab).apply(Settings.getCDNUrl()+Settings.getAppId()+"/abScript.json");
            BridaDor.ready(null,true,result);

        } catch (Exception e) {
            e.printStackTrace();
            Logger.printStacktrace(e);
            // Any exception is printed, logged and reported as a failed callback.
            BridaDor.sendCallback(false);
        }
    }
}
