/*
 * Accessibility delegate that wraps an existing delegate and turns accessibility events into
 * tracked events. It keeps a list of (name, type) pairs. For each event, every pair whose type
 * equals the converted event type is sent to API.track unless editor mode is on, and then the
 * event is passed on.
 */
package com.bridador;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.util.Pair;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class DynamicEvent extends View.AccessibilityDelegate {
    protected View.AccessibilityDelegate realDelegate;
    protected List<Pair<String, Integer>> events;

    public DynamicEvent(View.AccessibilityDelegate _realDelegate) {
        this.realDelegate = _realDelegate;
        this.events = new ArrayList<>();
    }

    public void addDynamicEvent(String name, int typeEvent) {
        Pair<String, Integer> event = new Pair<>(name, typeEvent);
        // Pair equality compares both fields, so a repeated name and type is stored once.
        if (!this.events.contains(event)) {
            this.events.add(event);
        }
    }

    public void removeDynamicEvent(String name, int typeEvent) {
        this.events.remove(new Pair<>(name, typeEvent));
    }

    protected void fireEvent(int eventType) {
        for (Pair<String, Integer> ev : this.events) {
            // Each matching pair is tracked separately, so two names on one type produce two track
            // calls.
            if (ev.second.intValue() == ViewHelper.convertDynamicEvent(eventType) && !Settings.isInEditorMode()) {
                API.track(ViewHelper.convertDynamicEventToString(ev.second.intValue()), ev.first, null, null);
            }
        }
    }

    @Override
    public void sendAccessibilityEvent(View host, int eventType) {
        fireEvent(eventType);
        // Forwarding happens after tracking. With no wrapped delegate the default handling runs.
        if (this.realDelegate != null) {
            this.realDelegate.sendAccessibilityEvent(host, eventType);
        } else {
            super.sendAccessibilityEvent(host, eventType);
        }
    }

}
