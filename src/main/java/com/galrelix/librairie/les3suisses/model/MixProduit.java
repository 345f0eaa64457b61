/*
 * Groups either products, promotions or a single image link under a MixProduitType; Gson reads
 * promotions from the JSON key promos. The convenience constructors pass each image URL through
 * the image definition held by the WebService3S singleton, so the stored URL matches the
 * configured density.
 */
package com.galrelix.librairie.les3suisses.model;

import com.galrelix.librairie.les3suisses.webservices.WebService3S;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class MixProduit {

    private List<Produit> produits;

    @SerializedName(value="promos")
    private List<Promotion> promotions;

    private MixProduitType type;

    private String urlImage;

    private String url;

    public MixProduit(MixProduitType type, String urlImage, String url) {
        this.type = type;
        // getUrl returns null for null or empty input, so a missing image URL stays null; produits
        // and promotions stay null with this constructor.
        this.urlImage = WebService3S.getInstance().getImageDefinition().getUrl(urlImage);
        this.url = url;
    }

    public MixProduit(MixProduitType type, Produit... produits) {

        this.type = type;

        this.produits = new ArrayList<>();
        for (int i = 0; i < produits.length; i++) {
            // Rewrites the visuel on the caller's Produit object itself, which is then stored as
            // is, not a copy.
            produits[i].setVisuel(WebService3S.getInstance().getImageDefinition().getUrl(produits[i].getVisuel()));
            this.produits.add(produits[i]);
        }
    }

    public MixProduit(MixProduitType type, Promotion... promotions) {

        this.type = type;

        this.promotions = new ArrayList<>();
        for (int i = 0; i < promotions.length; i++) {
            promotions[i].setVisuel(WebService3S.getInstance().getImageDefinition().getUrl(promotions[i].getVisuel()));
            this.promotions.add(promotions[i]);
        }
    }

}
