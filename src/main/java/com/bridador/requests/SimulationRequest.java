/*
 * Parses an incoming simulation command. Each object in the JSON data array becomes a Simulation
 * holding a selector id, interface name, orientation, operation, an optional decoded ABVariable,
 * and any other keys as attributes. A top-level screenshot number decides whether a full
 * screenshot is wanted. Results collect in the list that getData returns, while the Void input
 * side does nothing and serializableToJson returns null. deserializableFromJson must run before
 * getData or takeFullScreenshot reflect a message.
 */
package com.bridador.requests;

import android.annotation.TargetApi;
import android.os.Build;

import com.bridador.json.ABVariable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimulationRequest extends ARequest<Void, List<SimulationRequest.Simulation>> {

    /**
     * Created empty in the constructor and only appended to, so repeated deserialization calls add
     * to earlier results.
     */
    protected List<Simulation> data;

    /**
     * Constructor
     */
    public SimulationRequest(RequestBuilder.ERequest command) {
        super(command);
        data = new ArrayList<Simulation>();
    }

    /**
     * Set data
     * @param data
     */
    public void setData(Void data) { }

    /**
     * Get data
     * @return
     */
    public List<Simulation> getData() {
        return data;
    }

    @Override
    public String serializableToJson() {
        return null;
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public void deserializableFromJson(JSONObject jsonObject) throws JSONException {
        // Without a data key no Simulation is added, but a screenshot value is still read below.
        if(jsonObject.has(DATA)) {
            JSONArray array = jsonObject.getJSONArray(DATA);
            int size = array.length();

            for (int i = 0; i < size; ++i) {
                Simulation element = new Simulation();
                Iterator<?> keys = array.getJSONObject(i).keys();

                // Keys are visited in the order the JSONObject iterator yields them, and each
                // branch fetches the same element from the array again.
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    if (key.equals(SimulationRequest.SELECTOR)) {
                        // The selector must hold id, interfaceName and orientation; a missing one
                        // throws JSONException and ends the parse, though elements already added
                        // stay in data.
                        JSONObject selector = array.getJSONObject(i).getJSONObject(SELECTOR);
                        element.setId(selector.getString(ID));
                        element.setInterfaceName(selector.getString(INTERFACE_NAME));
                        element.setOrientation(selector.getInt(ORIENTATION));
                    } else if (key.equals(SimulationRequest.OPERATION)) {
                        element.setOperation(array.getJSONObject(i).getString(key));
                    } else if (key.equals(SimulationRequest.ORIENTATION)) {
                        // The selector and a top-level orientation key both set the same field, so
                        // whichever key the iterator reaches last wins.
                        element.setOrientation(array.getJSONObject(i).getInt(key));
                    } else if (key.equals(SimulationRequest.VARIABLE)) {
                        ABVariable variable = new ABVariable();
                        // The nested variable object is handed to a new ABVariable to decode.
                        variable.decodeJsonObject(array.getJSONObject(i).getJSONObject(VARIABLE));
                        element.setVariable(variable);
                    } else {
                        // Any other key is kept with its raw JSON value, for example a string,
                        // number, JSONObject or JSONArray.
                        element.addAttributes(key, array.getJSONObject(i).get(key));
                    }
                }

                // Added only after all of its keys are processed, so an element whose parse threw
                // is not in the list.
                data.add(element);
            }
        }

        if(jsonObject.has(SCREENSHOT)) {
            // A missing screenshot key leaves the field unchanged, which is zero for a new
            // request.
            screenshot = jsonObject.getInt(SCREENSHOT);
        }
    }

    protected static final String SELECTOR =    "selector";
    protected static final String ID =          "id";
    protected static final String INTERFACE_NAME =    "interfaceName";
    protected static final String ORIENTATION =        "orientation";
    protected static final String OPERATION =   "operation";
    protected static final String DATA =        "data";
    protected static final String VARIABLE =    "variable";
    protected static final String SCREENSHOT =  "screenshot";

    private int screenshot;

    public boolean takeFullScreenshot() {
        // A screenshot value of 1 gives true; 0 or any negative value gives false.
        return screenshot > 0;
    }

    /**
     * Inner, non-static class, so each instance belongs to a SimulationRequest;
     * deserializableFromJson creates them through its own implicit outer reference.
     */
    public class Simulation {

        public String getId() {
            return id;
        }

        public String getInterfaceName() {
            return interfaceName;
        }

        public int getOrientation() {
            return orientation;
        }

        public String getOperation() {
            return operation;
        }

        public Map<String, Object> getAttributes() {
            return attributes;
        }

        public ABVariable getVariable() {
            return variable;
        }

        /**
         * Set id
         * @param id
         */
        public void setId(String id) {
            this.id = id;
        }

        /**
         * Set interface name
         * @param name
         */
        public void setInterfaceName(String name) {
            this.interfaceName = name;
        }

        /**
         * Set screen
         * @param orientation
         */
        public void setOrientation(int orientation) {
            this.orientation = orientation;
        }

        /**
         * Set operation
         * @param operation
         */
        public void setOperation(String operation) {
            this.operation = operation;
        }

        /**
         * Add attributes
         * @param key
         * @param attribute
         */
        public void addAttributes(String key, Object attribute) {
            attributes.put(key, attribute);
        }

        /**
         * Set variable
         * @param variable
         */
        public void setVariable(ABVariable variable) {
            this.variable = variable;
        }

        private String id;
        private String interfaceName;
        private int orientation;
        private String operation;
        private Map<String, Object> attributes;
        private ABVariable variable;

        /**
         * Constructor
         */
        public Simulation() {
            // A TreeMap keeps the attributes sorted by key, and putting a key again replaces its
            // earlier value.
            attributes = new TreeMap<String, Object>();
        }
    }
}
