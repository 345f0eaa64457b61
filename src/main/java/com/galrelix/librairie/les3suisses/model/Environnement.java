/*
 * Environment settings read by Gson, where each field takes the JSON key named in its annotation;
 * the generated constructor takes urlJsonFileName, nom, urlMedia and domaine in that order.
 */
package com.galrelix.librairie.les3suisses.model;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class Environnement {

    @SerializedName(value = "fichierJsonUrl")
    private String urlJsonFileName;

    @SerializedName(value = "environnement")
    private String nom;

    @SerializedName(value = "media")
    private String urlMedia;

    @SerializedName(value = "domaine")
    private String domaine;
}
