/*
 * Pairs a MenuItem with a fragment id and a drawable id, plus optional image URL, title and web
 * URL, which both argument constructors leave null.
 */
package com.galrelix.librairie.les3suisses.model;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = false)
@ToString
public class ActionBarGridItem extends MenuItem {

    private int fragmentId;
    private int drawableId;
    private String imageUrl;
    private String title;
    private String webUrl;

    public ActionBarGridItem() {

    }

    public ActionBarGridItem(int fragmentId, int drawableId, String libelle, String id) {
        super(libelle, id);

        this.fragmentId = fragmentId;
        this.drawableId = drawableId;
    }

    public ActionBarGridItem(int fragmentId, int drawableId, String libelle, boolean selected) {
        super(libelle, selected);

        this.fragmentId = fragmentId;
        this.drawableId = drawableId;
    }

}
