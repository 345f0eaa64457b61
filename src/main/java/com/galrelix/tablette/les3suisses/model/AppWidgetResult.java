/*
 * Pairs one news item with a list of product items as a single result; Lombok @Data adds
 * accessors, equals, hashCode and toString for both fields.
 */
package com.galrelix.tablette.les3suisses.model;

import com.galrelix.librairie.les3suisses.model.WidgetActualiteItem;
import com.galrelix.librairie.les3suisses.model.WidgetProduitItem;

import java.util.List;

import lombok.Data;

@Data
public class AppWidgetResult {

    private WidgetActualiteItem actualite;
    private List<WidgetProduitItem> produits;

    public AppWidgetResult(WidgetActualiteItem actualite, List<WidgetProduitItem> produits) {
        this.actualite = actualite;
        this.produits = produits;
    }
}
