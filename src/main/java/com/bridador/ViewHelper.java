package com.bridador;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bridador.json.ABInterface;
import com.bridador.screen.ViewSelector;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * View-tree helpers: finding a common ancestor, reading position, background and text style,
 * scrolling, showing a loader, and collecting per-view attributes into maps.
 */
public class ViewHelper {

    /**
     * Folds the list pairwise. A null or empty list gives null, and null entries are passed over
     * because findCommonParent(v, null) returns v.
     */
    public static View findCommonParent(List<View> views) {
        View parent = null;
        if (views != null) {
            for (View v : views) {
                parent = findCommonParent(parent, v);
            }
        }
        return parent;
    }

    /**
     * For two distinct views, each ancestor chain starts with the view itself and goes up to the
     * topmost View.
     */
    public static View findCommonParent(View v1, View v2) {

        // No v1? Use v2
        if (v1 == null) return v2;

        // Invalid v2, or they are the same view? Use v1
        if (v2 == null || v1 == v2) return v1;

        // Two different nodes, so build a graph, i.e. a list with the parents for each node
        List<View> v1Parents = new ArrayList<>();
        List<View> v2Parents = new ArrayList<View>();

        collectAncestors(v1, v1Parents);
        collectAncestors(v2, v2Parents);

        //find earliest common parent of the two nodes
        v1Parents.retainAll(v2Parents);

        // With no shared ancestor, for example views in different windows, v1 is returned.
        return v1Parents.size() == 0 ? v1 : v1Parents.get(0);
    }

    private static void collectAncestors(View node, List<View> collection) {
        if (node != null && collection != null) {

            collection.add(node);

            ViewParent parent = node.getParent();

            // The walk stops at a null parent or a parent that is not a View, such as the window
            // root. The parent == node check guards against a self-loop.
            if (parent == node || parent == null || !(parent instanceof View))
                return;

            collectAncestors((View) parent, collection);
        }
    }

    /**
     * Return the View X and Y location in window.
     * @param attributes json attributes for catch axis attributes.
     * @param view to get information.
     * @throws JSONException Json exception
     */
    public static void positionInWindow(JSONObject attributes, View view) throws JSONException {
        int[] location = new int[2];
        view.getLocationInWindow(location);

        attributes.put("xW", location[0]); // X_IN_WINDOW
        attributes.put("yW", location[1]); // Y_IN_WINDOW
    }

    /**
     * Return the View X and Y location.
     * @param attributes json attributes for catch axis attributes.
     * @param view to get information.
     * @throws JSONException Json exception
     */
    public static void position(JSONObject attributes, View view) throws JSONException {
        // getX and getY need API 11. On older devices no keys are written.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            attributes.put("x", view.getX());
            attributes.put("y", view.getY());
        }
    }

    /**
     * Return the View background information (color)
     * @param attributes json attributes for catch background attributes.
     * @param view to get information.
     * @throws JSONException Json exception
     */
    public static void background(JSONObject attributes, View view) throws JSONException {
        // Any background that is not a ColorDrawable, including no background, is recorded as
        // transparent. Nothing is written below API 11.
        Drawable drawable = view.getBackground();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (drawable instanceof ColorDrawable) {
                // drawable specific check & handling
                JSONObject colorDrawable = colorToJson(((ColorDrawable) drawable).getColor());
                if (attributes != null)
                    attributes.put("bC", colorDrawable);
            } else {
                // null check & handling
                JSONObject colorDrawable = colorToJson(Color.TRANSPARENT);
                if (colorDrawable != null)
                    attributes.put("bC", colorDrawable);
            }
        }
    }

    /**
     * Convert color int to Json (Alpha, Red, Green, Blue).
     * @param color color int to convert.
     * @return color in json
     */
    static public JSONObject colorToJson(int color) {
        JSONObject json = null;
        // The JSON is built as text with unquoted keys, which org.json accepts. For example
        // 0x80FF0000 becomes {r:255,g:0,b:0,al:128}. The method returns null only if parsing
        // fails.
        String colorString = "{" +
                "r:" + Color.red(color) + "," +
                "g:" + Color.green(color) + "," +
                "b:" + Color.blue(color) + "," +
                "al:" + Color.alpha(color) +
                "}";

        try {
            json = new JSONObject(colorString);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.printStacktrace(e);
        }

        return json;
    }

    /**
     * @param tv view to get font.
     * @return font's name.
     */
    public static String font(TextView tv) {
        // A path recorded by FontLoader wins. Otherwise the typeface is compared by identity with
        // the built-in constants, so any other instance, including styled variants such as
        // DEFAULT_BOLD, reports "custom".
        String fontPath = FontLoader.getCurrentFont(tv);
        if(fontPath == null || fontPath.length() <= 0) {
            if(tv.getTypeface() == Typeface.MONOSPACE) {
                fontPath = "monospace";
            } else if(tv.getTypeface() == Typeface.SANS_SERIF) {
                fontPath = "sans-serif";
            } else if(tv.getTypeface() == Typeface.SERIF) {
                fontPath = "serif";
            } else if(tv.getTypeface() == Typeface.DEFAULT) {
                fontPath = "normal";
            } else {
                fontPath = "custom";
            }
        }
        return fontPath;
    }

    /**
     * Scroll view if it possible
     * @param view to scroll
     * @param x position
     * @param y position
     */
    public static void scroll(View view, int x, int y) {
        // RecyclerView and GridView scroll unconditionally, ScrollView scrolls smoothly, and any
        // other view type is ignored.
        if (view instanceof RecyclerView) {
            RecyclerView recyclerView = ((RecyclerView) view);
            recyclerView.scrollBy(x, y);
        } else if (view instanceof ListView) {
            ListView listView = ((ListView) view);
            // The content height is estimated as the first child's height times the item count,
            // which assumes every row matches the first one. For example, 50 rows of 100 px gives
            // 5000, so an 800 px tall list at scrollY 4000 rejects y=300 because 5100 > 5000. An
            // empty or not yet laid out list has no row to measure and is not scrolled.
            if (listView.getChildCount() == 0) {
                return;
            }
            int childHeight = listView.getChildAt(0).getHeight();
            int maxHeight = childHeight * listView.getAdapter().getCount();
            if (view.getScrollX()+x >= 0 && view.getScrollY()+y >= 0 && view.getScrollY()+y+view.getHeight() <= maxHeight) {
                listView.scrollBy(x, y);
            }
        } else if (view instanceof GridView) {
            ((GridView) view).scrollBy(x, y);

        } else if (view instanceof ScrollView) {
            ((ScrollView) view).smoothScrollBy(x, y);
        }
    }

    /**
     * Put the loader image and start the rotation animation
     * @param activity context used to look up the loader resource
     * @param iv ImageView
     */
    public static void setLoader(Context activity, ImageView iv) {
        // The resource is looked up by name at runtime. getIdentifier returns 0 when it is absent,
        // and the ImageView is then left untouched.
        int mipmap = activity.getResources().getIdentifier("loader", "mipmap", activity.getPackageName());

        if(mipmap > 0) {
            iv.setImageResource(mipmap);
            iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // Pivots at the image's centre (0.5 of its own size). With LinearInterpolator the
            // image turns once every 800 ms at constant speed, forever.
            RotateAnimation anim = new RotateAnimation( 0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

            anim.setRepeatCount(Animation.INFINITE);
            anim.setDuration(800);

            LinearInterpolator lin = new LinearInterpolator();
            anim.setInterpolator(lin);
            iv.setAnimation(anim);
        }
    }

    /**
     * get textview's Typeface
     * @param tv textview to detect typeface
     * @return Typeface apply for the textview
     */
    public static Typeface typefaceFont(TextView tv) {
        // Compared by identity, so any other typeface, null included, maps to DEFAULT.
        if(tv.getTypeface() == Typeface.MONOSPACE) {
            return Typeface.MONOSPACE;
        } else if(tv.getTypeface() == Typeface.SANS_SERIF) {
            return Typeface.SANS_SERIF;
        } else if(tv.getTypeface() == Typeface.SERIF) {
            return Typeface.SERIF;
        }
        return Typeface.DEFAULT;
    }

    /**
     * Detect if TextView is bold
     * @param tv textview to detect if bold is applied
     * @return bold state
     */
    public static boolean isBold(TextView tv) {
        // A null typeface gives false even if the text has bold spans. Otherwise one StyleSpan
        // anywhere in the text whose style is exactly BOLD is enough; BOLD_ITALIC spans do not
        // count.
        boolean tfBold = false;

        if (tv.getTypeface() == null) {
            tfBold = false;
        } else {
            tfBold = tv.getTypeface().isBold();
            if(tv.getText() instanceof Spannable) {
                StyleSpan[] test = ((Spannable) tv.getText()).getSpans(0, tv.getText().length(), StyleSpan.class);
                if(test != null) {
                    for(StyleSpan span : test) {
                        if(span.getStyle() == android.graphics.Typeface.BOLD) {
                            tfBold = true;
                        }
                    }
                }
            }
        }
        return tfBold;
    }

    /**
     * Detect if TextView is italic
     * @param tv textview to detect if italic is applied
     * @return italic state
     */
    public static boolean isItalic(TextView tv) {
        // Same rules as isBold, with ITALIC. BOLD_ITALIC spans do not count here either.
        boolean tfItalic = false;

        if (tv.getTypeface() == null) {
            tfItalic = false;
        } else {
            tfItalic = tv.getTypeface().isItalic();
            if(tv.getText() instanceof Spannable) {
                StyleSpan[] test = ((Spannable) tv.getText()).getSpans(0, tv.getText().length(), StyleSpan.class);
                if(test != null) {
                    for(StyleSpan span : test) {
                        if(span.getStyle() == android.graphics.Typeface.ITALIC) {
                            tfItalic = true;
                        }
                    }
                }
            }
        }
        return tfItalic;
    }

    /**
     * Detect if TextView is underline
     * @param tv textview to detect if underline is applied
     * @return underline state
     */
    public static boolean isUnderline(TextView tv) {
        // One underline span anywhere in the text is enough. Plain non-Spannable text never
        // counts.
        if(tv.getText() instanceof Spannable) {
            UnderlineSpan[] test = ((Spannable) tv.getText()).getSpans(0, tv.getText().length(), UnderlineSpan.class);
            if(test != null && test.length > 0) {
                return true;
            }
        }
    return false;
    }

    /**
     * Normalize an event type: click stays 1, anything else becomes 0
     * @param typeEvent event type to convert
     * @return int value of the event
     */
    public static int convertDynamicEvent(int typeEvent) {
        // Keep in step with convertDynamicEventToString: 1 pairs with ETrack.CLICK, and every
        // other value with ETrack.EVENT.
        switch (typeEvent) {
            case 1:
                return 1;
            default:
                break;
        }

        return 0;
    }

    /**
     * Convert int to ETrack
     * @param typeEvent int event to convert
     * @return ETrack value
     */
    public static ETrack convertDynamicEventToString(int typeEvent) {
        switch (typeEvent) {
            case 1:
                return ETrack.CLICK;
            default:
                break;
        }

        return ETrack.EVENT;
    }

    /**
     * Call getAccessibilityDelegate of the view
     * @param view View to get getAccessibilityDelegate
     * @return View accessibilityDelegate
     */
    public static View.AccessibilityDelegate getAccessibilityDelegate(View view) {
        // The method is looked up reflectively by name on the runtime class. Null is returned when
        // it is missing or throws.
        try {
            return (View.AccessibilityDelegate) view.getClass()
                    .getMethod("getAccessibilityDelegate")
                    .invoke(view);
        } catch (NoSuchMethodException | InvocationTargetException ex) {
        } catch (IllegalAccessException ex) {
            Logger.e(ex.getCause() + ": " + ex.getMessage());
        }
        return null;
    }

    /**
     * Save View attributes in map for send to api
     * @param map Map where we save attribute
     * @param activity the activity on which bridador is enable
     * @param rootView rootView which contain all views
     * @param view current view which we want save attributes
     * @param rowID index in the list adapter (or grid)
     * @return Map which could have been instanciated to return
     * @throws JSONException Json exception
     */
    public static Map<String, Map<String, Object>> saveAdapterViewAttributes(Map<String, Map<String, Object>> map, Activity activity,
                                                                    View rootView, View view, int rowID, Map<Class<?>, EViewInformation> viewInformation,
                                                                    String parentSelector) throws JSONException {
        // A null map is replaced by a new one, so callers must use the returned map.
        if(map == null) {
            map = new HashMap<>();
        }

        View currentView = view;
        if(currentView == null) {
            currentView = rootView;
        }

        String selector = ViewSelector.createSelector(currentView);

        // Fails only when both view and rootView are null.
        if (currentView instanceof View) {
            JSONObject selectorJSON = new JSONObject();
            selectorJSON.put("id", selector);
            selectorJSON.put("interfaceName", activity.getClass().getSimpleName());
            selectorJSON.put("orientation", DeviceHelper.getOrientation(activity));
            selectorJSON.put("aI", rowID);

            JSONObject attributesJSON = new JSONObject();
            attributesJSON.put("selector", selectorJSON);

            // Every entry whose class matches contributes, so a view matching several classes gets
            // all their attributes, in the map's iteration order.
            for (Map.Entry<Class<?>, EViewInformation> entry : viewInformation.entrySet()) {
                if (entry.getKey().isInstance(currentView)) {
                    entry.getValue().saveAttributes(attributesJSON, currentView);
                }
            }

            ABInterface abInterface = new ABInterface();
            abInterface.decodeJsonObject(attributesJSON);

            // Keys are parentSelector + ">" + the view's own selector. Descendants receive the
            // same parentSelector, not this view's selector, and a repeated key overwrites the
            // earlier entry.
            map.put(parentSelector + ">" + selector, abInterface.getAttributes());

            // Recursion depth follows the tree depth. rowID is passed down unchanged, so every
            // descendant carries the row's adapter index.
            if (currentView instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) currentView).getChildCount(); i++) {
                    saveAdapterViewAttributes(map, activity, rootView, ((ViewGroup) currentView).getChildAt(i),
                            rowID, viewInformation, parentSelector);

                }
            }
        }
        return map;
    }

    /**
     * Collect the attributes of a view
     * @param view current view which we want save attributes
     * @param activity the activity on which bridador is enable
     * @param selector selector of the view
     * @param rowID index in the list adapter (or grid)
     * @return Map of the view attributes
     * @throws JSONException Json exception
     */
    public static Map<String, Object> getViewAttributes(View view, Activity activity, Map<Class<?>, EViewInformation> viewInformation,
                                                        String selector, int rowID) throws JSONException {
        // Builds the same selector block as saveAdapterViewAttributes, but for one view only,
        // using the selector supplied by the caller and without visiting children.
        JSONObject selectorJSON = new JSONObject();
        selectorJSON.put("id", selector);
        selectorJSON.put("interfaceName", activity.getClass().getSimpleName());
        selectorJSON.put("orientation", DeviceHelper.getOrientation(activity));
        selectorJSON.put("aI", rowID);
        JSONObject attributesJSON = new JSONObject();
        attributesJSON.put("selector", selectorJSON);

        for (Map.Entry<Class<?>, EViewInformation> entry : viewInformation.entrySet()) {
            if (entry.getKey().isInstance(view)) {
                entry.getValue().saveAttributes(attributesJSON, view);
            }
        }

        ABInterface abInterface = new ABInterface();
        abInterface.decodeJsonObject(attributesJSON);

        return abInterface.getAttributes();
    }

}
