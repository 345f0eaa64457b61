/*
 * Holds one drawer group: a head, its children and an index, with Lombok-generated accessors.
 */
package com.galrelix.tablette.les3suisses.adapter;

import java.util.List;

import lombok.Data;

@Data
public class ExpandableListItemHolder<Thead, TChildren> {
    private Thead head;
    private List<TChildren> children;
    private int index;
}
