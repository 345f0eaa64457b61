/*
 * Menu entry with an id, a label and a selection flag; Lombok adds accessors.
 */
package com.galrelix.librairie.les3suisses.model;

import lombok.Data;

@Data
public class MenuItem {

    private String identifiant;
    private String libelle;
    private boolean selected =false;

    public MenuItem() {
    }

    public MenuItem(String libelle, String identifiant) {
        this.libelle = libelle;
        this.identifiant = identifiant;
    }

    /**
     * Leaves identifiant null; selected stays false in the other constructors.
     */
    public MenuItem(String libelle, boolean selected) {
        this.libelle = libelle;
        this.selected = selected;
    }
}
