/*
 * Parses the "data" array of a removal command into AddEventRequest.Event objects, using the same
 * key handling as AddEventRequest. Because the Event type is shared, removed events can be matched
 * against added ones through Event's value equality. The class is input only: setData does nothing
 * and serializableToJson returns null.
 */
package com.bridador.requests;

import com.bridador.requests.RequestBuilder.ERequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoveEventRequest extends ARequest<Void, List<AddEventRequest.Event>> {

    protected static final String ID = "id";

    protected static final String INTERFACE_NAME = "interfaceName";

    protected static final String EVENT_TYPE = "eventType";

    protected static final String EVENT_NAME = "eventName";

    protected static final String SELECTOR = "selector";

    protected static final String DATA = "data";

    /**
     * Grows with each parse and is never cleared.
     */
    private List<AddEventRequest.Event> events = new ArrayList<>();

    public RemoveEventRequest(ERequest type) {
        super(type);
    }

    @Override
    public void setData(Void data) {

    }

    @Override
    public List<AddEventRequest.Event> getData() {
        return events;
    }

    @Override
    public String serializableToJson() {
        return null;
    }

    @Override
    public void deserializableFromJson(JSONObject jsonObject) throws JSONException {

        // A null object or one without "data" leaves the list unchanged.
        if (jsonObject != null && jsonObject.has(DATA)) {
            JSONArray rootArray = jsonObject.getJSONArray(DATA);
            int len = rootArray.length();
            for (int i = 0; i< len; i++) {
                Iterator<String> it = rootArray.getJSONObject(i).keys();
                AddEventRequest.Event event = new AddEventRequest.Event();
                while (it.hasNext()) {

                    String k = it.next();
                    if (k.equals(SELECTOR)) {
                        // The selector needs both "id" and "interfaceName", or JSONException ends
                        // the parse with earlier events kept.
                        JSONObject selector = rootArray.getJSONObject(i).getJSONObject(SELECTOR);
                        event.setId(selector.getString("id"));
                        event.setInterfaceName(selector.getString("interfaceName"));
                    }
                    else if (k.equals(EVENT_TYPE)) {
                        event.setEventType(rootArray.getJSONObject(i).getInt(k));
                    }
                    else if (k.equals(EVENT_NAME)) {
                        event.setEventName(rootArray.getJSONObject(i).getString(k));
                    }
                }
                // Added even when no known key was present, with null strings and eventType 0.
                events.add(event);
            }
        }
    }
}
