/*
 * Loads the catalogue structure. download fetches and parses the collections XML, caches it as
 * collection.json and clears collection images from Picasso when the version changes; read returns
 * that cached copy. get asks a JSON service for the child Rayon entries of one Rayon. download and
 * get both block the calling thread on the network.
 */
package com.galrelix.librairie.les3suisses.webservices;

import android.content.Context;

import com.galrelix.librairie.les3suisses.model.Bouquet;
import com.galrelix.librairie.les3suisses.model.LaCollection;
import com.galrelix.librairie.les3suisses.model.Rayon;
import com.galrelix.librairie.les3suisses.util.Constante;
import com.galrelix.librairie.les3suisses.util.Log;
import com.galrelix.librairie.les3suisses.util.Utils;
import com.galrelix.librairie.les3suisses.xml.reader.SAXXMLParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTools;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CollectionService extends AbstractWebService {
    public final static String TAG = CollectionService.class.getSimpleName();
    public final static String COLLECTION_JSON  = "collection.json";

    public static CollectionService getInstance() {
        return Holder.instance;
    }

    private static class Holder {
        private final static CollectionService instance = new CollectionService();
    }

    /**
     * Returns null on a download or parse failure, leaving the cached file and UNIVERS_FROM_WEB
     * untouched.
     */
    public LaCollection download(Context context) {
        LaCollection laCollection;
        try {
            laCollection = SAXXMLParser.parseUnivers(httpGet(Bouquet.getInstance().getUrl3suissesTemplate() + Bouquet.getInstance().getCollectionsFileName()), context);
            WebService3S.UNIVERS_FROM_WEB = true;
        } catch (Exception e) {
            Log.e(TAG, "erreur de lecture du flux web " + Bouquet.getInstance().getCollectionsFileName(), e);
            return null;
        }

       // Written before the version check, so the cache already holds the new version when the
       // images are purged.
       write(context, laCollection, COLLECTION_JSON);

        // Example: a held version of 3 and a downloaded version of 4 clear the collection images;
        // if WebService3S holds no collection yet, nothing is cleared.
        if (laCollection != null && WebService3S.getInstance().getLaCollection() != null && WebService3S.getInstance().getLaCollection().getVersion() != laCollection.getVersion()) {
            Log.d(TAG, "Montee de version de la collection => Nettoyage du cache picasso");
            PicassoTools.clearCacheFromCollection(Picasso.with(context));
        }
        return laCollection;
    }

    public LaCollection read(final Context context) {
        return read(context, LaCollection.class, COLLECTION_JSON);
    }

    public List<Rayon> get(Rayon rayon) {
        Log.d(TAG, String.format("get(%s)", rayon.getUrlRayon()));

        List<Rayon> rayons = new ArrayList<Rayon>();
        try {
            GsonBuilder gsonBuilder = new GsonBuilder();
            Gson gson = gsonBuilder.create();

            // Keeps the piece between the first and second match of URL_PATH_COLLECTION, which
            // split treats as a regex; if there is no match, index 1 throws and the method returns
            // an empty list.
            String paramUrl = rayon.getUrlRayon().split(Constante.URL_PATH_COLLECTION)[1];

            InputStream is = httpGet(Bouquet.getInstance().getUrlWsArborescence() + paramUrl);
            String json = Utils.convertToString(is);
            Log.d(TAG, "flux Arborescence : \n" + json);

            final Rayon[] tabRayons = gson.fromJson(json, Rayon[].class);

            if (tabRayons != null && tabRayons.length > 0) {
                for (int i = 0; i < tabRayons.length; i++) {
                    // Rebuilds each child URL as the navigation base, then URL_PATH_COLLECTION,
                    // then the relative path the service returned, the same shape the split above
                    // expects.
                    tabRayons[i].setUrlRayon(Bouquet.getInstance().getUrlBaseNavigation() + Constante.URL_PATH_COLLECTION + tabRayons[i].getUrlRayon());
                }
                rayons.addAll(Arrays.asList(tabRayons));
            }
        } catch (Exception e) {
            Log.e(TAG, "erreur de lecture du flux web json", e);
        }
        // Never null; empty on any failure or empty answer.
        return rayons;
    }

    private CollectionService() {
    }
}
