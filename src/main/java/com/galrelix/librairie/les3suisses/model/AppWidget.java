/*
 * Widget settings: a product count, several product-mix strings, a day count and separate news and
 * product item lists; getWidgetItems merges those two lists into one combined list.
 */
package com.galrelix.librairie.les3suisses.model;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode
@ToString
public class AppWidget {

    // Nombre de produits affichés
    private int nbProduitsAffiches = 5;
    private String mixProduitCollection;
    private String mixProduitDefaut;
    private String mixProduitHomme;
    private String mixProduitFemme;
    private int nbJoursRetargeting = 5;
    private List<WidgetActualiteItem> widgetActualiteItems = new ArrayList<WidgetActualiteItem>();
    private List<WidgetProduitItem> widgetProduitItems = new ArrayList<WidgetProduitItem>();
    private List<WidgetItem> widgetItems;

    /**
     * The combined list is built on the first call and cached, with news items first and then
     * products. Later changes to either source list do not reach it until the field is set back to
     * null.
     */
    public List<WidgetItem> getWidgetItems() {
        if(widgetItems == null) {
            widgetItems = new ArrayList<WidgetItem>();
            widgetItems.addAll(widgetActualiteItems);
            widgetItems.addAll(widgetProduitItems);
        }
        return widgetItems;
    }

}
