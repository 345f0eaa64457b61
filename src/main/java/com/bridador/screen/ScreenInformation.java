/*
 * Captures the current Activity screen as a JSON description of the view tree plus a Base64 WEBP
 * screenshot, delivered through Callback. The private constructor, reached through
 * screenInformation, stores its arguments and calls run at once. run hides the soft keyboard and,
 * 250 ms later on the UI thread, describes the window's decor view, screenshots viewForScreenShoot
 * over the full decor size, and reports either the result or the exception text. The context must
 * be an Activity. screenshot and description can also be called directly on an instance made with
 * the empty constructor.
 */
package com.bridador.screen;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.bridador.BridaDorException;
import com.bridador.EViewInformation;
import com.bridador.Rect;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScreenInformation {

    private Context context;
    private View viewForDescription;
    private View viewForScreenShoot;
    private Rect rect;
    private Map<Class<?>, EViewInformation> viewInformation;
    private Callback callback;
    /**
     * True only when the same View object is used for description and screenshot; handed to the
     * callback.
     */
    private boolean sameView;

    /**
     * Empty Constructor
     */
    public ScreenInformation(){}

    /**
     * Constructor
     * @param context
     * @param viewForDescription
     * @param viewForScreenShoot
     * @param rect
     * @param viewInformation
     * @param callback
     */
    private ScreenInformation(
            final Context context,
            final View viewForDescription,
            final View viewForScreenShoot,
            final Rect rect,
            final Map<Class<?>, EViewInformation> viewInformation,
            final Callback callback
    ) {
        this.context = context;
        this.viewForDescription = viewForDescription;
        this.viewForScreenShoot = viewForScreenShoot;
        this.rect = rect;
        this.viewInformation = viewInformation;
        this.callback = callback;
        this.sameView = this.viewForDescription == this.viewForScreenShoot;

        // Capture starts during construction, so callers of screenInformation need not call run
        // themselves.
        run();
    }

    /**
     * Screen Information getter
     * @param context
     * @param viewForDescribe
     * @param viewForScreenshot
     * @param rect
     * @param viewInformation
     * @param callback
     * @return
     */
    public static ScreenInformation screenInformation(
            Context context,
            View viewForDescribe,
            View viewForScreenshot,
            Rect rect,
            Map<Class<?>, EViewInformation> viewInformation,
            Callback callback
    ) {
        return new ScreenInformation(
                context,
                viewForDescribe,
                viewForScreenshot,
                rect,
                viewInformation,
                callback
        );
    }

    /**
     * Run
     */
    public void run() {
        InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // The cast requires context to be an Activity; the keyboard is hidden only when some view
        // holds focus.
        if(((Activity)context).getCurrentFocus() != null) {
            mgr.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), 0);
        }

        ((Activity)context).getWindow().getDecorView().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        // Runs 250 ms after posting; whatever rect was passed in is replaced by
                        // one covering the whole decor view, such as 0, 0, 1080, 1920.
                        rect = new Rect(0, 0, ((Activity)context).getWindow().getDecorView().getWidth(), ((Activity)context).getWindow().getDecorView().getHeight());
                        try {
                            // The description is taken from the decor view; viewForDescription
                            // only affects the sameView flag.
                            String description = description(((Activity) context).getWindow().getDecorView(), viewInformation);
                            String screenshot = screenshot(viewForScreenShoot, context, rect, 0);
                            if (callback != null) {
                                callback.onScreenInformationSucceed(description, screenshot, rect, sameView);
                            }
                        } catch (Exception e) {
                            // Any exception, including a BridaDorException from screenshot,
                            // becomes a failure callback, and with a null callback it is dropped.
                            if (callback != null) {
                                callback.onScreenInformationFailed(e.getCause() + ": " + e.getMessage());
                            }
                        }
                    }
                },
                250
        );
    }

    /**
     *
     *
     * Get a screenshot from the specified view
     * @param view
     * @param context
     * @param rect
     * @return
     */
    public String screenshot(View view, Context context, Rect rect, int version) {

        // A null rect is allowed and is replaced by a default Rect below.
        if(view == null || context == null) {
            throw new BridaDorException("The view for screenshot, the context and the rect must not be null.");
        }
        if(rect == null) {
            rect = new Rect();
        }
        // Clamps the area to the view: with a view 1080 wide, x of 100 and a width of null or
        // 2000, the width becomes 980; height is handled the same way from y.
        if(rect.getWidth() == null || rect.getX()+rect.getWidth() > view.getWidth()) {
            rect.setWidth(view.getWidth() - rect.getX());
        }
        if(rect.getHeight() == null || rect.getY()+rect.getHeight() > view.getHeight()) {
            rect.setHeight(view.getHeight() - rect.getY());
        }

        // The adjusted rect is the caller's object, changed in place, and it is also stored on
        // this instance.
        this.rect = rect;

        // The drawing cache is enabled so getDrawingCache returns the rendered view, and it is
        // disabled again once the cropped bitmap has been made.
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = null;

        bitmap = Bitmap.createBitmap(view.getDrawingCache(), rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());

        view.setDrawingCacheEnabled(false);

        String screenshot;

        // Encoding needs an SDK above Ice Cream Sandwich, API 14; the image is WEBP at quality 50,
        // encoded in Base64 without line breaks.
        if(bitmap != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.WEBP, 50, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream .toByteArray();
            screenshot = Base64.encodeToString(byteArray, Base64.NO_WRAP);

        } else {
            // The first failure retries once with version 1, and if the retry fails too it throws
            // BridaDorException.
            if(version < 1) {
                screenshot = screenshot(view, context, rect, 1);
            } else {
                throw new BridaDorException("This phone is not compatible with editor mode.");
            }
        }

        return screenshot;
    }

    /**
     *
     * Get a description from the specified view
     * @param view
     * @param viewInformation
     * @return
     * @throws JSONException
     */
    public String description(View view, Map<Class<?>, EViewInformation> viewInformation) throws JSONException {

        if(view == null) {
            throw new BridaDorException("The view for description must not be null");
        }
        // Children whose ids are in this list are left out together with their whole subtrees.
        List<Integer> exceptionList = ViewHelper.getExceptionComponent();
        JSONObject description = new JSONObject();
        JSONObject hierarchy = new JSONObject();
        description.put("hierarchy", hierarchy);
        JSONObject body = describeView(view, exceptionList, viewInformation);
        // Only the root node gets a selector id, giving {"hierarchy":{"node":{attributes, "id":
        // selector, "node": [children]}}}.
        String id = ViewSelector.createSelector(view);
        body.put("id", id);
        hierarchy.put("node", body);

        return description.toString();
    }

    /**
     * Save attributes of the specified view
     * @param view
     * @param exceptionList
     * @param viewInformation
     * @return
     * @throws JSONException
     */
    private static JSONObject describeView(View view, List<Integer> exceptionList, Map<Class<?>, EViewInformation> viewInformation) throws JSONException {
        JSONObject jsonInterface = new JSONObject();

        // Every entry whose class key matches the view, such as both View and TextView for a
        // TextView, writes into the same object; when keys clash, the entry visited last in the
        // map's iteration order wins.
        Iterator<Map.Entry<Class<?>, EViewInformation>> it = viewInformation.entrySet().iterator();
        while (it.hasNext()) {
            @SuppressWarnings("rawtypes")
            Map.Entry viewattributes = (Map.Entry) it.next();
            if(((Class<?>)viewattributes.getKey()).isInstance(view)) {
                ((EViewInformation)viewattributes.getValue()).saveAttributes(jsonInterface, view);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            JSONArray array = null;
            // A childless group, or a view that is not a group, gets no node key, while a group
            // whose children are all excluded gets an empty array.
            if (childCount > 0) {
                array = new JSONArray();
                for (int i=0; i < childCount;i++) {
                    if ((!exceptionList.contains(viewGroup.getChildAt(i).getId()))) {
                        JSONObject newInterface = describeView(viewGroup.getChildAt(i), exceptionList, viewInformation);
                        array.put(newInterface);
                    }
                }
                jsonInterface.put("node",array);
            }
        }
        return jsonInterface;
    }

    /**
     * Its methods are called from the posted Runnable, so when capture starts through run they
     * execute on the UI thread.
     */
    public interface Callback {

        /**
         * forScreenshot receives the sameView flag, and rect is the full decor rect used for the
         * screenshot.
         */
        public void onScreenInformationSucceed(String description, String screenshot, Rect rect, boolean forScreenshot);

        public void onScreenInformationFailed(String error);

    }
}
