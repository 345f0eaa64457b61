/*
 * Describes one interface change: a selector naming the target, plus every other key of the JSON
 * object kept as an attribute. apply hands all of these to InterfaceLayer.addChange. The JSON_*
 * constants are the key names read from the selector object. apply needs a decoded "selector" key:
 * without one, selector is null and apply throws NullPointerException.
 */
package com.bridador.json;

import com.bridador.InterfaceLayer;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ABInterface {
    public static final String JSON_ADAPTER_ID = "aI";
    public static final String JSON_ADAPTER_ALL = "all";

    public static final String JSON_SELECTOR = "selector";
    public static final String JSON_SELECTOR_ID = "id";
    public static final String JSON_SELECTOR_INTERFACE_NAME = "interfaceName";
    public static final String JSON_SELECTOR_ORIENTATION = "orientation";

    private ABSelector selector;
    /**
     * A TreeMap, so attributes reach InterfaceLayer in sorted key order whatever their order in
     * the JSON.
     */
    private Map<String, Object> attributes;

    public ABSelector getSelector() {
        return selector;
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }

    /**
     * Apply the interface in InterfaceLayer
     */
    public void apply() {
        InterfaceLayer.addChange(this.selector.getInterfaceName(), this.selector.getId(), this.selector.getOrientation(), this.selector.getAdapterId(), this.attributes, this.selector.isApplyAll());
    }

    @Override
    public String toString() {
        return "ABInterface{" +
                "selector=" + selector +
                ", attributes=" + attributes +
                '}';
    }

    /**
     * Each call starts a fresh attribute map, so decoding again discards earlier attributes but
     * keeps an earlier selector if the new object has none.
     */
    public void decodeJsonObject(JSONObject mvtInterface) throws JSONException {
        Iterator<String> keys = mvtInterface.keys();
        attributes = new TreeMap<>();

        while (keys.hasNext()) {
            String key = keys.next();

            if (key.equals(ABInterface.JSON_SELECTOR)) {
                selector = new ABSelector();
                JSONObject sel = mvtInterface.getJSONObject(ABInterface.JSON_SELECTOR);
                selector.setId(sel.getString(ABInterface.JSON_SELECTOR_ID));
                selector.setInterfaceName(sel.getString(ABInterface.JSON_SELECTOR_INTERFACE_NAME));
                // "orientation" is required and getInt throws when it is absent; the adapter id
                // falls back to -1 and applyAll to false.
                selector.setOrientation(sel.getInt(ABInterface.JSON_SELECTOR_ORIENTATION));
                selector.setAdapterId(sel.optInt(ABInterface.JSON_ADAPTER_ID, -1));
                selector.setApplyAll(sel.optBoolean(ABInterface.JSON_ADAPTER_ALL, false));
            } else {
                // Values keep their org.json types, e.g. {"selector":{…},"text":"Hi","alpha":0.5}
                // stores {alpha=0.5, text=Hi}.
                attributes.put(key, mvtInterface.get(key));
            }
        }
    }
}
