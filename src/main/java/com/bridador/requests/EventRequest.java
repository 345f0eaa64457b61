package com.bridador.requests;

import com.bridador.requests.RequestBuilder.ERequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The request made for adding, removing or listening to an event.
 *
 */
public class EventRequest extends ARequest<Map<String,Object>, Map<String,Object>> {

    public static final String INTERFACE_NAME = "interfaceName";

    public static final String EVENT_NAME = "eventName";

    public static final String EVENT_TYPE = "eventType";

    public static final String DATA = "data";

    /**
     * The data representing the action and the event.
     */
    private Map<String, Object> data;

    /**
     * Constructs the request for the given command.
     *
     * @param type - An ERequest representing the current command
     */
    public EventRequest(ERequest type) {
        super(type);
    }

    @Override
    public void setData(Map<String, Object> data) {
        this.data = data;
    }

    @Override
    public Map<String, Object> getData() {
        return data;
    }

    @Override
    public String serializableToJson() {

        StringBuilder json = new StringBuilder();

        json.append("{\"").append(CMD).append("\":\"").append(getCmd()).append("\", \"");
        json.append(DATA).append("\":{");
        // With no data the output is {"cmd":"event", "data":{}}, taking the EVENT value as an
        // example.
        if (data != null) {
            // Every value, eventType included, is written as a JSON string. A missing map key
            // appears as "null" in quotes.
            json.append("\"").append(INTERFACE_NAME).append("\":\"").append(data.get(INTERFACE_NAME)).append("\",");
            json.append("\"").append(EVENT_NAME).append("\":\"").append(data.get(EVENT_NAME)).append("\",");
            json.append("\"").append(EVENT_TYPE).append("\":\"").append(data.get(EVENT_TYPE)).append("\"");
        }
        json.append("}}");

        return json.toString();
    }

    @Override
    public void deserializableFromJson(JSONObject jsonObject) throws JSONException {

    }
}
