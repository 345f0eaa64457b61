/*
 * Holds one product entry of a widget, with Lombok generating accessors, equals, hashCode,
 * toString and both constructors; its item type is always PRODUIT.
 */
package com.galrelix.librairie.les3suisses.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Représente un élément de produit
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class WidgetProduitItem extends WidgetItem {
    /**
     * Field order here sets the parameter order of the Lombok all-fields constructor.
     */
    private String libelle;
    private String urlFicheProduit;
    private String codeMct;
    private String codeMc;
    private String codeM;
    private Float prixYcD34mc;
    private Float prixBarre4Mc;
    private String txReduc4Mc;
    private String visuel;

    /**
     * Retourne le type du widget = PRODUIT
     */
    @Override
    public WidgetItemType getWidgetItemType() {
        return WidgetItemType.PRODUIT;
    }
}
