/*
 * Maps small integer ids to font asset paths so a font can be chosen by number; the ids are
 * assigned once, in a static block, in insertion order.
 */
package com.galrelix.librairie.les3suisses.util;

import java.util.HashMap;
import java.util.Map;

public class Fonts {

    private static final Map<Integer, String>fontById = new HashMap<>();

    static {
        // Ids start at 1 and each put takes the next one, so Arial.NORMAL is 1, OpenSans.BOLD is 3
        // and PlayfairDisplay.SC_BOLD is 12; inserting a line shifts every later id.
        int id = 1;
        fontById.put(id++, Arial.NORMAL);
        fontById.put(id++, Arial.BOLD);

        fontById.put(id++, OpenSans.BOLD);
        fontById.put(id++, OpenSans.BOLD_ITALIC);
        fontById.put(id++, OpenSans.EXTRA_BOLD);
        fontById.put(id++, OpenSans.ITALIC);
        fontById.put(id++, OpenSans.LIGHT);
        fontById.put(id++, OpenSans.REGULAR);
        fontById.put(id++, OpenSans.SEMI_BOLD);

        fontById.put(id++, PlayfairDisplay.BOLD_ITALIC);
        fontById.put(id++, PlayfairDisplay.SC_BLACK_ITALIC);
        fontById.put(id++, PlayfairDisplay.SC_BOLD);
    }

    public static String getFont(int fontId) {
        // Returns null for any id outside 1 to 12; for example getFont(8) gives the OpenSans
        // regular path.
        return fontById.get(fontId);
    }

    public static class Arial{
        public static final String NORMAL = "fonts/Arial/Arial.ttf";
        public static final String BOLD = "fonts/Arial/Arial-Bold.ttf";
    }

    public static class OpenSans{
        public static final String BOLD = "fonts/OpenSans/OpenSans-Bold.ttf";
        public static final String BOLD_ITALIC = "fonts/OpenSans/OpenSans-BoldItalic.ttf";
        public static final String EXTRA_BOLD = "fonts/OpenSans/OpenSans-ExtraBold.ttf";
        public static final String ITALIC = "fonts/OpenSans/OpenSans-Italic.ttf";
        public static final String LIGHT = "fonts/OpenSans/OpenSans-Light.ttf";
        public static final String REGULAR = "fonts/OpenSans/OpenSans-Regular.ttf";
        public static final String SEMI_BOLD = "fonts/OpenSans/OpenSans-Semibold.ttf";
    }

    public static class PlayfairDisplay{
        /**
         * Only this path ends in .otf; the others are .ttf.
         */
        public static final String BOLD_ITALIC = "fonts/PlayfairDisplay/PlayfairDisplay-BoldItalic.otf";
        public static final String SC_BLACK_ITALIC = "fonts/PlayfairDisplay/PlayfairDisplaySC-BlackItalic.ttf";
        public static final String SC_BOLD = "fonts/PlayfairDisplay/PlayfairDisplaySC-Bold.ttf";
    }
}
