/*
 * Lombok @Data gives accessors for a promotion's label, visual and URL strings.
 */
package com.galrelix.librairie.les3suisses.model;

import lombok.Data;

@Data
public class Promotion {
    private String libelle;
    private String visuel;
    private String url;

}
