/*
 * Action-bar base screen for the library's tracking. Touches reach the helper's tracker before
 * normal dispatch, resources come back wrapped as BridaDorResources, and layouts are inflated by
 * the helper.
 */
package com.bridador.activities;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MotionEvent;

/**
 * Delegates each lifecycle and touch event to a lazily created BridaDorActivityHelper.
 */
public class BridaDorActionBarActivity extends ActionBarActivity {

	BridaDorActivityHelper helper;
	
	public BridaDorActivityHelper getHelper(){
		if(helper == null)
			helper = new BridaDorActivityHelper(this);
		
		return helper;
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	getHelper().onCreate(this);
    	super.onCreate(savedInstanceState);
    }
    
    @Override
	protected void onPause() {
		getHelper().onPause();
		
		super.onPause();
	}
    
    @Override
	protected void onResume() {
		// The helper runs before super.onResume, unlike BridaDorActivity, which calls it
		// afterwards.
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
	 
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The tracker sees every event, but the value returned still comes only from normal
		// dispatch.
		getHelper().dispatchTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public Resources getResources() {
		return getHelper().getResources(super.getResources());
	}
	
	@Override
	public void setContentView(int layoutResId) {
		getHelper().setContentView(layoutResId);
	}
	
}
