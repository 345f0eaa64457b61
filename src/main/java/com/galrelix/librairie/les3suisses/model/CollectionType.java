/*
 * Maps each layout kind to a fixed integer id, and converts an id back to its constant with get.
 */
package com.galrelix.librairie.les3suisses.model;

public enum CollectionType {

    COLLECTION_LEFT(0),
    COLLECTION_RIGHT(1),
    RAYON(2),
    COLLECTION_SQUARE(3),
    SMARTPHONE_COLLECTION_SQUARE(5),
    SMARTPHONE_COLLECTION_TWO_RECTANGLE(6),
    SMARTPHONE_COLLECTION_LINE(7);

    private int id;

    CollectionType(int id) {
        this.id = id;
    }

    public int getValue() {
        return id;
    }

    /**
     * Linear search over values(); no constant has id 4, so get(4) throws
     * IllegalArgumentException, as does any id outside 0–3 and 5–7.
     */
    public static CollectionType get(int id) throws IllegalArgumentException {

        for (CollectionType collectionType : CollectionType.values()) {
            if (collectionType.getValue() == id) {
                return collectionType;
            }
        }

        throw new IllegalArgumentException("Unknown CollectionType id :" + id);
    }
}
