/*
 * Routes an AppCompatActivity's lifecycle callbacks, touch events, resource lookups and layout
 * requests through a lazily created BridaDorActivityHelper. Unlike its sibling activities,
 * onCreate and onResume run the superclass first. onCreate also stores the window's decor view in
 * BridaDor.mainView. Exceptions from the helper's touch or layout handling are logged and reported
 * through BridaDor.sendCallback(false) instead of propagating.
 */
package com.bridador.activities;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;

import com.bridador.BridaDor;
import com.bridador.Logger;

public class BridaDorAppCompatActivity extends AppCompatActivity {

    private BridaDorActivityHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored after super.onCreate and before the helper's onCreate, so the static field
        // already holds this activity's decor view when the helper starts.
        BridaDor.mainView = getWindow().getDecorView();
        getHelper().onCreate(this);
    }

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
        super.onResume();
        getHelper().onResume(this);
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

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // If the helper throws, the event is still passed to super, so the activity's normal touch
        // handling is not skipped.
        try {
            getHelper().dispatchTouchEvent(ev);
        }catch (Exception e){
            e.printStackTrace();
            Logger.printStacktrace(e);
            BridaDor.sendCallback(false);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public Resources getResources() {
        return getHelper().getResources(super.getResources());
    }

    @Override
    public void setContentView(int layoutResID) {
        // If the helper throws, super.setContentView inflates the same layout id, so the screen
        // still gets its content.
        try {
            getHelper().setContentView(layoutResID);
        }catch (Exception e){
            e.printStackTrace();
            Logger.printStacktrace(e);
            BridaDor.sendCallback(false);
            super.setContentView(layoutResID);
        }
    }
}
