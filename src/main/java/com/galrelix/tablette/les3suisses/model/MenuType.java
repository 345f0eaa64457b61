/*
 * Menu kinds with numeric ids; both lookups return UNKNOW rather than throwing when nothing
 * matches.
 */
package com.galrelix.tablette.les3suisses.model;

/**
 *
 * Permet de lister le type du menu
 *
 */
public enum MenuType {

    UNKNOW(-1),

    HOME(1),

    COLLECTION(2),

    PROMOTION(3),

    COMPTE(4),

    LINK(10);

    private int id;

    MenuType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public static MenuType find(int id) {
        for (MenuType element : values()) {
            if (element.getId() == id) {
                return element;
            }
        }
        return UNKNOW;
    }

    public static MenuType find(String identifiant) {
        try {
            // Any name containing LINK_ maps to LINK, e.g. LINK_3; other names must match a
            // constant exactly, and null or unknown names land in the catch.
            return MenuType.valueOf(identifiant.contains("LINK_") ? "LINK" : identifiant);
        }
        catch (Exception e) {
            return MenuType.UNKNOW;
        }
    }


}
