/*
 * Records which font was assigned to a text view and starts downloading that font file from the
 * CDN path for the app. The mapping key is the current activity's simple class name, then "=",
 * then the view's selector. getCurrentFont rebuilds the same key to read the font back.
 */
package com.bridador;

import android.content.Context;
import android.widget.TextView;

import com.bridador.screen.ViewSelector;

import java.util.HashMap;
import java.util.Map;

public class FontLoader {
    private static FontLoader instance = new FontLoader();

    public static FontLoader getInstance() {
        return instance;
    }

    private Map<String, String> fontNames = new HashMap<>();

    public static void load(Context context, TextView v, String fontName) {
        try {
            String currentActivity =
                Settings.getCurrentActivity().getClass().getSimpleName();
            String selector = ViewSelector.createSelector(v);
            // The font is recorded before the download starts, so it stays in the map even if
            // building the URL or starting the task throws; such exceptions are only logged.
            getInstance().getFonts().put(
                currentActivity + "=" + selector,
                fontName);

            String fontUrl = Settings.getCDNUrl()
                + Settings.getAppId()
                + "/uploads/fonts/"
                + fontName;

            DownloadFontAsyncTask fontTask =
                new DownloadFontAsyncTask(context, v, fontName);

            fontTask.execute(fontUrl);
        } catch (Exception exception) {
            Logger.printStacktrace(exception);
        }
    }

    public static String getCurrentFont(TextView v) {
        String currentActivity =
            Settings.getCurrentActivity().getClass().getSimpleName();
        String selector = ViewSelector.createSelector(v);

        return getInstance().getFonts().get(currentActivity + "=" + selector);
    }

    public Map<String, String> getFonts() {
        return fontNames;
    }
}
