/*
 * Runs a search by appending the term to the search URL, doing a GET and parsing the reply as a
 * JSON array of Recherche. The result is never null: an empty body, an empty array or any
 * exception each give an empty list.
 */
package com.galrelix.librairie.les3suisses.webservices;

import com.galrelix.librairie.les3suisses.model.Bouquet;
import com.galrelix.librairie.les3suisses.model.Recherche;
import com.galrelix.librairie.les3suisses.util.Log;
import com.galrelix.librairie.les3suisses.util.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RechercheService extends AbstractWebService {
    /**
     * The log tag takes the simple name of the Recherche model class.
     */
    private static String TAG = Recherche.class.getSimpleName();


    public List<Recherche> get(String searchTerm) {
        List<Recherche> rechercheList = new ArrayList<>();
        try {
            GsonBuilder gsonBuilder = new GsonBuilder();
            final Gson gson = gsonBuilder.create();
            // The term is concatenated as given, with no URL encoding.
            String url = Bouquet.getInstance().getUrlWsRecherche() + searchTerm;

            InputStream is = httpGet(url);
            String json = Utils.convertToString(is);
            Log.d(TAG, "flux recherche : \n" + json);
            Recherche[] recherches = gson.fromJson(json, Recherche[].class);
            // Gson gives null for an empty body, and "[]" gives a zero-length array. In both cases
            // the list stays empty.
            if (recherches != null && recherches.length > 0) {
                rechercheList.addAll(Arrays.asList(recherches));
            }
        } catch (Exception e) {
            Log.e(TAG, "erreur de lecture du flux web json", e);
            // A fresh empty list is returned so callers can iterate the result without a null
            // check.
            rechercheList = new ArrayList<>();
        }
        return rechercheList;
    }


    private static class Holder {
        private static final RechercheService instance = new RechercheService();
    }


    public static RechercheService getInstance() {
        return Holder.instance;
    }


    private RechercheService() {
    }
}
