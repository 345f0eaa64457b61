/*
 * Keeps the basket's article count in step with the server and sends discount codes to the basket.
 * Both requests send the cookie that the WebView's CookieManager holds for the basket URL, so
 * these calls act on the same server session as the web pages. update() runs get() on the
 * thread-pool executor and writes the result into the Panier singleton. get() turns any failure
 * into a count of 0.
 */
package com.galrelix.librairie.les3suisses.webservices;

import android.os.AsyncTask;
import android.webkit.CookieManager;

import com.galrelix.librairie.les3suisses.model.Bouquet;
import com.galrelix.librairie.les3suisses.model.Panier;
import com.galrelix.librairie.les3suisses.util.Log;
import com.galrelix.librairie.les3suisses.util.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;

public class PanierService extends AbstractWebService {
    public static final String TAG = PanierService.class.getSimpleName();

    private AsyncTask<Void, Void, Void> asyncTask;


    public void update() {
        // An earlier request that is still running is cancelled, with thread interruption, before
        // a new one starts, so only the latest task is tracked.
        if (asyncTask != null) {
            asyncTask.cancel(true);
        }
        asyncTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Runs on a background thread. A failed request returns 0, and that 0 is still
                // written to Panier.
                Panier.getInstance().setNbArticles(PanierService.getInstance().get());
                return null;
            }
        };
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    public int get() {
        int nbArticle = 0;
        try {
            GsonBuilder gsonBuilder = new GsonBuilder();
            final Gson gson = gsonBuilder.create();
            String url = Bouquet.getInstance().getUrlNbArticlePanier();
            // The whole cookie string stored for the basket URL is sent as the session for this
            // request.
            String sessionId = CookieManager.getInstance().getCookie(Bouquet.getInstance().getUrlPanier());
            InputStream is = httpGetWithCookie(url, sessionId);
            String json = Utils.convertToString(is);
            Log.d(TAG, "flux panier : \n" + json);
            // Gson returns null for an empty reply body, and the count then stays 0.
            Panier panier = gson.fromJson(json, Panier.class);
            if (panier != null) {
                nbArticle = panier.getNbArticles();
            }
        } catch (Exception e) {
            // Any exception, including network and parse errors, is logged and ends with 0
            // returned.
            Log.e(TAG, "erreur de lecture du flux web json", e);
        }
        return nbArticle;
    }


    public void setCodeAvantage(String codeAvantage) {
        String url = Bouquet.getInstance().getUrlAjouterCodeAvantagePanier()
                .concat(codeAvantage);
        String sessionId = CookieManager.getInstance().getCookie(Bouquet.getInstance().getUrlPanier());
        // The reply body is never read; the stream is only closed, so the server call matters only
        // for its side effect.
        InputStream is = httpGetWithCookie(url, sessionId);
        // fermeture du flux
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                Log.e(TAG, "erreur lors de la fermeture du flux " + url, e);
            }
        }
    }


    /*** Constructeur reserve en prive */
    private PanierService() {
    }


    /**
     * The holder class is loaded on the first getInstance() call, so the single instance is
     * created lazily and class initialisation makes it thread-safe.
     */
    private static class Holder {
        private static final PanierService instance = new PanierService();
    }


    public static PanierService getInstance() {
        return Holder.instance;
    }
}
