/*
 * Serves as the entry point for one configuration document. decodeFile parses the JSON string into
 * top-level events, segments and tag-manager flags, and apply pushes the decoded data into the
 * layers. apply clears InterfaceLayer first, then applies each segment in order, then each
 * top-level event. decodeFile appends to the existing lists and map instead of replacing them, so
 * decoding twice into one instance accumulates entries.
 */
package com.bridador.json;

import com.bridador.InterfaceLayer;
import com.bridador.Settings;
import com.bridador.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ABFile {
    /**
     * All the segments associate to the experimentation
     **/
    private List<ABSegment> segments = new ArrayList<>();
    private List<ABEvent> events = new ArrayList<>();
    /**
     * Maps each tag manager name from the "tagManagers" object to its enabled flag.
     */
    private HashMap<String, Boolean> tagManagers = new HashMap<>();

    public List<ABSegment> getSegments() {
        return segments;
    }
    public List<ABEvent> getEvents() {
        return events;
    }

    /**
     * Synchronized, so concurrent apply calls on one ABFile run one after another. Each segment
     * only pushes changes if its apply flag was set beforehand, for example by isSatisfied.
     */
    public synchronized void apply() {
        InterfaceLayer.clear();
        for (ABSegment segment : segments) {
            segment.applySegment();
        }

        for (ABEvent event : events) {
            event.apply();
        }
    }

    /**
     * Decode a data file to make test run
     *
     * @param data the data file to run in JSON with a particular format (see documentation)
     * @throws JSONException
     */
    public void decodeFile(String data) throws JSONException {
        Logger.v("Decode file : " + data);
        JSONObject object = new JSONObject(data);

        if (object.has("events") && !object.isNull("events")) {
            JSONArray array = object.getJSONArray("events");
            for (int i = 0; i < array.length(); i++) {
                ABEvent event = new ABEvent();
                event.decodeJsonObject(array.getJSONObject(i));
                events.add(event);
            }
        }

        if (object.has("ABTests") && !object.isNull("ABTests")) {
            JSONArray array = object.getJSONArray("ABTests");
            for (int i = 0; i < array.length(); i++) {
                ABSegment segment = new ABSegment();
                segment.decodeJsonObject(array.getJSONObject(i));
                segments.add(segment);
            }
        }

        if (object.has("tagManagers") && !object.isNull("tagManagers")) {
            JSONObject manager = object.getJSONObject("tagManagers");
            Iterator<String> keys = manager.keys();

            while (keys.hasNext()) {
                String k   = keys.next();
                // getBoolean throws JSONException if a value is neither a boolean nor a
                // "true"/"false" string.
                this.tagManagers.put(k, manager.getBoolean(k));
            }
        }
        // Called even when the document has no "tagManagers" key, passing whatever the map holds
        // (empty on a fresh instance).
        Settings.setTagManagerEnabled(this.tagManagers);
    }
}
