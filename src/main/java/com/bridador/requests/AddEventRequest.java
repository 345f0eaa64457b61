/*
 * Parses an incoming command whose "data" array describes events, turning each element into an
 * Event that is appended to a list returned by getData. Inside an element, the selector object
 * supplies id and interfaceName, eventType and eventName are read directly, and any other key is
 * skipped. The class is input only: setData does nothing and serializableToJson returns null.
 * Event has value equality over its four fields, so parsed events can be compared with each other
 * or kept in hash-based collections.
 */
package com.bridador.requests;

import com.bridador.requests.RequestBuilder.ERequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddEventRequest extends ARequest<Void, List<AddEventRequest.Event>> {


    protected static final String ID = "id";

    protected static final String INTERFACE_NAME = "interfaceName";

    protected static final String EVENT_TYPE = "eventType";

    protected static final String EVENT_NAME = "eventName";

    protected static final String SELECTOR = "selector";

    protected static final String DATA = "data";

    /**
     * Never cleared: parsing a second object adds its events after those from the first.
     */
    private List<Event> events = new ArrayList<>();

    /**
     * Constructs the request for the given command.
     *
     * @param type - An ERequest representing the current command
     */
    public AddEventRequest(ERequest type) {
        super(type);
    }

    @Override
    public void setData(Void data) {

    }

    @Override
    public List<Event> getData() {
        return events;
    }

    @Override
    public String serializableToJson() {
        // No JSON form is produced for this command; callers receive null.
        return null;
    }

    @Override
    public void deserializableFromJson(JSONObject jsonObject) throws JSONException {

        // A null object or one without a "data" key leaves the list unchanged and throws nothing.
        if (jsonObject != null && jsonObject.has(DATA)) {
            JSONArray rootArray = jsonObject.getJSONArray(DATA);
            int len = rootArray.length();
            for (int i = 0; i< len; i++) {
                Iterator<String> it = rootArray.getJSONObject(i).keys();
                Event event = new Event();
                while (it.hasNext()) {

                    String k = it.next();
                    if (k.equals(SELECTOR)) {
                        // The selector must hold both "id" and "interfaceName", or getString
                        // throws JSONException and stops the parse. Events added for earlier
                        // elements stay in the list.
                        JSONObject selector = rootArray.getJSONObject(i).getJSONObject(SELECTOR);
                        event.setId(selector.getString("id"));
                        event.setInterfaceName(selector.getString("interfaceName"));
                    }
                    else if (k.equals(EVENT_TYPE)) {
                        event.setEventType(rootArray.getJSONObject(i).getInt(k));
                    }
                    else if (k.equals(EVENT_NAME)) {
                        event.setEventName(rootArray.getJSONObject(i).getString(k));
                    }
                }
                // Added even when the element had none of the known keys, giving null strings and
                // eventType 0.
                events.add(event);
            }
        }
    }

    public static class Event {
        private String id;
        private String interfaceName;
        private int eventType;
        private String eventName;

        public String getId() {
            return id;
        }
        public String getInterfaceName() {
            return interfaceName;
        }
        public int getEventType() {
            return eventType;
        }
        public String getEventName() {
            return eventName;
        }
        public void setId(String id) {
            this.id = id;
        }
        public void setInterfaceName(String interfaceName) {
            this.interfaceName = interfaceName;
        }
        public void setEventType(int eventType) {
            this.eventType = eventType;
        }
        public void setEventName(String eventName) {
            this.eventName = eventName;
        }

        @Override
        public boolean equals(Object o) {
            if (this != o) {
                // Strings are compared null-safely, so two events whose eventName is null on both
                // sides are equal when the other fields match.
                return o instanceof Event
                        && eventType == ((Event) o).eventType
                        && (eventName != null ? eventName.equals(((Event) o).eventName) : ((Event) o).eventName == null)
                        && (id != null ? id.equals(((Event) o).id) : ((Event) o).id == null)
                        && (interfaceName != null ? interfaceName.equals(((Event) o).interfaceName) : ((Event) o).interfaceName == null);
            }

            return true;
        }

        @Override
        public int hashCode() {
            // Combines the same fields that equals compares, so equal events hash alike. For
            // example, only eventType = 2 with null strings gives ((0*31+0)*31+2)*31+0 = 62.
            int result = id != null ? id.hashCode() : 0;
            result = 31 * result + (interfaceName != null ? interfaceName.hashCode() : 0);
            result = 31 * result + eventType;
            result = 31 * result + (eventName != null ? eventName.hashCode() : 0);
            return result;
        }
    }
}
