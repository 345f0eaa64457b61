package com.bridador;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;

import com.bridador.activities.BridaDorActivityHelper;
import com.bridador.annotation.Parser;
import com.bridador.annotation.Variable;
import com.bridador.cache.Cache;
import com.bridador.callbacks.StartCallback;
import com.bridador.callbacks.VariableCallback;
import com.bridador.runnable.StartRunnable;
import com.bridador.runnable.SyncResourceRunnable;
import com.bridador.sqlite.Session;
import com.google.android.gms.tagmanager.DataLayer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This singleton provides the public API of the SDK
 *
 */
public class BridaDor {

    public static final String version = "0.1";
    public static Thread thread;

    private static BridaDorActivityHelper helper;
    public static Context context;
    private static Activity currentActivity;

    private static boolean syncReady = false;
    private static boolean testReady = false;
    private static boolean startReturn = true;

    public static Object ab;

    public static boolean first;
    public static BridaDorHandler handler = BridaDorHandler.instance();

    private static Map<Activity, StartCallback> startCallbacks;

    public static View mainView;

    /**
     * The helper is built once, with the first activity passed in. Later calls return it and
     * ignore their argument.
     */
    public static BridaDorActivityHelper getHelper(Activity activity) {
        if (helper == null) {
            helper = new BridaDorActivityHelper(activity);
        }
        return helper;
    }

    private BridaDor() {
    }

    /**
     * Only the production key is stored, and development mode is always turned off.
     */
    public static void setBridaDorAccess(String id, String accessKeyDev, String accessKeyProd) {
        Settings.setAppId(id);
        Settings.setAccessKey(accessKeyProd);
        Settings.setDevelopmentMode(false);
    }

    public static void initContext(Context ctx) {
        if (ctx instanceof Activity) {
            currentActivity = (Activity) ctx;
        }

        // Keeps the first context given. Later calls only update currentActivity, until stop()
        // resets context to null.
        if (context == null) {
            context = ctx;
        }
    }

    /**
     * Start the Agent.
     * It will load and apply the configuration of your application.
     * Catch all exceptions raised by it.
     *
     * @param ctx The context
     */
    public static void start(Context ctx) {
        try {
            initContext(ctx);

            // Setup runs only while the agent is not started. Later calls skip it and only
            // relaunch the test load, until stop() clears the started flag.
            if (!Settings.isStarted()) {
                first = true;
                Settings.generateUserId(context);

                Settings.setStarted(true);

                if (currentActivity != null) {
                    Settings.setCurrentActivity(currentActivity);
                }

                if (Settings.getCache() == null) {
                    Settings.setCache(new Cache(context));
                }

                // A missing package only logs the error, and start goes on without a data
                // directory.
                try {
                    ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
                    FileManager.initDataDir(ai.dataDir);
                } catch (final PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    Logger.printStacktrace(e);
                }

                Session.createNewSession(1, Calendar.getInstance());

                startThread(new SyncResourceRunnable(), "SyncResources");

                Settings.getTestHistory().loadLastTest();
            }
            // In editor mode no thread is started. Both parts are marked ready at once, which
            // fires the callbacks right away.
            if (!Settings.isInEditorMode()) {
                startThread(new StartRunnable(), "LoadTestAB");
            } else {
                ready(true, true, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.printStacktrace(e);
            sendCallback(false);
        }
    }

    /**
     * Send back the state of the sdk to calling activity
     *
     * @param success state of the sdk
     */
    public static void sendCallback(boolean success) {
        if (startCallbacks != null) {
            // The result is recorded only when callbacks have been registered.
            startReturn = success;
            Iterator it = startCallbacks.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();
                // Only the callback registered for the current activity is fired. Callbacks for
                // other activities stay in the map until their own activity triggers a send, or
                // until stop() clears them.
                if (pair.getKey() == currentActivity) {
                    StartCallback startCallback = (StartCallback) pair.getValue();
                    startCallback.setSuccess(startReturn);
                    handler.post(startCallback);
                    // Removal goes through the iterator. Calling startCallbacks.remove here would
                    // make the next it.next() throw ConcurrentModificationException.
                    removeStartCallback(it, startCallback);
                }
            }
        }
        // Any failure tears the agent down. stop() clears every remaining callback without
        // invoking it.
        if (!success) {
            stop();
        }
    }

    /**
     * Throw exception received to catch it and send callback accordingly
     * @param runnable runnable to process in thread
     * @param name thread name
     */
    private static void startThread(Runnable runnable, String name) {
        // Holds only the most recently started thread. On a first start that is "LoadTestAB", not
        // "SyncResources".
        thread = new Thread(runnable, name);
        // A crash in a worker becomes a failed start callback followed by stop(). Both run on the
        // worker thread.
        thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread th, Throwable ex) {
                ex.printStackTrace();
                sendCallback(false);
            }
        });
        thread.start();
    }

    /**
     * Start the Agent.
     * It will load and apply the configuration of your application.
     * Catch all exceptions raised by it.
     *
     * @param ctx           The context
     * @param startCallback Callback to call when the SDK is ready
     */
    public static void start(Context ctx, StartCallback startCallback) {
        // initContext runs first so the callback is stored under the activity passed in, when ctx
        // is an Activity.
        initContext(ctx);
        addStartCallback(startCallback);
        start(ctx);
    }

    /**
     * Start the Agent.
     * It will load and apply the configuration of your application.
     * Catch all exceptions raised by it.
     *
     * @param ctx            The context
     * @param userAttributes Dictionary containing the user properties
     */
    public static void start(Context ctx, Map<String, Object> userAttributes) {
        initContext(ctx);
        // Attributes are stored before the agent starts. Because it is not started yet,
        // setUserAttributes sends nothing to API at this point.
        setUserAttributes(userAttributes);
        start(ctx);
    }

    /**
     * Start the Agent.
     * It will load and apply the configuration of your application.
     * Catch all exceptions raised by it.
     *
     * @param ctx            The context
     * @param userAttributes Dictionary containing the user properties
     * @param startCallback  Callback to call when the SDK is ready
     */
    public static void start(Context ctx, Map<String, Object> userAttributes, StartCallback startCallback) {
        initContext(ctx);
        setUserAttributes(userAttributes);
        start(ctx, startCallback);
    }

    /**
     * The tag to call when the SDK is ready
     *
     * @param sync syncReady
     * @param test testReady
     * @param success startReturn
     */
    public static synchronized void ready(Boolean sync, Boolean test, Boolean success) {
        // A null argument leaves its flag unchanged, so each worker can report its own part. The
        // work below runs only once both syncReady and testReady are true.
        if (sync != null) {
            syncReady = sync;
        }
        if (test != null) {
            testReady = test;
        }
        if (success != null) {
            startReturn = success;
        }
        if (syncReady && testReady) {
            // The first-run requests are sent once per start, then `first` blocks them until
            // stop() sets it again. Without an activity no interface change is sent.
            if (first && !Settings.isInEditorMode()) {
                API.start(null);
                if (currentActivity != null) {
                    API.SendChangeInterfaceRequest(currentActivity.getClass().getSimpleName(), null);
                }
                first = false;
            }
            // Callbacks and layers are applied only if addStartCallback has created the map at
            // least once.
            if (startCallbacks != null) {
                if (!Settings.isInEditorMode()) {
                    VarLayer.triggerAllCallback();
                    if (context instanceof Activity) {
                        EventLayer.applyEvents(currentActivity);
                        InterfaceLayer.applyChange(currentActivity);
                    }
                }
                sendCallback(startReturn);
            }
        }
    }

    /**
     * Stop the Agent.
     * It will free all ressources and clean structure to recreate them if necessary.
     */
    public static void stop() {
        // Pending callbacks are dropped without being called. The flags are reset so the next
        // start repeats setup and the first-run requests.
        if (startCallbacks != null) {
            startCallbacks.clear();
        }
        API.stop(null);
        API.stopRequest();
        Settings.clearSettings();
        Settings.setStarted(false);
        Settings.setAppId(null);
        syncReady = false;
        testReady = false;
        VarLayer.clear();
        InterfaceLayer.clear();
        ResourceLayer.clear();
        FileManager.clear();
        ab = null;
        context = null;
        first = true;
    }

    /**
     * add callback to the list
     * @param startCallBack startCallback
     */
    public static void addStartCallback(StartCallback startCallBack) {
        try {
            if (startCallbacks == null) {
                startCallbacks = new HashMap<>();
            }
            synchronized (startCallbacks) {
                // The map is keyed by activity, so a second callback for the same activity
                // replaces the first. A null currentActivity is stored under the null key.
                startCallbacks.put(BridaDor.currentActivity, startCallBack);
            }
        } catch (Exception e) {
            Logger.printStacktrace(e);
            sendCallback(false);
        }
    }

    /**
     * remove a startCallback used from the list
     * @param iterator iterator
     * @param startCallback startCallback
     */
    public static void removeStartCallback(Iterator iterator, StartCallback startCallback) {
        try {
            // Only the entry currently held for currentActivity is removed, and only when it is
            // this exact callback instance.
            if (startCallback != null && startCallback == startCallbacks.get(BridaDor.currentActivity)) {
                synchronized (startCallbacks) {
                    iterator.remove();
                }
            }
        } catch (Exception e) {
            Logger.printStacktrace(e);
            sendCallback(false);
        }
    }

    /**
     * Return true if the Agent has already started.
     *
     * @return Return if the Agent has already started or not.
     */
    public static boolean hasStarted() {
        return Settings.isStarted();
    }

    /**
     * Will return true if the Agent has already started in Development mode.
     *
     * @return Return if the Agent has already started in Development mode or not.
     */
    public static boolean hasStartedInDeveloperMode() {
        return Settings.isDevelopmentMode();
    }

    /**
     * Show logs coming from the Agent. This can be use for debugging the Agent.
     *
     */
    public static void enableVerboseLoggingInDevelopmentMode() {
        Logger.enableLog(true);
    }

    /**
     * Set the cross platform id
     *
     * @param crossDeviceId crossDeviceId
     */
    public static void setCrossDeviceId(String crossDeviceId) {
        Settings.setCrossPlatformId(crossDeviceId);
    }

    /**
     * Set the user custom attributes.
     *
     * @param userAttributes Dictionary containing the user properties
     */
    public static void setUserAttributes(Map<String, Object> userAttributes) {
        try {
            Settings.setUserAttributes(userAttributes);
            if (Settings.isStarted()) {
                API.userAttributes(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.printStacktrace(e);
            sendCallback(false);
        }
    }

    /**
     * Send a click action
     *
     * @param id Id of the click action
     */
    public static void click(String id) {
        trackInternal(ETrack.CLICK, id, null);
    }

    /**
     * Send a event action
     *
     * @param id    Id of the event action
     * @param value Value of the event action
     */
    public static void track(String id, Number value) {
        trackInternal(ETrack.EVENT, id, value);
    }

    /**
     * Send an boolean event action
     *
     * @param id    Id of the event action
     * @param value Value of the event action
     */
    public static void track(String id, Boolean value) {
        trackInternal(ETrack.EVENT, id, value);
    }

    /**
     * Send an event action
     *
     * @param id    Id of the event action
     * @param value String value
     */
    public static void track(String id, String value) {
        trackInternal(ETrack.EVENT, id, value);
    }

    /**
     * Send an event action
     *
     * @param id Id of the event action
     */
    public static void track(String id) {
        trackInternal(ETrack.EVENT, id, null);
    }

    /**
     * Track the Event or the Click action.
     * Check is id not null or empty
     * values type ok
     *
     * @param type Type of track action(ETrack)
     * @param id   Id of the event action
     * @param data Data of the action
     */
    private static void trackInternal(ETrack type, String id, Object data) {
        // A null or empty id throws the unchecked BridaDorException to the caller. A null value is
        // allowed, and a Map is accepted besides the overload types.
        if (id == null || id.equals("")) {
            throw new BridaDorException("Track names '" + type.getValue() + "' must not be null or empty.");
        }
        if (data != null) {
            if (!(data instanceof String || data instanceof Number || data instanceof Boolean || data instanceof Map)) {
                throw new BridaDorException("Track values '" + type.getValue() + "' must be of type String, Number, Boolean or Map and not null");
            }
        }
        API.track(type, id, data, null);
    }

    /**
     * Calls syncResources without include or exclude lists.
     *
     * @param ctx     The context
     */
    public static void syncResources(Context ctx) {
        syncResources(ctx, null, null);
    }

    /**
     * Currently has no effect.
     *
     * @param ctx     The context
     * @param include The list of file extensions to sync
     * @param exclude The list of file extensions to not sync
     */
    public static void syncResources(Context ctx, List<String> include, List<String> exclude) {
    }

    /**
     * Set the container to send data to GTM
     * @param dataLayer dataLayer
     */
    public static void setGoogleTagManager(DataLayer dataLayer) {
        // A null layer is ignored, and any previously set layer stays in place.
        if (dataLayer != null) {
            Settings.setGoogleDataLayer(dataLayer);
        }
    }


    /**
     * ######################## Custom Variable ##########################
     */

    /**
     * Parse classes to create all variables declared as class fields with @Variable annotations
     *
     * @param classes varargs containing the classes to parse for variables
     */
    public static void parseVariablesForClasses(Class<?>... classes) {
        Parser.parseVariablesForClasses(classes);
    }

    /**
     * Add callback when a variable has changed
     *
     * @param varClass      the variable class to observe
     * @param key           the variable key to add callback
     * @param valueCallback the callback to call
     */
    public static void addVariableCallBack(Class<?> varClass, final String key, final VariableCallback<?> valueCallback) {

        // A null key throws NullPointerException here. A null class or an empty key does nothing.
        if (varClass != null && !key.isEmpty()) {
            Field[] declaredFields = varClass.getDeclaredFields();

            for (Field field : declaredFields) {
                boolean isDefined = false;
                try {
                    Variable varAnnotation = field.getAnnotation(Variable.class);

                    if (varAnnotation != null) {
                        // field.get(null) needs a static field, and reflection needs public access
                        // without setAccessible.
                        if (Modifier.isStatic(field.getModifiers()) && Modifier.isPublic(field.getModifiers())) {
                            Object value = field.get(null);

                            String varName = varAnnotation.name();
                            String varGroup = varAnnotation.group();

                            // With no annotation name, the key matches the field name ignoring
                            // case. Otherwise it must equal the annotation name exactly.
                            if (varName == null || varName.isEmpty()) {
                                if (key.equalsIgnoreCase(field.getName())) {
                                    isDefined = true;
                                }
                            } else if (varAnnotation.name().equals(key)) {
                                isDefined = true;
                            }
                            if (isDefined) {
                                String formatName = key;
                                if (!varGroup.isEmpty()) {
                                    formatName = varGroup + "." + formatName;
                                }
                                // A Map field yields one variable per entry, named formatName +
                                // "." + entryKey. A two-element List yields formatName + ".[0]"
                                // and formatName + ".[1]".
                                if (field.getType().isAssignableFrom(Map.class)) {
                                    //Define each value of this map as a ABVariable
                                    Map<?, Object> map = (Map<?, Object>) value;
                                    for (Object o : map.entrySet()) {
                                        Map.Entry entry = (Map.Entry<?, Object>) o;
                                        defineVariable(varClass, formatName + "." + entry.getKey(), entry.getValue(), valueCallback);
                                    }
                                } else if (field.getType().isAssignableFrom(List.class)) {
                                    //Define each value of this list as ABVariable with an index
                                    List<Object> list = (List<Object>) value;
                                    for (int listIndex = 0; listIndex < list.size(); listIndex++) {
                                        defineVariable(varClass, formatName + ".[" + listIndex + "]", list.get(listIndex), valueCallback);
                                    }
                                } else {
                                    defineVariable(varClass, formatName, value, valueCallback);
                                }
                            }
                        } else {
                            Logger.e("Add value callback failed (" + key + ") : your variable may not have been initialized to public static !");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sendCallback(false);
                    Logger.e("Value overriding failed : " + e.toString());
                }
            }
        }
    }

    //region Helpers

    /**
     * Override the value of a key
     *
     * @param varClass      the variable class to observe
     * @param formatName    the variable realName
     * @param value         The value to assign to the key
     * @param valueCallback the callback to call
     */
    private static void defineVariable(Class<?> varClass, String formatName, Object value, VariableCallback<?> valueCallback) {
        ABVar var = ABVar.define(varClass, formatName, value);
        var.addValueChangedHandler(valueCallback);
    }

    /**
     * Call this function when a list view rebuilds its data
     * to apply the changes to the child at the given position
     * @param activity  actual
     * @param position  position
     * @param children  children
     * @return View view
     */
    public static View checkForListViewChanges(Activity activity, int position, View children) {
        return AdapterViewHelper.getInstance().applyListViewChanges(activity, position, children);
    }

    //endregion

    public static Map<Activity, StartCallback> getStartCallbacks() {
        return startCallbacks;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }
}
