package com.bridador;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.bridador.screen.ViewSelector;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that copy a View's padding, margins, layout rules and size mode into a JSONObject
 * under short keys, and apply RelativeLayout rules back onto a view.
 */
public class ViewAttributesHelper {

    /**
     * Put into new json the padding View information.
     *
     * @param rule json to fill
     * @param v    View for information
     * @throws JSONException Json Exception
     */
    public static void getViewPaddingToJson(JSONObject rule, View v) throws JSONException {
        rule.put("pT", v.getPaddingTop()); // PADDING_TOP
        rule.put("pL", v.getPaddingLeft()); // PADDING_LEFT
        rule.put("pR", v.getPaddingRight()); // PADDING_RIGHT
        rule.put("pB", v.getPaddingBottom()); // PADDING_BOTTOM
    }

    /**
     * Put into new json the MarginLayoutParams information.
     *
     * @param rule   json to fill
     * @param params MarginLayoutParams for information
     * @throws JSONException Json Exception
     */
    public static void getViewMarginToJson(JSONObject rule, View v,
                                    ViewGroup.MarginLayoutParams params) throws JSONException {
        rule.put("mT", params.topMargin); // RELATIVE_MARGIN_TOP
        rule.put("mB", params.bottomMargin); // RELATIVE_MARGIN_BOTTOM
        rule.put("mR", params.rightMargin); // RELATIVE_MARGIN_RIGHT
        rule.put("mL", params.leftMargin); // RELATIVE_MARGIN_LEFT
    }

    /**
     * Put into new json the RelativeLayout rules information.
     *
     * @param rule   json to fill
     * @param params to get view rules.
     * @throws JSONException Json Exception
     */
    public static void getRelativeLayoutRules(JSONObject rule, View v, RelativeLayout.LayoutParams params)
            throws JSONException {
        // getRules() is indexed by the RelativeLayout verb constants. Each index is checked
        // against r.length first, so a verb missing from a shorter array is skipped instead of
        // throwing ArrayIndexOutOfBoundsException.
        int[] r = params.getRules();

        if (RelativeLayout.ABOVE < r.length) {
            // Id-valued verbs go through putParentChildSelector, which writes no key when the slot
            // is 0 (rule not set).
            putParentChildSelector(rule, v, params, r[RelativeLayout.ABOVE], "rlA"); // RELATIVE_ADD_ABOVE_ID
        }
        if (RelativeLayout.ALIGN_BASELINE < r.length) {
            putParentChildSelector(rule, v, params, r[RelativeLayout.ALIGN_BASELINE], "rlAB"); // RELATIVE_ALIGN_BASELINE_ID
        }
        if (RelativeLayout.ALIGN_BOTTOM < r.length) {
            putParentChildSelector(rule, v, params, r[RelativeLayout.ALIGN_BOTTOM], "rlABo"); // RELATIVE_ADD_ALIGN_BOTTOM_ID
        }
        if (RelativeLayout.ALIGN_END < r.length) {
            putParentChildSelector(rule, v, params, r[RelativeLayout.ALIGN_END], "rlAE"); // RELATIVE_ADD_ALIGN_END_ID
        }
        if (RelativeLayout.ALIGN_LEFT < r.length) {
            putParentChildSelector(rule, v, params, r[RelativeLayout.ALIGN_LEFT], "rlAL"); // RELATIVE_ADD_ALIGN_LEFT_ID
        }

        // Boolean verbs hold RelativeLayout.TRUE (-1) when set. The key is written only in that
        // case, so a missing key means the rule is off.
        if (RelativeLayout.ALIGN_PARENT_BOTTOM < r.length &&
                r[RelativeLayout.ALIGN_PARENT_BOTTOM] == RelativeLayout.TRUE)
            rule.put("rlAPB", "true"); // RELATIVE_ALIGN_PARENT_BOTTOM

        if (RelativeLayout.ALIGN_PARENT_END < r.length &&
                r[RelativeLayout.ALIGN_PARENT_END] == RelativeLayout.TRUE)
            rule.put("rlAPE", "true"); // RELATIVE_ALIGN_PARENT_END

        if (RelativeLayout.ALIGN_PARENT_LEFT < r.length &&
                r[RelativeLayout.ALIGN_PARENT_LEFT] == RelativeLayout.TRUE)
            rule.put("rlAPL", "true"); // RELATIVE_ALIGN_PARENT_LEFT

        if (RelativeLayout.ALIGN_PARENT_RIGHT < r.length &&
                r[RelativeLayout.ALIGN_PARENT_RIGHT] == RelativeLayout.TRUE)
            rule.put("rlAPR", "true"); // RELATIVE_ALIGN_PARENT_RIGHT

        if (RelativeLayout.ALIGN_PARENT_START < r.length &&
                r[RelativeLayout.ALIGN_PARENT_START] == RelativeLayout.TRUE)
            rule.put("rlAPS", "true"); // RELATIVE_ALIGN_PARENT_START

        if (RelativeLayout.ALIGN_PARENT_TOP < r.length &&
                r[RelativeLayout.ALIGN_PARENT_TOP] == RelativeLayout.TRUE)
            rule.put("rlAPT", "true"); // RELATIVE_ALIGN_PARENT_TOP

        if (RelativeLayout.ALIGN_RIGHT < r.length) {
            putParentChildSelector(rule, v, params, r[RelativeLayout.ALIGN_RIGHT], "rlAR"); // RELATIVE_ADD_ALIGN_RIGHT_ID
        }
        if (RelativeLayout.ALIGN_START < r.length) {
            putParentChildSelector(rule, v, params, r[RelativeLayout.ALIGN_START], "rlAS"); // RELATIVE_ADD_ALIGN_START_ID
        }
        if (RelativeLayout.ALIGN_TOP < r.length) {
            putParentChildSelector(rule, v, params, r[RelativeLayout.ALIGN_TOP], "rlAT"); // RELATIVE_ADD_ALIGN_TOP_ID
        }
        if (RelativeLayout.BELOW < r.length) {
            putParentChildSelector(rule, v, params, r[RelativeLayout.BELOW], "rlB"); // RELATIVE_ADD_BELOW_ID
        }

        if (RelativeLayout.CENTER_HORIZONTAL < r.length &&
                r[RelativeLayout.CENTER_HORIZONTAL] == RelativeLayout.TRUE)
            rule.put("rlCH", "true"); // RELATIVE_CENTER_HORIZONTAL

        if (RelativeLayout.CENTER_VERTICAL < r.length &&
                r[RelativeLayout.CENTER_VERTICAL] == RelativeLayout.TRUE)
            rule.put("rlCV", "true"); // RELATIVE_CENTER_VERTICAL

        if (RelativeLayout.CENTER_IN_PARENT < r.length &&
                r[RelativeLayout.CENTER_IN_PARENT] == RelativeLayout.TRUE)
            rule.put("rlC", "true"); // RELATIVE_CENTER_IN_PARENT

        if (RelativeLayout.END_OF < r.length) {
            putParentChildSelector(rule, v, params, r[RelativeLayout.END_OF], "rlTE"); // RELATIVE_ADD_END_OF_ID
        }
        if (RelativeLayout.LEFT_OF < r.length) {
            putParentChildSelector(rule, v, params, r[RelativeLayout.LEFT_OF], "rlTL"); // RELATIVE_ADD_LEFT_OF_ID
        }
        if (RelativeLayout.RIGHT_OF < r.length) {
            putParentChildSelector(rule, v, params, r[RelativeLayout.RIGHT_OF], "rlTR"); // RELATIVE_ADD_RIGHT_OF_ID
        }
        if (RelativeLayout.START_OF < r.length) {
            putParentChildSelector(rule, v, params, r[RelativeLayout.START_OF], "rlTS"); // RELATIVE_ADD_START_OF_ID
        }
    }

    /**
     * Put into new json the selector for Parent / Child relation.
     *
     * @param rule     json to fill
     * @param v        view to get information.
     * @param params   MarginLayoutParams for information
     * @param id       call id from findViewById
     * @param selector put at key into json
     * @throws JSONException Json Exception
     */
    private static void putParentChildSelector(JSONObject rule, View v, ViewGroup.MarginLayoutParams params,
                                               int id, String selector) throws JSONException {
        // An id of 0 means the rule is unset. No key is written for it.
        if (id != 0) {
            // The lookup starts at the parent so that siblings of v can be found. findViewById on
            // the parent searches its whole subtree, v included.
            View sibling = (View) v.getParent();
            if (sibling != null) {
                sibling = sibling.findViewById(id);
                if (sibling != null) {
                    // The anchor is stored as a selector rather than a numeric id.
                    // applyRelativeLayoutAttributeRule resolves such selectors back to views with
                    // ViewSelector.findViewsBySelector.
                    rule.put(selector, ViewSelector.createSelector(sibling));
                }
            }
        }
    }

    /**
     * Apply BridaDor RelativeLayout rules
     *
     * @param context       View's context to get activity
     * @param view          View where you want apply rules
     * @param propertyValue Json object to get attributes
     * @param rule          RelativeLayout rule
     * @param property      bool to know property type for rule (RULE_ALWAYS or RULE_ALWAYS_BOOL)
     */
    public static void applyRelativeLayoutAttributeRule(Context context, View view, Object propertyValue, int rule, boolean property) {
        // Only ClassCastException is caught. If the params are not RelativeLayout params or the
        // context is not an Activity, the rule is logged and skipped; any other exception
        // propagates.
        try {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();

            // A view without params gets fresh RelativeLayout params wrapping its content.
            if (layoutParams == null) {
                layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            }

            // When property is false, propertyValue is the anchor view's selector. It is searched
            // across the whole window's view tree, and only the first match is used.
            if (!property) {
                List<View> relatedViews = ViewSelector.findViewsBySelector(
                        ((Activity) context).getWindow().getDecorView().getRootView(), propertyValue.toString());
                if (relatedViews != null &&
                        relatedViews.size() > 0) {
                    int viewId = relatedViews.get(0).getId();
                    // An anchor without an id gets one so that addRule has a non-zero id to point
                    // at.
                    if (viewId == View.NO_ID) {
                        // Build an id from the current time digits
                        String time = "" + System.currentTimeMillis();
                        // This keeps the 7 digits before the last digit of the millisecond clock.
                        // For example "1234567890123" gives substring(5, 12) = "6789012", so the
                        // id is 6789012. The clock part always lies in 0..9999999.
                        viewId = Integer.valueOf(time.substring(time.length() - 8, time.length() - 1));
                        // An id already in the window, such as another anchor's given within the
                        // same 10 ms, is moved on so each anchor keeps its own.
                        while (relatedViews.get(0).getRootView().findViewById(viewId) != null) {
                            viewId++;
                        }
                        relatedViews.get(0).setId(viewId);
                    }
                    layoutParams.addRule(rule, viewId);
                }
            } else if (propertyValue.toString().equals("true") || propertyValue.toString().equals("1")) {
                layoutParams.addRule(rule);
            } else {
                layoutParams.addRule(rule, 0);
            }

            // setLayoutParams both attaches newly created params and makes the view re-layout with
            // the changed rules.
            view.setLayoutParams(layoutParams);
        } catch (ClassCastException ex) {
            ex.printStackTrace();
            Logger.printStacktrace(ex);
        }
    }

    /**
     * Put MarginLayoutParams, RelativeLayout params and LinearLayout params of the view into json
     * @param v view to read params from
     * @param propertyValue json which receives params informations
     * @throws JSONException Json Exception
     */
    public static void applyLayoutParams(View v, JSONObject propertyValue) throws JSONException {
        // The keys written depend on the params class. RelativeLayout and LinearLayout params also
        // extend MarginLayoutParams, so their margin keys are written as well. Null params write
        // nothing.
        ViewGroup.LayoutParams params = v.getLayoutParams();

        if (params != null) {
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewAttributesHelper.getViewMarginToJson(propertyValue, v, (ViewGroup.MarginLayoutParams) params);
            }

            if (v.getLayoutParams() != null && v.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                ViewAttributesHelper.getRelativeLayoutRules(propertyValue, v, (RelativeLayout.LayoutParams) params);
            }

            if (v.getLayoutParams() != null && v.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) params;
                propertyValue.put("llW", llParams.weight);
            }
        }
    }

    /**
     * Expects a JSON object with integer keys al, r, g and b. Returns -2 when the input is null or
     * cannot be read.
     */
    public static int getColorFromJson(String propertyValue) {
        try {
            if(propertyValue != null) {
                JSONObject value = new JSONObject(propertyValue);

                return Color.argb(
                        value.getInt("al"),
                        value.getInt("r"),
                        value.getInt("g"),
                        value.getInt("b")
                );
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.printStacktrace(e);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.printStacktrace(e);
        }
        return -2;
    }

    public static int pxToDp(float px, Context context) {
        // densityDpi / 160 is the number of pixels per dp. At 480 dpi the ratio is 3.0, so 90 px
        // becomes 30 dp. The int cast truncates, so 100 px becomes 33.
        float ratio =(context.getResources().getDisplayMetrics().densityDpi / 160.0F);
        return (int) (px / ratio);
    }

    public static int dpToPx(int dp, Context context) {
        float ratio =(context.getResources().getDisplayMetrics().densityDpi / 160.0F);
        // At 480 dpi, 15 dp becomes 45 px. Fractions are truncated toward zero.
        return (int) (dp * ratio);
    }

    /**
     * Apply ratio to get the same X location btw two different devices resolution.
     * Each point is relative to the current device.
     *
     * @param propertyValue Json object to get attributes.
     * @return the new X position position for View.
     */
    public static float applyXRatio(String propertyValue) {
        // Accepts three forms: a float string, returned unchanged; a double string; or JSON {x,
        // dW}, which is rescaled to this screen's width. Returns -1 when none of them parse or
        // there is no current activity.
        float value = -1;
        try {
            value = Float.parseFloat(propertyValue);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                value = (float) Double.parseDouble(propertyValue);
            } catch (Exception e2) {
                e2.printStackTrace();
                try {
                    Activity activity = Settings.getCurrentActivity();
                    JSONObject obj = new JSONObject(propertyValue);
                    int x = obj.getInt("x");
                    int deviceWidth = obj.getInt("dW");

                    if (activity != null) {
                        int width = 0;
                        Point size = new Point();
                        // Display.getSize exists from API 13. Older devices use getWidth instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                            // Get screen device size
                            activity.getWindowManager().getDefaultDisplay().getSize(size);
                            width = size.x;
                        } else {
                            width = activity.getWindowManager().getDefaultDisplay().getWidth();
                        }

                        // Get size device device relative to screen test
                        double ration = (x * 1.0) / (deviceWidth * 1.0);
                        ration = ration*100;

                        // Apply ration to current screen
                        return (float) (width * (float)ration / 100.0);
                    }
                } catch (JSONException e3) {
                    e3.printStackTrace();
                    Logger.printStacktrace(e3);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    Logger.printStacktrace(e1);
                }
                // Reached when the JSON fails to parse or no activity is available.
                value = -1;
            }
        }
        return value;
    }

    /**
     * Apply ratio to get the same Y location btw two different devices resolution.
     * Each point is relative to the current device.
     *
     * @param propertyValue Json object to get attributes.
     * @return the new Y position position for View.
     */
    public static float applyYRatio(String propertyValue) {
        // Same three accepted forms as applyXRatio, using the keys y and dH and the screen height.
        float value = -1;
        try {
            value = Float.parseFloat(propertyValue);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                value = (float) Double.parseDouble(propertyValue);
            } catch (Exception e2) {
                e2.printStackTrace();
                try {
                    Activity activity = Settings.getCurrentActivity();
                    JSONObject obj = new JSONObject(propertyValue);
                    int y = obj.getInt("y");
                    int deviceHeight = obj.getInt("dH");

                    if (activity != null) {
                        int height = 0;
                        Point size = new Point();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                            activity.getWindowManager().getDefaultDisplay().getSize(size);
                            height = size.y;
                        } else {
                            height = activity.getWindowManager().getDefaultDisplay().getHeight();
                        }

                        // Example: y=960 on dH=1920 gives 50. On a 1280 px tall screen the result
                        // is 640.
                        double ration = (y * 1.0) / (deviceHeight * 1.0);
                        ration = ration*100;
                        return (float) (height * (float)ration / 100.0);
                    }
                } catch (JSONException e3) {
                    e3.printStackTrace();
                    Logger.printStacktrace(e3);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    Logger.printStacktrace(e1);
                }
                value = -1;
            }
        }
        return value;
    }

    /**
     * Append view init width into json
     *
     * @param view       to get attributes.
     * @param attributes json attributes for selector. (RULE_ALWAYS or RULE_CHANGED)
     */
    public static void putInitWidth(JSONObject attributes, View view) {
        // Records MATCH_PARENT when the view's width equals the parent's width minus the parent's
        // horizontal padding and the view's own horizontal margins, and WRAP_CONTENT otherwise.
        // Example: parent 1080, padding 16+16, margins 8+8 gives 1032, so a 1032 px wide view is
        // MATCH_PARENT. Before layout, all widths are 0, so with no padding or margins
        // MATCH_PARENT is recorded. Only JSONException is caught.
        try {
            int margins = 0;
            int paddingRight = 0;
            int paddingLeft = 0;

            if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                margins = params.leftMargin + params.rightMargin;
            }
            paddingRight = ((View) view.getParent()).getPaddingRight();
            paddingLeft = ((View) view.getParent()).getPaddingLeft();

            int parentWidth = ((View) view.getParent()).getWidth()
                    - paddingLeft - paddingRight - margins;

            if (parentWidth == view.getWidth()) {
                attributes.put("w", ViewGroup.LayoutParams.MATCH_PARENT); // INITIAL_WIDTH_VALUE
            } else {
                attributes.put("w", ViewGroup.LayoutParams.WRAP_CONTENT); // INITIAL_WIDTH_VALUE
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.printStacktrace(e);
        }
    }

    /**
     * Append view init Height into json
     *
     * @param view       to get attributes.
     * @param attributes json attributes for selector. (RULE_ALWAYS or RULE_CHANGED)
     */
    public static void putInitHeight(JSONObject attributes, View view) {
        // The vertical counterpart of putInitWidth. It compares the view's height with the
        // parent's height minus the parent's vertical padding and the view's vertical margins.
        try {
            int margins = 0;
            int paddingTop = 0;
            int paddingBottom = 0;

            if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                margins = params.topMargin + params.bottomMargin;
            }

            paddingTop = ((View) view.getParent()).getPaddingTop();
            paddingBottom = ((View) view.getParent()).getPaddingBottom();

            int parentHeight = ((View) view.getParent()).getHeight()
                    - paddingBottom - paddingTop - margins;

            if (parentHeight == view.getHeight()) {
                attributes.put("h", ViewGroup.LayoutParams.MATCH_PARENT); // INITIAL_HEIGHT_VALUE
            } else {
                attributes.put("h", ViewGroup.LayoutParams.WRAP_CONTENT); // INITIAL_HEIGHT_VALUE
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.printStacktrace(e);
        }
    }

    /**
     * Rejects null, and objects whose string form is "null" (such as JSONObject.NULL) or "NaN"
     * (such as Double.NaN).
     */
    public static boolean isObjectValid(Object object) {
        return object != null && !object.toString().equals("null") && !object.toString().equals("NaN");
    }

    /**
     * Put the view's adapter position into json if the view belongs to an adapter view.
     * @param view current view
     * @param propertyValue Json object to fill.
     */
    public static void applyAdapterView(View view, JSONObject propertyValue) {
        // Only the direct parent is examined. RecyclerView.NO_POSITION and
        // AdapterView.INVALID_POSITION are both -1, so "aI" is written only when a real position
        // was found. ListView and GridView are skipped when they have no adapter.
        int index;
        try {
            index = -1;
            ViewParent viewParent = view.getParent();
            if(viewParent != null) {
                if(viewParent instanceof RecyclerView) {
                    index = ((RecyclerView) viewParent).getChildAdapterPosition(view);
                } else if(viewParent instanceof ListView && ((ListView) viewParent).getAdapter() != null) {
                    index = ((ListView) viewParent).getPositionForView(view);
                } else if(viewParent instanceof GridView && ((GridView) viewParent).getAdapter() != null) {
                    index = ((GridView) viewParent).getPositionForView(view);
                }
            }

            if(index != -1) {
                propertyValue.put("aI", index);
            }
        } catch (JSONException e) {
            Logger.printStacktrace(e);
        }
    }
}
