/*
 * Checks the rules the SDK's jobs rest on, mostly one unit at a time: failed starts and starts
 * without a callback or an activity, segment decisions with the verify server up or down, traffic
 * draws, and variable parsing and overrides of host fields. It also covers stored numbers, HTTP
 * query parameters, time and device operators, editor commands over the socket, view selectors,
 * view functions and adapter rows. Each test runs after SdkRun.freshInstall and ends with
 * SdkRun.stop. Tests that enter editor mode close it in finally with EditorRun.disconnect. Several
 * tests set static fields to null by reflection to act like a new process.
 */
package com.bridador;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridador.Socket.ABSocket;
import com.bridador.Socket.ABSocketConnexion;
import com.bridador.SdkRun.Vars;
import com.bridador.annotation.Variable;
import com.bridador.callbacks.StartCallback;
import com.bridador.callbacks.VariableCallbackOverride;
import com.bridador.http.ERequestMethod;
import com.bridador.http.HttpCallback;
import com.bridador.http.HttpRequest;
import com.bridador.http.HttpResponse;
import com.bridador.json.ABSegment;
import com.bridador.json.ABTest;
import com.bridador.json.EOperator;
import com.bridador.requests.ChangeRequest;
import com.bridador.requests.ErrorRequest;
import com.bridador.requests.RequestBuilder;
import com.bridador.screen.ViewSelector;
import com.bridador.sqlite.Value;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Rules the SDK's jobs rest on: start failure, segment decisions when the verify server answers or
 * is down, the operators and criteria, the editor's replies, selectors, view changes and adapter
 * rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkRulesTest {

    @Before
    public void setUp() throws Exception {
        SdkRun.freshInstall();
    }

    @After
    public void tearDown() throws Exception {
        SdkRun.stop();
    }

    private static ShopActivity shop() {
        return Robolectric.buildActivity(ShopActivity.class).setup().get();
    }

    @Test
    public void startReportsFailureWhenNoConfigCanBeHad() throws Exception {
        BridaDor.setBridaDorAccess("no-such-app", "dev-key", SdkRun.KEY);
        // The stop after a failed start is checked by polling rather than at once, so the test
        // waits for hasStarted to turn false.
        assertFalse(SdkRun.start(shop()));
        // the failed start stops the agent
        SdkRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return !BridaDor.hasStarted();
            }
        });
    }

    @Test
    public void verifyServerDecidesSegmentsAndHistoryStandsInWhenItIsDown() throws Exception {
        // the server's data gives an unknown user 10 loyalty points: not in segment 2
        assertTrue(SdkRun.start(shop()));
        assertEquals("no", Vars.vip);
        SdkRun.stop();

        // prepare is needed after each stop before the next start. The second run differs from the
        // first only in the cross-device id.
        SdkRun.prepare();
        BridaDor.setCrossDeviceId("client-42");
        assertTrue(SdkRun.start(shop()));
        assertEquals("yes", Vars.vip);
        SdkRun.stop();

        // servers unreachable: the config comes from the cache, segment 2 from the user's history
        SdkRun.prepare();
        // Binding to port 0 gets a free port, and closing the socket leaves nothing listening
        // there. Every request to that address then fails to connect.
        ServerSocket free = new ServerSocket(0);
        free.close();
        Settings.setServer("127.0.0.1:" + free.getLocalPort());
        BridaDor.setCrossDeviceId("client-42");
        assertTrue(SdkRun.start(shop()));
        assertEquals("yes", Vars.vip);
    }

    @Test
    public void aTestWhoseVariationsTakeAllTheTrafficNeverBans() throws Exception {
        assertTrue(SdkRun.start(shop()));
        // A single variation takes 100 percent of the traffic. Each of the 3000 draws must select
        // it and must never ban the user.
        ABTest test = new ABTest();
        test.decodeJsonObject(new JSONObject("{\"id\":7,\"variations\":[{\"id\":70,\"percentage\":100}]}"));
        for (int draw = 0; draw < 3000; draw++) {
            test.selectVariationTraffic(9, false);
            assertFalse(test.isUserBanned());
            assertTrue(test.getVariations().get(0).isSelected());
        }
    }

    @Test
    public void aStartWithoutCallbackKeepsTheAgentRunningOnTheNextScreen() throws Exception {
        // as in a new process: no start callback was ever added
        Field callbacks = BridaDor.class.getDeclaredField("startCallbacks");
        // A null startCallbacks list is the state of a process that never added a callback. Start
        // must still work, and the next screen must still see the agent running.
        callbacks.setAccessible(true);
        callbacks.set(null, null);

        BridaDor.start(shop());
        SdkRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return Vars.greeting.equals("Bonjour");
            }
        });
        ShopActivity next = shop();
        assertTrue(BridaDor.hasStarted());
        assertEquals("Nouveautés", next.title.getText().toString());
    }

    @Test
    public void aStartFromTheApplicationContextSucceeds() throws Exception {
        // as in a new process whose start gets no activity
        Field activity = BridaDor.class.getDeclaredField("currentActivity");
        // With no current activity, start gets only the application context.
        activity.setAccessible(true);
        activity.set(null, null);
        // result stays null until the callback runs, so the await loops on null and the assertion
        // then reads the success flag.
        final Boolean[] result = {null};
        BridaDor.start(RuntimeEnvironment.getApplication(), new StartCallback() {
            @Override
            public void onHandle(boolean success) {
                result[0] = success;
            }
        });
        SdkRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return result[0] != null;
            }
        });
        assertTrue(result[0]);
        assertEquals("Bonjour", Vars.greeting);
    }

    @Test
    public void aSegmentWithoutConditionsHoldsForEveryone() throws Exception {
        ABSegment segment = new ABSegment();
        // The JSON has only an id and no conditions, and such a segment must be satisfied.
        segment.decodeJsonObject(new JSONObject("{\"id\":4}"));
        assertTrue(segment.isSatisfied());
    }

    @Test
    public void aVariationAfterAnEmptyControlIsAppliedWhenDrawn() throws Exception {
        assertTrue(SdkRun.start(shop()));
        ABTest test = new ABTest();
        // Variation 80 has 0 percent and empty lists and comes before variation 81 at 100 percent,
        // so every draw picks 81.
        test.decodeJsonObject(new JSONObject("{\"id\":8,\"variations\":["
                + "{\"id\":80,\"percentage\":0,\"vars\":[],\"interfaces\":[],\"events\":[]},"
                + "{\"id\":81,\"percentage\":100,\"vars\":[]}]}"));
        test.selectVariationTraffic(9, false);
        // The current test is cleared before apply, so the history only shows what apply recorded.
        Settings.getTestHistory().resetCurrentTest();
        test.apply(9);
        assertTrue(Settings.getTestHistory().currentTestToJson().contains("\"variationId\":81"));
    }

    /** A host's fields of other types (declared in this order). */
    public static class MoreVars {
        @Variable(autoAlterable = true, name = "initial") public static char initial = 'a';
        /**
         * visits starts as a null Long. Parsing must give it 0 and must not stop before after,
         * which is declared later.
         */
        @Variable(autoAlterable = true, name = "visits") public static Long visits;
        @Variable(autoAlterable = true, name = "after") public static String after = "x";
    }

    @Test
    public void aNullBoxedFieldGetsItsTypesZeroAndLaterFieldsAreParsed() {
        BridaDor.parseVariablesForClasses(MoreVars.class);
        assertEquals(Long.valueOf(0), MoreVars.visits);
        assertTrue(VarLayer.contain("after"));
    }

    @Test
    public void aCharFieldTakesATextValue() {
        BridaDor.parseVariablesForClasses(MoreVars.class);
        // A String override goes to a char field, and SdkRun.idle runs the pending update before
        // the field is read.
        VarLayer.getVariable("initial").override("b");
        SdkRun.idle();
        assertEquals('b', MoreVars.initial);
    }

    @Test
    public void anObjectFieldIsWrittenByItsOverrideCallback() throws Exception {
        // Shelf.label is an instance field, so the value reaches it through a WeakReference to
        // this shelf, not through a static write.
        Shelf shelf = new Shelf();
        ABVar<String> label = ABVar.define(Shelf.class, "shelf.label", "old");
        label.override("new");
        // onNewValue is called directly with the overridden variable, so the write does not depend
        // on any callback registration.
        new VariableCallbackOverride<String>(new WeakReference<Object>(shelf), false, Shelf.class.getField("label"),
                label, null).onNewValue(label);
        assertEquals("new", shelf.label);
    }

    public static class Shelf {
        public String label = "old";
    }

    @Test
    public void nonTextResourcesAndAResetBeforeAnyVariable() {
        // A color resource is given as its hex string, #ff000000 for black. Clearing and resetting
        // when there are no variables must not throw.
        assertEquals("#ff000000", VarHelper.identifier(RuntimeEnvironment.getApplication().getResources(), android.R.color.black));
        VarLayer.clear();
        VarLayer.setAllVariablesToDefault();
    }

    @Test
    public void storedNumbersReadBackWholeInACommaLocale() {
        Locale before = Locale.getDefault();
        // The French locale uses a comma as its decimal separator, so 2.5 must still read back as
        // 2.5 and not be cut at the point. The finally block restores the default locale for the
        // tests that follow.
        Locale.setDefault(Locale.FRANCE);
        try {
            assertEquals(2.5, ((Number) new Value(1, 2.5).getValue()).doubleValue(), 0);
            assertEquals(2.5, Helper.getNumber("2.5").doubleValue(), 0);
        } finally {
            Locale.setDefault(before);
        }
        // A null value cannot be stored, and create returns -1.
        assertEquals(-1, Value.create(1, (Object) null));
    }

    @Test
    public void urlParametersAreSentAndAnAnswerWithoutBodyIsDelivered() throws Exception {
        final String[] query = {null};
        // A local server on port 0 records the query. It answers 204 with a length of -1, which in
        // com.sun.net.httpserver means no response body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                query[0] = exchange.getRequestURI().getQuery();
                exchange.sendResponseHeaders(204, -1);
                exchange.close();
            }
        });
        server.start();
        try {
            HttpRequest request = new HttpRequest(ERequestMethod.GET);
            request.setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/list");
            request.addParamUrl("page", "2");
            final HttpResponse[] answer = {null};
            // The assertions follow with no wait, so the request and the callback must finish
            // inside executeNoThread.
            request.executeNoThread(0, new HttpCallback() {
                public void onSucceedHttpRequest(Integer id, HttpResponse response) {
                    answer[0] = response;
                }

                public void onFailedHttpRequest(Integer id) {
                }
            });
            assertEquals("page=2", query[0]);
            assertEquals(204, answer[0].getStatusCode());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void timeOperatorsCompareWholeMillisecondTimes() {
        // Both values exceed Integer.MAX_VALUE, and the second is the larger one, so each operator
        // is tested on full long values in both orders.
        Long y2017 = 1500000000000L;
        Long y2026 = 1797506200584L;
        assertTrue(EOperator.IS_SINCE.apply(y2017, null, y2026));
        assertFalse(EOperator.IS_SINCE.apply(y2026, null, y2017));
        assertTrue(EOperator.IS_UNTIL.apply(y2026, null, y2017));
        assertTrue(EOperator.IS_PAST.apply(y2026, null, y2017));
        assertTrue(EOperator.IS_PRIOR_TO.apply(y2017, null, y2026));
        assertFalse(EOperator.IS_NOT_SINCE.apply(y2017, null, y2026));
    }

    @Test
    public void deviceCriteriaMatchTheConfigPatternAgainstTheDevice() {
        // The config value is applied as a regular expression against the Robolectric device.
        // DOES_NOT_CONTAIN must give the opposite of CONTAIN for the same pattern.
        assertTrue(ECriteria.DEVICE_MODEL.evaluate(EOperator.CONTAIN, "Robo.*"));
        assertFalse(ECriteria.DEVICE_MODEL.evaluate(EOperator.DOES_NOT_CONTAIN, "Robo.*"));
        assertTrue(ECriteria.OS_NAME.evaluate(EOperator.CONTAIN, "Android.*"));
        assertTrue(ECriteria.OS_NAME.evaluate(EOperator.IS, "Android OS"));
    }

    @Test
    public void editorScrollSimulationMovesDownAndErrorsAreJson() throws Exception {
        final ShopActivity shop = EditorRun.connect();
        try {
            // The test waits for info, so the editor link is up before commands are sent.
            EditorRun.await("info");
            SdkRun.servers().editor.send("{\"cmd\":\"simulation\",\"data\":[{\"selector\":{\"id\":"
                    + "\"framelayout:eq(0)>linearlayout:eq(0)>gridview:eq(0)\",\"interfaceName\":\"ShopActivity\","
                    + "\"orientation\":3},\"sc\":3}]}");
            // The decor view is invalidated on each poll so that pending layout and drawing run.
            // The grid must end at scrollY 20 and scrollX 0, a move down only.
            SdkRun.await(new Callable<Boolean>() {
                public Boolean call() {
                    shop.getWindow().getDecorView().invalidate();
                    return shop.grid.getScrollX() != 0 || shop.grid.getScrollY() != 0;
                }
            });
            assertEquals(0, shop.grid.getScrollX());
            assertEquals(20, shop.grid.getScrollY());

            // A line that is not JSON is answered with an error command carrying a fixed message.
            SdkRun.servers().editor.send("not json");
            JSONObject error = new JSONObject(EditorRun.await("error"));
            assertEquals("An error occurred in the json message.", error.getJSONObject("data").getString("message"));
        } finally {
            EditorRun.disconnect();
        }
    }

    @Test
    public void selectorsMayHaveSpacesAroundTheChildOperator() {
        ShopActivity shop = shop();
        View root = shop.getWindow().getDecorView();
        // Spaces around > must select the same title as the compact form. The next selector uses
        // two spaces and no > at all, and it still finds the title.
        assertEquals(Collections.<View>singletonList(shop.title),
                ViewSelector.findViewsBySelector(root, "framelayout:eq(0) > linearlayout:eq(0) > textview:eq(0)"));
        assertEquals(Collections.<View>singletonList(shop.title),
                ViewSelector.findViewsBySelector(root, "linearlayout:eq(0)  textview:eq(0)"));
    }

    @Test
    public void aChangeMayGiveItsOrientationBesideTheSelector() throws Exception {
        // The orientation sits beside the selector, not inside it, and it must still be read as 3
        // while the t attribute is kept.
        ChangeRequest request = new ChangeRequest(RequestBuilder.ERequest.CHANGE);
        request.deserializableFromJson(new JSONObject("{\"data\":[{\"selector\":{\"id\":\"textview:eq(0)\","
                + "\"interfaceName\":\"ShopActivity\"},\"orientation\":3,\"t\":\"Promo\"}]}"));
        assertEquals(3, request.getData().get(0).getOrientation());
        assertEquals("Promo", request.getData().get(0).getAttributes().get("t"));
    }

    @Test
    public void marginsAndRulesApplyToAViewWithoutLayoutParams() {
        ShopActivity shop = shop();
        // A new TextView that is not attached has no LayoutParams. The margin function must create
        // margin params with a left margin of 12.
        TextView loose = new TextView(shop);
        EViewFunction.MARGIN_LEFT.apply(shop, loose, "12");
        assertEquals(12, ((ViewGroup.MarginLayoutParams) loose.getLayoutParams()).leftMargin);

        TextView other = new TextView(shop);
        // For a rule, the params created must be RelativeLayout.LayoutParams with CENTER_IN_PARENT
        // set to TRUE.
        ViewAttributesHelper.applyRelativeLayoutAttributeRule(shop, other, "true", RelativeLayout.CENTER_IN_PARENT, true);
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) other.getLayoutParams()).getRule(RelativeLayout.CENTER_IN_PARENT));
    }

    @Test
    public void aBuiltInFontAppliesToATextViewWithNoTypeface() {
        TextView text = new TextView(shop());
        // With the typeface cleared, the font function must still set the built-in serif face.
        text.setTypeface(null);
        EViewFunction.FONT.apply(text.getContext(), text, "serif");
        assertEquals(Typeface.SERIF, text.getTypeface());
    }

    @Test
    public void aKeyThatAddsAChildLeavesAViewWithoutChildrenAsItIs() {
        ShopActivity shop = shop();
        // The title is a TextView with no children. Applying a key that adds a child must neither
        // throw nor change its text.
        EViewFunction.IMAGEVIEW.apply(shop, shop.title, "{\"x\":10,\"y\":10}");
        assertEquals("Catalogue", shop.title.getText().toString());
    }

    @Test
    public void scrollingAnEmptyListDoesNothing() {
        // The ListView has no adapter, so a scroll of 20 must leave scrollY at 0.
        ListView list = new ListView(shop());
        ViewHelper.scroll(list, 0, 20);
        assertEquals(0, list.getScrollY());
    }

    @Test
    public void aViewWithADynamicEventStillSendsItsAccessibilityEvents() {
        ShopActivity shop = shop();
        // The shadow manager only records events when it is enabled. The count is taken before the
        // event, so the delegate must pass exactly one event on.
        AccessibilityManager manager = (AccessibilityManager) shop.getSystemService(Context.ACCESSIBILITY_SERVICE);
        shadowOf(manager).setEnabled(true);
        shop.buy.setAccessibilityDelegate(new DynamicEvent(null));
        int sent = shadowOf(manager).getSentAccessibilityEvents().size();
        shop.buy.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        assertEquals(sent + 1, shadowOf(manager).getSentAccessibilityEvents().size());
    }

    @Test
    public void aChangeToAGridRowIsAppliedWhenTheRowIsBound() throws Exception {
        final ShopActivity shop = shop();
        shop.grid.setAdapter(new ArrayAdapter<String>(shop, 0, new String[]{"A", "B", "C"}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LinearLayout row = new LinearLayout(shop);
                TextView text = new TextView(shop);
                text.setText(getItem(position));
                row.addView(text);
                // Every row goes through checkForListViewChanges with its position, which is where
                // a saved change for that row is applied.
                return BridaDor.checkForListViewChanges(shop, position, row);
            }
        });
        SdkRun.idle();
        // The change targets row 1 under the grid and is passed the row position 1. Row 0 must
        // keep "A", so the change lands only on its own row.
        AdapterViewHelper.addAdapterViewChanges(shop, shop.getWindow().getDecorView(),
                "framelayout:eq(0)>linearlayout:eq(0)>gridview:eq(0)>linearlayout:eq(1)>textview:eq(0)", 1,
                Collections.<String, Object>singletonMap("t", "Promo"), false);
        SdkRun.await(new Callable<Boolean>() {
            public Boolean call() {
                shop.getWindow().getDecorView().invalidate();
                View row = shop.grid.getChildAt(1);
                return row != null && ((TextView) ((ViewGroup) row).getChildAt(0)).getText().toString().equals("Promo");
            }
        });
        assertEquals("A", ((TextView) ((ViewGroup) shop.grid.getChildAt(0)).getChildAt(0)).getText().toString());
    }

    @Test
    public void aRecyclerViewRowKeepsItsOwnIndexInTheSavedSelector() {
        // Only the index of the row right under recyclerview changes, from 3 to 5; the other eq
        // indexes stay as they are.
        assertEquals("a:eq(0)>recyclerview:eq(0)>linearlayout:eq(5)>textview:eq(0)", AdapterViewHelper.replaceIndexInSelector(
                "a:eq(0)>recyclerview:eq(0)>linearlayout:eq(3)>textview:eq(0)", 5));
    }

    @Test
    public void anOrientationUpdateWithoutSelectorAfterAVariableChangeIsNoError() throws Exception {
        EditorRun.connect();
        try {
            EditorRun.await("info");
            // The greeting is changed first and the test waits for it, so the upOrientation with
            // no selector comes after a variable change.
            SdkRun.servers().editor.send("{\"cmd\":\"change\",\"data\":[{\"operation\":\"appVariables\","
                    + "\"variable\":{\"group\":\"\",\"name\":\"greeting\",\"value\":\"Salut\"}}]}");
            SdkRun.await(new Callable<Boolean>() {
                public Boolean call() {
                    return Vars.greeting.equals("Salut");
                }
            });
            SdkRun.servers().editor.send("{\"cmd\":\"upOrientation\",\"data\":[{\"operation\":\"appVariables\",\"orientation\":1}]}");
            // a bad line after it: its error is the only one expected
            SdkRun.servers().editor.send("not json");
            EditorRun.await("error");
            Thread.sleep(500);
            SdkRun.idle();
            Thread.sleep(500);
            // Only the error from the "not json" line may be among the received lines.
            int errors = 0;
            for (String line : SdkRun.servers().editor.received()) {
                if ("error".equals(stubs.bridador.EditorServer.cmdOf(line))) errors++;
            }
            assertEquals(1, errors);
        } finally {
            EditorRun.disconnect();
        }
    }

    @Test
    public void errorMessagesWithQuotesStayJson() throws Exception {
        ErrorRequest error = new ErrorRequest(RequestBuilder.ERequest.ERROR);
        // Quotes, a newline and backslashes must come back unchanged after the message is
        // serialized and parsed again.
        error.setData("Field \"title\" not found\nin C:\\res");
        JSONObject sent = new JSONObject(error.serializableToJson());
        assertEquals("Field \"title\" not found\nin C:\\res", sent.getJSONObject("data").getString("message"));
    }

    @Test
    public void sendingBeforeTheEditorSocketConnectsGivesNoServerMessage() throws Exception {
        // Nothing listens on the closed free port, so the send happens before any connection
        // exists.
        ServerSocket free = new ServerSocket(0);
        free.close();
        final List<String> messages = new ArrayList<String>();
        ABSocket socket = new ABSocket();
        socket.connect("http://127.0.0.1:" + free.getLocalPort() + "/", new ABSocket.SocketCallback() {
            public void onConnect() {}
            public void onConnectionFailed() {}
            public void onDisconnect() {}
            public void onMessage(String str) {
                messages.add(str);
            }
            public void onError(String errorMessage) {}
        });
        socket.send("{\"cmd\":\"info\"}");
        socket.disconnect();
        // onMessage must never have been called.
        assertEquals(new ArrayList<String>(), messages);
    }

    @Test
    public void anOriginThatIsNoUrlTakesFurtherSockets() {
        // A second register call for the same key must return a socket that is not connected.
        ABSocketConnexion.register("editor", new ABSocket());
        assertFalse(ABSocketConnexion.register("editor", new ABSocket()).isConnected());
    }
}
