/*
 * Static helpers that read device, locale, clock, app-package and display facts straight from
 * platform APIs and return them as plain values. No state is kept between calls, so each method
 * can be called alone and in any order. Methods given a Context read that context's resources,
 * package or window service, while the rest need only process-wide settings.
 */
package com.bridador;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.view.WindowManager;

import java.net.InetAddress;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DeviceHelper {

    public static String bridadorVersion() { return "0.1"; }

    public static Long currentTime() {
        return System.currentTimeMillis();
    }

    public static String timeZoneOffsetSecond() {
       // getOffset gives milliseconds for the current instant, including daylight saving, so
       // dividing by 1000 gives seconds; a zone at UTC+2 gives 7200000 ms, which becomes "7200".
       return String.valueOf(TimeZone.getDefault().getOffset(new Date().getTime()) / 1000);
    }

    public static String deviceModelManufacturer() {
        String model = android.os.Build.MODEL;
        String manufacturer = android.os.Build.MANUFACTURER;

        String deviceModelManufacturer =  null;
        // Check if model contains manufacturer
        if (model.startsWith(manufacturer)) {
            deviceModelManufacturer =  Character.toUpperCase(model.charAt(0)) + model.substring(1);
        } else {
            deviceModelManufacturer = Character.toUpperCase(manufacturer.charAt(0)) + manufacturer.substring(1) + " " + model;
        }

        return deviceModelManufacturer;
    }

    public static String deviceModel() {
        String model = Build.MODEL;
        // An empty value is returned as is, because charAt(0) on an empty string would throw.
        if (model.isEmpty()) {
            return model;
        }
        return Character.toUpperCase(model.charAt(0)) + model.substring(1);
    }

    public static String deviceManufacturer() {
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer.isEmpty()) {
            return manufacturer;
        }
        return Character.toUpperCase(manufacturer.charAt(0)) + manufacturer.substring(1);

    }

    public static String deviceType(Context context) {
        // Only the size bits of screenLayout are compared: xlarge gives "tablet", large gives
        // "phablet", and small, normal or undefined all give "mobile".
        return ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_XLARGE) ? "tablet" : ((context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) ? "phablet" : "mobile";
    }

    public static String locale() {
        // Language and country are joined with an underscore, for example "en_US"; a locale
        // without a country gives a trailing "_".
        return Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
    }

    public static String timeZone() {
        return TimeZone.getDefault().getID();
    }

    public static String osName() {
        return "Android OS";
    }

    public static int versionCode(Context context) {
        // Stays 0 when the package lookup throws NameNotFoundException.
        int result = 0;
        try {
            PackageManager packageManager = context.getPackageManager();
            result = packageManager.getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ex) {
            // Nothing
        }

        return result;
    }

    public static String versionName(Context context) {
        // Stays empty when the package lookup throws NameNotFoundException.
        String result = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            result = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            // Nothing
        }

        return result;
    }

    public static String systemVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static int systemCode() {
        return android.os.Build.VERSION.SDK_INT;
    }

    public static int getWindowHeight(Context context) {
        // A null context or a missing window service gives 0 instead of throwing.
        if (context == null) {
           return 0;
        }

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return 0;
        }

        int height = 0;
        // From API 13 the size comes from getSize into a Point. Older releases fall back to the
        // older per-axis getters. Both give pixels of the default display.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            wm.getDefaultDisplay().getSize(size);
            height = size.y;
        } else {
            height = wm.getDefaultDisplay().getHeight();
        }

        return height;
    }

    public static int getWindowWidth(Context context) {
        if (context == null) {
            return 0;
        }

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return 0;
        }

        int width = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            wm.getDefaultDisplay().getSize(size);
            width = size.x;
        } else {
            width = wm.getDefaultDisplay().getWidth();
        }

        return width;
    }

    public static int getOrientation(Context context) {
        // Returns the raw Configuration constant, for example ORIENTATION_PORTRAIT or
        // ORIENTATION_LANDSCAPE.
        return context.getResources().getConfiguration().orientation;
    }

    public static float getWindowScale() {
        // Density comes from system resources, not from an activity, so it needs no Context; an
        // xhdpi screen gives 2.0.
        return Resources.getSystem().getDisplayMetrics().density;
    }

    public static boolean isInternetAvailable() {
        try {
            // The host lookup blocks the calling thread. Any exception, including an unknown host
            // or a network call made on the main thread, ends in the catch and gives false.
            InetAddress ipAddress = InetAddress.getByName("google.com");
            return !ipAddress.equals("");
        } catch (Exception e) {
            return false;
        }

    }

    public static String androidId(Context context) {
        return android.provider.Settings.Secure.getString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
    }
}
