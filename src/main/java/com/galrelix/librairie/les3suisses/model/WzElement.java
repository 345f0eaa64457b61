/*
 * Data for one step element; Lombok generates accessors, and the fields are package-private.
 */
package com.galrelix.librairie.les3suisses.model;

import lombok.Data;

/**
 * Elément d'une étape
 */
@Data
public class WzElement {
    String tinyText;
    String bigText;
    String imageUrl;
    String imageLocale;
    String dimension;
    String idStep;
    long idEventAd4Screen;
}
