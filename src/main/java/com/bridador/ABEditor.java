/*
 * Runs a live editing session between the running app and a remote editor over a socket: it
 * connects, reports each opened activity's screen as a description plus a PNG, and reacts to
 * incoming JSON requests. Change requests are applied to views found by selector, one attribute
 * per pre-draw pass, and are then stored per interface name so they can be replayed when that
 * activity opens again. Event requests install or remove dynamic events on view accessibility
 * delegates and are stored the same way. The lifecycle hooks keep the current activity and
 * interface name, which every apply path compares against. start must run before the other methods
 * because it creates the lookup maps, the stores and the handler.
 */
package com.bridador;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;

import com.bridador.Socket.ABSocket;
import com.bridador.requests.ARequest;
import com.bridador.requests.AddEventRequest;
import com.bridador.requests.ChangeRequest;
import com.bridador.requests.RequestBuilder;
import com.bridador.requests.SimulationRequest;
import com.bridador.screen.ScreenInformation;
import com.bridador.screen.ViewSelector;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * @exclude
 */
public class ABEditor implements ViewTreeObserver.OnScrollChangedListener, DynamicEventEditor.OnDynamicEventEditor, ScrollTimer.OnScrollTimerCallback, ABSocket.SocketCallback, ScreenInformation.Callback {

    /**
     * Current activity, set by onOpenActivity; every view lookup and capture goes through its
     * decor view.
     */
    private Activity activity;

    /**
     * Connection to the editor server; null before start and after stop, and most sends are
     * skipped unless it reports connected.
     */
    private ABSocket socket;

    /**
     * Simple class name of the current activity; changes, simulations and events apply only when
     * their interface name equals it, and it keys the per-interface stores.
     */
    private String interfaceName;

    /**
     * Maps an attribute name to its view function, filled from every EViewFunction in start;
     * attribute keys with no entry are skipped when changes are applied.
     */
    private Map<String, EViewFunction> viewFunctions;

    /**
     * The same lookup for simulation attributes, filled from every ESimulationFunction.
     */
    private Map<String, ESimulationFunction> simulationFunctions;

    /**
     * Keyed by view class and handed to ScreenInformation to describe the views it captures.
     */
    private Map<Class<?>, EViewInformation> viewInformations;

    /**
     * Changes received for each interface name, merged by storeChanges and replayed by
     * onOpenActivity.
     */
    private Map<String, List<ChangeRequest.Change>> changesByInterface;

    /**
     * Events for each interface name, reapplied to the matching views when that interface opens.
     */
    private Map<String, List<AddEventRequest.Event>> eventsByInterface;

    /**
     * For each interface name, true means the next open of that interface recreates it at once;
     * false means it opens normally.
     */
    private Map<Object, Boolean> resetByInterface;

    /**
     * Set while a recreate started by resetInterface is pending, and cleared by the next
     * onOpenActivity.
     */
    private boolean resetMode;
    /**
     * Once true, onMessage, onOpenActivity and the resume and pause messages do nothing; set by
     * incompatibleApp.
     */
    private boolean incompatible;

    /**
     * Created on the first scroll change and scheduled once to run a ScrollTimer 100 ms later.
     */
    private java.util.Timer scrollTimer;
    private boolean scrolled;
    private int scrollCount;
    /**
     * Chooses which default server address start and reconnect connect to.
     */
    private boolean production;

    /**
     * Created in start; a no-argument Handler binds to the calling thread's looper.
     */
    private Handler handler;

    /**
     * Connects only when there is no connected socket, so a repeated call keeps a live connection.
     * It still rebuilds the lookup maps and empties the stored changes, events and reset flags
     * every time. A malformed URL is logged and leaves a socket that was never connected.
     */
    public void start(boolean production) {
        Logger.v("[EDITOR] start editor");
        this.production = production;
        if (socket == null || !socket.isConnected()) {
            try {
                socket = new ABSocket();
                if(production) {
                    // Settings.onEditorServer receives the default address and its result is
                    // parsed as the URL; the production and non-production branches differ only in
                    // that default.
                    socket.connect(new URL(Settings.onEditorServer("http://mobile.editor.example:15000/server.php")), this);
                }else {
                    socket.connect(new URL(Settings.onEditorServer("http://203.0.113.19:15000/server.php")), this);
                }
            } catch (MalformedURLException e) {
                Logger.e(e.getCause() + ": " + e.getMessage());
            }
        }
        viewFunctions = new HashMap<>();
        simulationFunctions = new HashMap<>();

        for (EViewFunction viewFunction : EViewFunction.values()) {
            viewFunctions.put(viewFunction.getName(), viewFunction);
        }

        for (ESimulationFunction simulationFunction : ESimulationFunction.values()) {
            simulationFunctions.put(simulationFunction.getName(), simulationFunction);
        }

        viewInformations = new HashMap<Class<?>, EViewInformation>();
        for (EViewInformation viewInformation : EViewInformation.values()) {
            viewInformations.put(viewInformation.getType(), viewInformation);
        }

        changesByInterface = new HashMap<String, List<ChangeRequest.Change>>();
        eventsByInterface = new HashMap<String, List<AddEventRequest.Event>>();
        resetByInterface = new HashMap<Object, Boolean>();
        resetMode = false;
        incompatible = false;

        scrolled = false;
        scrollCount = 0;

        handler = new Handler();
    }

    /**
     * Asks an existing but disconnected socket to reconnect, and builds and connects a new one as
     * start does when there is none; a connected socket is left alone.
     */
    public void reconnect(){
        if (socket != null && !socket.isConnected()){
            socket.reconnect();
        }else if (socket == null){
            try {
                socket = new ABSocket();
                if(production) {
                    socket.connect(new URL(Settings.onEditorServer("http://mobile.editor.example:15000/server.php")), this);
                }else {
                    socket.connect(new URL(Settings.onEditorServer("http://203.0.113.19:15000/server.php")), this);
                }
            } catch (MalformedURLException e) {
                Logger.e(e.getCause() + ": " + e.getMessage());
            }
        }
    }

    /**
     * Disconnects and drops the socket; the maps, stores and current activity are kept, so start
     * can run again.
     */
    public void stop() {
        if (socket != null) {
            socket.disconnect();
        }
        socket = null;
        Logger.v("[EDITOR] stop editor");
    }

    /**
     * Describes the whole decor view when viewToDescribe is null, otherwise only that view within
     * rect. The result arrives through onScreenInformationSucceed or onScreenInformationFailed.
     * Nothing is captured without an activity and a connected socket.
     */
    public synchronized void captureInterface(android.view.View viewToDescribe, Rect rect) {
        activity.getWindow().getDecorView().invalidate();
        if (activity != null && socket != null && socket.isConnected()) {
            android.view.View parentView = activity.getWindow().getDecorView();
            ScreenInformation.screenInformation(activity, viewToDescribe == null ? parentView : viewToDescribe, parentView, viewToDescribe == null ? null : rect, viewInformations, this);
        }
    }

    /**
     * Each change with a selector id is matched to views under the decor view. Adapter-view
     * selectors go to AdapterViewHelper, and other changes start an attribute chain. Variable
     * changes are applied directly and end in a reset by recreate instead of a capture. The window
     * is hidden during the loop and shown again at the end.
     */
    private synchronized void applyChanges(final List<ChangeRequest.Change> changes, boolean isFullScreenshot) {
        android.view.View commonParent = null;
        boolean updated = false;
        //hide window
        activity.getWindow().getDecorView().setVisibility(android.view.View.INVISIBLE);
        int size = changes.size();

        for (final ChangeRequest.Change change : changes) {
            if (change.getId() != null) {
                final List<android.view.View> views = ViewSelector.findViewsBySelector(activity.getWindow().getDecorView(), change.getId());
                if(AdapterViewHelper.checkForAdapterView(change.getId())){
                    AdapterViewHelper.addAdapterViewChanges(activity, activity.getWindow().getDecorView(), change.getId(), change.getAdapterId(), change.getAttributes(), change.getApplyAll());
                    AdapterViewHelper.getInstance().update(activity);
                }else {
                    if (!isFullScreenshot) {
                        // When only part of the screen is sent back, commonParent builds up the
                        // nearest parent shared by all changed views so far, and its parent's
                        // bounds become the capture rect at the end.
                        commonParent = ViewHelper.findCommonParent(commonParent, ViewHelper.findCommonParent(views));
                    }

                    final int orientation = DeviceHelper.getOrientation(activity);
                    final Iterator<Map.Entry<String, Object>> iterator = change.getAttributes().entrySet().iterator();

                    activity.getWindow().getDecorView().invalidate();

                    // The last change in the list is found by reference and is the only one passed
                    // save as true.
                    if (changes.get(size - 1) == change) {
                        applyChangeAttributes(change, iterator, views, orientation, true, commonParent);
                    } else {
                        applyChangeAttributes(change, iterator, views, orientation, false, commonParent);
                    }
                }
            } else if (change.getVariable() != null) {
                updated = true;
                applyVariableChange(change);
            }
        }

        if (updated) {
            resetInterface();
        } else {
            // Without variable changes, a full-screenshot request leaves commonParent null and
            // captures the whole screen; otherwise the common parent is captured within the bounds
            // of its own parent.
            captureInterface(commonParent, commonParent == null ? null : new Rect((android.view.View) commonParent.getParent()));
        }
        activity.getWindow().getDecorView().setVisibility(android.view.View.VISIBLE);
    }

    /**
     * Applies one attribute per frame: a one-shot pre-draw listener takes the next entry from the
     * shared iterator, applies it to every matched view, and then registers the next listener.
     * Returning false cancels that draw pass. For example, a change with three attributes is
     * applied over three successive pre-draw passes and then stops once hasNext is false.
     */
    private void applyChangeAttributes(final ChangeRequest.Change change, final Iterator iterator, final List<android.view.View> views, final int orientation, final boolean save, final android.view.View commonParent) {
        if (iterator.hasNext()) {
            this.activity.getWindow().getDecorView().getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener removes itself first so it fires only once; the next step
                    // registers a fresh listener.
                    ABEditor.this.activity.getWindow().getDecorView().getViewTreeObserver().removeOnPreDrawListener(this);

                    final Map.Entry<String, Object> entry = (Map.Entry<String, Object>) iterator.next();

                    // orientation 3 applies to every orientation
                    if (!views.isEmpty() && (change.getOrientation() == orientation || change.getOrientation() == 3) && change.getInterfaceName().equals(interfaceName)) {
                        for (android.view.View view : views) {
                            // Entries with a null key or value, or with a key that has no view
                            // function, are skipped for every view.
                            if (entry.getValue() != null && entry.getKey() != null && ABEditor.this.viewFunctions.get(entry.getKey()) != null) {
                                ABEditor.this.viewFunctions.get(entry.getKey()).apply(activity, view, entry.getValue());
                            }
                        }
                    }
                    applyChangeAttributes(change, iterator, views, orientation, save, commonParent);

                    return false;
                }
            });
        }
    }

    /**
     * Only changes whose operation is "appVariables" apply their variable.
     */
    private void applyVariableChange(ChangeRequest.Change change) {
        if (change.getVariable() != null && change.getOperation().equals("appVariables")) {
            change.getVariable().apply();
        }
    }

    /**
     * Works like applyChanges but stores nothing, has no adapter-view or variable handling and
     * ends with no capture; each simulation with an id starts its own attribute chain.
     */
    private synchronized void applySimulations(final List<SimulationRequest.Simulation> simulations) {
        //hide window
        activity.getWindow().getDecorView().setVisibility(android.view.View.INVISIBLE);
        for (final SimulationRequest.Simulation simulation : simulations) {
            if (simulation.getId() != null) {
                final List<android.view.View> views = ViewSelector.findViewsBySelector(activity.getWindow().getDecorView(), simulation.getId());
                final int orientation = DeviceHelper.getOrientation(activity);
                final Iterator<Map.Entry<String, Object>> iterator = simulation.getAttributes().entrySet().iterator();

                activity.getWindow().getDecorView().invalidate();

                applySimulationAttributes(simulation, iterator, views, orientation);
            }
        }
        activity.getWindow().getDecorView().setVisibility(android.view.View.VISIBLE);
    }

    /**
     * The same one-attribute-per-pre-draw chain as applyChangeAttributes, looking entries up in
     * simulationFunctions.
     */
    private void applySimulationAttributes(final SimulationRequest.Simulation simulation, final Iterator iterator, final List<android.view.View> views, final int orientation) {
        if (iterator.hasNext()) {
            this.activity.getWindow().getDecorView().getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    ABEditor.this.activity.getWindow().getDecorView().getViewTreeObserver().removeOnPreDrawListener(this);

                    final Map.Entry<String, Object> entry = (Map.Entry<String, Object>) iterator.next();

                    // orientation 3 applies to every orientation
                    if (!views.isEmpty() && (simulation.getOrientation() == orientation || simulation.getOrientation() == 3) && simulation.getInterfaceName().equals(interfaceName)) {
                        for (android.view.View view : views) {
                            if (entry.getValue() != null && entry.getKey() != null && ABEditor.this.simulationFunctions.get(entry.getKey()) != null) {
                                ABEditor.this.simulationFunctions.get(entry.getKey()).apply(activity, view, entry.getValue());
                            }
                        }
                    }
                    applySimulationAttributes(simulation, iterator, views, orientation);

                    return false;
                }
            });
        }
    }

    /**
     * Handles only events for the current interface, going through each matched view's
     * accessibility delegate. When adding, a view whose delegate is already a DynamicEventEditor
     * gets the event added. Any other delegate is wrapped in a new DynamicEventEditor, on API 14
     * and up, which reports back through onEvent. When removing, only DynamicEventEditor delegates
     * are touched. A null or empty list returns at once.
     */
    private void applyEvents(List<AddEventRequest.Event> events, boolean add) {
        if (events == null || events.size() == 0) {
            return;
        }
        for (AddEventRequest.Event event : events) {
            if (event.getInterfaceName().equals(interfaceName) && event.getId() != null) {
                List<android.view.View> views = ViewSelector.findViewsBySelector(activity.getWindow().getDecorView(), event.getId());
                if (views != null) {
                    for (android.view.View view : views) {
                        View.AccessibilityDelegate delegate = ViewHelper.getAccessibilityDelegate(view);
                        if ((delegate instanceof DynamicEventEditor) || !add) {
                            if (delegate != null && add) {
                                ((DynamicEventEditor) delegate).addDynamicEvent(event.getEventName(), event.getEventType());
                            } else if ((delegate instanceof DynamicEventEditor) && !add) {
                                ((DynamicEventEditor) delegate).removeDynamicEvent(event.getEventName(), event.getEventType());
                            }
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                                DynamicEventEditor dynamicEventEditor = new DynamicEventEditor(delegate, interfaceName, this);
                                view.setAccessibilityDelegate(dynamicEventEditor);
                                dynamicEventEditor.addDynamicEvent(event.getEventName(), event.getEventType());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets reset mode and clears the current interface's reset flag, then recreates the activity
     * so onOpenActivity runs again and replays the stored changes; below API 11 nothing happens.
     */
    public void resetInterface() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Logger.v("[EDITOR] reset interface");
            resetMode = true;
            resetByInterface.put(interfaceName, false);
            activity.recreate();
        }
    }

    /**
     * Flags every interface seen so far, so each one recreates on its next open, then resets the
     * current one now.
     */
    public void resetAllInterface() {
        Logger.v("[EDITOR] reset all interface");
        for (Map.Entry<Object, Boolean> entry: resetByInterface.entrySet()){
                entry.setValue(true);
        }
        resetInterface();
    }

    public boolean isResetMode() {
        return resetMode;
    }

    /**
     * Reports incompatibility to the server when connected, and sets the flag even when not
     * connected.
     */
    public void incompatibleApp() {
        if (socket != null && socket.isConnected()) {
            Logger.v("[EDITOR] Incompatible app.");
            ARequest request = RequestBuilder.createRequest(RequestBuilder.ERequest.INCOMPATIBLE);
            socket.send(request.serializableToJson());
        }

        incompatible = true;
    }

    /**
     * Sends an ERROR request carrying msg, which may be null; without a connected socket nothing
     * is logged or sent.
     */
    public void error(String msg) {
        if (socket != null && socket.isConnected()) {
            if (msg != null) {
                Logger.v("[EDITOR] Error app: " + msg);
            } else {
                Logger.v("[EDITOR] Error app.");
            }
            ARequest request = RequestBuilder.createRequest(RequestBuilder.ERequest.ERROR);
            request.setData(msg);
            socket.send(request.serializableToJson());
        }
    }

    /**
     * Resets all variables to their default values and clears all stored changes.
     */
    public void clearChanges() {
        VarLayer.setAllVariablesToDefault();
        changesByInterface.clear();
    }

    /**
     * Records the activity and its interface name, keeps the screen on and listens for scrolls. A
     * pending reset flag recreates the activity at once. Otherwise stored events are reapplied,
     * and stored changes are replayed on the next pre-draw as a full screenshot. When there are no
     * stored changes or no connection, the screen is only captured.
     */
    public void onOpenActivity(Activity act) {
        if (!incompatible) {
            Logger.v("[EDITOR] open activity: " + act.getClass().getSimpleName());

            act.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            activity = act;
            interfaceName = act.getClass().getSimpleName();
            activity.getWindow().getDecorView().getViewTreeObserver().addOnScrollChangedListener(this);
            resetMode = false;

            // A key that is present with true triggers recreation; an absent or false key opens
            // normally and stores false, so resetAllInterface knows about this interface.
            if (resetByInterface.containsKey(interfaceName) && resetByInterface.get(interfaceName)) {
                resetInterface();
            } else {
                resetByInterface.put(interfaceName, false);
                if (eventsByInterface != null) {
                    applyEvents(eventsByInterface.get(interfaceName), true);
                }
                if (changesByInterface == null || !changesByInterface.containsKey(interfaceName) || socket == null || !socket.isConnected()) {
                    captureInterface(null, null);
                } else {
                    activity.getWindow().getDecorView().invalidate();
                    // Waiting for pre-draw runs the selectors after the view tree has been laid
                    // out; the listener removes itself, so the stored changes are applied once per
                    // open.
                    activity.getWindow().getDecorView().getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            ABEditor.this.activity.getWindow().getDecorView().getViewTreeObserver().removeOnPreDrawListener(this);
                            applyChanges(changesByInterface.get(interfaceName), true);
                            return false;
                        }
                    });
                }
            }
        }
    }

    /**
     * Sends a RESUME request; pause below does the same with PAUSE.
     */
    public void onResumeActivity(Activity act) {
        if (!incompatible && socket != null && socket.isConnected()) {
            Logger.v("[EDITOR] resume activity: " + act.getClass().getSimpleName());
            ARequest request = RequestBuilder.createRequest(RequestBuilder.ERequest.RESUME);
            socket.send(request.serializableToJson());
        }
    }

    public void onPauseActivity(Activity act) {
        if (!incompatible && socket != null && socket.isConnected()) {
            Logger.v("[EDITOR] pause activity: " + act.getClass().getSimpleName());
            ARequest request = RequestBuilder.createRequest(RequestBuilder.ERequest.PAUSE);
            socket.send(request.serializableToJson());
        }
    }

    /**
     * Stops listening for scrolls on the closing activity and clears AdapterViewHelper data;
     * unlike the other hooks it runs even when incompatible.
     */
    public void onQuitActivity(Activity act) {
        act.getWindow().getDecorView().getViewTreeObserver().removeOnScrollChangedListener(this);
        Logger.v("[EDITOR] quit activity: " + act.getClass().getSimpleName());
        AdapterViewHelper.getInstance().clearData();
    }

    /**
     * Parses msg as JSON, builds the matching request, fills it from the JSON and dispatches on
     * its type. Any exception, whether from malformed JSON or from a handler, is logged and
     * reported back through error.
     */
    @Override
    public void onMessage(String msg) {
        try {
            if (!incompatible) {
                Logger.v("[SOCKET] Request received: " + msg);
                JSONObject msgJson = new JSONObject(msg);
                ARequest request = RequestBuilder.createRequest(msgJson);
                if (request == null) {
                    Logger.e("Unknown command.");
                } else {
                    request.deserializableFromJson(msgJson);

                    switch (request.getType()) {
                        case SCREEN:
                            captureInterface(null, null);
                            break;
                        case RESET_CHANGE:
                            clearChanges();
                            resetAllInterface();
                            break;
                        case CHANGE:
                            // Changes are applied first and then stored, where they merge with
                            // changes already kept for the same view, operation and orientation.
                            applyChanges((List<ChangeRequest.Change>) request.getData(), ((ChangeRequest) request).takeFullScreenshot());
                            storeChanges((List<ChangeRequest.Change>) request.getData());
                            break;
                        case UP_ORIENTATION:
                            updateChangeOrientation((List<ChangeRequest.Change>) request.getData());
                            break;
                        case PING:
                            break;
                        case ADD_EVENT:
                            applyEvents((List<AddEventRequest.Event>) request.getData(), true);
                            storeEvents((List<AddEventRequest.Event>) request.getData());
                            break;
                        case REMOVE_EVENT:
                            applyEvents((List<AddEventRequest.Event>) request.getData(), false);
                            removeStoredEvents((List<AddEventRequest.Event>) request.getData());
                            break;
                        case SIMULATION:
                            applySimulations((List<SimulationRequest.Simulation>) request.getData());
                            break;
                        default:
                            Logger.e("Unknown command.");
                            break;
                    }
                }
            }
        } catch (Exception e) {
            Logger.printStacktrace(e);
            Logger.e("An error occurred in the json message.");
            error("An error occurred in the json message.");
        }
    }

    @Override
    public void onError(String msg) {
        Logger.v("[SOCKET] error : " + msg);
    }

    @Override
    public void onDisconnect() {
        Logger.v("[SOCKET] disconnected");
    }

    /**
     * Below API 14 the app declares itself incompatible; otherwise it sends an INFO request built
     * from the current activity.
     */
    @Override
    public void onConnect() {
        Logger.v("[SOCKET] connected");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            incompatibleApp();
        } else {
            ARequest request = RequestBuilder.createRequest(RequestBuilder.ERequest.INFO);
            request.setData(activity);
            socket.send(request.serializableToJson());
        }
    }

    @Override
    public void onConnectionFailed() {
        Logger.v("[SOCKET] connexion failed");
    }

    /**
     * Packs interface name, orientation, description, PNG image and its position into a SCREEN
     * request for full captures or an UP_SCREEN request for partial ones.
     */
    @Override
    public void onScreenInformationSucceed(String description, String image, Rect rect, boolean fullCapture) {
        if (socket.isConnected()) {
            Map<String, Object> data = new HashMap<>();
            data.put("interfaceName", activity.getClass().getSimpleName());
            data.put("orientation", DeviceHelper.getOrientation(activity));
            data.put("description", description);
            data.put("pngImage", image);
            data.put("pngPosition", rect.convertToJson());

            ARequest request;
            if (fullCapture) {
                request = RequestBuilder.createRequest(RequestBuilder.ERequest.SCREEN);
            }else{
                request = RequestBuilder.createRequest(RequestBuilder.ERequest.UP_SCREEN);
            }
            request.setData(data);
            socket.send(request.serializableToJson());
        }
    }

    @Override
    public void onScreenInformationFailed(String msg) {
        Logger.e(msg);
        error("An error was occurred during retrieving of the screen. Please refresh or restart.");
    }

    /**
     * Copies the new orientation onto each stored change with the same id, interface and
     * operation, and flags that interface for reset. If the current interface was flagged it is
     * recreated now; others recreate on their next open.
     */
    private synchronized void updateChangeOrientation(List<ChangeRequest.Change> changes){
        List<ChangeRequest.Change> storedChanges;
        for (ChangeRequest.Change change: changes){
            // Stored changes are looked up under the incoming change's interface, so a change for
            // an interface with nothing stored is ignored.
            storedChanges = changesByInterface.get(change.getInterfaceName());
            if(storedChanges != null){
                for (ChangeRequest.Change storedChange: storedChanges){
                    if (storedChange.getId() != null && storedChange.getId().equals(change.getId()) && storedChange.getInterfaceName().equals(change.getInterfaceName()) &&  storedChange.getOperation().equals(change.getOperation())){
                        storedChange.setOrientation(change.getOrientation());
                        resetByInterface.put(change.getInterfaceName(), true);
                    }
                }
            }
        }
        if (resetByInterface.containsKey(interfaceName) && resetByInterface.get(interfaceName)){
            resetInterface();
        }
    }

    /**
     * Two variable changes with equal variables count as one, and the newer one is dropped. A
     * selector change that matches a stored one on id, interface, orientation and operation has
     * its attributes merged in, with new values winning. For example, stored {text:"A"} plus
     * incoming {text:"B", color:red} leaves one change holding {text:"B", color:red}. Anything
     * else is appended.
     */
    private void storeChanges(List<ChangeRequest.Change> changes) {
        List<ChangeRequest.Change> changeList;
        boolean alreadyStored;
        for (ChangeRequest.Change change : changes) {
            alreadyStored = false;
            if (changesByInterface.containsKey(change.getInterfaceName())) {
                changeList = changesByInterface.get(change.getInterfaceName());
            } else {
                changeList = new ArrayList<>();
                changesByInterface.put(change.getInterfaceName(), changeList);
            }

            for (ChangeRequest.Change currentChange : changeList) {
                if (currentChange.getVariable() != null && change.getVariable() != null) {
                    if (currentChange.getVariable().equals(change.getVariable())) {
                        alreadyStored = true;
                    }
                } else if (change.getOperation() != null && change.getId() != null && change.getInterfaceName() != null && currentChange.getOperation() != null && currentChange.getId().equals(change.getId()) && currentChange.getInterfaceName().equals(change.getInterfaceName()) && currentChange.getOrientation() == change.getOrientation() && currentChange.getOperation().equals(change.getOperation())) {
                    currentChange.getAttributes().putAll(change.getAttributes());
                    alreadyStored = true;
                }
            }

            if (!alreadyStored) {
                changeList.add(change);
            }
        }
    }

    /**
     * Groups events by interface name and adds one only when the list holds no equal event, so a
     * repeated event is stored once.
     */
    private void storeEvents(List<AddEventRequest.Event> events) {
        List<AddEventRequest.Event> eventList;
        for (AddEventRequest.Event event : events) {
            if (eventsByInterface.containsKey(event.getInterfaceName())) {
                eventList = eventsByInterface.get(event.getInterfaceName());
            } else {
                eventList = new ArrayList<>();
                eventsByInterface.put(event.getInterfaceName(), eventList);
            }

            if (!eventList.contains(event)) {
                eventList.add(event);
            }
        }
    }

    /**
     * Removes an equal event from its interface's list; events for interfaces with nothing stored
     * are ignored.
     */
    private void removeStoredEvents(List<AddEventRequest.Event> events) {
        for (AddEventRequest.Event event : events) {
            if (eventsByInterface.containsKey(event.getInterfaceName())) {
                eventsByInterface.get(event.getInterfaceName()).remove(event);
            }
        }
    }

    /**
     * Called back by ScrollTimer; does nothing here.
     */
    @Override
    public void onScrollTimer() {
    }

    /**
     * Counts scroll changes toward the next adapter refresh.
     */
    int scrollTicks = 0;
    @Override
    public void onScrollChanged() {
        scrolled = true;
        scrollCount++;
        if(scrollTimer == null){
            scrollTimer = new java.util.Timer();
            scrollTimer.schedule(new ScrollTimer(this), 100L);
        }
        // Tracing from 0, the check first sees 30 on the 31st scroll change, then on the 61st,
        // 91st and so on, refreshing adapter views every 30 changes after the first.
        if(scrollTicks == 30){
            AdapterViewHelper.getInstance().update(activity);
            scrollTicks = 0;
        }
        scrollTicks ++;
    }

    /**
     * Called by the DynamicEventEditor delegates created in applyEvents; forwards the event as an
     * EVENT request when connected.
     */
    @Override
    public void onEvent(String interfaceName, String eventName, int eventType) {
        if (socket != null && socket.isConnected()) {
            Map<String, Object> data = new HashMap<>();
            data.put("interfaceName", interfaceName);
            data.put("eventName", eventName);
            data.put("eventType", eventType);

            ARequest request = RequestBuilder.createRequest(RequestBuilder.ERequest.EVENT);
            request.setData(data);
            socket.send(request.serializableToJson());
        }
    }
}
