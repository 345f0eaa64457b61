package com.galrelix.librairie.les3suisses.model;

/**
 * Classe abstraite qui représente les données d'un widget
 * On crée une classe par type d'item (PRODUIT/ACTUALITE)
 * Cela va nous permettre d'avoir statiquement ce type
 */
public abstract class WidgetItem {

    /**
     * Type des éléments du widget
     */
    static public enum WidgetItemType {
        /**
         * Each subclass returns exactly one of these constants, so a new item kind needs both a
         * constant and a subclass.
         */
        PRODUIT,
        ACTUALITE
    }

    /**
     * Retourne le type d'item du widget (PRODUIT ou ACTUALITE)
     */
    public abstract WidgetItemType getWidgetItemType();

}
