/*
 * Data holder for a univers: a title, a long event id and its collections. Lombok generates the
 * accessors, and the collections list starts empty rather than null.
 */
package com.galrelix.librairie.les3suisses.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class Univers {
    private String title;
    private long idEventAd4Screen;
    private List<Collection> collections = new ArrayList<>();
}
