/*
 * Pairs an original file name with an override file name. apply registers the pair with
 * ResourceLayer. downloadResource fetches the override only when FileManager does not report it as
 * already present.
 */
package com.bridador.json;

import com.bridador.FileManager;
import com.bridador.ResourceLayer;
import com.bridador.runnable.DownloadFileRunnable;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ABResource {
    private String originalFile;
    private String overrideFile;

    public String getOriginalFile() {
        return originalFile;
    }

    public String getOverrideFile() {
        return overrideFile;
    }

    public void apply() {
        ResourceLayer.addResource(this.originalFile, this.overrideFile);
    }

    public void downloadResource() {
        if (!FileManager.exists(this.overrideFile)) {
            DownloadFileRunnable runnable = new DownloadFileRunnable(this.overrideFile, this.originalFile);
            // run() is called directly rather than on a new thread, so the download happens on the
            // caller's thread.
            runnable.run();
        }
    }

    public void decodeJsonObject(JSONObject object) throws JSONException {
        Iterator<String> keys = object.keys();
        // Only the first key the iterator yields is used and any others are ignored; an empty
        // object leaves both names null.
        if (keys.hasNext()) {
            this.originalFile = keys.next();
            this.overrideFile = object.getString(originalFile);
        }
    }
}
