package com.bridador;

import android.os.Looper;

import com.bridador.annotation.Variable;
import com.bridador.callbacks.StartCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.bridador.Main;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the job tests share: the stand-in servers (started once, ephemeral ports), the variables a
 * host declares, and waiting on the main looper while the SDK's threads work.
 */
class SdkRun {
    static final String APP_ID = "sdk-test";
    static final String KEY = "sdk-test-key";
    private static Main servers;

    /** A host's remote variables (see stubs/data/bridador/sdk-test/abScript.json). */
    public static class Vars {
        @Variable(autoAlterable = true, name = "greeting") public static String greeting;
        @Variable(autoAlterable = true, group = "home", name = "banner") public static String banner;
        @Variable(autoAlterable = true, name = "variant") public static String variant;
        @Variable(autoAlterable = true, name = "vip") public static String vip;
        @Variable(autoAlterable = true, name = "targeted") public static String targeted;
    }

    static Main servers() throws Exception {
        if (servers == null) {
            servers = Main.start(new File("stubs/data/bridador"), 0, 0);
        }
        return servers;
    }

    /** A new install: the SDK's database and config cache start empty. */
    static void freshInstall() throws Exception {
        java.lang.reflect.Field db = com.bridador.sqlite.BridaDorDatabase.class.getDeclaredField("instance");
        db.setAccessible(true);
        if (db.get(null) != null) ((com.bridador.sqlite.BridaDorDatabase) db.get(null)).close();
        db.set(null, null);
        Settings.setCache(null);
        prepare();
    }

    /** Access, servers and variables as a host sets them before BridaDor.start. */
    static void prepare() throws Exception {
        servers().sdk.clear();
        servers().editor.clear();
        Settings.setServer(servers().server());
        BridaDor.setBridaDorAccess(APP_ID, "dev-key", KEY);
        Vars.greeting = "Hello";
        Vars.banner = "";
        Vars.variant = "none";
        Vars.vip = "no";
        Vars.targeted = "no";
        BridaDor.parseVariablesForClasses(Vars.class);
    }

    /** Starts the SDK for this activity and returns the start callback's result. */
    static boolean start(android.app.Activity activity) throws Exception {
        final Boolean[] result = {null};
        BridaDor.start(activity, new StartCallback() {
            @Override
            public void onHandle(boolean success) {
                result[0] = success;
            }
        });
        await(new Callable<Boolean>() {
            public Boolean call() {
                return result[0] != null;
            }
        });
        idle();
        return result[0];
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (20 s at most). */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            idle();
            Thread.sleep(20);
        }
    }

    /** The tracking actions ("action" values) received so far, batch after batch. */
    static List<String> trackedActions() throws Exception {
        List<String> actions = new ArrayList<String>();
        for (String batch : servers().sdk.received("/dc.php")) {
            org.json.JSONArray data = new org.json.JSONObject(batch).getJSONArray("data");
            for (int i = 0; i < data.length(); i++) actions.add(data.getJSONObject(i).getString("action"));
        }
        return actions;
    }

    /** Stops the SDK and lets its last upload end, as it would in a living process. */
    static void stop() throws Exception {
        if (BridaDor.hasStarted()) BridaDor.stop();
        uploaded();
    }

    /** Waits until no tracking upload is in flight. */
    static void uploaded() throws Exception {
        final java.lang.reflect.Field instance = API.class.getDeclaredField("instance");
        final java.lang.reflect.Field sending = API.class.getDeclaredField("sendingRequest");
        instance.setAccessible(true);
        sending.setAccessible(true);
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                Object api = instance.get(null);
                return api == null || sending.get(api) == null;
            }
        });
    }
}
