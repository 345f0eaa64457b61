/*
 * Retrieves the blocks of a mixed product page. get POSTs the dimensions string as the single form
 * parameter and maps the JSON to a MixProduitResponse. It then passes that response through
 * getMixProduitsFilter, which drops blocks that would display nothing. The network call blocks the
 * calling thread.
 */
package com.galrelix.librairie.les3suisses.webservices;

import android.text.TextUtils;

import com.galrelix.librairie.les3suisses.model.Bouquet;
import com.galrelix.librairie.les3suisses.model.MixProduit;
import com.galrelix.librairie.les3suisses.model.MixProduitResponse;
import com.galrelix.librairie.les3suisses.util.Log;
import com.galrelix.librairie.les3suisses.util.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MixProduitService extends AbstractWebService {
    public final static String TAG = MixProduitService.class.getSimpleName();
    public final static String PARAM_DIMENSIONS = "dimensions";

    public static MixProduitService getInstance() {
        return Holder.instance;
    }

    private static class Holder {
        private final static MixProduitService instance = new MixProduitService();
    }

    public List<MixProduit> get(String strDimensions) {
        List<MixProduit> mixProduits;
        try {
            GsonBuilder gsonBuilder = new GsonBuilder();
            Gson gson = gsonBuilder.create();

            final HashMap<String, String> params = new HashMap<String, String>();
            params.put(PARAM_DIMENSIONS, strDimensions);

            InputStream is = httpPost(Bouquet.getInstance().getUrlWsMixProduit(), params);
            String json = Utils.convertToString(is);
            Log.d(TAG, "flux mix produit : \n" + json);

            MixProduitResponse mixProduitResponse = gson.fromJson(json, MixProduitResponse.class);
            // Can be null: the filter returns null for a null or empty response, unlike the empty
            // list from the catch below.
            mixProduits = getMixProduitsFilter(mixProduitResponse);
        } catch (Exception e) {
            Log.e(TAG, "erreur de lecture du flux web json", e);
            // Also covers a block with a null type, since switching on a null enum throws
            // NullPointerException.
            mixProduits = new ArrayList<MixProduit>();
        }

        return mixProduits;
    }

    /**
     * Keeps blocks in response order and tests each one against the content its type needs.
     */
    private List<MixProduit> getMixProduitsFilter(MixProduitResponse mixProduitResponse) {
        List<MixProduit> mixProduits = null;
        if (mixProduitResponse != null && !mixProduitResponse.isEmpty()) {
            mixProduits = new ArrayList<MixProduit>();
            for (MixProduit produit : mixProduitResponse.getMixProduit()) {
                // Types with no case here are dropped, because there is no default branch.
                switch (produit.getType()) {
                    case TOTALLOOK_LEFT:
                    case TOTALLOOK_RIGHT:
                    case LINEPRODUCT:
                        // Example: a LINEPRODUCT with an empty product list is skipped, while one
                        // with two products is kept.
                        if (produit.getProduits() != null && !produit.getProduits().isEmpty()) {
                            mixProduits.add(produit);
                        }
                        break;
                    case LINEPROMO:
                    case LINEPROMO_LEFT:
                    case LINEPROMO_RIGHT:
                        // Promo lines need at least one promotion; their product list is not
                        // checked.
                        if (produit.getPromotions() != null && !produit.getPromotions().isEmpty()) {
                            mixProduits.add(produit);
                        }
                        break;
                    case VIDEO:
                        // TextUtils.isEmpty treats null and "" alike, so a video without a URL is
                        // dropped.
                        if (!TextUtils.isEmpty(produit.getUrl())) {
                            mixProduits.add(produit);
                        }
                        break;
                }
            }
        }
        return mixProduits;
    }

    private MixProduitService() {
    }
}
