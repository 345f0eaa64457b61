package com.bridador.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Toast;

import com.bridador.ABEditor;
import com.bridador.BridaDor;
import com.bridador.BridaDorInflater;
import com.bridador.BridaDorResources;
import com.bridador.API;
import com.bridador.AdapterViewHelper;
import com.bridador.InterfaceLayer;
import com.bridador.Logger;
import com.bridador.Settings;
import com.bridador.TouchEvent;
import com.bridador.sqlite.Session;

import dalvik.system.DexFile;

import java.util.Calendar;
import java.util.Enumeration;

/**
 * One helper per activity. The static fields are shared by every helper and track the app as a
 * whole.
 */
public class BridaDorActivityHelper implements ViewTreeObserver.OnScrollChangedListener
{
    private static Activity firstActivity;
    private static boolean started = false;

    private boolean backgrounded;
    private static boolean resumed;
    private static int orientation;

    private int scrollCount = 0;

    private Activity activity;

    private static Integer activityCount;
    private static ABEditor editor;

    private TouchEvent touchEvent;

    private BridaDorResources resources;
    private BridaDorInflater inflater;
    
    public BridaDorActivityHelper(final Activity activity) {

		try {
			// The first helper, or the first after the last activity quit, resets the shared count
			// and flags.
			if(firstActivity == null){
				firstActivity = activity;
				activityCount = 0;
				backgrounded = false;
				resumed = true;
			}
			// Counts helpers constructed, not onCreate calls. onDestroy decrements it.
			activityCount++;

			this.activity = activity;

			touchEvent = new TouchEvent(new TouchEvent.OnTouchCallback() {

				@Override
				public void onTouch(float x, float y) {
					if(Settings.isStarted())
						API.touch(x, y, BridaDorActivityHelper.this.activity.getClass().getSimpleName(), null);
				}

				@Override
				public void onEditorConnect(boolean dev){

					if(Settings.getAppId() == null){

						Logger.i("BridaDor can't connect to the editor without BridaDor Access.");
					}
					else {
						// The editor is created only once. Later requests reconnect the existing
						// one.
						if(!Settings.isInEditorMode() && editor == null) {

							API.var(null);
							editor = new ABEditor();

							Settings.setEditorMode(true);
							Settings.setDevelopmentMode(true);

							Toast.makeText(activity, "You are now connected to the editor.", Toast.LENGTH_SHORT).show();

							editor.start(dev);

							editor.onOpenActivity(BridaDorActivityHelper.this.activity);
						}

						else if(Settings.isInEditorMode() && editor != null){ // If the dev want to reload editor
							editor.reconnect();
						}
					}
				}
			});


		}
		catch(Exception e) {
			e.printStackTrace(); Logger.printStacktrace(e);
		}
	}

    public void onCreate(Activity activity){

    	try {
			activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			//This is to register the current activity

			if(activity != null){ // Save current activity (com.bridador.Settings)
				Settings.setCurrentActivity(activity);
				this.activity = activity;
			}

			// Class scanning runs once per process. In editor mode started stays false, so a later
			// onCreate may still scan.
			if(!started){ // First activity
				if (!Settings.isInEditorMode()) { // Don't need to retrieve datas if execute in editor client mode.

					// Only after this is started set.
					loadClasses();

					started = true;
				}
			}
		}
		catch(Exception e){
			e.printStackTrace(); Logger.printStacktrace(e);

			BridaDor.sendCallback(false);
		}
	}

	private void loadClasses(){
		try {

			String apkName = activity.getApplicationInfo().sourceDir;
			String packageName = activity.getApplicationInfo().packageName;

        /*
         * Get each class from each entries
		 */
			DexFile dexFile = new DexFile(apkName);

			for (Enumeration<String> iter = dexFile.entries(); iter.hasMoreElements();) {

				String className = iter.nextElement();

				// Only names containing the package name are loaded, and names with "$" (nested or
				// anonymous classes) are skipped. Class.forName runs static initializers. One
				// failure ends the scan because the catch is outside the loop.
				if(className.contains(packageName))
					if(!className.contains("$")) {
						Class c = Class.forName(className);
						BridaDor.parseVariablesForClasses(c);
					}
			}
		}
		catch (Exception e) {
			e.printStackTrace(); Logger.printStacktrace(e);
		}
	}

	/**
	 * The first update comes on the 16th callback. After that the counter restarts at 1, so
	 * updates follow every 15 callbacks.
	 */
	@Override
	public void onScrollChanged() {

        /*
         * Every 15 scrolls, the screen should be re-instanced through AdapterViewHelper
		 */

		if(scrollCount == 15){
			scrollCount = 0;
			AdapterViewHelper.getInstance().update(activity);
		}

		scrollCount++;
	}
	
	public void onResume(Activity activity){

		try {
			// This is to register the current activity
			this.activity = activity;

			// Added once however often the screen resumes (a listener already there is taken
			// off first), removed in onDestroy.
			this.activity.getWindow().getDecorView().getViewTreeObserver()
					.removeOnScrollChangedListener(this);
			this.activity.getWindow().getDecorView().getViewTreeObserver()
					.addOnScrollChangedListener(this);

			if (this.activity != null)
				Settings.setCurrentActivity(this.activity);

			// resumed is false only after a pause with the screen off. The branch below handles
			// the screen coming back.
			if (resumed) { // If app was still on

				if (Settings.isInEditorMode())  // Editor management
					editor.onOpenActivity(this.activity);

				if (Settings.isStarted()) { // Start collection

					if ((BridaDor.getStartCallbacks() == null || !BridaDor.getStartCallbacks().containsKey(activity))
							&& !Settings.isInEditorMode()) { // Apply change at the screen opening

						InterfaceLayer.applyChange(this.activity);
					}

                    /* Send an activation if not first start */
					if (!BridaDor.first) { // If app is already started
						// BridaDor.first is read here but never written in this class.
						API.SendChangeInterfaceRequest(activity.getClass().getSimpleName(), null);
					}
				}

			}
			else if (isScreenOn(this.activity) && !resumed) {

				// Set before the editor and API calls, so a later failure does not repeat the
				// resume.
				resumed = true;

				if (Settings.isInEditorMode())  // Editor management
					editor.onResumeActivity(this.activity);

				if (Settings.isInEditorMode())  // Editor management
					editor.onOpenActivity(this.activity);

				if (Settings.isStarted()) { // Start collection
					API.resume(null);
				}
			}

			// Saved so onPause can tell a rotation from leaving the activity.
			orientation = this.activity.getApplicationContext()
					.getResources().getConfiguration().orientation;
		}
		catch(Exception e){
			e.printStackTrace(); Logger.printStacktrace(e);

			BridaDor.sendCallback(false);
		}

	}

	public void onPause(){

		try {
			// Ends true only when the orientation is unchanged and the screen is still on. A
			// rotation or screen-off leaves it false.
			backgrounded = false;

			if (orientation == activity.getApplicationContext()
					.getResources().getConfiguration().orientation) { // Orientation has not changed
				if (isScreenOn(this.activity)) // If the screen is still on
                    backgrounded = true;
			}
			// Only a screen-off flips the shared flag, and only then is API.pause sent.
			if (!isScreenOn(this.activity) && resumed) {

				/* The screen has been switch off */

				resumed = false;

				if (Settings.isInEditorMode())  // Editor management
					editor.onPauseActivity(this.activity);
			}

			if (Settings.isStarted() && !resumed) {

                /* Send stop message */
				API.pause(null);
			}
		}
		catch(Exception e){
			e.printStackTrace(); Logger.printStacktrace(e);

			BridaDor.sendCallback(false);
		}

	}

	public void onStop(){
		// Not wrapped in try, so an exception here reaches the activity.
		API.stop(null);
	}

	public void onDestroy(){
		try {
			activity.getWindow().getDecorView().getViewTreeObserver()
					.removeOnScrollChangedListener(this);

			// Editor management
			if (Settings.isInEditorMode())
				// If the dev has already connected to editor
				editor.onQuitActivity(this.activity);

			activityCount--;

			// Requires the last helper's activity to have been paused without rotation or
			// screen-off, and the editor not in reset mode.
			if (activityCount <= 0
					&& backgrounded
					&& (editor == null || !editor.isResetMode())) { // And not reset mode

				// Editor management
				if (Settings.isInEditorMode()) { // If dev has connected

					editor.stop();
					editor = null;
					Settings.setEditorMode(false);
				}

				/* First activity has stopped */

				if (Settings.isStarted()) {
					firstActivity = null;

                    /* Close the last sqlite session */
					Session.closeLastSession(1,
							Calendar.getInstance());

					// The session is closed before BridaDor.stop.
					BridaDor.stop();
				}

				/* Shutting down the first activity sets everything up for a new session. */
				firstActivity = null;
				Logger.d("App quit");
			}
		}
		catch(Exception e){
			e.printStackTrace(); Logger.printStacktrace(e);

			BridaDor.sendCallback(false);
		}
	}
	 
	public void dispatchTouchEvent(MotionEvent ev) {
		touchEvent.onTouch(ev);
	}

	public BridaDorResources getResources(){
		return getResources(null);
	}

	public BridaDorResources getResources(Resources resources){
		// If the resources have already been instantiate
		if(this.resources != null)
			return this.resources;

		// We instantiate
		if(resources == null)
			resources = activity.getResources();

		// Resources that are already BridaDorResources are returned as they are, without being
		// cached.
		if (resources instanceof BridaDorResources) // If custom resources already exists
			return (BridaDorResources) resources;
		else { // If custom resources don't exist, will create it !
			this.resources = new BridaDorResources(resources);
			return this.resources;
		}
	}
	
	public void setContentView(int layoutResId){
		if(inflater == null)
			inflater = BridaDorInflater.from(activity);

		// The inflater is created once per helper, from the activity current at that time.
		activity.setContentView(inflater.inflate(layoutResId));
	}
	
	@SuppressLint("NewApi")
	private boolean isScreenOn(Context context){
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// isInteractive exists only from API 20. The version check makes the SuppressLint hold.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
			return powerManager.isScreenOn();
		}
		else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
			return powerManager.isInteractive();
		}

		return false;
	}
	
}
