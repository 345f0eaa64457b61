/*
 * Rewrites the @Nx density suffix of an image URL to match the chosen definition: FULLHD gives
 * @3x, HD gives @2x and SD removes the suffix. Lowercase and uppercase suffixes are handled by two
 * successive replaceAll passes, so the letter case of the input suffix is kept.
 */
package com.galrelix.librairie.les3suisses.model;

import android.text.TextUtils;

import com.galrelix.librairie.les3suisses.util.Log;

public enum ImageDefinition {

    FULLHD,
    HD,
    SD;

    public static final String TAG = ImageDefinition.class.getSimpleName();

    public static final String NORMAL = ".";

    public static final String AT2X_UPPERCASE = "@2X.";
    public static final String AT2X_LOWERCASE = "@2x.";


    public static final String AT3X_UPPERCASE = "@3X.";
    public static final String AT3X_LOWERCASE = "@3x.";

    public static final String REGEX_URL = "http[\\s\\S]*.\\w*";

    public static final String REGEX_RETINA_UPPERCASE = "@\\dX.";
    public static final String REGEX_RETINA_LOWERCASE = "@\\dx.";



    public String getUrl(String url) {
        String newUrl = null;

        if(url != null && !TextUtils.isEmpty(url)) {
            Log.d(TAG, String.format("ImageDefinition ==> %s", name()));

            newUrl=url;
            switch (this) {
                case FULLHD:
                        // Replacing with the literal @3x. puts back the dot that the pattern
                        // consumed, so the file extension stays attached.
                        newUrl = url.replaceAll(REGEX_RETINA_LOWERCASE, AT3X_LOWERCASE);
                        newUrl = newUrl.replaceAll(REGEX_RETINA_UPPERCASE, AT3X_UPPERCASE);
                    break;
                case HD:
                    newUrl =  url.replaceAll(REGEX_RETINA_LOWERCASE, AT2X_LOWERCASE);
                    newUrl =  newUrl.replaceAll(REGEX_RETINA_UPPERCASE, AT2X_UPPERCASE);
                    break;
                case SD:
                    newUrl = url.replaceAll(REGEX_RETINA_LOWERCASE, NORMAL);
                    newUrl =  newUrl.replaceAll(REGEX_RETINA_UPPERCASE, NORMAL);
                    break;
                default:
                    break;
            }

            Log.d(TAG, String.format("%s ==>%s: %s",url, toString(), newUrl));
        }

        return newUrl;
    }
}
