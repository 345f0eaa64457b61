/*
 * Delegate used while editing. After the parent's tracking, it also reports each pair matching the
 * converted event type to the callback, along with the interface name.
 */
package com.bridador;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.util.Pair;
import android.view.View;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class DynamicEventEditor extends DynamicEvent {

    private OnDynamicEventEditor callback;
    private String interfaceName;

    public DynamicEventEditor(View.AccessibilityDelegate _realDelegate, String _interfaceName, OnDynamicEventEditor _callback) {
        super(_realDelegate);
        this.callback = _callback;
        this.interfaceName = _interfaceName;
    }

    @Override
    protected void fireEvent(int eventType) {
        super.fireEvent(eventType);
        for (Pair<String, Integer> ev : this.events) {
            // Unlike tracking in the parent, this does not check editor mode. A null callback
            // skips reporting.
            if (ev.second.intValue() == ViewHelper.convertDynamicEvent(eventType) && this.callback != null) {
                this.callback.onEvent(this.interfaceName, ev.first, ev.second);
            }
        }
    }

    public interface OnDynamicEventEditor {
        void onEvent(String interfaceName, String eventName, int typeEvent);
    }
}
