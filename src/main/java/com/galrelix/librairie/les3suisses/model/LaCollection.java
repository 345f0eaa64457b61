/*
 * Versioned container of Univers entries and their titles, held as two separate lists.
 */
package com.galrelix.librairie.les3suisses.model;

import java.util.ArrayList;
import java.util.List;

public class LaCollection {

    private int version;

    List<Univers> universes = new ArrayList<>();
    List<String> universesTitles = new ArrayList<>();

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setUniverses(List<Univers> universes) {
        this.universes = universes;
    }

    public List<Univers> getUniverses() {
        // A null field yields a fresh empty list that is not stored, so items added to it are
        // lost; after setUniverses(null) or setUniversesTitles(null), later adds vanish.
        return (universes == null) ? new ArrayList<>() : universes;
    }

    public void setUniversesTitles(List<String> universesTitles) {
        this.universesTitles = universesTitles;
    }

    public List<String> getUniversesTitles() {
        return (universesTitles == null) ? new ArrayList<>() : universesTitles;
    }
}
