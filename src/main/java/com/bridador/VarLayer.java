/*
 * Keeps a process-wide registry of ABVar variables keyed by name, where activity-scoped keys take
 * the form activity.name. Variables are registered by addVariable, looked up and overridden by
 * name, reset to defaults, have their change callbacks fired in bulk and are exported as a JSON
 * array; clear drops the whole registry.
 */
package com.bridador;

import java.util.HashMap;
import java.util.Map;

public class VarLayer {
    private static Map<String, ABVar> variables = null;

    public static void addVariable(String name, ABVar<?> ABVar) {
        // The map is created lazily; after clear sets it back to null, the next addVariable builds
        // a new one. Only addVariable and triggerAllCallback hold its lock.
        if (variables == null) {
            variables = new HashMap<String, ABVar>();
        }
        synchronized (variables) {
            variables.put(name, ABVar);
        }
    }

    public static boolean contain(String name) {
        return variables != null && variables.containsKey(name);
    }

    public static <T> ABVar<T> getVariable(String name) {
        // Returns null for unknown names; the stored variable is cast unchecked to the caller's
        // type.
        if (contain(name))
            return variables.get(name);
        return null;
    }

    public static void clear() {
        if(variables != null)
            variables.clear();
        variables = null;
    }

    public static void overrideVariable(String name, Object value){

        // Names not registered are ignored.
        if(contain(name)) {
            VarLayer.getVariable(name).override(value);
        }
    }

    public static void setAllVariablesToDefault(){
        if (variables == null) return;
        for (Map.Entry<String, ABVar> l : variables.entrySet())
            l.getValue().setDefaultValueByActivity();
    }

    public static void overrideVariable(String activity, String name, Object value){
        // Example: activity "Main" and name "color" override key Main.color; an empty activity
        // uses color alone.
        if(activity.isEmpty())
            VarLayer.overrideVariable(name, value);
        else
            VarLayer.overrideVariable(activity+"."+name, value);
    }

    public static void triggerAllCallback(){
        if(variables != null){
            synchronized (variables) {
                for (Map.Entry<String, ABVar> l : variables.entrySet()) {
                    // File and asset variables with a resource override get that override's name
                    // as their new value instead of a plain callback.
                    if((l.getValue().type().equals("file") || l.getValue().type().equals("asset") )
                            && ResourceLayer.isOverride(l.getKey())){
                        l.getValue().override(ResourceLayer.getOverrideName(l.getKey()));
                    }else {
                        l.getValue().triggerValueChangeCallback();
                    }
                }
            }
        }
    }

    public static String convertVarToJson(){
        String json = "[";
        boolean first = true;

        if (variables != null) {
            for (Map.Entry<String, ABVar> e : variables.entrySet()) {
                // Only variables with a name, type and value are exported, file and asset types
                // never; each entry's own string form is joined with commas, so an empty registry
                // gives [].
                if (e.getValue().name() != null && !e.getValue().name().isEmpty() &&
                        e.getValue().type() != null && e.getValue().getValue() != null &&
                        (!e.getValue().type().equals("file") && ! e.getValue().type().equals("asset"))) {
                    if (!first)
                        json += ",";

                    json += e.getValue().convertToString();
                    first = false;
                }
            }
        }
        json += "]";
        return json;
    }

    public static String string () {
        return (variables != null) ? variables.toString() : "";
    }

    public static void log() {
        if (variables != null){
            for (Map.Entry<String, ABVar> l : variables.entrySet()) {
                Logger.d(l.toString());
            }
        }
    }
}
