package com.galrelix.librairie.les3suisses.model;

import lombok.Data;

/**
 * Représente un élément d'actualité
 */
@Data
public class WidgetActualiteItem extends WidgetItem {
    private String message;
    private String url;
    private String urlScheme;
    private String visuel;

    /**
     * Retourne le type du widget = ACTUALITE
     */
    @Override
    public WidgetItemType getWidgetItemType() {
        // Fixed constant, so callers can branch on the item type without an instanceof check.
        return WidgetItemType.ACTUALITE;
    }
}
