/*
 * Stores objects as JSON text in app-private files named by a key and reads them back through
 * Gson. The shared instance is reached only through with(context), which replaces the context it
 * holds, so with must be called before get or put.
 */
package com.galrelix.librairie.les3suisses.service;

import android.content.Context;

import com.galrelix.librairie.les3suisses.util.Log;
import com.galrelix.librairie.les3suisses.util.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileManager {

    public static final String TAG = FileManager.class.getSimpleName();

    private static class Holder {
        private static final FileManager INSTANCE = new FileManager();
    }

    /**
     * Set by each with call; every later get and put uses the most recent context.
     */
    private Context mContext;

    public static FileManager with(Context context) {
        Holder.INSTANCE.mContext = context;
        return Holder.INSTANCE;
    }

    /**
     * Returns null when the file is missing, unreadable or not valid JSON for classOfT, since any
     * exception is logged and obj keeps its null start value.
     */
    public <T> T get(String key, Class<T> classOfT) {

        T obj = null;

        FileInputStream fis = null;
        try {
            fis = mContext.openFileInput(key);
            String stringObject = Utils.convertToString(fis);

            Gson gson = new GsonBuilder().create();
            obj = gson.fromJson(stringObject, classOfT);
            fis.close();

        } catch (Exception e) {
            Log.e(TAG, "Erreur lors de la lecture du fichier " + key, e);
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException ioex) {
                Log.e(TAG, "Erreur lors de la fermeture du fichier " + key, ioex);
            }
        }

        return obj;
    }

    /**
     * Overwrites any earlier file for key; returns true only when both the write and the close
     * succeed.
     */
    public <T> boolean put(String key, T obj) {

        boolean retour = false;

        Gson gson = new GsonBuilder().create();
        String stringObject = gson.toJson(obj);

        FileOutputStream fos = null;
        try {
            fos = mContext.openFileOutput(key, Context.MODE_PRIVATE);
            // getBytes uses the platform default charset.
            fos.write(stringObject.getBytes());
            fos.close();
            retour = true;

        } catch (Exception e) {
            Log.e(TAG, "Erreur lors de l'ecriture du fichier " + key, e);
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException ioex) {
                Log.e(TAG, "Erreur lors de la fermeture du fichier " + key, ioex);
            }
        }

        return retour;
    }
}
