/*
 * Holds the "mixproduit" list read by Gson and, through isEmpty, tells whether any item has
 * something to show: a non-empty product or promotion list, or a non-empty url or image url.
 */
package com.galrelix.librairie.les3suisses.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Data;

/**
 * DTO utilisé pour médéliser la réponse lors de l'appel du service MixProduit
 * 
 */
@Data
public class MixProduitResponse {

    @SerializedName("mixproduit")
    List<MixProduit> mixProduit;


    /**
     * @return true si le webservices ne remonte rien
     */
    public boolean isEmpty(){
        // Stays true for a null or empty list; the loop never breaks, so one item with content,
        // such as a single product, makes the result false.
        boolean mixproduitBool = true;
        if(mixProduit != null){
            for(MixProduit item : mixProduit){
                if (item.getProduits() != null && item.getProduits().size() > 0){
                    mixproduitBool = false;
                }
                if (item.getPromotions() != null && item.getPromotions().size() > 0){
                    mixproduitBool = false;
                }
                if (!TextUtils.isEmpty(item.getUrl()) || !TextUtils.isEmpty(item.getUrlImage())){
                    mixproduitBool = false;
                }
            }
        }
        return mixproduitBool;
    }
    
}
