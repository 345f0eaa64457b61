/*
 * Sends tracking and content messages to the server as JSON batches, one HTTP request at a time.
 * The static helpers build an action JSON; most tracking ones also store it through a Tracking
 * subclass and mark the row sent before queueing it under the row id. addRequest merges each
 * message into the last queued APIRequest of the same type while it stays within the size limit,
 * and starts a send once enough is waiting. The HTTP result callbacks either send the next batch
 * or put the failed one back in the queue. A worker thread started with the singleton moves stored
 * unsent rows into the queue.
 */
package com.bridador;

import com.bridador.http.ERequestMethod;
import com.bridador.http.HttpCallback;
import com.bridador.http.HttpRequest;
import com.bridador.http.HttpResponse;
import com.bridador.sqlite.EventTracking;
import com.bridador.sqlite.InterfaceTracking;
import com.bridador.sqlite.PauseTracking;
import com.bridador.sqlite.ResumeTracking;
import com.bridador.sqlite.StartTracking;
import com.bridador.sqlite.StopTracking;
import com.bridador.sqlite.TouchTracking;
import com.bridador.sqlite.Tracking;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.MethodNotSupportedException;

/**
 * Registers itself as the callback of each queued batch it sends, so onSucceedHttpRequest and
 * onFailedHttpRequest drive the queue.
 */
public class API implements IRequest, HttpCallback
{
    /**
     * Repeatedly takes one unsent Tracking row, marks it sent and queues it with no callback,
     * until no unsent row is left or a stop is requested.
     */
    private class CacheRequestThread extends Thread
    {
        private boolean stopRequested;

        public CacheRequestThread()
        {

        }

        public void requestStop()
        {
            this.stopRequested = true;
        }

        @Override
        public void run()
        {
            do
            {
                Tracking t = Tracking.findTrackingNotSent();
                // The thread ends once the stored rows are drained; rows stored later are not
                // picked up by it.
                if (t == null) break;
                // Marking the row sent before queueing keeps the next findTrackingNotSent call
                // from returning the same row.
                Tracking.changeStateSent(t.getId(), true);
                // Type 1 is APIRequest.TRACKING, so these rows go to the tracking URL.
                API.this.addRequest(1, t.getId(), t.getJson(), null);
            }
            while (this.stopRequested == false);
        }
    }

    /**
     * Created lazily by getInstance or add, and creating it starts the worker thread.
     */
    private static API instance = null;
    /**
     * decrementAndGet yields -2, -3 and so on, so generated ids are negative and never clash with
     * stored row ids; every id >= 0 check in this class skips them.
     */
    private static AtomicInteger idCounter = new AtomicInteger(-1);
    private LinkedBlockingDeque<APIRequest> pendingRequests;
    /**
     * The batch currently in flight; the result callbacks read its ids.
     */
    private APIRequest currentRequest;
    /**
     * Maps message ids to caller callbacks; each entry is removed after its first result.
     */
    private HashMap<Integer, HttpCallback> callbacks;
    /**
     * Non-null while a batch is in flight; a new send starts only when it is null.
     */
    private HttpRequest sendingRequest = null;
    private boolean stopped;
    private CacheRequestThread worker;
    /**
     * Monitor that guards pendingRequests and sendingRequest across addRequest, forceToSend,
     * stopRequests and the HTTP callbacks.
     */
    private Boolean lock = true;

    private API()
    {
        this.pendingRequests = new LinkedBlockingDeque<APIRequest>();
        this.callbacks = new HashMap<Integer, HttpCallback>();
        this.stopped = false;

        this.worker = new CacheRequestThread();
        this.worker.setName("cacheRequest");
        this.worker.start();
    }

    static public API getInstance()
    {
        if (API.instance == null)
        {
            API.instance = new API();
        }
        return API.instance;
    }

    /**
     * Synchronized on this and also on lock; the other methods take only lock, so lock is what
     * orders them against each other.
     */
    synchronized public void addRequest(int type, int id, String json, HttpCallback callback)
    {
        synchronized (this.lock)
        {
            boolean newRequest = false;
            APIRequest currentRequest = null;
            // Only the tail batch can take the message, and only when its type matches; for
            // example, a CONTENT message after a TRACKING batch starts a new batch.
            if (pendingRequests.peekLast() != null && pendingRequests.peekLast().getType() == type)
            {
                // The tail batch is removed and always re-added at the tail, either extended here
                // or unchanged at the next step.
                currentRequest = pendingRequests.pollLast();
                if (currentRequest != null)
                {
                    boolean canAdd = currentRequest.canAdd(json.length());
                    if (canAdd == true)
                    {
                        currentRequest.add(id, json);
                    } else {
                        pendingRequests.addLast(currentRequest);
                        // The full batch goes back first, and the new batch built below is added
                        // after it.
                        newRequest = true;
                    }
                }
            }
            if (newRequest == true || currentRequest == null)
            {
                currentRequest = new APIRequest(type, Settings.getAppId(), Settings.getAccessKey(), Settings.getUserId(), Settings.getCrossPlatformId());
                currentRequest.add(id, json);
            }
            pendingRequests.addLast(currentRequest);

            if (callback != null)
            {
                this.callbacks.put(id, callback);
            }
            if (this.sendingRequest == null)
            {
                // A send starts when the batch holds 3 or more messages or more than one batch is
                // waiting; a single first message waits until two more arrive or forceToSend runs.
                if (currentRequest.number() >= 3 || pendingRequests.size() > 1)
                {
                    this.sendingRequest = this.sendNextRequest();
                }
            }
        }
    }

    /**
     * Waits for the worker to finish, then resets every queued stored row to not sent so it can be
     * found again, and empties the queue. Removing while iterating is allowed because
     * LinkedBlockingDeque iterators are weakly consistent.
     */
    public void stopRequests()
    {
        this.stopped = true;
        if (this.worker != null)
        {
            try
            {
                this.worker.requestStop();
                this.worker.join();
            }
            catch (InterruptedException e)
            {
                Logger.e(e.getCause() + ": " + e.getMessage());
            }
        }
        synchronized (this.lock)
        {
            for (APIRequest req: this.pendingRequests)
            {
                for (Integer id: req.getIds())
                {
                    // Negative ids have no stored row to reset.
                    if (id >= 0)
                    {
                        Tracking.changeStateSent(id, false);
                    }
                }
                this.pendingRequests.remove(req);
            }
        }
    }

    /**
     * Skips the 3-message threshold of addRequest but still sends only when no batch is in flight.
     */
    public void forceToSend()
    {
        synchronized (this.lock)
        {
            if (this.sendingRequest == null && this.pendingRequests.size() > 0)
            {
                this.sendingRequest = this.sendNextRequest();
            }
        }
    }

    /**
     * Flushes first, so the head batch goes out before stopRequests resets and clears the rest of
     * the queue.
     */
    static public void stopRequest()
    {
        if (API.instance != null)
        {
            API.instance.forceToSend();
            API.instance.stopRequests();
        }
    }

    static public void add(int type, int id, String json, HttpCallback callback)
    {
        if (API.instance == null) API.instance = new API();
        // In editor mode the message is dropped, though the instance and its worker are still
        // created.
        if (Settings.isInEditorMode() == false)
        {
            API.instance.addRequest(type, id, json, callback);
        }
    }

    static public void start(HttpCallback callback)
    {
        JsonEncoder encoder = new JsonEncoder();
        encoder.append("action", "start")
                .appendJson("currentTest", Settings.getTestHistory().currentTestToJson())
                .append("time", DeviceHelper.currentTime())
                .append("numberOfSessions", Settings.getNumberOfSession());
        String response = encoder.encode();
        //save locally
        int id = StartTracking.create(response);
        Tracking.changeStateSent(id, true);
        //the id is inserted in this not sent request
        API.add(APIRequest.TRACKING, id, response, callback);
    }

    static public void var(HttpCallback callback)
    {
        // Builds its own one-message CONTENT batch with a negative id and sends it at once,
        // outside the queue and its ordering.
        int id = idCounter.decrementAndGet(); //GENERATE negative ID
        JsonEncoder encoder = new JsonEncoder();
        encoder.append("action", "var")
                .appendJson("vars", VarLayer.convertVarToJson());
        APIRequest apiRequest = new APIRequest(APIRequest.CONTENT, Settings.getAppId(), Settings.getAccessKey(), Settings.getUserId(), Settings.getCrossPlatformId());
        apiRequest.add(id, encoder.encode());
        //send the request direct to the server
        API.getInstance().sendControllerRequest(apiRequest);
    }

    static public void pause(HttpCallback callback)
    {
        JsonEncoder encoder = new JsonEncoder();
        encoder.append("action", "pause")
                .appendJson("currentTest", Settings.getTestHistory().currentTestToJson())
                .append("numberOfSessions", Settings.getNumberOfSession())
                .append("time", DeviceHelper.currentTime());
        String response = encoder.encode();
        //save locally
        int id = PauseTracking.create(response);
        Tracking.changeStateSent(id, true);
        //the id is inserted in this not sent request
        API.add(APIRequest.TRACKING, id, response, callback);
    }

    static public void resume(HttpCallback callback)
    {
        JsonEncoder encoder = new JsonEncoder();
        encoder.append("action", "resume")
                .appendJson("currentTest", Settings.getTestHistory().currentTestToJson())
                .append("numberOfSessions", Settings.getNumberOfSession())
                .append("time", DeviceHelper.currentTime());
        String response = encoder.encode();
        //save locally
        int id = ResumeTracking.create(response);
        Tracking.changeStateSent(id, true);
        //the id is inserted in this not sent request
        API.add(APIRequest.TRACKING, id, response, callback);
    }

    static public void stop(HttpCallback callback)
    {
        JsonEncoder encoder = new JsonEncoder();
        encoder.append("action", "stop")
                .appendJson("currentTest", Settings.getTestHistory().currentTestToJson())
                .append("numberOfSessions", Settings.getNumberOfSession())
                .append("time", DeviceHelper.currentTime());
        String response = encoder.encode();
        //save locally
        int id = StopTracking.create(response);
        Tracking.changeStateSent(id, true);
        //the id is inserted in this not sent request
        API.add(APIRequest.TRACKING, id, response, callback);
    }

    static public void userAttributes(HttpCallback callback)
    {
        // A negative id means this message has no stored row, so stopRequests does not reset it
        // and no stored copy exists to resend.
        int id = idCounter.decrementAndGet(); //GENERATE negative ID
        JsonEncoder encoder = new JsonEncoder();
        encoder.append("action", "userAttributes")
                .append("userAttributes", (Object) Settings.getUserAttributesInList())
                .append("time", DeviceHelper.currentTime());
        API.add(APIRequest.TRACKING, id, encoder.encode(), callback);
    }

    static public void SendChangeInterfaceRequest(String newInterface, HttpCallback callback)
    {
        JsonEncoder encoder = new JsonEncoder();
        encoder.append("action", "changeInterface")
                .appendJson("currentTest", Settings.getTestHistory().currentTestToJson())
                .append("interfaceName", newInterface)
                .append("numberOfSessions", Settings.getNumberOfSession())
                .append("time", DeviceHelper.currentTime());
        String response = encoder.encode();
        //save locally
        int id = InterfaceTracking.create(newInterface, response);
        Tracking.changeStateSent(id, true);
        //the id is inserted in this not sent request
        API.add(APIRequest.TRACKING, id, response, callback);
    }

    static public void track(ETrack eventType, String name, Object value, HttpCallback callback)
    {
        JsonEncoder encoder = new JsonEncoder();
        encoder.append("action", "track")
                .appendJson("currentTest", Settings.getTestHistory().currentTestToJson())
                .append("time", DeviceHelper.currentTime())
                .append("type", eventType.getValue())
                .append("name", name)
                .append("numberOfSessions", Settings.getNumberOfSession())
                .append("value", value);
        String jsonText = encoder.encode();
        // ETrack.CLICK maps to CLICK_EVENT and every other event type maps to EVENT_EVENT.
        int type = eventType == ETrack.CLICK ? Tracking.CLICK_EVENT : Tracking.EVENT_EVENT;
        //save locally
        int id = EventTracking.create(name, type, value, jsonText);
        Tracking.changeStateSent(id, true);
        //the id is inserted in this not sent request
        API.add(APIRequest.TRACKING, id, jsonText, callback);
    }

    static public void touch(float posX, float posY, String interfaceName, HttpCallback callback)
    {
        JsonEncoder encoder = new JsonEncoder();
        encoder.append("action", "touch")
                .appendJson("currentTest", Settings.getTestHistory().currentTestToJson())
                .append("time", DeviceHelper.currentTime())
                .append("interfaceName", interfaceName)
                .append("numberOfSessions", Settings.getNumberOfSession())
                .append("posX", Float.valueOf(posX))
                .append("posY", Float.valueOf(posY));
        String response = encoder.encode();
        //save locally
        int id = TouchTracking.create(posX, posY, interfaceName, response);
        Tracking.changeStateSent(id, true);
        //the id is inserted in this not sent request
        API.add(APIRequest.TRACKING, id, response, callback);
    }

    static public void resources(String key, String json, HttpCallback callback)
    {
        JsonEncoder encoder = new JsonEncoder();
        // Unlike var, this content message goes through the queue and may be merged with other
        // content messages.
        int id = idCounter.decrementAndGet(); //GENERATE
        encoder.append("action", "resource")
                .append("time", DeviceHelper.currentTime())
                .append("resourceName", key)
                .append("resourceContent", json);
        String jsonInString = encoder.encode();
        API.add(APIRequest.CONTENT, id, jsonInString, callback);
    }

    private HttpRequest sendNextRequest()
    {
        HttpRequest request = null;
        try
        {
            request = new HttpRequest(ERequestMethod.POST);
            request.setContentType(HttpRequest.JSON_APPLICATION);
            request.setAcceptHeader(HttpRequest.JSON_APPLICATION);
            // Polls the head of the queue; callers only call this when sendingRequest is null, so
            // at most one batch is in flight and currentRequest refers to it.
            currentRequest = pendingRequests.pollFirst();
            // An empty queue returns null, which leaves sendingRequest null so a later add or
            // forceToSend can start again.
            if (currentRequest == null) return null;
            request.setEntity(currentRequest.generate());
            if (currentRequest.getType() == APIRequest.CONTENT)
            {
                // CONTENT batches go to the controller URL and TRACKING batches to the tracking
                // URL.
                request.setUrl(Settings.getControllerUrl());
            }
            else if (currentRequest.getType() == APIRequest.TRACKING)
            {
                request.setUrl(Settings.getTrackingUrl());
            }
            // Every batch uses id 0; the result handlers find the messages through
            // currentRequest's ids, not through this id.
            request.execute(Integer.valueOf(0), this);
            return request;
        }
        catch (MethodNotSupportedException e)
        {
            Logger.e(e.getCause() + ": " + e.getMessage());
        }
        catch (UnsupportedEncodingException e)
        {
            Logger.e(e.getCause() + ": " + e.getMessage());
        }
        // After either exception, null is returned and sendingRequest becomes null.
        return null;
    }

    //sends directly, without going through the pending queue
    private void sendControllerRequest(APIRequest apiRequest)
    {
        try
        {
            HttpRequest request = new HttpRequest(ERequestMethod.POST);
            request.setContentType(HttpRequest.JSON_APPLICATION);
            request.setAcceptHeader(HttpRequest.JSON_APPLICATION);
            request.setEntity(apiRequest.generate());
            request.setUrl(Settings.getControllerUrl());
            request.execute(Integer.valueOf(0), null);//so no need to have callback here
        }
        catch (MethodNotSupportedException e)
        {
            Logger.e(e.getCause() + ": " + e.getMessage());
        }
        catch (UnsupportedEncodingException e)
        {
            Logger.e(e.getCause() + ": " + e.getMessage());
        }
    }

    @Override
    public void onSucceedHttpRequest(Integer id, HttpResponse response)
    {
        // Only a 2xx status counts as success; any other status is handled as a failure of the
        // whole batch.
        if (response.getStatusCode() >= 200 && response.getStatusCode() < 300)
        {
            Logger.v("Response " + response.getEntity());
            for (Integer requestId: currentRequest.getIds())
            {
                // Only non-negative ids are looked up, and each callback runs once and is then
                // removed.
                if (requestId >= 0 && callbacks.containsKey(requestId))
                {
                    callbacks.get(requestId).onSucceedHttpRequest(requestId, response);
                    callbacks.remove(requestId);
                }
            }
            synchronized (this.lock)
            {
                // The next batch is sent straight from the response, so queued batches go out one
                // after another without waiting for new adds.
                if (pendingRequests.isEmpty() == false)
                {
                    this.sendingRequest = this.sendNextRequest();
                }
                else
                {
                    this.sendingRequest = null;
                }
            }
        }
        else
        {
            if (response != null)
            {
                Logger.e("Request id " + id + " failed : " + response.getStatusCode());
            }
            onFailedHttpRequest(id);
        }
    }

    @Override
    public void onFailedHttpRequest(Integer id)
    {
        // The rows are reset to not sent only after stopRequests set stopped; otherwise they stay
        // marked sent and remain in the requeued batch.
        for (Integer requestId: this.currentRequest.getIds())
        {
            if (requestId >= 0)
            {
                if (this.stopped == true && requestId >= 0)
                {
                    Tracking.changeStateSent(requestId, false);
                }
                if (callbacks.containsKey(requestId))
                {
                    Logger.e("Request id " + id + " failed " + this.currentRequest.getRequestFromId(id));
                    callbacks.get(requestId).onFailedHttpRequest(requestId);
                    callbacks.remove(requestId);
                }
            }
        }
        synchronized (this.lock)
        {
            // The failed batch goes to the tail, behind newer batches, and a later addRequest of
            // the same type may merge new messages into it.
            pendingRequests.addLast(currentRequest);
            this.sendingRequest = null;//don't send here but in next add func to limit nb of failed request
        }
    }
}
