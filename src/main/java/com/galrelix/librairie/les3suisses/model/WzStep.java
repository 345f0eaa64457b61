package com.galrelix.librairie.les3suisses.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * Représente une étape et ses éléments
 */
@Data
public class WzStep {
    private String id;
    private List<WzElement> wzElements = new ArrayList<>();

    /**
     * Retourne les éléments de l'étape, jamais null
     */
    public List<WzElement> getWzElements() {
        // The Lombok setter accepts null, so the list is recreated here to keep the never-null
        // promise.
        if (wzElements == null) {
            wzElements = new ArrayList<>();
        }
        return wzElements;
    }
}
