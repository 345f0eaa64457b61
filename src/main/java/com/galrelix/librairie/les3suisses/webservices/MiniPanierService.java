/*
 * Fetches the mini basket summary for the current session and maps the JSON to a MiniPanier. It
 * POSTs to Bouquet's mini-basket URL, sending the WebView cookies stored for that same URL. Runs
 * on the calling thread.
 */
package com.galrelix.librairie.les3suisses.webservices;

import android.webkit.CookieManager;

import com.galrelix.librairie.les3suisses.model.Bouquet;
import com.galrelix.librairie.les3suisses.model.MiniPanier;
import com.galrelix.librairie.les3suisses.util.Log;
import com.galrelix.librairie.les3suisses.util.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.InputStream;

public class MiniPanierService extends AbstractWebService {
    private static String TAG = MiniPanierService.class.getSimpleName();

    public static MiniPanierService getInstance() {

        return Holder.instance;
    }

    private static class Holder {
        private final static MiniPanierService instance = new MiniPanierService();
    }

    public MiniPanier get() {
        MiniPanier miniPanier;
        try {
            GsonBuilder gsonBuilder = new GsonBuilder();
            Gson gson = gsonBuilder.create();

            // The cookies come from CookieManager, so they are the ones the WebView session set
            // for that URL.
            InputStream is = httpPostWithCookie(Bouquet.getInstance().getUrlMiniPanier(), CookieManager.getInstance().getCookie(Bouquet.getInstance().getUrlMiniPanier()));
            String json = Utils.convertToString(is);
            Log.d(TAG, "flux mini panier : \n" + json);

            miniPanier = gson.fromJson(json, MiniPanier.class);
        } catch (Exception e) {
            Log.e(TAG, "erreur de lecture du flux web json", e);
            // Null signals any failure, whether network or parsing, so callers must check for it.
            miniPanier = null;
        }

        return miniPanier;
    }

    private MiniPanierService() {
    }
}
