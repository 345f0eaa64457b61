/*
 * Lombok @Data holds a category read by Gson, where title and urlRayon come from the JSON keys
 * categName and categUrl.
 */
package com.galrelix.librairie.les3suisses.model;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class Rayon {
    @SerializedName("categName")
    private String title;
    private String imageUrl;
    private String imageRayonUrl;
    private String idRayon;
    @SerializedName("categUrl")
    private String urlRayon;
    private String dimension;

}
