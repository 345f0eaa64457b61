/*
 * STAND-IN for the push and in-app messaging SDK's entry point, which can't be had here. It sends
 * nothing anywhere: it only records what the app tells it, in the public fields below, so that
 * runs and tests can look. Only the members the app calls exist.
 */
package com.ad4screen.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class A4S {

    private static final A4S instance = new A4S();

    public boolean inAppDisplayLocked;
    public boolean pushNotificationLocked;
    public Intent intent;
    /** Activity between startActivity and stopActivity, else null. */
    public Activity activity;
    public final List<Bundle> deviceInfos = new ArrayList<>();
    /** One entry per trackEvent: the id then the values, e.g. "1001 [Home]". */
    public final List<String> events = new ArrayList<>();

    public static A4S get(Context context) {
        return instance;
    }

    public void setInAppDisplayLocked(boolean locked) {
        inAppDisplayLocked = locked;
    }

    public void setPushNotificationLocked(boolean locked) {
        pushNotificationLocked = locked;
    }

    public void startActivity(Activity activity) {
        this.activity = activity;
    }

    public void stopActivity(Activity activity) {
        if (this.activity == activity) {
            this.activity = null;
        }
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public void updateDeviceInfo(Bundle bundle) {
        deviceInfos.add(bundle);
    }

    public void trackEvent(long eventId, String... values) {
        events.add(eventId + " " + Arrays.toString(values));
    }
}
