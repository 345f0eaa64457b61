/*
 * Writes a view's state into a JSON object under the short keys from EViewAttribute. Each constant
 * pairs a view class, returned by getType, with a saveAttributes that fills the shared object.
 * VIEW records generic facts for any view: class names, visibility, size, position, padding,
 * background and layout parameters. The other constants cast the view to their own class and add
 * type-specific keys to the same object, so they need a view of that class or they throw
 * ClassCastException.
 */
package com.bridador;

import android.os.Build;
import android.text.Html;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The enum that keep in memory all the view information.
 */
public enum EViewInformation {

    /**
     * The class view generic.
     */
    VIEW(View.class){
        @Override
        public void saveAttributes(JSONObject json, View view) throws JSONException {

            json.put(EViewAttribute.OBJECT, view.getClass().getSimpleName());
            if (this.getClass().getSuperclass() != null){
                json.put(EViewAttribute.SUPER, view.getClass().getSuperclass().getSimpleName());
            } else {
                json.put(EViewAttribute.SUPER, "");
            }

            // Writes the raw View visibility constant, not a name.
            json.put(EViewAttribute.VISIBILITY, view.getVisibility());

            // Rotation, text alignment and elevation are written only on API levels that offer
            // them, so those keys are missing from JSON produced on older devices.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                json.put(EViewAttribute.ROTATION, view.getRotation());

            }
            ViewHelper.background(json, view);

            // Current laid-out width and height in pixels; both are 0 before the view has been
            // laid out.
            json.put(EViewAttribute.SIZE_X, view.getWidth());
            json.put(EViewAttribute.SIZE_Y, view.getHeight());
            // init size
            if (view.getLayoutParams() != null && view.getParent() != null && view.getParent() instanceof ViewGroup){
                ViewAttributesHelper.putInitWidth(json,view);
                ViewAttributesHelper.putInitHeight(json,view);
            }

            ViewHelper.positionInWindow(json, view);
            ViewHelper.position(json, view);

            json.put(EViewAttribute.CLICKABLE, view.isClickable());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                json.put(EViewAttribute.TEXT_ALIGNMENT, view.getTextAlignment());
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                json.put(EViewAttribute.ELEVATION, view.getElevation());
            }

            ViewAttributesHelper.getViewPaddingToJson(json,view);

            ViewAttributesHelper.applyLayoutParams(view, json);

            ViewAttributesHelper.applyAdapterView(view, json);
        }
    },

    /**
     * The class text view.
     */
    TEXT_VIEW(TextView.class){

        @Override
        public void saveAttributes(JSONObject json, View view) throws JSONException{

            TextView textView = (TextView) view;
            // Font size is TextView.getTextSize, in pixels, and the colour is the default colour
            // of the text colour list, ignoring state-specific colours.
            json.put(EViewAttribute.FONT, ViewHelper.font(textView));
            json.put(EViewAttribute.FONT_SIZE, textView.getTextSize());
            json.put(EViewAttribute.FONT_COLOR, ViewHelper.colorToJson(textView.getTextColors().getDefaultColor()));
            json.put(EViewAttribute.ITALIC, ViewHelper.isItalic(textView));
            json.put(EViewAttribute.BOLD, ViewHelper.isBold(textView));
            json.put(EViewAttribute.UNDERLINE, ViewHelper.isUnderline(textView));
            json.put(EViewAttribute.GRAVITY, textView.getGravity());
            json.put(EViewAttribute.TEXT, textView.getText());
            // Wraps the text in a SpannableString so that styling spans on it are kept in the HTML
            // form next to the plain text.
            json.put(EViewAttribute.TEXT_HTML, Html.toHtml(new SpannableString(textView.getText())));
        }
    },

    /**
     * The class linear layout.
     */
    LINEAR_LAYOUT(LinearLayout.class){

        @Override
        public void saveAttributes(JSONObject json, View view) throws JSONException {

            // Stores gravity as an explicit JSON null rather than leaving the key out.
            json.put(EViewAttribute.GRAVITY, JSONObject.NULL);
            json.put(EViewAttribute.ORIENTATION, ((LinearLayout) view).getOrientation());
            json.put(EViewAttribute.WEIGHT_SUM, ((LinearLayout) view).getWeightSum());

            ViewAttributesHelper.applyLayoutParams(view, json);
        }
    },

    /**
     * The class relative layout.
     */
    RELATIVE_LAYOUT(RelativeLayout.class){

        @Override
        public void saveAttributes(JSONObject json, View view) throws JSONException {

            // RelativeLayout.getGravity exists only from Jelly Bean, so earlier devices get no
            // gravity key from this constant.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){

                json.put(EViewAttribute.GRAVITY, ((RelativeLayout) view).getGravity());
            }
            ViewAttributesHelper.applyLayoutParams(view, json);
        }
    },

    /**
     * The class edit text.
     */
    EDIT_TEXT(EditText.class) {

        @Override
        public void saveAttributes(JSONObject json, View view) throws JSONException {

            // Only the three listed values are rewritten to a fixed lower value; every other input
            // type is stored unchanged.
            int inputType = ((EditText) view).getInputType();

            // Map the variation flags of number, email and password input types to their base class.
            if (inputType == 18) {
                inputType = 16;
            } else if (inputType == 33) {
                inputType = 32;
            } else if (inputType == 129) {
                inputType = 128;
            }

            json.put(EViewAttribute.INPUT_TYPE, inputType);
        }
    };

    // the view class type.
    private Class<?> viewType;

    /**
     * Construct the enum.
     *
     * @param viewType The class view to map.
     */
    EViewInformation(Class<?> viewType){
        // Stores the view class that getType returns for this constant.
        this.viewType = viewType;
    }

    /**
     * Get the class view.
     *
     * @return The view class type.
     */
    public Class<?> getType(){
        return viewType;
    }

    /**
     * The method to apply to get information about the view.
     *
     * @param json The json container of view attributes.
     * @param view The view of application.
     * @throws JSONException The json exception.
     */
    public abstract void saveAttributes(JSONObject json, View view) throws JSONException;
}
