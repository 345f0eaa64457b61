/*
 * Static registry from resource paths to their override paths. addResource creates the map when it
 * first needs it, isOverride and getOverrideName look names up in it, and clear empties the map
 * and sets it to null, so the next addResource starts a new one.
 */
package com.bridador;

import java.util.HashMap;
import java.util.Map;

public class ResourceLayer {
    /**
     * Maps an original resource path (e.g. res/layout/activity_home.xml) to the path of its
     * override, relative to the data dir.
     */
    private static Map<String, String> resources = null;

    /**
     * Adding the same original name again replaces its earlier override path.
     */
    public static void addResource(String originalName, String overrideName) {
        if (resources == null) {
            resources = new HashMap<String, String>();
        }
        synchronized (resources) {
            resources.put(originalName, overrideName);
        }
    }

    public static boolean isOverride(String originalName) {
        return resources != null && resources.containsKey(originalName);
    }

    /**
     * Returns null both when no map exists and when the name has no override.
     */
    public static String getOverrideName(String originalName) {
        if (isOverride(originalName))
            return resources.get(originalName);
        return null;
    }

    public static void clear() {
        if (resources != null)
            resources.clear();
        resources = null;
    }
}
