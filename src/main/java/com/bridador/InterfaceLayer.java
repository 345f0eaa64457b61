/*
 * Stores view changes per activity and applies them on demand. addChange files a change under an
 * activity's simple class name and skips exact duplicates. applyChange later copies that
 * activity's list and, on the UI thread, applies each change that fits the current orientation.
 * Adapter-view selectors go through AdapterViewHelper; other selectors run the named EViewFunction
 * on every view they match. addChange, applyChange and clear all synchronize on the class, so the
 * map is touched only under that lock, while the UI-thread work reads its own copy of the list.
 */
package com.bridador;

import android.app.Activity;
import android.view.View;

import com.bridador.screen.ViewSelector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InterfaceLayer {
    /**
     * Maps an activity's simple class name to the view changes of the config. The changes stay
     * until clear().
     */
    private static HashMap<String, List<ChangeDescriptor>> changesByInterface = new HashMap<String, List<ChangeDescriptor>>();

    /**
     * One change: a selector, an orientation, an adapter id, the attributes to set and an applyAll
     * flag. equals compares all five fields, and addChange's contains check relies on that to drop
     * duplicates; hashCode mixes the same fields so it stays consistent with equals.
     */
    private static class ChangeDescriptor {

        private String selector;
        private int orientation;
        private int adapterId;
        private Map<String, Object> attributes;
        private boolean applyAll;

        private ChangeDescriptor(String selector, int orientation, int adapterId, Map<String, Object> attributes, boolean applyAll) {
            this.selector = selector;
            this.orientation = orientation;
            this.adapterId = adapterId;
            this.attributes = attributes;
            this.applyAll = applyAll;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof ChangeDescriptor)) return false;

            ChangeDescriptor that = (ChangeDescriptor) o;

            if (orientation != that.orientation) return false;
            if (adapterId != that.adapterId) return false;
            if (applyAll != that.applyAll) return false;
            // Compares selectors null-safely: two null selectors are equal, while a null and a
            // non-null one are not.
            if (selector != null ? !selector.equals(that.selector) : that.selector != null)
                return false;
            // Attributes are compared with Map.equals, that is by content, so two changes built
            // from different but equal maps count as the same change.
            return !(attributes != null ? !attributes.equals(that.attributes) : that.attributes != null);
        }

        @Override
        public int hashCode() {
            int result = selector != null ? selector.hashCode() : 0;
            result = 31 * result + orientation;
            result = 31 * result + adapterId;
            result = 31 * result + (attributes != null ? attributes.hashCode() : 0);
            result = 31 * result + (applyAll ? 1 : 0);
            return result;
        }
    }

    /**
     * Creates the list the first time a name is seen and keeps insertion order, which is the order
     * applyChange later applies the changes in; a change equal to one already listed is ignored.
     */
    public static synchronized void addChange(String interfaceName, String selector, int orientation, int adapterId, Map<String, Object> attributes, boolean applyAll) {
        ChangeDescriptor descriptor = new ChangeDescriptor(selector, orientation, adapterId, attributes, applyAll);
        List<ChangeDescriptor> descriptorList = changesByInterface.get(interfaceName);

        if (descriptorList == null) {
            descriptorList = new ArrayList<ChangeDescriptor>();
            changesByInterface.put(interfaceName, descriptorList);
        }
        if (!descriptorList.contains(descriptor)) {
            descriptorList.add(descriptor);
        }
    }

    /**
     * Applies the changes of this activity on its UI thread; orientation 3 means every orientation.
     */
    public static synchronized void applyChange(final Activity act) {
        // Does nothing for a null activity or one with no recorded changes.
        if (act == null || !changesByInterface.containsKey(act.getClass().getSimpleName()))
            return;

        // The copy is taken while the lock is held, because the Runnable runs later on the UI
        // thread outside the lock, and addChange may add to the stored list in the meantime.
        final List<ChangeDescriptor> descriptors = new ArrayList<ChangeDescriptor>(changesByInterface.get(act.getClass().getSimpleName()));
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View decorView = act.getWindow().getDecorView();
                // The orientation is read once per run and used for every change in this pass.
                int orientation = DeviceHelper.getOrientation(act);

                for (ChangeDescriptor descriptor : descriptors) {
                    // Skips changes with no selector or no attributes, and changes recorded for an
                    // orientation other than the current one unless they use the any-orientation
                    // value.
                    if (descriptor.selector == null || descriptor.attributes == null
                            || (descriptor.orientation != orientation && descriptor.orientation != 3)) {
                        continue;
                    }
                    // Adapter-view selectors are handed to the helper and followed by an update;
                    // the continue keeps them off the generic view path below.
                    if (AdapterViewHelper.checkForAdapterView(descriptor.selector)) {
                        AdapterViewHelper.addAdapterViewChanges(act, decorView, descriptor.selector, descriptor.adapterId, descriptor.attributes, descriptor.applyAll);
                        AdapterViewHelper.getInstance().update(act);
                        continue;
                    }
                    for (View view : ViewSelector.findViewsBySelector(decorView, descriptor.selector)) {
                        for (Map.Entry<String, Object> entry : descriptor.attributes.entrySet()) {
                            // Attribute names with no matching EViewFunction, and null values, are
                            // skipped without error.
                            EViewFunction function = getFunction(entry.getKey());
                            if (function != null && entry.getValue() != null) {
                                function.apply(act, view, entry.getValue());
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Linear search of the enum by getName(); returns null when no function has that name.
     */
    private static EViewFunction getFunction(String name) {
        for (EViewFunction function : EViewFunction.values()) {
            if (function.getName().equals(name)) {
                return function;
            }
        }
        return null;
    }

    /**
     * Drops every activity's changes; applyChange then does nothing until addChange records new
     * ones.
     */
    public static synchronized void clear() {
        changesByInterface.clear();
    }
}
