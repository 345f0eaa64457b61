/*
 * Downloads the list of environments as a JSON array, from the template base URL plus Bouquet's
 * environment file name, and returns it as a list. Blocks the calling thread on the network.
 */
package com.galrelix.librairie.les3suisses.webservices;

import com.galrelix.librairie.les3suisses.model.Bouquet;
import com.galrelix.librairie.les3suisses.model.Environnement;
import com.galrelix.librairie.les3suisses.util.Log;
import com.galrelix.librairie.les3suisses.util.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EnvironnementService extends AbstractWebService {
    public final static String TAG = EnvironnementService.class.getSimpleName();

    public static EnvironnementService getInstance() {
        return Holder.instance;
    }

    private static class Holder {
        private final static EnvironnementService instance = new EnvironnementService();
    }

    public List<Environnement> get() {
        List<Environnement> environnements = new ArrayList<Environnement>();
        try {
            GsonBuilder gsonBuilder = new GsonBuilder();
            Gson gson = gsonBuilder.create();

            InputStream is = httpGet(Bouquet.getInstance().getUrl3suissesTemplate() + Bouquet.getInstance().getEnvironnementFileName());
            String json = Utils.convertToString(is);
            Log.d(TAG, "flux environnements : \n" + json);

            final Environnement[] environnementsTab = gson.fromJson(json, Environnement[].class);

            // A null or empty array leaves the list empty rather than null.
            if (environnementsTab != null && environnementsTab.length > 0) {
                environnements.addAll(Arrays.asList(environnementsTab));
            }
        } catch (Exception e) {
            // Any failure, including a malformed response, also yields the empty list, so callers
            // cannot tell a failure from an empty answer.
            Log.e(TAG, "erreur de lecture du flux web json", e);
        }
        return environnements;
    }

    private EnvironnementService() {
    }
}
