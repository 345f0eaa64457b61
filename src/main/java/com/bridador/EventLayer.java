/*
 * Keeps, for each activity class simple name, a list of event descriptors and attaches them to
 * matching views when an activity is applied. addEvent and removeEvent edit the shared static map.
 * applyEvents later reads the entry for the given activity and resolves each selector against the
 * window's decor view. It then hands the event name and type to a DynamicEvent accessibility
 * delegate on every matched view. Events must be registered before applyEvents runs for that
 * activity, and clear empties the whole map.
 */
package com.bridador;

import android.app.Activity;
import android.os.Build;
import android.view.View;

import com.bridador.screen.ViewSelector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EventLayer {
    /**
     * Keyed by Activity.getClass().getSimpleName(), which is how applyEvents looks entries up;
     * addEvent checks equals before adding, so no list holds duplicates.
     */
    private static HashMap<String,List<EventDescriptor>> eventsByInterface = new HashMap<String, List<EventDescriptor>>();

    private static class EventDescriptor {

        private String selector;
        private String eventName;
        private int eventType;

        private EventDescriptor(String selector, String eventName, int eventType) {
            this.selector = selector;
            this.eventName = eventName;
            this.eventType = eventType;
        }

        public String getSelector() {
            return selector;
        }

        public String getEventName() {
            return eventName;
        }

        public int getEventType() {
            return eventType;
        }

        /**
         * Two descriptors are equal when selector, event name and type all match, with a null
         * field equal only to null; the contains and remove calls on the lists rely on this.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof EventDescriptor)) return false;

            EventDescriptor that = (EventDescriptor) o;

            if (eventType != that.eventType) return false;
            if (eventName != null ? !eventName.equals(that.eventName) : that.eventName != null)
                return false;
            return !(selector != null ? !selector.equals(that.selector) : that.selector != null);

        }

        /**
         * Combines the same three fields as equals, with nulls counting as 0, so equal descriptors
         * hash alike.
         */
        @Override
        public int hashCode() {
            int result = selector != null ? selector.hashCode() : 0;
            result = 31 * result + (eventName != null ? eventName.hashCode() : 0);
            result = 31 * result + eventType;
            return result;
        }
    }

    /**
     * Creates the interface's list on first use, then adds the descriptor only if no equal one is
     * present, so repeating the same call leaves a single entry.
     */
    public static void addEvent(String interfaceName, String selector, String eventName, int eventType) {
        EventDescriptor eventDescriptor = new EventDescriptor(selector, eventName, eventType);
        List<EventDescriptor> eventDescriptorList;

        if (eventsByInterface.containsKey(interfaceName)) {
            eventDescriptorList = eventsByInterface.get(interfaceName);
        } else {
            eventDescriptorList = new ArrayList<EventDescriptor>();
            eventsByInterface.put(interfaceName, eventDescriptorList);
        }

        if (!eventDescriptorList.contains(eventDescriptor)) {
            eventDescriptorList.add(eventDescriptor);
        }
    }

    /**
     * Removes the first equal descriptor and ignores an unknown interface name; the list stays in
     * the map even when it becomes empty.
     */
    public static void removeEvent(String interfaceName, String selector, String eventName, int eventType) {
        if (!eventsByInterface.containsKey(interfaceName)) {
            return;
        }

        EventDescriptor eventDescriptor = new EventDescriptor(selector, eventName, eventType);
        List<EventDescriptor> eventDescriptorList = eventsByInterface.get(interfaceName);

        if (eventDescriptorList != null) {
            eventDescriptorList.remove(eventDescriptor);
        }
    }

    public static void applyEvents(Activity act) {
        if (act == null)
            return;

        String interfaceName = act.getClass().getSimpleName();

        if (eventsByInterface.containsKey(interfaceName)) {
            for (EventDescriptor eventDescriptor : eventsByInterface.get(interfaceName)) {
                // A descriptor with no selector cannot match any view, so it is skipped.
                if (eventDescriptor.getSelector() == null) {
                    continue;
                }

                List<View> viewList = ViewSelector.findViewsBySelector(
                    act.getWindow().getDecorView(),
                    eventDescriptor.getSelector()
                );

                if (viewList == null || viewList.size() == 0)
                    continue;

                for (View v : viewList) {
                    View.AccessibilityDelegate currentAccessibilityDelegate =
                        ViewHelper.getAccessibilityDelegate(v);

                    // A view whose delegate is already a DynamicEvent keeps it; any other
                    // delegate, or none, is wrapped in a new DynamicEvent on API 14 and later.
                    // Below API 14 nothing is installed, so the check below fails and the event is
                    // not attached to that view.
                    if (currentAccessibilityDelegate == null ||
                        !(currentAccessibilityDelegate instanceof DynamicEvent))
                    {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                            currentAccessibilityDelegate =
                                new DynamicEvent(currentAccessibilityDelegate);
                            v.setAccessibilityDelegate(currentAccessibilityDelegate);
                        }
                    }

                    if( currentAccessibilityDelegate instanceof DynamicEvent ){
                        ((DynamicEvent) currentAccessibilityDelegate)
                            .addDynamicEvent(
                                eventDescriptor.getEventName(),
                                eventDescriptor.getEventType()
                            );
                    }
                }
            }
        }
    }

    public static void clear() {
        if (eventsByInterface != null) {
            eventsByInterface.clear();
        }
    }
}
