/*
 * Describes one variable override (group, name and value) read from JSON. apply passes it to
 * VarLayer.overrideVariable.
 */
package com.bridador.json;

import com.bridador.VarLayer;

import org.json.JSONException;
import org.json.JSONObject;

public class ABVariable {
    private String group;
    private String name;
    private Object value;

    /**
     * Makes apply act only once per instance: later calls, for example from another ABFile.apply,
     * do not call overrideVariable again.
     */
    private boolean applied = false;

    public String getGroup() {
        return group;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    /**
     * Apply the variable, set all the variables in VarLayer to apply native variable
     */
    public void apply() {
        if (!applied) {
            VarLayer.overrideVariable(this.group, this.name, this.value);
            this.applied = true;
        }
    }

    @Override
    public String toString() {
        return "ABVariable{" +
                "group='" + group + '\'' +
                ", name='" + name + '\'' +
                ", value=" + value +
                '}';
    }

    public void decodeJsonObject(JSONObject object) throws JSONException {
        this.group = object.getString("group");
        this.name = object.getString("name");
        // All three keys are required and the getters throw when one is missing. A JSON null value
        // is stored as JSONObject.NULL, and other values keep their org.json types.
        this.value = object.get("value");
    }
}
