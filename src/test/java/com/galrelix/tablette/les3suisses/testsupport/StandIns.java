package com.galrelix.tablette.les3suisses.testsupport;

import java.io.File;
import java.io.IOException;

import stubs.backend.BackendServer;

/**
 * Starts the stand-in servers of stubs/server once per JVM, on ephemeral ports of 127.0.0.1, and
 * points the app's settings at them.
 */
public final class StandIns {

    /** JVM-wide memo: Robolectric may load this class once per sandbox, the server runs once. */
    private static final String BACKEND_URL = "stubs.backend.url";

    private StandIns() {
    }

    /**
     * The backend stand-in's base (http://127.0.0.1:PORT), started on first use; also sets the
     * media base property les3suisses.media to it, and http.agent when missing.
     */
    public static synchronized String backendUrl() {
        String url = System.getProperty(BACKEND_URL);
        if (url == null) {
            try {
                url = BackendServer.start(0, dataDir("backend")).getBaseUrl();
            } catch (IOException e) {
                throw new IllegalStateException("backend stand-in did not start", e);
            }
            System.setProperty(BACKEND_URL, url);
        }
        System.setProperty("les3suisses.media", url);
        // Android's runtime always sets http.agent (the library's User-Agent starts with it); the
        // JVM under Robolectric does not.
        if (System.getProperty("http.agent") == null) {
            System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
        }
        return url;
    }

    /**
     * Starts every stand-in the app's start needs (backend and A/B SDK) and points the app at
     * them; call it before the application is created (a @BeforeClass, or a static block).
     */
    public static void start() {
        backendUrl();
        sdkServer();
    }

    /** JVM-wide memo of the A/B SDK stand-in's address, as for the backend. */
    private static final String SDK_SERVER = "stubs.bridador.server";

    /**
     * The A/B SDK stand-ins' address for Settings.setServer ("127.0.0.1:HTTP,EDITOR"), started on
     * first use from stubs/data/bridador; also sets the app's property bridador.server to it.
     */
    public static synchronized String sdkServer() {
        String server = System.getProperty(SDK_SERVER);
        if (server == null) {
            try {
                server = stubs.bridador.Main.start(dataDir("bridador"), 0, 0).server();
            } catch (Exception e) {
                throw new IllegalStateException("A/B SDK stand-in did not start", e);
            }
            System.setProperty(SDK_SERVER, server);
        }
        System.setProperty("bridador.server", server);
        return server;
    }

    /** stubs/data/NAME of the project (surefire runs in the project folder and sets basedir) */
    public static File dataDir(String name) {
        return new File(System.getProperty("basedir", "."), "stubs/data/" + name);
    }
}
