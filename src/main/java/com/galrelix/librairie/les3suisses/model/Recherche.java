package com.galrelix.librairie.les3suisses.model;

import lombok.Data;

/**
 * Modélisation d'un item de recherche, sous-titre correspond aux rayons qui&nbsp;sont utilisés pour affiner la recherche.
 * Link correspond aux accès directs sur les fiches produits ou la listes des produits
 */
@Data
public class Recherche {

    public enum TypeRecherche {
        SEARCH,
        SUBTITLE,
        LINK
    }

    /**
     * Which of title and link is used depends on type: LINK entries lead to a product page or
     * product list.
     */
    private String title;
    private TypeRecherche type;
    private String link;

}
