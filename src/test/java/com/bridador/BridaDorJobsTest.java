/*
 * Drives each of the SDK's jobs end to end under Robolectric, from the public BridaDor call
 * through to what the host app or the servers end up with. Every test starts after
 * SdkRun.freshInstall and ends with SdkRun.stop. Each test builds a ShopActivity and starts the
 * SDK through SdkRun. It then checks the host's Vars fields, the activity's views, the local
 * tracking table or the bodies the servers recorded. Tracking checks first poll with tracked until
 * an action name appears, then read the matching batch with batchWith. Restart loops must call
 * stop and then prepare before start succeeds again.
 */
package com.bridador;

import android.app.Application;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.bridador.SdkRun.Vars;
import com.bridador.callbacks.VariableCallback;
import com.bridador.sqlite.BridaDorDatabase;
import com.bridador.sqlite.StartTracking;
import com.bridador.sqlite.Tracking;
import com.google.android.gms.tagmanager.DataLayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Jobs S1-S9 of the SDK, each from its public call against the stand-in servers
 * (stubs/server/stubs/bridador, data stubs/data/bridador/sdk-test).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BridaDorJobsTest {

    @Before
    public void setUp() throws Exception {
        SdkRun.freshInstall();
    }

    @After
    public void tearDown() throws Exception {
        SdkRun.stop();
    }

    private static ShopActivity shop() {
        // setup() runs the activity through create, start and resume, so start-up and resume work
        // in the SDK have already run when the activity is returned.
        return Robolectric.buildActivity(ShopActivity.class).setup().get();
    }

    private static Callable<Boolean> tracked(final String action) {
        // Used with SdkRun.await. The action list is read again on each poll, so the callable
        // turns true as soon as the action has been sent.
        return new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return SdkRun.trackedActions().contains(action);
            }
        };
    }

    /** The tracking batch holding this action, and the action. */
    private static JSONObject[] batchWith(String action) throws Exception {
        // Bodies are scanned in the order the server received them, so the first batch holding the
        // action wins. The method returns null when no batch holds it, and callers that index the
        // result would then throw.
        for (String batch : SdkRun.servers().sdk.received("/dc.php")) {
            JSONArray data = new JSONObject(batch).getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                if (data.getJSONObject(i).getString("action").equals(action)) {
                    // The batch is parsed again so that element 0 keeps its top-level fields, such
                    // as crossPlatformId in s8.
                    return new JSONObject[]{new JSONObject(batch), data.getJSONObject(i)};
                }
            }
        }
        return null;
    }

    @Test
    public void s1_startAppliesTheConfigVariablesAndKeepsTheDrawnVariation() throws Exception {
        ShopActivity shop = shop();
        final List<Object> fired = new ArrayList<Object>();
        // The callback is added before start, so it sees the value start applies. fired must then
        // hold exactly one "Bonjour", which means a second firing fails the test.
        BridaDor.addVariableCallBack(Vars.class, "greeting", new VariableCallback<String>() {
            @Override
            public void onNewValue(ABVar<String> variable) {
                fired.add(variable.value());
            }
        });

        assertTrue(SdkRun.start(shop));
        assertEquals("Bonjour", Vars.greeting);
        assertEquals(Collections.<Object>singletonList("Bonjour"), fired);
        String drawn = Vars.variant;
        // The drawn variant is the assertion message, so a failure shows which value came out.
        assertTrue(drawn, drawn.equals("A") || drawn.equals("B"));

        // Three stop, prepare and start rounds must each give back the same variant, so a variant
        // drawn again at random would fail within a few rounds.
        for (int i = 0; i < 3; i++) {
            SdkRun.stop();
            SdkRun.prepare();
            assertTrue(SdkRun.start(shop));
            assertEquals(drawn, Vars.variant);
        }
    }

    @Test
    public void s1_aGroupedVariableIsWrittenToItsField() throws Exception {
        // "home.banner" in the config, @Variable(group = "home", name = "banner") in the host
        assertTrue(SdkRun.start(shop()));
        assertEquals("Soldes", Vars.banner);
    }

    @Test
    public void s2_segmentsAreDecidedOnTheDeviceAndByTheVerifyServer() throws Exception {
        // The id is set before start so that the verify request already carries it, as checked
        // below.
        BridaDor.setCrossDeviceId("client-42");

        assertTrue(SdkRun.start(shop()));
        // segment 3: device model matches "Robo.*" and the time is since 2017
        assertEquals("yes", Vars.targeted);
        // segment 2: loyaltyPoints is unknown to the device; the server's data gives client-42 1500
        assertEquals("yes", Vars.vip);
        // The first body posted to /verify.php lists only segment 2's group 21; segment 3 is
        // decided on the device and is not sent. The exact string comparison also fails on any
        // reordering or extra field.
        JSONObject verify = new JSONObject(SdkRun.servers().sdk.received("/verify.php").get(0));
        assertEquals("[{\"segmentId\":2,\"conditionGroupId\":21}]", verify.getJSONArray("conditionsGroups").toString());
        assertEquals("client-42", verify.getString("crossPlatformId"));
    }

    @Test
    public void s3_tracksEventsTouchesAndLifecycleInBatches() throws Exception {
        ShopActivity shop = shop();
        assertTrue(SdkRun.start(shop));
        BridaDor.track("addToCart", 2);
        SdkRun.await(tracked("track"));
        SdkRun.uploaded();
        // The order is exact: start and changeInterface come from SdkRun.start, and track comes
        // after them.
        assertEquals(Arrays.asList("start", "changeInterface", "track"), SdkRun.trackedActions());
        assertEquals(2, batchWith("track")[1].getInt("value"));

        // A down and an up 50 ms apart at the same point (40, 30) make one touch action whose posX
        // is 40.
        long t = SystemClock.uptimeMillis();
        shop.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 30, 0));
        shop.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 40, 30, 0));
        BridaDor.stop();
        SdkRun.await(tracked("stop"));
        assertEquals(Arrays.asList("start", "changeInterface", "track", "touch", "stop"), SdkRun.trackedActions());
        assertEquals(40.0, batchWith("touch")[1].getDouble("posX"), 0.01);

        // the stop is kept on the device as a stop
        Cursor last = BridaDorDatabase.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase().query(
                Tracking.TrackingEntry.TABLE_NAME, new String[]{Tracking.TrackingEntry.COLUMN_EVENT_TYPE},
                null, null, null, null, Tracking.TrackingEntry._ID + " DESC", "1");
        // The query orders by _ID descending with limit 1, so this row is the newest one stored.
        assertTrue(last.moveToFirst());
        assertEquals(Tracking.STOP_EVENT, last.getInt(0));
        last.close();
    }

    @Test
    public void s3_aFullBatchIsKeptAndSentWhenTheNextActionOpensAnother() throws Exception {
        assertTrue(SdkRun.start(shop()));
        char[] big = new char[300000];
        Arrays.fill(big, 'x');
        // Each track waits for SdkRun.uploaded before the next one is made, so the final list
        // shows every action that reached the server. For example, 300000 + 300000 = 600000
        // characters, which is above the limit.
        for (String name : Arrays.asList("first", "second", "third")) {
            BridaDor.track(name, new String(big));
            SdkRun.uploaded();
        }
        // two such actions exceed a batch's 500000 characters: "second" waits in a full batch
        assertEquals(Arrays.asList("start", "changeInterface", "track", "track", "track"), SdkRun.trackedActions());
    }

    @Test
    public void s3_stopEndsWhileStoredActionsAreStillBeingQueued() throws Exception {
        assertTrue(SdkRun.start(shop()));
        // Three hundred stored start rows give the new API worker a long queue to work through
        // while stop runs.
        for (int i = 0; i < 300; i++) StartTracking.create("{\"action\":\"start\"}");
        // Setting the static singleton to null makes API.getInstance build a fresh instance and
        // worker.
        java.lang.reflect.Field instance = API.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        API.getInstance(); // as in a new process: its worker queues the stored actions
        // stopRequest runs on its own thread so that a stop that never returns shows up as a live
        // thread after the 10 s join, rather than as a test that hangs.
        Thread stop = new Thread(new Runnable() {
            public void run() {
                API.stopRequest();
            }
        });
        stop.start();
        stop.join(10000);
        assertFalse(stop.isAlive());
    }

    @Test
    public void s4_configInterfaceChangesAreAppliedToTheViews() throws Exception {
        ShopActivity first = shop();
        assertTrue(SdkRun.start(first));
        assertEquals("Nouveautés", first.title.getText().toString());
        // a screen opened later gets them on resume
        assertEquals("Nouveautés", shop().title.getText().toString());
        // The buy button is read on the first screen too, next to the changed title.
        assertEquals("Buy", first.buy.getText().toString());
    }

    @Test
    public void s5_resourceOverridesAreDownloadedAndUsed() throws Exception {
        ShopActivity shop = shop();
        assertTrue(SdkRun.start(shop));

        assertTrue(FileManager.exists("overrides/star_on.png"));
        // The drawable is fetched through the activity's resources after start, so the override
        // file checked above must already be in place.
        Bitmap star = ((BitmapDrawable) shop.getResources().getDrawable(android.R.drawable.star_on)).getBitmap();
        // the stand-in's 16x16 file, not the packaged 27x27 star
        assertEquals(16, star.getWidth());
    }

    @Test
    public void s6_dynamicEventsFromTheConfigAreTrackedOnClick() throws Exception {
        ShopActivity shop = shop();
        assertTrue(SdkRun.start(shop));
        // performClick fires the click that the config's dynamic event watches, which sends a
        // track action named buyClicked of type click.
        shop.buy.performClick();
        SdkRun.await(tracked("track"));
        JSONObject click = batchWith("track")[1];
        assertEquals("buyClicked", click.getString("name"));
        assertEquals("click", click.getString("type"));
    }

    @Test
    public void s7_editorReceivesInfoTheVariablesAndAScreen() throws Exception {
        // connect starts the SDK and enters editor mode. The finally block disconnects even when
        // an assertion fails, so the process-wide editor does not leak into the next test.
        ShopActivity shop = EditorRun.connect();
        try {
            // The test waits up to 10000 ms for the device's info message, whose data holds the
            // app id.
            JSONObject info = new JSONObject(SdkRun.servers().editor.await("info", 10000)).getJSONObject("data");
            assertEquals(SdkRun.APP_ID, info.getString("appId"));
            String vars = SdkRun.servers().sdk.received("/mobile/controller.php").get(0);
            assertTrue(vars, vars.contains("\"name\":\"greeting\""));

            // The screen command is answered with the current interface name and a description of
            // its views, which includes the buy Button.
            SdkRun.servers().editor.send("{\"cmd\":\"screen\"}");
            JSONObject screen = new JSONObject(EditorRun.await("screen")).getJSONObject("data");
            assertEquals("ShopActivity", screen.getString("interfaceName"));
            assertTrue(screen.getString("description").contains("Button"));
        } finally {
            EditorRun.disconnect();
        }
    }

    @Test
    public void s8_userAttributesAndCrossDeviceIdAreSent() throws Exception {
        BridaDor.setCrossDeviceId("client-7");
        assertTrue(SdkRun.start(shop()));
        // Attributes are set after start, and the wait is for the userAttributes action, not for
        // the start.
        BridaDor.setUserAttributes(Collections.<String, Object>singletonMap("plan", "gold"));
        SdkRun.await(tracked("userAttributes"));

        // Element 0 is the batch, which carries the cross-device id; element 1 is the action,
        // which lists the attributes.
        JSONObject[] sent = batchWith("userAttributes");
        assertEquals("client-7", sent[0].getString("crossPlatformId"));
        JSONObject attribute = sent[1].getJSONArray("userAttributes").getJSONObject(0);
        assertEquals("plan", attribute.getString("name"));
        assertEquals("gold", attribute.getString("value"));
    }

    @Test
    public void s9_theDrawnVariationIsPushedToTheTagManager() throws Exception {
        // The DataLayer is registered before start, so exactly one push is expected, made by the
        // start.
        DataLayer dataLayer = new DataLayer();
        BridaDor.setGoogleTagManager(dataLayer);
        assertTrue(SdkRun.start(shop()));

        List<Map<String, Object>> pushed = dataLayer.getPushed();
        assertEquals(1, pushed.size());
        assertEquals("BridaDorEvent", pushed.get(0).get("event"));
        assertEquals(10, pushed.get(0).get("testID"));
        // Variation ids 100 and 101 go with variants A and B, so the pushed id must match the
        // variant that was drawn.
        assertEquals(Vars.variant.equals("A") ? 100 : 101, pushed.get(0).get("variationID"));
    }
}
