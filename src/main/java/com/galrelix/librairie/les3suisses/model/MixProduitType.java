package com.galrelix.librairie.les3suisses.model;

/**
 * Enumeration avec les différents types pouvant être retourné
 * 
 */
public enum MixProduitType {

    /**
     * Appelé Marge dans la réponse
     */
    TOTALLOOK_LEFT(0),
    /**
     * Ids are not unique: each marge id 0 to 2 is reused by a model type (TOTALLOOK_LEFT and
     * SMARTPHONE_SQUARE are both 0).
     */
    TOTALLOOK_RIGHT(1),
    LINEPRODUCT(2),
    VIDEO(3),
    LINEPROMO(4),
    LINEPROMO_LEFT(5),
    LINEPROMO_RIGHT(6),

    /**
     * Appelé Type de Modèle dans la réponse
     */
    SMARTPHONE_SQUARE (0),
    SMARTPHONE_PRODUCT (1),
    LINE(2),
    /**
     * The model types skip id 3.
     */
    SMARTPHONE_TWO_RECTANGLE (4);
    
    private int id;

    private MixProduitType(int id){
        this.id = id;
    }

    public int getValue() {
        return id;
    }


}
