/*
 * Holds a deserialized street-scan response: feed metadata plus the list of product matches read
 * from the JSON key "found", with accessors generated by Lombok.
 */
package com.galrelix.librairie.les3suisses.model.scan;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Data;

@Data
public class StreetScan {

    private String title;
    private String link;
    private String description;
    private String generator;
    private String requestID;

    @SerializedName("found")
    private List<StreetScanResult> results;
}
