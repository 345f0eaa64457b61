/*
 * Holds a CollectionType and a list of Rayon kept in insertion order; callers read or extend the
 * list through getRayons.
 */
package com.galrelix.librairie.les3suisses.model;

import java.util.ArrayList;
import java.util.List;

public class Collection {

    private List<Rayon> rayons = new ArrayList<>();

    private CollectionType type;

    public CollectionType getType() {
        return type;
    }

    public void setType(CollectionType type) {
        this.type = type;
    }

    public Collection() {

    }

    public Collection(CollectionType type, Rayon... rayons) {

        this.type = type;
        for (int i = 0; i < rayons.length; i++) {
            getRayons().add(rayons[i]);
        }
    }

    /**
     * Rebuilds an empty list if the field is null, so this never returns null.
     */
    public List<Rayon> getRayons() {
        if (rayons == null) {
            rayons = new ArrayList<>();
        }
        return rayons;
    }

    /**
     * Returns null rather than throwing when there are no rayons.
     */
    public Rayon getLastRayon() {
        return (getRayons().isEmpty()) ? null : getRayons().get(getRayons().size() - 1);
    }
}
