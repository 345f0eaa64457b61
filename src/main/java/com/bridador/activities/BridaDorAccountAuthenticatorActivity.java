/*
 * Account authenticator screen that hands lifecycle, touch, resource and layout calls to a
 * BridaDorActivityHelper built on first use, calling the helper before the superclass in each
 * lifecycle step.
 */
package com.bridador.activities;

import android.accounts.AccountAuthenticatorActivity;
import android.annotation.TargetApi;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;

@TargetApi(Build.VERSION_CODES.ECLAIR)
public class BridaDorAccountAuthenticatorActivity extends AccountAuthenticatorActivity{

	BridaDorActivityHelper helper;
	
	/**
	 * Whichever method runs first builds the helper and later calls reuse it; each helper built
	 * adds one to the helper's static activity count.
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

	@Override
	public Resources getResources() {
		return getHelper().getResources(super.getResources());
	}
	
	/**
	 * Does not call super: the helper inflates the layout with its own inflater and sets the
	 * resulting view on this screen.
	 */
	@Override
	public void setContentView(int layoutResId) {
		getHelper().setContentView(layoutResId);
	}
	
}
