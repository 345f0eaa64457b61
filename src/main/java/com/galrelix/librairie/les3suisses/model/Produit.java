/*
 * Lombok @Data generates accessors, equals and toString for a product's label, page URL, three
 * codes, two nullable Float values and visual.
 */
package com.galrelix.librairie.les3suisses.model;

import lombok.Data;

@Data
public class Produit {
    private String libelle;
    private String urlFicheProduit;
    private String codeMct;
    private String codeMc;
    private String codeM;
    private Float prixYcD34mc;
    private Float prixBarre4Mc;
    private String txReduc4Mc;
    private String visuel;

}
