/*
 * One scan match, holding its id, URL and suffix, a relevance weight read from key "w", and
 * product URLs read from key "products".
 */
package com.galrelix.librairie.les3suisses.model.scan;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class MagScanResult {

    private String id;
    private String url;
    private String suffix;
    @SerializedName("w")
    private Float relevance;

    @SerializedName("products")
    private String[] productsUrl;

}
