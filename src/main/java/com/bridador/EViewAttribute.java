package com.bridador;

/**
 * The class the keep in memory the keys of the JSON to represent the view attributes.
 */
public class EViewAttribute {

    // The key of the object name of the view in the JSON.
    public final static String OBJECT = "obj";

    // The key of the object's super class name of the view in the JSON.
    public final static String SUPER = "super";

    // The key of the object id of the view in the JSON.
    public final static String ID = "id";

    // Textview type.
    public final static String TEXTVIEW = "tv";

    // Image view type.
    public final static String IMAGEVIEW = "img";

    // Button view type.
    public final static String BUTTON = "btn";

    // Linear layout view type.
    public final static String LINEARLAYOUT = "ll";

    // Relative layout view type.
    public final static String RELATIVELAYOUT = "rl";

    // Popup view type.
    public final static String POPUP = "pop";

    // The key of the visibility of the view in the JSON.
    public final static String VISIBILITY = "v";

    // The key of the height of the view in the JSON.
    public final static String HEIGHT = "h";

    // The key of the width of the view in the JSON.
    public final static String WIDTH = "w";

    // The key of the start size in the X axis of the view in the JSON.
    public final static String SIZE_X = "sX";

    // The key of the start size in the Y axis of the view in the JSON.
    public final static String SIZE_Y = "sY";

    // The key of the x of the view in the JSON.
    public final static String X = "x";

    // The key of the y of the view in the JSON.
    public final static String Y = "y";

    // The key of the x in the window of the view in the JSON.
    public final static String X_WINDOW = "xW";

    // The key of the y in the window of the view in the JSON.
    public final static String Y_WINDOW = "yW";

    // The key of the device dimension width in the JSON.
    public final static String DEVICE_ORIGIN_W = "dW";

    // The key of the device dimension height in the JSON.
    public final static String DEVICE_ORIGIN_H = "dH";

    // The key of the elevation of the view in the JSON.
    public final static String ELEVATION = "E";

    // The key of the rotation of the view in the JSON.
    public final static String ROTATION = "r";

    // The key of the clickable characteristic of the view in the JSON.
    public final static String CLICKABLE = "c";

    // The key of the background characteristic of the view in the JSON.
    public final static String BACKGROUND_COLOR = "bC";

    // The key of the red channel of the background in the JSON.
    public final static String cR = "r";

    // The key of the green channel of the background in the JSON.
    public final static String cG = "g";

    // The key of the blue channel of the background in the JSON.
    public final static String cB = "b";

    // The key of the alpha channel of the background in the JSON.
    public final static String cA = "al";

    // The key of the margin left of the view in the JSON.
    public final static String MARGIN_LEFT = "mL";

    // The key of the margin top of the view in the JSON.
    public final static String MARGIN_TOP = "mT";

    // The key of the margin right of the view in the JSON.
    public final static String MARGIN_RIGHT = "mR";

    // The key of the margin bottom of the view in the JSON.
    public final static String MARGIN_BOTTOM = "mB";

    // The key of the padding left of the view in the JSON.
    public final static String PADDING_LEFT = "pL";

    // The key of the padding top of the view in the JSON.
    public final static String PADDING_TOP = "pT";

    // The key of the padding right of the view in the JSON.
    public final static String PADDING_RIGHT = "pR";

    // The key of the padding bottom of the view in the JSON.
    public final static String PADDING_BOTTOM = "pB";

    // The key of the alignment of text of the view in the JSON.
    public final static String TEXT_ALIGNMENT = "tA";

    // The key of the gravity of the view in the JSON.
    public final static String GRAVITY = "g";

    // The key of the font of the view in the JSON.
    public final static String FONT = "f";

    // This key of the color of the font in the JSON.
    public final static String FONT_COLOR = "fC";

    // This key of the size of the font in the JSON.
    public final static String FONT_SIZE = "fS";

    // The key of the italic characteristic of the view in the JSON.
    public final static String ITALIC = "it";

    // The key of the bold characteristic of the view in the JSON.
    public final static String BOLD = "bo";

    // The key of the underline characteristic of the view in the JSON.
    public final static String UNDERLINE = "u";

    // The key of the text of the view in the JSON.
    public final static String TEXT = "t";

    // The key of the input type of a text view in the JSON.
    public final static String INPUT_TYPE = "eIt";

    // The key of the text in HTML format of the view in the JSON.
    public final static String TEXT_HTML = "th";

    // The key of the text prepend of the view in the JSON.
    public final static String TEXT_PREPEND = "tpp";

    // The key of the text append of the view in the JSON.
    public final static String TEXT_APPEND = "tap";

    // The key of the image url of the view in the JSON.
    public final static String IMAGE_URL = "iu";

    // The key of the click simulation in the JSON.
    public final static String CLICK = "c";

    // The key of the long click simulation in the JSON.
    public final static String LCLICK = "lc";

    // The key of the back simulation in the JSON.
    public final static String BACK = "b";

    // The key of the selected simulation in the JSON.
    public final static String SELECTED = "se";

    // The key of the focused simulation in the JSON.
    public final static String FOCUSED = "f";

    // The key of the scroll simulation in the JSON.
    public final static String SCROLL = "sc";

    // The key of the adapter id of a list view in the JSON.
    public final static String ADAPTER_ID = "aI";

    // The key of all the array of the list view (adapter) in the JSON.
    public final static String ADAPTER_ALL = "all";

    // The relative layout attribute align parent bottom.
    public static final String ALIGN_PARENT_BOTTOM = "rlAPB";

    // The relative layout attribute align parent left.
    public static final String ALIGN_PARENT_LEFT = "rlAPL";

    // The relative layout attribute align parent right.
    public static final String ALIGN_PARENT_RIGHT = "rlAPR";

    // The relative layout attribute align parent start.
    public static final String ALIGN_PARENT_START = "rlAPS";

    // The relative layout attribute align parent top.
    public static final String ALIGN_PARENT_TOP = "rlAPT";

    // The relative layout attribute align parent end.
    public static final String ALIGN_PARENT_END = "rlAPE";

    // The relative layout attribute above.
    public static final String ABOVE = "rlA";

    // The relative layout attribute below.
    public static final String BELOW = "rlB";

    // The relative layout attribute align baseline.
    public static final String ALIGN_BASELINE = "rlAB";

    // The relative layout attribute align bottom.
    public static final String ALIGN_BOTTOM = "rlABo";

    // The relative layout attribute align end.
    public static final String ALIGN_END = "rlAE";

    // The relative layout attribute align left.
    public static final String ALIGN_LEFT = "rlAL";

    // The relative layout attribute align start.
    public static final String ALIGN_START = "rlAS";

    // The relative layout attribute align top.
    public static final String ALIGN_TOP = "rlAT";

    // The relative layout attribute center horizontal.
    public static final String CENTER_HORIZONTAL = "rlCH";

    // The relative layout attribute center in parent.
    public static final String CENTER_IN_PARENT = "rlC";

    // The relative layout attribute center vertical.
    public static final String CENTER_VERTICAL = "rlCV";

    // The relative layout attribute end of.
    public static final String END_OF = "rlTE";

    // The relative layout attribute left of.
    public static final String LEFT_OF = "rlTL";

    // The relative layout attribute right of.
    public static final String RIGHT_OF = "rlTR";

    // The relative layout attribute start of.
    public static final String START_OF = "rlTS";

    // The linear layout attribute weight sum.
    public static final String WEIGHT_SUM = "llWS";

    // The linear layout attribute orientation.
    public static final String ORIENTATION = "llO";

    // The linear layout attribute weight.
    public static final String WEIGHT = "llW";

    /**
     * Several keys share one string: c is both CLICKABLE and CLICK, r is ROTATION and cR, f is
     * FONT and FOCUSED, g is GRAVITY and cG, and b is cB and BACK. JSONObject.put replaces an
     * existing key, so two of these written into one object keep only the last. The simulation
     * keys c, lc, b, se, f and sc, and TEXT, repeat the names in ESimulationFunction, so a change
     * to one must be made in both.
     */
    public static final String ADD = "add";

}
