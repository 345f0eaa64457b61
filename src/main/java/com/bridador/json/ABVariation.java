/*
 * One arm of a test. It holds a traffic share read from "percentage" and optional lists of
 * variables, interfaces, resources and events, each null when its key is absent or null.
 * ABTest.selectVariationTraffic sets the selected flag, and that flag alone decides whether apply
 * does anything. unApply removes only events. downloadResources runs whether or not the variation
 * is selected.
 */
package com.bridador.json;

import com.bridador.Settings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ABVariation {
    private Integer id;
    private List<ABVariable> variables;
    private List<ABInterface> interfaces;
    private List<ABResource> resources;
    private List<ABEvent> events;
    /**
     * Percentage of users routed to this variation; ABTest subtracts the sum of all shares from
     * 100 to get the band of banned users.
     */
    private int traffic;

    private boolean banned = false;
    private boolean selected = false;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isBanned() {
        return banned;
    }

    public void setBanned(boolean banned) {
        this.banned = banned;
    }

    public Integer getId() {
        return id;
    }

    public List<ABVariable> getVariables() {
        return variables;
    }

    public List<ABInterface> getInterfaces() {
        return interfaces;
    }
    public List<ABEvent> getEvents() {
        return events;
    }

    public List<ABResource> getResources() {
        return resources;
    }

    public int getTraffic() {
        return traffic;
    }

    /**
     * Apply the variation associate, this function take the part in the variation to set and apply this part in the library eg: variables & interfaces
     *
     * @param segmentId the segment id associate
     * @param testId    the test id associate
     * @param isBanned  the user is banned of this test and so this variation null and void
     */
    public void apply(int segmentId, int testId, boolean isBanned) {
        if (this.selected) {
            // The history entry is written before any change is pushed. Example: segment 4, test
            // 9, variation 2 records addSelectedTest(4, 9, 2, false) for a user who is not banned.
            Settings.getTestHistory().addSelectedTest(segmentId, testId, this.id, isBanned);

            // Parts are applied in a fixed order: variables, then interfaces, then resources, then
            // events.
            if (variables != null) {
                for (ABVariable variable : variables) {
                    variable.apply();
                }
            }
            if (interfaces != null) {
                for (ABInterface inter : interfaces) {
                    inter.apply();
                }
            }
            if (resources != null) {
                for (ABResource resource : resources) {
                    resource.apply();
                }
            }
            if (events != null) {
                for (ABEvent event : events) {
                    event.apply();
                }
            }
        }
    }

    /**
     * Only events are reverted here; variable, interface and resource changes have no counterpart
     * in this method.
     */
    public void unApply() {
        if (this.events != null) {
            for (ABEvent event : events) {
                event.unApply();
            }
        }
    }

    public void downloadResources() {
        if (this.resources != null) {
            for (ABResource resource : resources) {
                resource.downloadResource();
            }
        }
    }

    /**
     * Leaves out resources, events and the two flags.
     */
    @Override
    public String toString() {
        return "ABVariation{" +
                "id=" + id +
                ", traffic=" + traffic +
                ", variables=" + variables +
                ", interfaces=" + interfaces +
                '}';
    }

    public void decodeJsonObject(JSONObject object) throws JSONException {
        this.id = object.getInt("id");
        // Both "id" and "percentage" are required integers, and getInt throws when either is
        // missing.
        this.traffic = object.getInt("percentage");

        // get vars
        if (object.has("vars") && !object.isNull("vars")) {
            this.variables = new ArrayList<>();
            JSONArray vars = object.getJSONArray("vars");

            for (int k = 0; k < vars.length(); k++) {
                ABVariable variable = new ABVariable();
                variable.decodeJsonObject(vars.getJSONObject(k));
                this.variables.add(variable);
            }
        }

        // get interfaces
        if (object.has("interfaces") && !object.isNull("interfaces")) {
            this.interfaces = new ArrayList<>();
            JSONArray interfaces = object.getJSONArray("interfaces");

            for (int k = 0; k < interfaces.length(); k++) {
                ABInterface anInterface = new ABInterface();
                anInterface.decodeJsonObject(interfaces.getJSONObject(k));
                this.interfaces.add(anInterface);
            }
        }

        // get resources
        if (object.has("resources") && !object.isNull("resources")) {
            this.resources = new ArrayList<>();
            JSONArray resources = object.getJSONArray("resources");

            for (int k = 0; k < resources.length(); k++) {
                ABResource resource = new ABResource();
                resource.decodeJsonObject(resources.getJSONObject(k));
                this.resources.add(resource);
            }
        }

        // get events
        if (object.has("events") && !object.isNull("events")) {
            this.events = new ArrayList<>();
            JSONArray events = object.getJSONArray("events");

            for (int j = 0; j < events.length(); j++) {
                ABEvent event = new ABEvent();
                event.decodeJsonObject(events.getJSONObject(j));
                this.events.add(event);
            }
        }
    }
}
