/*
 * Parses a change command: each object in the JSON data array becomes a Change with selector id
 * and interface name, operation, orientation, and any other keys kept as attributes. Each Change
 * is appended to the data list inherited from ChangeRequest, and serializableToJson returns null.
 */
package com.bridador.requests;

import android.annotation.TargetApi;
import android.os.Build;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpOrientationRequest extends ChangeRequest {

    /**
     * Constructor
     * @param command
     */
    public UpOrientationRequest(RequestBuilder.ERequest command) {
        super(command);
    }

    @Override
    public String serializableToJson() {
        return null;
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public void deserializableFromJson(JSONObject jsonObject) throws JSONException {
        if(jsonObject.has("data")) {
            JSONArray array = jsonObject.getJSONArray("data");
            int size = array.length();

            for (int i = 0; i < size; ++i) {
                Change element = new Change();
                Iterator<?> keys = array.getJSONObject(i).keys();

                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    // Unlike SimulationRequest, the selector here supplies only id and
                    // interfaceName, and a missing one throws JSONException.
                    if (key.equals("selector")) {
                        JSONObject selector = array.getJSONObject(i).getJSONObject("selector");
                        element.setId(selector.getString("id"));
                        element.setInterfaceName(selector.getString("interfaceName"));
                    } else if (key.equals("operation")) {
                        element.setOperation(array.getJSONObject(i).getString(key));
                    } else if (key.equals("orientation")) {
                        // Orientation comes only from the top-level key; a variable key is not
                        // special here and falls through to the attributes.
                        element.setOrientation(array.getJSONObject(i).getInt(key));
                    }  else {
                        element.addAttributes(key, array.getJSONObject(i).get(key));
                    }
                }
                // An element is appended only after all of its keys are parsed; a missing data key
                // adds nothing.
                data.add(element);
            }
        }
    }
}
