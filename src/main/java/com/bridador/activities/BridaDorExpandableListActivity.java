/*
 * Wraps an ExpandableListActivity so that its lifecycle, touch, resource and layout calls are
 * passed to a shared BridaDorActivityHelper. The helper is called before the superclass in every
 * lifecycle step. Its result replaces the activity's Resources.
 */
package com.bridador.activities;

import android.app.ExpandableListActivity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MotionEvent;

/**
 * Activity class to extend in order to support data injection.
 * Can also use the BridaDorActivityHelper class
 */
public class BridaDorExpandableListActivity extends ExpandableListActivity {

    BridaDorActivityHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getHelper().onCreate(this);
        super.onCreate(savedInstanceState);
    }

    /**
     * Lazily builds the helper around this activity; it stays null until the first override or
     * outside caller asks for it.
     */
    public BridaDorActivityHelper getHelper(){
        if(helper == null)
            helper = new BridaDorActivityHelper(this);
        return helper;
    }

    @Override
    protected void onPause() {
        getHelper().onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        getHelper().onResume(this);
        super.onResume();
    }

    @Override
    protected void onStop() {
        getHelper().onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        getHelper().onDestroy();
        super.onDestroy();
    }

    /**
     * The helper only observes the event; the value returned is always the superclass's dispatch
     * result.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        getHelper().dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public Resources getResources() {
        return getHelper().getResources(super.getResources());
    }

    /**
     * The layout is handed solely to the helper, since super.setContentView is never invoked.
     */
    @Override
    public void setContentView(int layoutResID) {
        getHelper().setContentView(layoutResID);
    }
}
