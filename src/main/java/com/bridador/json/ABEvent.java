/*
 * Describes one event binding, made of a target selector, an event name and a numeric event type,
 * read from JSON. apply registers it through EventLayer.addEvent and unApply removes it through
 * EventLayer.removeEvent. Both pass the same four values, so a removal matches what was added. If
 * the JSON had no "selector" key, both calls do nothing.
 */
package com.bridador.json;

import com.bridador.EventLayer;

import org.json.JSONException;
import org.json.JSONObject;

public class ABEvent {
    private ABSelector selector;
    private String eventName;
    private int eventType;

    public ABSelector getSelector() {
        return selector;
    }

    public String getEventName() {
        return eventName;
    }

    public int getEventType() {
        return eventType;
    }

    public void apply() {
        if (selector != null) {
            EventLayer.addEvent(selector.getInterfaceName(), selector.getId(), eventName, eventType);
        }
    }

    public void unApply() {
        if (selector != null) {
            EventLayer.removeEvent(selector.getInterfaceName(), selector.getId(), eventName, eventType);
        }
    }

    public void decodeJsonObject(JSONObject object) throws JSONException {
        if (object != null) {
            // The selector object must carry string "id" and "interfaceName" keys, or getString
            // throws JSONException; orientation and adapter id are not read for events.
            if (object.has("selector")) {
                selector = new ABSelector();
                JSONObject data = object.getJSONObject("selector");
                selector.setId(data.getString("id"));
                selector.setInterfaceName(data.getString("interfaceName"));
            }

            if (object.has("eventName")) {
                eventName = object.getString("eventName");
            }

            // If "eventType" is absent the type stays 0.
            if (object.has("eventType")) {
                eventType = object.getInt("eventType");
            }
        }
    }

    @Override
    public String toString() {
        return "ABEvent{" +
                "selector=" + selector +
                ", eventName='" + eventName + '\'' +
                ", eventType=" + eventType +
                '}';
    }
}
