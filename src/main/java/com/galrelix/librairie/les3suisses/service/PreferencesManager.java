/*
 * Stores objects as JSON strings in one private SharedPreferences file and reads them back with
 * Gson. with(context) swaps the context on a shared instance and must come before any other call.
 */
package com.galrelix.librairie.les3suisses.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.galrelix.librairie.les3suisses.util.Log;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class PreferencesManager {

    public static final String TAG = PreferencesManager.class.getSimpleName();


    private static class Holder {
        private static final PreferencesManager INSTANCE = new PreferencesManager();
    }

    private Context mContext;

    public static PreferencesManager with(Context context) {
        Holder.INSTANCE.mContext = context;
        return Holder.INSTANCE;
    }

    private SharedPreferences getSharedPreferences() {
        // Every key lives in this single preferences file, so clear removes all data written
        // through put.
        return mContext.getSharedPreferences("com.galrelix.librairie.les3suisses", Context.MODE_PRIVATE);
    }

    public <T> T get(String key, Class<T> classOfT) {

        Gson gson = new GsonBuilder().create();
        // A missing key gives null here, and get then returns null without calling Gson.
        String stringObject = getSharedPreferences().getString(key, null);
        Log.d(TAG, String.format("get(%s) = %s", key, stringObject));

        if (stringObject != null) {
            return gson.fromJson(stringObject, classOfT);
        } else {
            return null;
        }
    }

    public <T> void put(String key, T obj) {
        Gson gson = new GsonBuilder().create();
        String stringObject = gson.toJson(obj);
        Log.d(TAG, String.format("put(%s, %s)", key, stringObject));

        // apply writes to disk in the background, so get sees the value at once even if it is not
        // yet persisted.
        getSharedPreferences().edit().putString(key, stringObject).apply();
    }

    public void del(String key) {
        Log.d(TAG, String.format("del(%s)", key));
        getSharedPreferences().edit().remove(key).apply();
    }

    public void clear() {
        // commit writes synchronously, unlike put and del; its boolean result is discarded.
        getSharedPreferences().edit().clear().commit();
    }


    /**
     * recense toutes les clés utilisé
     */
    public interface Keys {
        public static final String PARTICIPANT_UUID = "PARTICIPANT_UUID";
    }

}
