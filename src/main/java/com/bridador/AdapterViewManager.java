package com.bridador;

import android.app.Activity;
import android.view.View;

import java.util.Map;

/**
 * One requested change for views inside an adapter view. The view field holds the first matching
 * adapter view, not a row.
 */
public class AdapterViewManager {

    /**
     * Read and written only through isApplied and setApplied.
     */
    private boolean applied = false; // Check if manager already applied
    private boolean applyAll; // Check if all view in the adapterView shoult be apply with changes

    private Activity activity; // Current activity
    private View view; // Current view
    private View rootView; // Root View
    private String selector; // Selector of the view
    private Map<String, Object> attributes; // Attributes to apply on the view
    /**
     * Adapter position the change targets. It is ignored for matching when applyAll is true.
     */
    private int adapterPosition; // Position in adapter

    /**
     * Default constructor, init all variables
     */
    AdapterViewManager(Activity activity, View rootView, View view, int adapterPosition, String viewSelector, Map<String, Object> attributes, boolean applyAll) {
        this.activity = activity;
        this.view = view;
        this.rootView = rootView;
        this.selector = viewSelector;
        this.attributes = attributes;
        this.adapterPosition = adapterPosition;
        this.applyAll = applyAll;
    }

    /**
     * Get the position in Adapter
     */
    public int getPositionInAdapterView() {
        return adapterPosition;
    }

    /**
     * Check if manager already applied
     */
    public boolean isApplied() {
        return applied;
    }

    /**
     * Allow to check if a manager is applied or not
     */
    public void setApplied(boolean applied) {
        this.applied = applied;
    }

    /**
     * Get current activity
     */
    public Activity getActivity() { return activity; }

    /**
     * Get current view
     */
    public View getView() { return view; }

    /**
     * Get current selector
     */
    public String getSelector() { return selector; }

    /**
     * Get all attributes to apply
     */
    public Map<String, Object> getAttributes() { return attributes; }

    /**
     * Check if all element in adapterview should be apply
     */
    public boolean isApplyAll() {
        return applyAll;
    }

    public View getRootView() {
        return rootView;
    }
}
