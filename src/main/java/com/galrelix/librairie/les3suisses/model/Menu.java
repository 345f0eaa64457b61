/*
 * Data holder for a menu: a version number and its grid items. Lombok generates the accessors, and
 * the item list starts empty rather than null.
 */
package com.galrelix.librairie.les3suisses.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class Menu {
    private int version;
    private List<ActionBarGridItem> actionBarGridItems = new ArrayList<>();
}
