package com.google.android.gms.tagmanager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for Google Play services Tag Manager's DataLayer (not served here): only the members
 * the SDK calls. It sends nothing anywhere; it records every pushed event so a run can read them
 * back through getPushed().
 */
public class DataLayer {
    private final List<Map<String, Object>> pushed = Collections.synchronizedList(new ArrayList<Map<String, Object>>());

    /** Records the push as the map {"event": eventName} plus the given entries. */
    public void pushEvent(String eventName, Map<String, Object> update) {
        Map<String, Object> entry = new HashMap<String, Object>(update);
        entry.put("event", eventName);
        pushed.add(entry);
    }

    /** Builds a map from alternating keys and values, as the real one does. */
    public static Map<String, Object> mapOf(Object... objects) {
        if (objects.length % 2 != 0) {
            throw new IllegalArgumentException("expected an even number of arguments");
        }
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < objects.length; i += 2) {
            map.put((String) objects[i], objects[i + 1]);
        }
        return map;
    }

    /** Stand-in only: the events pushed so far, oldest first. */
    public List<Map<String, Object>> getPushed() {
        return new ArrayList<Map<String, Object>>(pushed);
    }
}
