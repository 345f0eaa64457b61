package com.galrelix.librairie.les3suisses.model;

import android.text.TextUtils;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class AnimationItem {

    private String imageUrl;
    private String imageLocale;
    private int duration;

    /**
     * Retourne l'url de l'image si elle est definie, sinon l'image locale
     */
    public String getImage() {
        // A null or empty imageUrl falls back to imageLocale, which may itself be null.
        return TextUtils.isEmpty(imageUrl) ? imageLocale : imageUrl;
    }
}
