/*
 * Parses a change command. Each element of the "data" array becomes a Change: selector, operation,
 * orientation and variable keys fill dedicated fields, and every other key is copied into a sorted
 * attribute map. A top-level "screenshot" integer decides takeFullScreenshot. Changes accumulate
 * in the list returned by getData. setData does nothing and serializableToJson returns null, so
 * the class only reads input.
 */
package com.bridador.requests;

import android.annotation.TargetApi;
import android.os.Build;

import com.bridador.json.ABVariable;
import com.bridador.requests.RequestBuilder.ERequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeRequest extends ARequest<Void,  List<ChangeRequest.Change>> {

    protected static final String ID = "id";

    protected static final String INTERFACE_NAME = "interfaceName";

    protected static final String OPERATION = "operation";

    protected static final String VARIABLE = "variable";

    protected static final String ORIENTATION = "orientation";

    /**
     * Short key for the adapter index inside the selector.
     */
    protected static final String ADAPTER_ID = "aI";

    protected static final String ADAPTER_ALL = "all";

    protected static final String SCREENSHOT = "screenshot";

    protected static final String SELECTOR = "selector";

    protected static final String DATA = "data";

    /**
     * List of all the changes
     */
    protected List<Change> data = new ArrayList<Change>();

    /**
     * Whether a fullscreen screenshot has been asked
     */
    private int screenshot;

    /**
     * Constructs the request for the given command.
     *
     * @param type - An ERequest representing the current command
     */
    public ChangeRequest(ERequest type) {
        super(type);
    }

    @Override
    public void setData(Void data) {
        // nothing to do here
    }

    @Override
    public List<Change> getData() {
        return data;
    }

    @Override
    public String serializableToJson() {
        // No outbound JSON is produced; callers receive null.
        return null;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public void deserializableFromJson(JSONObject jsonObject) throws JSONException {
        // The object must be non-null here. A missing "data" key only skips the change list, and
        // the screenshot flag is still read below.
        if (jsonObject.has(DATA)) {
            JSONArray rootArray = jsonObject.getJSONArray(DATA);
            int len = rootArray.length();
            for (int i =0; i< len; i++) {
                Change change = new Change();
                Iterator<String> it = rootArray.getJSONObject(i).keys();
                while (it.hasNext()) {

                    String k = it.next();
                    if (k.equals(SELECTOR)) {
                        JSONObject selector = rootArray.getJSONObject(i).getJSONObject(SELECTOR);
                        change.setId(selector.getString("id"));
                        change.setInterfaceName(selector.getString("interfaceName"));
                        // Orientation is optional in the selector and can also appear as a
                        // top-level key. Both write the same field, so whichever key the iterator
                        // returns later wins.
                        if (selector.has(ORIENTATION)) {
                            change.setOrientation(selector.getInt(ORIENTATION));
                        }
                        // Falls back to -1 when "aI" is missing or not numeric; applyAll falls
                        // back to false.
                        change.setAdapterId(selector.optInt(ADAPTER_ID,-1));
                        change.setApplyAll(selector.optBoolean(ADAPTER_ALL, false));
                    }
                    else if (k.equals(OPERATION)) {
                        change.setOperation(rootArray.getJSONObject(i).getString(k));
                    }
                    else if (k.equals(ORIENTATION)) {
                        change.setOrientation(rootArray.getJSONObject(i).getInt(k));
                    }
                    else if (k.equals(VARIABLE)) {
                        ABVariable var = new ABVariable();
                        // The nested "variable" object is handed to ABVariable to decode; a
                        // non-object value throws JSONException.
                        var.decodeJsonObject(rootArray.getJSONObject(i).getJSONObject(VARIABLE));
                        change.setVariable(var);
                    }
                    else {
                        // Any other key, such as "text":"Hi", is stored under that key with its
                        // raw JSON value.
                        change.addAttributes(k,rootArray.getJSONObject(i).get(k));
                    }
                }

                data.add(change);

            }
        }
        // If the key is absent, the previous value stays (0 for a new request), so
        // takeFullScreenshot reports false.
        if (jsonObject.has(SCREENSHOT)) {
            screenshot = jsonObject.getInt(SCREENSHOT);
        }
    }

    /**
     * Returns whether a screen with all the components is asked
     * @return true if a fullscreen screenshot is asked (screenshot > 0).
     */
    public boolean takeFullScreenshot() {
        // A screenshot value of 1 gives true; 0 or any negative value gives false.
        return screenshot > 0;
    }

    /**
     * Represents one change
     *
     */
    public class Change {
        
        private String id;

        private String interfaceName;

        /**
         * Stays 0 when neither the selector nor the element gives an orientation.
         */
        private int orientation;

        private String operation;

        private ABVariable variable;

        /**
         * Is -1 when the selector lacks "aI", but stays 0 when the element has no selector at all.
         */
        private int adapterId;

        private boolean applyAll;

        /**
         * A TreeMap, so getAttributes iterates keys in alphabetical order; a repeated key keeps
         * only the last value.
         */
        private Map<String,Object> attributes = new TreeMap<>();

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
        public int getAdapterId() {
            return adapterId;
        }
        public boolean getApplyAll() {
            return applyAll;
        }

        public void setId(String id) {
            this.id = id;
        }
        public void setInterfaceName(String interfaceName) {
            this.interfaceName = interfaceName;
        }
        public void setOrientation(int orientation) {
            this.orientation = orientation;
        }
        public void setOperation(String operation) {
            this.operation = operation;
        }

        public void addAttributes(String key, Object value) {
            this.attributes.put(key,value);
        }
        public void setVariable(ABVariable variable) {
            this.variable = variable;
        }
        public void setAdapterId(int adapterId) {
            this.adapterId = adapterId;
        }
        public void setApplyAll(boolean applyAll) {
            this.applyAll = applyAll;
        }

    }
}
