package com.bridador;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bridador.screen.ViewSelector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

/**
 * Singleton that records changes aimed at views inside ListView, GridView or RecyclerView rows and
 * applies them again each time the adapter hands out a row view. Row identity lives in the
 * selector's eq(n) index.
 */
public class AdapterViewHelper {

    private static AdapterViewHelper instance = new AdapterViewHelper(); // Singleton AdapterViewHelper

    private List<AdapterViewManager> adapterViewManagers = new ArrayList<>(); // List of all AdapterViewManager

    private Activity activity = null; // Current Activity

    /**
     * Filled once in the constructor from every EViewInformation value. If two values share a
     * type, the later one wins.
     */
    final Map<Class<?>, EViewInformation> viewInformationByType = new HashMap<>(); // Map of EViewInformation by type

    /**
     * Keyed by a row selector whose row index is the adapter position. Holds the attribute values
     * captured from that row. It is filled only while empty, see collectAdapterViewData.
     */
    private Map<String, Map<String, Object>> savedData = new HashMap<>(); // Save adapterView data

    /**
     * Deduplicated by string form in containsSaveChanges, so each distinct change appears once
     * however many rows are bound.
     */
    private ArrayList<SaveChanges> saveChanges = new ArrayList<>(); // List of all saved changes

    /**
     * Private constructor to init informations
     */
    private AdapterViewHelper() {
        for (EViewInformation vi : EViewInformation.values()) {
            viewInformationByType.put(vi.getType(), vi);
        }
    }

    /**
     * Get instance of AdapterViewHelper
     */
    public static AdapterViewHelper getInstance() {
        return instance;
    }

    /**
     * To clear all data
     */
    public void clearData() {
        this.adapterViewManagers.clear();
        this.savedData.clear();
        this.savedData.clear();
        this.saveChanges.clear();
    }

    /**
     * Add AdapterViewManager in list and collect adapterViewData
     * @param manager : AdapterViewManager to add
     */
    private void addManager(AdapterViewManager manager) {
        // AdapterViewManager has no equals, so this only rejects the very same instance. Each
        // addAdapterViewChanges call creates a new one.
        if (!adapterViewManagers.contains(manager)) {
            adapterViewManagers.add(manager);
            // Capture runs before the refresh, so the stored values come from freshly built rows
            // before the rebind applies any change.
            collectAdapterViewData(manager);
            refreshAdapterView(manager);
        }
    }

    /**
     * Apply adapterView changes from adapter preview data
     * @param activity : Acitvity
     * @param position : Position in adapter
     * @param _data : View from adapter
     * @return The view from adapter
     */
    public View applyListViewChanges(Activity activity, int position, View _data) {
        // Putting the captured values back first resets a recycled row view that last showed a
        // changed position. The matching managers below then apply their changes on top.
        applySavedChanges(activity, position, _data);

        for (int i = 0; i < adapterViewManagers.size(); i ++) {
            AdapterViewManager manager = adapterViewManagers.get(i);

            // Activities match by simple class name, so another instance of the same Activity
            // class also matches. A manager applies when its position matches or when it applies
            // to all rows.
            if (manager.getActivity().getClass().getSimpleName().equals(activity.getClass().getSimpleName()) && (manager.getPositionInAdapterView() == position || manager.isApplyAll())) {
                String selector = manager.getSelector();
                // Adds ":eq(0)" to segments ending in a letter. For example,
                // "framelayout>listview>linearlayout>textview" becomes
                // "framelayout:eq(0)>listview:eq(0)>linearlayout:eq(0)>textview" here, then gets
                // ":eq(0)" on the last segment.
                selector = selector.replaceAll("(?<=[a-z])>(?=[$a-z])", ":eq(0)>");
                selector = selector.replaceAll("((?<=[a-z])$)", ":eq(0)");
                // Strips everything up to the second '>' after the last listview, gridview or
                // recyclerview. The example above leaves "textview:eq(0)", the path inside the row.
                String cleanedSelector = selector.replaceAll("(.*(?:listview|gridview|recyclerview).*?>.*?>)", "");

                View data = _data;
                // An empty path means the row view itself is the target.
                if (cleanedSelector.length() > 0) {
                    data = ViewSelector.getViewBySelector(_data, _data, cleanedSelector);
                }

                if (data != null) {
                    Set<String> attributesKeys = new HashSet<>();
                    attributesKeys.addAll(manager.getAttributes().keySet());

                    // The row index is reset to 0 so one entry serves every position.
                    // applySavedChanges puts the real position back.
                    SaveChanges _saveChanges = new SaveChanges(activity.getClass().getSimpleName(), replaceIndexInSelector(selector, 0), cleanedSelector, attributesKeys);

                    if (!containsSaveChanges(_saveChanges)) {
                        saveChanges.add(_saveChanges);
                    }

                    // Apply attributes
                    Iterator it = manager.getAttributes().entrySet().iterator();
                    // Attributes are applied one per pre-draw pass, not before this method
                    // returns.
                    applyAttributes(activity, data, it);
                }
            }
        }

        return _data;
    }

    /**
     * Check if changes are already saved
     * @param saveChanges : SaveChanges to check
     * @return boolean
     */
    private boolean containsSaveChanges(SaveChanges saveChanges) {
        // SaveChanges does not override equals, so entries are compared by toString. That covers
        // the activity, both selectors and the key set.
        boolean contains = false;

        for (int i = 0; i < this.saveChanges.size(); i ++) {
            if (this.saveChanges.get(i).toString().equals(saveChanges.toString())) {
               contains = true;
               break;
            }
        }

        return contains;
    }

    /**
     * Apply saved changes from data
     * @param activity : Activity
     * @param position : Position in adapterView
     * @param _data : View from adapter
     */
    private void applySavedChanges(Activity activity, int position, View _data) {
        for (int j = 0; j < saveChanges.size(); j ++) {
            SaveChanges _saveChanges = saveChanges.get(j);

            if (_saveChanges.getActivity().equals(activity.getClass().getSimpleName())) {
                String cleanedSelector = _saveChanges.getBaseSelector();
                // Substitutes the current position to find the values captured for this particular
                // row.
                String selector = replaceIndexInSelector(_saveChanges.getSelector(), position);

                // Positions with no captured values are skipped, for example items added after
                // capture.
                if (savedData != null && savedData.containsKey(selector)) {
                    Map<String, Object> rowAttributes = savedData.get(selector);

                    Map<String, Object> attributes = new HashMap<>();
                    for (String attributeKey : _saveChanges.getAttributesKeys()) {
                        // A key missing from the captured map yields null, and applyAttributes
                        // skips null values.
                        attributes.put(attributeKey, rowAttributes.get(attributeKey));
                    }

                    View data = _data;
                    if (cleanedSelector.length() > 0) {
                        data = ViewSelector.getViewBySelector(_data, _data, cleanedSelector);
                    }

                    if (data != null) {
                        applyAttributes(activity, data, attributes.entrySet().iterator());
                    }
                }
            }
        }
    }

    /**
     * Refresh adapterView
     * @param manager : AdapterViewManager to refresh
     */
    private void refreshAdapterView(AdapterViewManager manager) {
        // Forces rows to be rebuilt so they pass through the adapter again and pick up the change.
        // Other view types are left untouched.
        View _view = manager.getView();

        if (_view instanceof ListView) {
            ((ListView)manager.getView()).invalidateViews();
        } else if (_view instanceof GridView) {
            ((GridView)manager.getView()).invalidateViews();
        } else if (_view instanceof RecyclerView) {
            ((RecyclerView)manager.getView()).getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Check if view is a adapterView
     */
    public static boolean checkForAdapterView(String selector) {
        // Plain substring test on the lowercase names used in selectors.
        return selector.contains("listview") || selector.contains("gridview") || selector.contains("recyclerview");
    }

    /**
     * Collect adapterViewData to save attributes from all views in adapter
     * @param manager : AdapterViewManager to collect data
     */
    private void collectAdapterViewData(AdapterViewManager manager) {
        // Capture happens only while savedData is empty. Only the first manager added after
        // clearData triggers it, and only its adapter view is captured.
        if (savedData.size() <= 0) {
            Activity activity = manager.getActivity();
            String selector = manager.getSelector();
            selector = selector.replaceAll("(?<=[a-z])>(?=[$a-z])", ":eq(0)>");
            selector = selector.replaceAll("((?<=[a-z])$)", ":eq(0)");

            View rootView = activity.getWindow().getDecorView();

            // Only the first view matching the adapter-view prefix is used.
            List<View> views = ViewSelector.findViewsBySelector(rootView, getAdapterViewSelector(selector));

            if (views.size() > 0 && views.get(0) instanceof ListView) {
                ListView listView = (ListView) views.get(0);

                saveListViewAttributes(activity, listView);
            } else if (views.size() > 0 && views.get(0) instanceof GridView) {
                GridView gridView = (GridView) views.get(0);

                saveGridViewAttributes(activity, gridView);
            } else if (views.size() > 0 && views.get(0) instanceof RecyclerView) {
                RecyclerView recyclerView = (RecyclerView) views.get(0);

                saveRecyclerViewAttributes(activity, recyclerView);
            }
        }
    }

    /**
     * Create saveChanges with ListView attribute
     * @param activity : Activity
     * @param listView : ListView
     */
    private void saveListViewAttributes(Activity activity, ListView listView) {
        ListAdapter listViewAdapter = listView.getAdapter();
        String adapterSelector = ViewSelector.createSelector(listView);
        View data;
        if (listViewAdapter != null) {
            for (int j = 0; j < listViewAdapter.getCount(); j++) {
                // A null convertView makes the adapter build a fresh row for every item. The whole
                // adapter is inflated once, and these views are never attached.
                data = listViewAdapter.getView(j, null, listView);

                try {
                    Map<String, Map<String, Object>> attributesBySelector = ViewHelper.saveAdapterViewAttributes(null, activity, data, null, j, viewInformationByType, adapterSelector);

                    for (Map.Entry<String, Map<String, Object>> entry : attributesBySelector.entrySet()) {
                        // The key's row index is rewritten to j, so each position gets its own
                        // entry.
                        String tmpSelector = AdapterViewHelper.replaceIndexInSelector(entry.getKey(), j);
                        savedData.put(tmpSelector, entry.getValue());
                    }

                } catch (JSONException e) {
                    // A row that fails is skipped and the remaining rows are still captured.
                    e.printStackTrace();
                    Logger.printStacktrace(e);
                }
            }
        }
    }

    /**
     * Create saveChanges with GridView attribute
     * @param activity : Activity
     * @param gridView : GridView
     */
    private void saveGridViewAttributes(Activity activity, GridView gridView) {
        ListAdapter gridViewAdapter = gridView.getAdapter();
        String tmpSelector = "";
        String adapterSelector = ViewSelector.createSelector(gridView);
        View data;

        if (gridViewAdapter != null) {
            for (int j = 0; j < gridViewAdapter.getCount(); j++) {
                data = gridViewAdapter.getView(j, null, gridView);

                try {
                    Map<String, Map<String, Object>> attributesBySelector = ViewHelper.saveAdapterViewAttributes(null, activity, data, null, j, viewInformationByType, adapterSelector);

                    for (Map.Entry<String, Map<String, Object>> entry : attributesBySelector.entrySet()) {
                        tmpSelector = AdapterViewHelper.replaceIndexInSelector(entry.getKey(), j);
                        savedData.put(tmpSelector, entry.getValue());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.printStacktrace(e);
                }
            }
        }
    }

    /**
     * Create saveChanges with RecyclerView attribute
     * @param activity : Activity
     * @param recyclerView : RecyclerView
     */
    @SuppressWarnings("unchecked")
    private void saveRecyclerViewAttributes(Activity activity, RecyclerView recyclerView) {
        RecyclerView.Adapter recyclerViewAdapter = recyclerView.getAdapter();
        String tmpSelector = "";
        String adapterSelector = ViewSelector.createSelector(recyclerView);
        View data;

        if (recyclerViewAdapter != null) {
            for (int j = 0; j < recyclerViewAdapter.getItemCount(); j++) {
                // A holder is created and bound for every item outside the RecyclerView's own
                // recycling, only to read its item view.
                RecyclerView.ViewHolder holder = recyclerViewAdapter.onCreateViewHolder(recyclerView, recyclerViewAdapter.getItemViewType(j));
                recyclerViewAdapter.onBindViewHolder(holder, j);
                data = holder.itemView;

                try {
                    Map<String, Map<String, Object>> attributesBySelector = ViewHelper.saveAdapterViewAttributes(null, activity, data, null, j, viewInformationByType, adapterSelector);

                    for (Map.Entry<String, Map<String, Object>> entry : attributesBySelector.entrySet()) {
                        tmpSelector = AdapterViewHelper.replaceIndexInSelector(entry.getKey(), j);
                        savedData.put(tmpSelector, entry.getValue());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.printStacktrace(e);
                }
            }
        }
    }

    /**
     * Add changes from adapter in a AdapterViewManager
     * @param activity : Activity
     * @param rootView : RootView
     * @param selector : The selector to apply
     * @param adapterIndex : Position in adapter
     * @param attributes : List of attributes
     * @param applyAll : If true, apply for all elements in adapter
     */
    @SuppressWarnings("unchecked")
    public static void addAdapterViewChanges(Activity activity, View rootView, String selector, int adapterIndex, Map<String, Object> attributes, boolean applyAll) {
        // The change is dropped when no adapter view matches the prefix.
        List<View> views = ViewSelector.findViewsBySelector(rootView, getAdapterViewSelector(selector));

        if (views.size() > 0) {
            getInstance().addManager(new AdapterViewManager(activity, rootView, views.get(0), adapterIndex, selector, attributes, applyAll));
        }
    }

    /**
     * Get only the adapterView selector
     */
    private static String getAdapterViewSelector(String selector) {
        // Returns the selector up to and including the first adapter view name, checked in the
        // order listview, recyclerview, gridview. For example, "a:eq(0)>listview:eq(0)>b" gives
        // "a:eq(0)>listview". With no adapter view name the result is "".
        String adapterViewSelector = "";

        int nbel = 0;
        int index = -1;

        if (selector.contains("listview")) {
            index = selector.indexOf("listview");
            nbel = "listview".length();
        } else if (selector.contains("recyclerview")) {
            index = selector.indexOf("recyclerview");
            nbel = "recyclerview".length();
        } else if (selector.contains("gridview")) {
            index = selector.indexOf("gridview");
            nbel = "gridview".length();
        }

        if (index != -1) {
            adapterViewSelector = selector.substring(0, index + nbel);
        }

        return adapterViewSelector;
    }

    /**
     * Replace all index in selector, used to modify the adapterView selector
     */
    public static String replaceIndexInSelector(String selector, Object indexAdapter) {
        // Rewrites every eq(...) in the segment right after the last segment containing listview,
        // gridview or recyclerview. For example, "a:eq(0)>listview:eq(0)>row:eq(3)>text:eq(0)"
        // with 5 gives "a:eq(0)>listview:eq(0)>row:eq(5)>text:eq(0)". Without such a segment the
        // selector is rebuilt unchanged.
        String[] tmp = selector.split(">");
        String tmpSelector = "";

        int nbEl = -1;

        for (int i = 0; i < tmp.length; i ++) {
            if (tmp[i].contains("listview") || tmp[i].contains("gridview") || tmp[i].contains("recyclerview")) {
                nbEl = i + 1;
            }

            if (i == nbEl) {
                tmpSelector += ">" + tmp[i].replaceAll("eq\\(.*?\\)", "eq(" + indexAdapter.toString() + ")");
            } else {
                tmpSelector += ">" + tmp[i];
            }
        }

        // Removes the '>' that the loop puts before the first segment.
        tmpSelector = tmpSelector.substring(1);

        return tmpSelector;
    }

    /**
     * To update current Activity
     * @param activity : Activity
     */
    public void update(Activity activity) {
        this.activity = activity;
    }

    /**
     * To apply attributes with OnPreDrawListener
     * @param activity : Activity
     * @param view : View
     * @param iterator : Iterator of attributes
     */
    @SuppressWarnings("unchecked")
    private void applyAttributes(final Activity activity, final View view, final Iterator iterator) {
        // Rebuilt on every call, including each step of the chain below.
        final Map<String, EViewFunction> functionsByType = new HashMap<>();

        for (EViewFunction vf : EViewFunction.values()) {
            functionsByType.put(vf.getName(), vf);
        }

        if (iterator.hasNext()) {
            activity.getWindow().getDecorView().getRootView().getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            activity.getWindow().getDecorView().getViewTreeObserver().removeOnPreDrawListener(this);

                            // One entry per pre-draw. The same iterator is passed on, so each step
                            // continues where the previous one stopped.
                            Map.Entry pair = (Map.Entry<String, Object>) iterator.next();

                            // Entries with a null key or value, or a name with no EViewFunction,
                            // are skipped without ending the chain.
                            if (pair.getValue() != null && pair.getKey() != null && functionsByType.get(pair.getKey()) != null) {
                                functionsByType.get(pair.getKey()).apply(activity, view, pair.getValue());
                            }

                            // Registers the next listener only after this one is removed, so at
                            // most one is pending per chain.
                            applyAttributes(activity, view, iterator);

                            // Returning false cancels this draw pass so a new frame is drawn with
                            // the change in place.
                            return false;
                        }
                    }
            );
        }
    }

    /**
     * Class to save changes from adapterView
     */
    private class SaveChanges {

        /**
         * The selector is stored with row index 0. baseSelector is the path inside the row, and
         * empty means the row itself.
         */
        String activity; // Activity Name
        String selector; // Selector
        String baseSelector; // Base selector use to retrieve the view in the adapterView
        Set<String> attributesKeys; // List of attributes to apply

        /**
         * Default constructor to init all variables
         * @param activity : Activity Name
         * @param selector : Row view selector
         * @param baseSelector : Base selector
         * @param attributesKeys : List of attributes
         */
        public SaveChanges(String activity, String selector, String baseSelector, Set<String> attributesKeys) {
            this.activity = activity;
            this.selector = selector;
            this.baseSelector = baseSelector;
            this.attributesKeys = attributesKeys;
        }

        /**
         * Get activity
         */
        public String getActivity() {
            return activity;
        }

        /**
         * Get selector
         */
        public String getSelector() {
            return selector;
        }

        /**
         * Get base selector
         */
        public String getBaseSelector() {
            return baseSelector;
        }

        /**
         * Get all attributes
         */
        public Set<String> getAttributesKeys() {
            return attributesKeys;
        }

        /**
         * Get in string format
         */
        @Override
        public String toString() {
            return "SaveChanges{" +
                    "activity='" + activity + '\'' +
                    ", selector='" + selector + '\'' +
                    ", baseSelector='" + baseSelector + '\'' +
                    ", attributesKeys=" + attributesKeys +
                    '}';
        }
    }
}
