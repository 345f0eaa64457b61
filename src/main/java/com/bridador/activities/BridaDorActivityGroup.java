/*
 * Activity group that routes lifecycle, touch, resource and layout calls to a
 * BridaDorActivityHelper built on first use, calling the helper before the superclass in each
 * lifecycle step.
 */
package com.bridador.activities;

import android.app.ActivityGroup;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MotionEvent;

public class BridaDorActivityGroup extends ActivityGroup {

	BridaDorActivityHelper helper;
	
	/**
	 * Built lazily so the helper's static activity count rises once per screen; onDestroy lowers
	 * it again through the helper.
	 */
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
		getHelper().dispatchTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Passes the framework resources to the helper, which wraps them in BridaDorResources once and
	 * returns that wrapper afterwards.
	 */
	@Override
	public Resources getResources() {
		return getHelper().getResources(super.getResources());
	}
	
	@Override
	public void setContentView(int layoutResId) {
		getHelper().setContentView(layoutResId);
	}
	
}
