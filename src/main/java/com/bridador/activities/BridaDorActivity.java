/*
 * Abstract base screen that publishes its decor view as BridaDor.mainView and routes lifecycle,
 * touch, resource and layout calls to a BridaDorActivityHelper. Unlike its sibling base classes,
 * it runs super first in onCreate and onResume. It also catches failures in touch handling and
 * layout inflation.
 */
package com.bridador.activities;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MotionEvent;

import com.bridador.BridaDor;
import com.bridador.Logger;

public abstract class BridaDorActivity extends Activity {

    private BridaDorActivityHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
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
		try {
			getHelper().dispatchTouchEvent(ev);
		}
		catch(Exception e) {
			e.printStackTrace(); Logger.printStacktrace(e);
			
			// A helper failure is reported with sendCallback(false), but the event still reaches
			// the normal dispatch below.
			BridaDor.sendCallback(false);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public Resources getResources() {
		return getHelper().getResources(super.getResources());
	}
	
	@Override
	public void setContentView(int layoutResId) {
		try {
			getHelper().setContentView(layoutResId);
		}
		catch(Exception e) {
			e.printStackTrace(); Logger.printStacktrace(e);
			
			BridaDor.sendCallback(false);
			
			// Fallback: when the helper's inflater failed, plain framework inflation still shows
			// the layout.
			super.setContentView(layoutResId);
		}
	}
	
}
