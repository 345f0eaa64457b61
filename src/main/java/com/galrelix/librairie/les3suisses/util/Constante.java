/*
 * Shared string constants: separators, URL scheme prefixes, a catalogue path, a cache directory
 * name, a preferences key and the app's deep-link URIs.
 */
package com.galrelix.librairie.les3suisses.util;

public class Constante {

    public static final String UNDERSCORE = "_";
    public static final String EMPTY = "";
    public static final String HTTP = "http://";
    public static final String HTTPS = "https://";
    public static final String VIRGULE = ", ";
    public static final String SPACE = " ";


    public static final String URL_PATH_COLLECTION = "/FrontOfficePortail/catalogue_fra/";

    public static final String TRACKEVENT_SEPARATOR = ";";

    public static final String PICASSO_CACHE_DIRECTORY_NAME = "picasso-cache";

    public static class PreferencesKeys {
        private static final String APPLICATION_NAME = "3S";

        /**
         * Evaluates to "client_3S".
         */
        public static final String CLIENT = "client_"+APPLICATION_NAME;
    }

    public static class IntentDataUri {
        /**
         * Every URI below is this prefix followed by a path, so changing it moves all of them.
         */
        private static final String PREFIX = "troissuisses://app";

        /**
         * Equal to the bare prefix, with no path.
         */
        public static final String TROISSUISSES_APP = PREFIX;
        public static final String COLLECTION = PREFIX+"/collection";
        public static final String MON_COMPTE = PREFIX+"/compte";
        public static final String PANIER = PREFIX+"/panier";
        public static final String PROMOTIONS =  PREFIX+"/promotion";
        public static final String RECHERCHE =  PREFIX+"/recherche";
        public static final String WHEEZ = PREFIX+"/roue";

        public static final String LIEN = PREFIX+"/lien";
        public static final String PRODUIT = PREFIX+"/produit";
    }
}
