/*
 * One street-scan product match; Gson maps the JSON keys id, img, location and w onto the product
 * reference, image URL, product URL and relevance fields.
 */
package com.galrelix.librairie.les3suisses.model.scan;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class StreetScanResult {

    private String name;
    @SerializedName("id")
    private String productRef;
    @SerializedName("img")
    private String imageUrl;
    @SerializedName("location")
    private String productUrl;
    @SerializedName("w")
    private Float relevance;
    private String brand;
    private String gender;
    /**
     * The price is kept as the raw JSON string rather than as a number.
     */
    private String price;
    private String extraimg;
}
