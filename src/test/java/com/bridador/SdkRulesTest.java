package com.bridador;

import android.app.Application;

import com.bridador.SdkRun.Vars;
import com.bridador.json.ABTest;
import com.bridador.json.EOperator;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Rules the SDK's jobs rest on: start failure, segment decisions when the verify server answers or
 * is down, the operators and criteria, and the editor's replies.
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

        SdkRun.prepare();
        BridaDor.setCrossDeviceId("client-42");
        assertTrue(SdkRun.start(shop()));
        assertEquals("yes", Vars.vip);
        SdkRun.stop();

        // servers unreachable: the config comes from the cache, segment 2 from the user's history
        SdkRun.prepare();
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
    public void timeOperatorsCompareWholeMillisecondTimes() {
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
        assertTrue(ECriteria.DEVICE_MODEL.evaluate(EOperator.CONTAIN, "Robo.*"));
        assertFalse(ECriteria.DEVICE_MODEL.evaluate(EOperator.DOES_NOT_CONTAIN, "Robo.*"));
        assertTrue(ECriteria.OS_NAME.evaluate(EOperator.CONTAIN, "Android.*"));
        assertTrue(ECriteria.OS_NAME.evaluate(EOperator.IS, "Android OS"));
    }

    @Test
    public void editorScrollSimulationMovesDownAndErrorsAreJson() throws Exception {
        final ShopActivity shop = EditorRun.connect();
        try {
            EditorRun.await("info");
            SdkRun.servers().editor.send("{\"cmd\":\"simulation\",\"data\":[{\"selector\":{\"id\":"
                    + "\"framelayout:eq(0)>linearlayout:eq(0)>gridview:eq(0)\",\"interfaceName\":\"ShopActivity\","
                    + "\"orientation\":3},\"sc\":3}]}");
            SdkRun.await(new Callable<Boolean>() {
                public Boolean call() {
                    shop.getWindow().getDecorView().invalidate();
                    return shop.grid.getScrollX() != 0 || shop.grid.getScrollY() != 0;
                }
            });
            assertEquals(0, shop.grid.getScrollX());
            assertEquals(20, shop.grid.getScrollY());

            SdkRun.servers().editor.send("not json");
            JSONObject error = new JSONObject(EditorRun.await("error"));
            assertEquals("An error occurred in the json message.", error.getJSONObject("data").getString("message"));
        } finally {
            EditorRun.disconnect();
        }
    }
}
