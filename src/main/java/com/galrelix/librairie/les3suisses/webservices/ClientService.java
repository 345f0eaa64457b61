/*
 * Fetches the identified customer's profile as JSON and maps it to a Client, either synchronously
 * through get() or asynchronously through get(Callback). The async form keeps one task in a field,
 * and starting a new request cancels the previous one. As a result only the latest caller's
 * callback fires, on the main thread through onPostExecute.
 */
package com.galrelix.librairie.les3suisses.webservices;

import android.os.AsyncTask;
import android.webkit.CookieManager;

import com.galrelix.librairie.les3suisses.model.Bouquet;
import com.galrelix.librairie.les3suisses.model.Client;
import com.galrelix.librairie.les3suisses.util.Log;
import com.galrelix.librairie.les3suisses.util.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.InputStream;

public class ClientService extends AbstractWebService {
    public final static String TAG = ClientService.class.getSimpleName();

    /**
     * Last task started; replaced on every get(Callback) call.
     */
    private AsyncTask<Void, Void, Client> asyncTask;

    public static ClientService getInstance() {
        return Holder.instance;
    }

    private static class Holder {
        private final static ClientService instance = new ClientService();
    }

    public interface Callback {
        public void onClientIdentified(Client client);
    }

    public void get(final Callback callback) {
        // A cancelled AsyncTask skips onPostExecute, so the superseded callback never runs.
        if(asyncTask != null && !asyncTask.isCancelled()) {
            asyncTask.cancel(true);
        }
        asyncTask = new AsyncTask<Void, Void, Client>() {
            @Override
            protected Client doInBackground(Void... params) {
                return ClientService.this.get();
            }

            @Override
            protected void onPostExecute(Client client) {
                if (callback != null) {
                    // client may be null when the request or parsing failed.
                    callback.onClientIdentified(client);
                }
            }
        };
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Blocking; POSTs with the cookies held for Bouquet's domain and returns null on any
     * exception, including network errors and malformed JSON.
     */
    public Client get() {
        Client client;
        try {
            GsonBuilder gsonBuilder = new GsonBuilder();
            Gson gson = gsonBuilder.create();

            InputStream is = httpPostWithCookie(Bouquet.getInstance().getUrlUserName(), CookieManager.getInstance().getCookie(Bouquet.getInstance().getDomaine()));
            String json = Utils.convertToString(is);
            Log.d(TAG, "flux client : \n" + json);

            client = gson.fromJson(json, Client.class);
        } catch (Exception e) {
            Log.e(TAG, "erreur de lecture du flux client", e);
            client = null;
        }
        return client;
    }

    private ClientService() {
    }
}
