/*
 * Applies a single display attribute, picked by a short string key, to an Android View from a
 * loosely typed value such as a number, boolean, string or JSON text. Each constant stores its key
 * through the constructor and overrides the abstract apply. Nearly every apply first passes the
 * value through ViewAttributesHelper.isObjectValid. It then converts the value with Helper or
 * ViewAttributesHelper and, where the key needs a certain kind of view, checks it with instanceof.
 * Finally it writes to the view, edits its layout params, adds a new child view, starts an image
 * download or shows a dialog. The only field is the key, so constants share no mutable state and
 * calls can come in any order.
 */
package com.bridador;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two keys can drive the same code: HEIGHT and SIZE_Y are the same, and so are WIDTH and SIZE_X.
 * Either key gives the same result.
 */
public enum EViewFunction {

    /**
     * Writes the value only when its number matches one of the three View visibility constants.
     * Any other integer falls through the switch and leaves the visibility as it was.
     */
    VISIBILITY("v"){
        @Override
        public void apply (Context context, View view, Object value)
        {
            if(ViewAttributesHelper.isObjectValid(value)) {
                // intValue truncates a fractional number, so 8.7 becomes 8 and matches View.GONE.
                switch (Helper.getNumber(value).intValue()) {
                    case View.VISIBLE:
                        view.setVisibility(View.VISIBLE);
                        break;
                    case View.INVISIBLE:
                        view.setVisibility(View.INVISIBLE);
                        break;
                    case View.GONE:
                        view.setVisibility(View.GONE);
                        break;
                }
            }
        }
    },
    /**
     * The angle is in degrees and is passed as a float. It is applied only on API level 11
     * (Honeycomb) or later and only when the value converts to a number, so older devices ignore
     * this key.
     */
    ROTATION("r") {

        @Override
        public void apply(Context context, View view, Object value) {
            if(ViewAttributesHelper.isObjectValid(value)) {
                Number temp = Helper.getNumber(value);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && temp != null) {
                    view.setRotation(temp.floatValue());
                }
            }
        }

    },
    /**
     * The value's string form is resolved by getColorFromJson. A result of -2 is treated as no
     * color and leaves the background untouched, so the ARGB int equal to -2 cannot be set through
     * this key.
     */
    BACKGROUND_COLOR("bC") {

        @Override
        public void apply(Context context, View view, Object value) {
            if(ViewAttributesHelper.isObjectValid(value)) {
                int temp = ViewAttributesHelper.getColorFromJson(value.toString());
                if (temp != -2) {
                    view.setBackgroundColor(temp);
                }
            }
        }

    },
    /**
     * Edits the height field of the view's existing layout params in place. A result of -1 leaves
     * the height unchanged, so MATCH_PARENT, which is also -1, cannot be set here. The float is
     * truncated to an int, so 120.7 becomes 120.
     */
    HEIGHT("h") {

        @Override
        public void apply(Context context, View view, Object value) {
            if(ViewAttributesHelper.isObjectValid(value)) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                float temp = ViewAttributesHelper.applyYRatio(value.toString());
                if (temp != -1) {
                    params.height = (int) temp;
                }
                // Changing a params field directly does not start a new layout. requestLayout
                // makes the new size take effect, and it runs even when the height was left
                // unchanged.
                view.requestLayout();
            }
        }
    },
    /**
     * Same steps as HEIGHT under a second key: the Y-ratio result goes into params.height, and -1
     * is skipped.
     */
    SIZE_Y("sY") {

        @Override
        public void apply(Context context, View view, Object value) {
            if(ViewAttributesHelper.isObjectValid(value)) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                float temp = ViewAttributesHelper.applyYRatio(value.toString());
                if (temp != -1) {
                    params.height = (int) temp;
                }
                view.requestLayout();
            }
        }
    },
    /**
     * Width counterpart of HEIGHT. It uses applyXRatio instead of applyYRatio and skips a -1
     * result, which also excludes MATCH_PARENT.
     */
    WIDTH("w") {

        @Override
        public void apply(Context context, View view, Object value) {
            if(ViewAttributesHelper.isObjectValid(value)) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                float temp = ViewAttributesHelper.applyXRatio(value.toString());
                if (temp != -1) {
                    params.width = (int) temp;
                }
                view.requestLayout();
            }
        }
    },
    /**
     * Same steps as WIDTH under a second key.
     */
    SIZE_X("sX") {

        @Override
        public void apply(Context context, View view, Object value) {
            if(ViewAttributesHelper.isObjectValid(value)) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                float temp = ViewAttributesHelper.applyXRatio(value.toString());
                if (temp != -1) {
                    params.width = (int) temp;
                }
                view.requestLayout();
            }
        }
    },
    /**
     * setX places the view in pixels relative to its parent's left edge, with translation
     * included. It runs only on Honeycomb or later and only when the X-ratio result is not -1, so
     * a computed position of exactly -1 px is never set.
     */
    X("x") {

        @Override
        public void apply(Context context, View view, Object value) {
            if(ViewAttributesHelper.isObjectValid(value)) {
                float temp = ViewAttributesHelper.applyXRatio(value.toString());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && temp != -1) {
                    view.setX(temp);
                }
            }
        }
    },

    /**
     * Vertical counterpart of X, using applyYRatio and setY with the same API level and -1 checks.
     */
    Y("y") {

        @Override
        public void apply(Context context, View view, Object value) {
            if(ViewAttributesHelper.isObjectValid(value)) {
                float temp = ViewAttributesHelper.applyYRatio(value.toString());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && temp != -1) {
                    view.setY(temp);
                }
            }
        }
    },

    /**
     * A null from getBoolean means the value could not be read as a boolean, and clickability is
     * then left as it was.
     */
    CLICKABLE("c") {

        @Override
        public void apply(Context context, View view, Object value) {
            if(ViewAttributesHelper.isObjectValid(value)) {
                Boolean temp = Helper.getBoolean(value);
                if (temp != null) {
                    view.setClickable(temp);
                }
            }
        }
    },
    /**
     * Needs API level 17 (Jelly Bean MR1). The integer must equal one of the seven View
     * text-alignment constants, and any other number is ignored without error.
     */
    TEXT_ALIGNMENT("tA") {

        @Override
        public void apply(Context context, View view, Object value) {
            if(ViewAttributesHelper.isObjectValid(value)) {
                Number temp = Helper.getNumber(value);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && temp != null) {
                    switch (temp.intValue()) {
                        case View.TEXT_ALIGNMENT_GRAVITY:
                            view.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
                            break;
                        case View.TEXT_ALIGNMENT_INHERIT:
                            view.setTextAlignment(View.TEXT_ALIGNMENT_INHERIT);
                            break;
                        case View.TEXT_ALIGNMENT_CENTER:
                            view.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            break;
                        case View.TEXT_ALIGNMENT_VIEW_END:
                            view.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
                            break;
                        case View.TEXT_ALIGNMENT_VIEW_START:
                            view.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                            break;
                        case View.TEXT_ALIGNMENT_TEXT_END:
                            view.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
                            break;
                        case View.TEXT_ALIGNMENT_TEXT_START:
                            view.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                            break;
                    }
                }
            }
        }
    },

    /**
     * Only the left edge changes. setPadding takes all four edges, so the other three are read
     * back from the view to keep them as they are.
     */
    PADDING_LEFT("pL") {

        @Override
        public void apply(Context context, View view, Object value) {
            if(ViewAttributesHelper.isObjectValid(value)) {
                // The X-ratio result is truncated to whole pixels. Unlike the size keys, no -1
                // check is made here, so whatever the helper returns becomes the padding.
                int  temp = (int) ViewAttributesHelper.applyXRatio(value.toString());

                if (view != null) {
                    view.setPadding(temp, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
                }
            }
        }
    },
    /**
     * Right-edge version of PADDING_LEFT: left, top and bottom are read back, and the right edge
     * takes the truncated X-ratio value.
     */
    PADDING_RIGHT("pR"){

        @Override
        public void apply(Context context, View view, Object value) {
            if(ViewAttributesHelper.isObjectValid(value)) {
                int  temp = (int) ViewAttributesHelper.applyXRatio(value.toString());

                if (view != null) {
                    view.setPadding(view.getPaddingLeft(), view.getPaddingTop(),temp, view.getPaddingBottom());
                }
            }
        }
    },
    /**
     * Top padding is vertical, so it uses applyYRatio. The other three edges are preserved as in
     * PADDING_LEFT.
     */
    PADDING_TOP("pT") {

        @Override
        public void apply(Context context, View view, Object value) {
            if(ViewAttributesHelper.isObjectValid(value)) {
                int  temp = (int) ViewAttributesHelper.applyYRatio(value.toString());

                if (view != null) {
                    view.setPadding(view.getPaddingLeft(), temp, view.getPaddingRight(), view.getPaddingBottom());
                }
            }
        }
    },
    /**
     * Bottom-edge version of PADDING_TOP, again using the Y ratio and keeping left, top and right.
     */
    PADDING_BOTTOM("pB"){

        @Override
        public void apply(Context context, View view, Object value) {
            if(ViewAttributesHelper.isObjectValid(value)) {
                int  temp = (int) ViewAttributesHelper.applyYRatio(value.toString());

                if (view != null) {
                    view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), temp);
                }
            }
        }
    },
    MARGIN_LEFT("mL"){

        @Override
        public void apply(Context context, View view, Object value) {
            if(ViewAttributesHelper.isObjectValid(value)) {
                int  temp = (int) ViewAttributesHelper.applyXRatio(value.toString());
                // The view's layout params must be a MarginLayoutParams or a subclass for this
                // cast to pass. When the view has none, a fresh MarginLayoutParams wrapping its
                // content is built.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

                if (params == null) {
                    params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }

                // The params are set back on the view rather than only edited. This is needed when
                // a new MarginLayoutParams was built, and setLayoutParams also requests a new
                // layout.
                if (view != null && params != null) {
                    params.leftMargin = temp;
                    view.setLayoutParams(params);
                }
            }
        }
    },
    /**
     * Same flow as MARGIN_LEFT for the right margin, including the cast, which needs
     * MarginLayoutParams or a subclass.
     */
    MARGIN_RIGHT("mR"){

        @Override
        public void apply(Context context, View view, Object value) {
            if(ViewAttributesHelper.isObjectValid(value)) {
                int  temp = (int) ViewAttributesHelper.applyXRatio(value.toString());
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

                if (params == null) {
                    params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }

                if (view != null && params != null) {
                    params.rightMargin = temp;
                    view.setLayoutParams(params);
                }
            }
        }
    },
    /**
     * Top margin is vertical, so the value goes through applyYRatio. Otherwise the steps follow
     * MARGIN_LEFT.
     */
    MARGIN_TOP("mT"){

        @Override
        public void apply(Context context, View view, Object value) {
            if(ViewAttributesHelper.isObjectValid(value)) {
                int  temp = (int) ViewAttributesHelper.applyYRatio(value.toString());
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

                if (params == null) {
                    params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }

                if (view != null && params != null) {
                    params.topMargin = temp;
                    view.setLayoutParams(params);
                }
            }
        }
    },
    /**
     * Bottom margin uses the Y ratio and otherwise follows MARGIN_TOP.
     */
    MARGIN_BOTTOM("mB"){

        @Override
        public void apply(Context context, View view, Object value) {
            if(ViewAttributesHelper.isObjectValid(value)) {
                int  temp = (int) ViewAttributesHelper.applyYRatio(value.toString());
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

                if (params == null) {
                    params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }

                if (view != null) {
                    params.bottomMargin = temp;
                    view.setLayoutParams(params);
                }
            }
        }
    },
    ELEVATION("E") {

        @Override
        public void apply(Context context, View view, Object value) {
            if (ViewAttributesHelper.isObjectValid(value)) {
            }
        }
    },
    /**
     * Only TextView and its subclasses, such as Button and EditText, are affected. Any other view
     * ignores the key.
     */
    FONT("f") {

        @Override
        public void apply(Context context, View view, Object value) {
            if(ViewAttributesHelper.isObjectValid(value)) {
                if (view instanceof TextView) {
                    TextView textView = (TextView) view;
                    // equals compares the Object against a String, so only String values can match
                    // one of the four family names. Those keep the current style (bold, italic) by
                    // passing getStyle back in; a view with no typeface set has the normal style.
                    // Any other name goes to FontLoader.
                    int style = textView.getTypeface() == null ? Typeface.NORMAL : textView.getTypeface().getStyle();
                    if(value.equals("normal")) {
                        textView.setTypeface(Typeface.DEFAULT, style);
                    }
                    else if(value.equals("sans-serif")) {
                        textView.setTypeface(Typeface.SANS_SERIF, style);
                    }
                    else if(value.equals("serif")) {
                        textView.setTypeface(Typeface.SERIF, style);
                    }
                    else if(value.equals("monospace")) {
                        textView.setTypeface(Typeface.MONOSPACE, style);
                    }
                    else {
                        // The name, for example a custom font file, is passed with the context and
                        // the target view to FontLoader, which decides how it is found and
                        // applied.
                        FontLoader.load(context, textView, value.toString());
                    }
                }
            }
        }
    },
    /**
     * The size is set in raw pixels (COMPLEX_UNIT_PX), so it is not scaled by screen density or
     * the user's font-size setting. A value of 24 means 24 px on every device.
     */
    FONT_SIZE("fS") {

        @Override
        public void apply(Context context, View view, Object value) {
            if(ViewAttributesHelper.isObjectValid(value)) {
                if (view instanceof TextView) {
                    Number temp = Helper.getNumber(value);
                    ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, temp.floatValue());
                }
            }
        }
    },
    /**
     * Text color goes through the same getColorFromJson rule as BACKGROUND_COLOR: a -2 result
     * leaves the current text color in place.
     */
    FONT_COLOR("fC") {

        @Override
        public void apply(Context context, View view, Object value) {
            if(ViewAttributesHelper.isObjectValid(value)) {
                if (view instanceof TextView) {
                    String temp = value.toString();
                    TextView tempView = (TextView) view;
                    int color = ViewAttributesHelper.getColorFromJson(temp);
                    if (color != -2) {
                        tempView.setTextColor(color);
                    }
                }
            }
        }
    },
    /**
     * Rebuilds the text as a new SpannableString from its plain characters, which drops every span
     * the text had before. Bold and underline are re-added when ViewHelper reports them on the
     * view, and italic only when the value is true. Each span covers the whole text, from 0 to its
     * length.
     */
    FONT_ITALIC("it"){

        @Override
        public void apply(Context context, View view, Object value) {
            if(ViewAttributesHelper.isObjectValid(value)) {
                if (view instanceof TextView) {
                    TextView text = (TextView) view;
                    SpannableString str = new SpannableString(text.getText().toString());
                    if(ViewHelper.isBold(text)) {
                        str.setSpan(new StyleSpan(Typeface.BOLD), 0, text.getText().length(), 0);
                    }
                    if(ViewHelper.isUnderline(text)) {
                        str.setSpan(new UnderlineSpan(), 0, text.getText().length(), 0);
                    }
                    // A false value simply adds no italic span. That is how italic gets removed,
                    // because the old spans were already lost in the rebuild.
                    if (Helper.getBoolean(value)) {
                        str.setSpan(new StyleSpan(Typeface.ITALIC), 0, text.getText().length(), 0);
                    }
                    // The typeface from ViewHelper.typefaceFont is set before the new text. The
                    // text is then set with BufferType.SPANNABLE so the added spans stay attached.
                    text.setTypeface(ViewHelper.typefaceFont(text));
                    text.setText(str, TextView.BufferType.SPANNABLE);
                }
            }
        }
    },
    /**
     * Mirrors FONT_ITALIC, but the value drives bold while underline and italic are carried over
     * from ViewHelper's checks. Those checks read the view before setText replaces the text, so
     * they see the old state.
     */
    FONT_BOLD("bo"){

        @Override
        public void apply(Context context, View view, Object value) {
            if(ViewAttributesHelper.isObjectValid(value)) {
                if (view instanceof TextView) {
                    TextView text = (TextView) view;
                    SpannableString str = new SpannableString(text.getText().toString());

                    // When the value is false no bold span is added, which turns bold off for the
                    // whole text.
                    if (Helper.getBoolean(value)) {
                        str.setSpan(new StyleSpan(Typeface.BOLD), 0, text.getText().length(), 0);
                    }

                    if(ViewHelper.isUnderline(text)) {
                        str.setSpan(new UnderlineSpan(), 0, text.getText().length(), 0);
                    }
                    if(ViewHelper.isItalic(text)) {
                        str.setSpan(new StyleSpan(Typeface.ITALIC), 0, text.getText().length(), 0);
                    }
                    text.setTypeface(ViewHelper.typefaceFont(text));
                    text.setText(str, TextView.BufferType.SPANNABLE);
                }
            }
        }
    },
    /**
     * Same rebuild as FONT_ITALIC and FONT_BOLD, here with underline decided by the value and bold
     * and italic kept as ViewHelper reports them.
     */
    FONT_UNDERLINE("u"){

        @Override
        public void apply(Context context, View view, Object value) {
            if(ViewAttributesHelper.isObjectValid(value)) {
                if (view instanceof TextView) {
                    TextView text = (TextView) view;
                    SpannableString str = new SpannableString(text.getText().toString());
                    if(ViewHelper.isBold(text)) {
                        str.setSpan(new StyleSpan(Typeface.BOLD), 0, text.getText().length(), 0);
                    }

                    if (Helper.getBoolean(value)) {
                        str.setSpan(new UnderlineSpan(), 0, text.getText().length(), 0);
                    }
                    if(ViewHelper.isItalic(text)) {
                        str.setSpan(new StyleSpan(Typeface.ITALIC), 0, text.getText().length(), 0);
                    }
                    text.setTypeface(ViewHelper.typefaceFont(text));
                    text.setText(str, TextView.BufferType.SPANNABLE);
                }
            }
        }
    },
    /**
     * The number is passed straight to setGravity as a Gravity bit mask. For example, 17 is
     * Gravity.CENTER, which is CENTER_VERTICAL (16) combined with CENTER_HORIZONTAL (1). Only
     * TextView, LinearLayout and RelativeLayout are handled, and other views are skipped.
     */
    GRAVITY("g") {

        @Override
        public void apply(Context context, View view, Object value) {
            if(ViewAttributesHelper.isObjectValid(value)) {
                if (view instanceof TextView) {
                    ((TextView) view).setGravity(Helper.getNumber(value).intValue());
                } else if (view instanceof LinearLayout) {
                    ((LinearLayout) view).setGravity(Helper.getNumber(value).intValue());
                } else if (view instanceof RelativeLayout) {
                    ((RelativeLayout) view).setGravity(Helper.getNumber(value).intValue());
                }
            }
        }
    },
    /**
     * Replaces the whole text with the value's string form, so a number value 5 shows as 5. Any
     * spans from the FONT_* keys are replaced along with the old text.
     */
    TEXT("t") {

        @Override
        public void apply(Context context, View view, Object value) {
            if(ViewAttributesHelper.isObjectValid(value)) {
                if (view instanceof TextView) {
                    if (value == null) {
                        ((TextView) view).setText("");
                    }
                    else {
                        ((TextView) view).setText(value.toString());
                    }
                }
            }
        }
    },
    /**
     * Reads the current text as a plain String and adds the value at the end: the text Hello with
     * the value ! becomes Hello!. Going through toString drops any styling spans.
     */
    TEXT_APPEND("tap") {

        @Override
        public void apply(Context context, View view, Object value) {
            if(ViewAttributesHelper.isObjectValid(value)) {
                if (view instanceof TextView) {
                    String temp = ((TextView) view).getText().toString();
                    if (value == null) {
                        ((TextView) view).setText(temp);
                    } else {
                        ((TextView) view).setText(temp + value.toString());
                    }

                }
            }
        }
    },
    /**
     * Like TEXT_APPEND, but the value goes in front: the text Hello with the value > becomes
     * >Hello.
     */
    TEXT_PREPEND("tpp") {

        @Override
        public void apply(Context context, View view, Object value) {
            if(ViewAttributesHelper.isObjectValid(value)) {
                if (view instanceof TextView) {
                    String temp = ((TextView) view).getText().toString();
                    if (value == null) {
                        ((TextView) view).setText(temp);
                    } else {
                        ((TextView) view).setText(value.toString() + temp);
                    }
                }
            }
        }
    },
    /**
     * Every RelativeLayout positioning key hands its verb to applyRelativeLayoutAttributeRule. The
     * final flag is false for rules placed against a sibling (ABOVE, BELOW, the ALIGN_ edge rules,
     * the _OF rules) and true for rules about the parent or centering.
     */
    ABOVE("rlA"){

        @Override
        public void apply(Context context, View view, Object value) {
            if(ViewAttributesHelper.isObjectValid(value)) {
                ViewAttributesHelper.applyRelativeLayoutAttributeRule(context, view, value, RelativeLayout.ABOVE, false);
            }
        }
    },
    /**
     * Sibling rule, so the flag is false, as for ABOVE.
     */
    ALIGN_BASELINE("rlAB"){

        @Override
        public void apply(Context context, View view, Object value) {
            if(ViewAttributesHelper.isObjectValid(value)) {
                ViewAttributesHelper.applyRelativeLayoutAttributeRule(context, view, value, RelativeLayout.ALIGN_BASELINE, false);
            }
        }
    },
    ALIGN_BOTTOM("rlABo"){

        @Override
        public void apply(Context context, View view, Object value) {
            if(ViewAttributesHelper.isObjectValid(value)) {
                ViewAttributesHelper.applyRelativeLayoutAttributeRule(context, view, value, RelativeLayout.ALIGN_BOTTOM, false);
            }
        }
    },
    ALIGN_END("rlAE"){

        @Override
        public void apply(Context context, View view, Object value) {
            if(ViewAttributesHelper.isObjectValid(value)) {
                ViewAttributesHelper.applyRelativeLayoutAttributeRule(context, view, value, RelativeLayout.ALIGN_END, false);
            }
        }
    },
    ALIGN_LEFT("rlAL"){

        @Override
        public void apply(Context context, View view, Object value) {
            if(ViewAttributesHelper.isObjectValid(value)) {
                ViewAttributesHelper.applyRelativeLayoutAttributeRule(context, view, value, RelativeLayout.ALIGN_LEFT, false);
            }
        }
    },
    /**
     * Parent rule, so the flag is true, like the other ALIGN_PARENT_ keys and the CENTER_ keys.
     */
    ALIGN_PARENT_BOTTOM("rlAPB"){

        @Override
        public void apply(Context context, View view, Object value) {
            if(ViewAttributesHelper.isObjectValid(value)) {
                ViewAttributesHelper.applyRelativeLayoutAttributeRule(context, view, value, RelativeLayout.ALIGN_PARENT_BOTTOM, true);
            }
        }
    },
    ALIGN_PARENT_END("rlAPE"){

        @Override
        public void apply(Context context, View view, Object value) {
            if(ViewAttributesHelper.isObjectValid(value)) {
                ViewAttributesHelper.applyRelativeLayoutAttributeRule(context, view, value, RelativeLayout.ALIGN_PARENT_END, true);
            }
        }
    },
    ALIGN_PARENT_LEFT("rlAPL"){

        @Override
        public void apply(Context context, View view, Object value) {
            if(ViewAttributesHelper.isObjectValid(value)) {
                ViewAttributesHelper.applyRelativeLayoutAttributeRule(context, view, value, RelativeLayout.ALIGN_PARENT_LEFT, true);
            }
        }
    },
    ALIGN_PARENT_RIGHT("rlAPR"){

        @Override
        public void apply(Context context, View view, Object value) {
            if(ViewAttributesHelper.isObjectValid(value)) {
                ViewAttributesHelper.applyRelativeLayoutAttributeRule(context, view, value, RelativeLayout.ALIGN_PARENT_RIGHT, true);
            }
        }
    },
    ALIGN_PARENT_START("rlAPS"){

        @Override
        public void apply(Context context, View view, Object value) {
            if(ViewAttributesHelper.isObjectValid(value)) {
                ViewAttributesHelper.applyRelativeLayoutAttributeRule(context, view, value, RelativeLayout.ALIGN_PARENT_START, true);
            }
        }
    },
    ALIGN_PARENT_TOP("rlAPT"){

        @Override
        public void apply(Context context, View view, Object value) {
            if(ViewAttributesHelper.isObjectValid(value)) {
                ViewAttributesHelper.applyRelativeLayoutAttributeRule(context, view, value, RelativeLayout.ALIGN_PARENT_TOP, true);
            }
        }
    },
    ALIGN_RIGHT("rlAR"){

        @Override
        public void apply(Context context, View view, Object value) {
            if(ViewAttributesHelper.isObjectValid(value)) {
                ViewAttributesHelper.applyRelativeLayoutAttributeRule(context, view, value, RelativeLayout.ALIGN_RIGHT, false);
            }
        }
    },
    ALIGN_START("rlAS"){

        @Override
        public void apply(Context context, View view, Object value) {
            if(ViewAttributesHelper.isObjectValid(value)) {
                ViewAttributesHelper.applyRelativeLayoutAttributeRule(context, view, value, RelativeLayout.ALIGN_START, false);
            }
        }
    },
    ALIGN_TOP("rlAT"){

        @Override
        public void apply(Context context, View view, Object value) {
            if(ViewAttributesHelper.isObjectValid(value)) {
                ViewAttributesHelper.applyRelativeLayoutAttributeRule(context, view, value, RelativeLayout.ALIGN_TOP, false);
            }
        }
    },
    /**
     * Sibling rule, with the flag false.
     */
    BELOW("rlB"){

        @Override
        public void apply(Context context, View view, Object value) {
            if(ViewAttributesHelper.isObjectValid(value)) {
                ViewAttributesHelper.applyRelativeLayoutAttributeRule(context, view, value, RelativeLayout.BELOW, false);
            }
        }
    },
    /**
     * Centering rule, passing true like the parent-alignment keys.
     */
    CENTER_HORIZONTAL("rlCH"){

        @Override
        public void apply(Context context, View view, Object value) {
            if(ViewAttributesHelper.isObjectValid(value)) {
                ViewAttributesHelper.applyRelativeLayoutAttributeRule(context, view, value, RelativeLayout.CENTER_HORIZONTAL, true);
            }
        }
    },
    CENTER_IN_PARENT("rlC"){

        @Override
        public void apply(Context context, View view, Object value) {
            if(ViewAttributesHelper.isObjectValid(value)) {
                ViewAttributesHelper.applyRelativeLayoutAttributeRule(context, view, value, RelativeLayout.CENTER_IN_PARENT, true);
            }
        }
    },
    CENTER_VERTICAL("rlCV"){

        @Override
        public void apply(Context context, View view, Object value) {
            if(ViewAttributesHelper.isObjectValid(value)) {
                ViewAttributesHelper.applyRelativeLayoutAttributeRule(context, view, value, RelativeLayout.CENTER_VERTICAL, true);
            }
        }
    },
    /**
     * Uses the start/end verb rather than left/right, so it follows layout direction. The flag is
     * false because the rule points at a sibling.
     */
    END_OF("rlTE"){

        @Override
        public void apply(Context context, View view, Object value) {
            if(ViewAttributesHelper.isObjectValid(value)) {
                ViewAttributesHelper.applyRelativeLayoutAttributeRule(context, view, value, RelativeLayout.END_OF, false);
            }
        }
    },
    LEFT_OF("rlTL"){

        @Override
        public void apply(Context context, View view, Object value) {
            if(ViewAttributesHelper.isObjectValid(value)) {
                ViewAttributesHelper.applyRelativeLayoutAttributeRule(context, view, value, RelativeLayout.LEFT_OF, false);
            }
        }
    },
    RIGHT_OF("rlTR"){

        @Override
        public void apply(Context context, View view, Object value) {
            if(ViewAttributesHelper.isObjectValid(value)) {
                ViewAttributesHelper.applyRelativeLayoutAttributeRule(context, view, value, RelativeLayout.RIGHT_OF, false);
            }
        }
    },
    START_OF("rlTS"){

        @Override
        public void apply(Context context, View view, Object value) {
            if(ViewAttributesHelper.isObjectValid(value)) {
                ViewAttributesHelper.applyRelativeLayoutAttributeRule(context, view, value, RelativeLayout.START_OF, false);
            }
        }
    },
    /**
     * The weight only takes effect when the direct parent is a LinearLayout, whose children carry
     * LinearLayout.LayoutParams. The value is parsed with Float.parseFloat, so 2 or 0.5 both work.
     */
    WEIGHT("llW") {

        @Override
        public void apply(Context context, View view, Object value) {
            if(ViewAttributesHelper.isObjectValid(value)) {
                try {
                    if (view.getParent() != null && view.getParent() instanceof LinearLayout) {
                        LinearLayout.LayoutParams params =
                                (LinearLayout.LayoutParams) view.getLayoutParams();
                        if (params != null) {
                            params.weight = Float.parseFloat(value.toString());
                            // Setting the params back makes the parent measure its children again
                            // with the new weight.
                            view.setLayoutParams(params);
                        }
                    }
                } catch (Exception error) {
                    error.printStackTrace();
                    Logger.printStacktrace(error);
                }
            }
        }
    },
    /**
     * The value is parsed as a float. With a weight sum of 3 and children weighted 1 and 2, the
     * children get one third and two thirds of the spare space.
     */
    WEIGHT_SUM("llWS") {

        @Override
        public void apply(Context context, View view, Object value) {
            if(ViewAttributesHelper.isObjectValid(value)) {
                try {
                    if (view instanceof LinearLayout) {
                        float temp = Float.parseFloat(value.toString());
                        ((LinearLayout) view).setWeightSum(temp);
                    }
                } catch (Exception error) {
                    error.printStackTrace();
                    Logger.printStacktrace(error);
                }
            }
        }
    },
    /**
     * Accepts 0 for horizontal and 1 for vertical, the same numbers as LinearLayout.HORIZONTAL and
     * VERTICAL. Other integers are ignored.
     */
    ORIENTATION("llO") {

        @Override
        public void apply(Context context, View view, Object value) {
            if(ViewAttributesHelper.isObjectValid(value)) {
                if (view instanceof LinearLayout) {
                    // Integer.parseInt is not inside a try, so a value such as 1.0 or abc throws
                    // NumberFormatException out of apply.
                    int temp = Integer.parseInt(value.toString());

                    switch (temp){
                        case 0 : ((LinearLayout) view).setOrientation(LinearLayout.HORIZONTAL);
                            break;
                        case 1 : ((LinearLayout) view).setOrientation(LinearLayout.VERTICAL);
                            break;
                    }

                }
            }
        }
    },
    /**
     * Adds a new Button, labelled with the value, as the last child of the ViewGroup. Each call
     * adds another button, so applying the key twice gives two buttons. Because addView gets no
     * params, the parent's default layout params are used.
     */
    BUTTON("btn"){

        @Override
        public void apply(Context context, View view, Object value) {
            if(ViewAttributesHelper.isObjectValid(value)) {
                if (view instanceof ViewGroup) {

                    Button btn = new Button(context);
                    btn.setText(value.toString());
                    ((ViewGroup) view).addView(btn);
                }
            }
        }
    },
    /**
     * The value must be JSON text with integer fields x and y, which become the width and height
     * of the new view. For example, {"x":100,"y":50} gives a 100 by 50 px image, and -1 or -2
     * would mean MATCH_PARENT or WRAP_CONTENT. The image shows a plain yellow ColorDrawable.
     */
    IMAGEVIEW("img"){

        @Override
        public void apply(Context context, View view, Object value) {
            if(ViewAttributesHelper.isObjectValid(value)) {
                try {
                    JSONObject tempJson = new JSONObject(value.toString());
                    int x = tempJson.getInt("x");
                    int y = tempJson.getInt("y");
                    ImageView img = new ImageView(context);
                    img.setLayoutParams(new ViewGroup.LayoutParams(x, y));
                    img.setImageDrawable(new ColorDrawable(Color.YELLOW));
                    // The ImageView is built before this check, so a target that is not a
                    // ViewGroup still parses the JSON but gets no child.
                    if (view instanceof ViewGroup) {
                        ((ViewGroup) view).addView(img);
                    }
                } catch (JSONException error) {
                    error.printStackTrace();
                    Logger.printStacktrace(error);
                }
            }
        }
    },
    /**
     * Adds a plain TextView showing the value to the end of the ViewGroup, with default layout
     * params. Repeated calls keep adding new text views.
     */
    TEXTVIEW("tv"){

        @Override
        public void apply(Context context, View view, Object value) {
            if(ViewAttributesHelper.isObjectValid(value)) {
                if (view instanceof ViewGroup) {

                    TextView text = new TextView(context);
                    text.setText(value.toString());
                    ((ViewGroup) view).addView(text);
                }
            }
        }
    },
    /**
     * Uses the same x/y JSON shape as IMAGEVIEW to size a new, empty LinearLayout. Its orientation
     * is left at the default, horizontal.
     */
    LINEARLAYOUT("ll"){

        @Override
        public void apply(Context context, View view, Object value) {
            if(ViewAttributesHelper.isObjectValid(value)) {
                try {
                    JSONObject tempJson = new JSONObject(value.toString());
                    int x = tempJson.getInt("x");
                    int y = tempJson.getInt("y");
                    LinearLayout linear = new LinearLayout(context);
                    linear.setLayoutParams(new ViewGroup.LayoutParams(x, y));
                    if (view instanceof ViewGroup) {
                        ((ViewGroup) view).addView(linear);
                    }
                } catch (JSONException error) {
                    error.printStackTrace();
                    Logger.printStacktrace(error);
                }
            }
        }
    },
    /**
     * Same JSON sizing as LINEARLAYOUT, but the child is an empty RelativeLayout.
     */
    RELATIVELAYOUT("rl"){

        @Override
        public void apply(Context context, View view, Object value) {
            if(ViewAttributesHelper.isObjectValid(value)) {
                try {
                    JSONObject tempJson = new JSONObject(value.toString());
                    int x = tempJson.getInt("x");
                    int y = tempJson.getInt("y");
                    RelativeLayout rl = new RelativeLayout(context);
                    rl.setLayoutParams(new ViewGroup.LayoutParams(x, y));
                    if (view instanceof ViewGroup) {
                        ((ViewGroup) view).addView(rl);
                    }
                } catch (JSONException error) {
                    error.printStackTrace();
                    Logger.printStacktrace(error);
                }
            }
        }
    },
    /**
     * Shows an AlertDialog with the value as its message and a single Ok button; the view argument
     * is not used. The context has to be able to show a dialog, such as an Activity, and show must
     * run on the UI thread.
     */
    POPUP("pop"){

        @Override
        public void apply(Context context, View view, Object value) {
            if(ViewAttributesHelper.isObjectValid(value)) {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
                builder1.setMessage(value.toString());
                builder1.setCancelable(true);

                // The Ok handler calls cancel, which closes the dialog and runs any cancel
                // listener. With setCancelable(true), the back key closes it the same way.
                builder1.setPositiveButton(
                    "Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

                AlertDialog alert11 = builder1.create();
                alert11.show();
            }
        }
    },
    /**
     * Parses the value with Html.fromHtml, so <b>hi</b> shows hi in bold. LinkMovementMethod is
     * then set on every call so that links in the parsed text respond to taps.
     */
    TEXT_HTML("th") {

        @Override
        public void apply(Context context, View view, Object value) {
            if(ViewAttributesHelper.isObjectValid(value)) {
                if (view instanceof TextView) {
                    if (value == null) {
                        ((TextView) view).setText("");
                    }
                    else {
                        ((TextView) view).setText(Html.fromHtml(value.toString()));
                    }
                    if(value.toString().matches("(.*?)<a\\b[^>]*>(.*?)")) {
                    }
                    ((TextView) view).setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
        }
    },
    /**
     * Builds the download address from the Settings CDN base, the app id, the fixed path
     * /uploads/images/ and the value as the file name, joined with no separator between base and
     * app id. For a value logo.png the path ends in /uploads/images/logo.png.
     * DownloadImageAsyncTask receives that address and the bare file name, and loads the image
     * into the view off the UI thread.
     */
    IMAGE_URL("iu"){

        @Override
        public void apply(Context context, View view, Object value) {
            if(ViewAttributesHelper.isObjectValid(value)) {
                if(view instanceof  ImageView) {
                    String url = Settings.getCDNUrl() + Settings.getAppId() + "/uploads/images/" + value.toString();
                    new DownloadImageAsyncTask(context, ((ImageView) view), value.toString()).execute(url);

                }
            }
        }
    },
    /**
     * The value is parsed as a decimal integer. Three exact codes, 16, 32 and 128 (0x10, 0x20,
     * 0x80), are replaced by a class-plus-variation combination. Any other integer is set
     * unchanged, so callers can send a full InputType mask directly.
     */
    INPUT_TYPE("eIt"){

        @Override
        public void apply(Context context, View view, Object value) {
            if(ViewAttributesHelper.isObjectValid(value)) {
                try {
                    if(view instanceof  EditText) {
                        int intype = Integer.parseInt(value.toString());

                        if(intype == 0x00000010) {
                            ((EditText) view).setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                        }
                        else if(intype == 0x00000020) {
                            ((EditText) view).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                        }
                        else if(intype == 0x00000080) {
                            ((EditText) view).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        }
                        else {
                            ((EditText) view).setInputType(intype);
                        }

                    }
                }
                catch (NumberFormatException ne) {
                    ne.printStackTrace();
                }
            }
        }
    };

    /**
     * The short key given to the constructor. Only the constructor writes it, so it stays fixed
     * for each constant.
     */
    private String name;

    EViewFunction(String name)
    {
        this.name = name;
    }

    /**
     * Returns the constant's key, for example bC for BACKGROUND_COLOR or llW for WEIGHT.
     */
    public String getName(){return this.name;}

    /**
     * Implemented by every constant. The context is used to build new views, load fonts, show
     * dialogs and start downloads; view is the target and value is the raw, unconverted attribute
     * value.
     */
    public abstract void apply(Context context, View view, Object value);
}
