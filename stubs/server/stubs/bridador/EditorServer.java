package stubs.bridador;

import stubs.backend.Json;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the A/B SDK's editor server: a raw TCP socket on 127.0.0.1, one JSON message a
 * line. It accepts the device's connection, records every line the device sends (its "info" first),
 * and sends the lines it is given (e.g. {"cmd":"screen"}), so the device's answer is recorded too.
 * It commands nothing by itself.
 */
public class EditorServer {
    private final ServerSocket serverSocket;
    private final List<String> received = new ArrayList<String>();
    private volatile PrintWriter device;

    private EditorServer(int port) throws IOException {
        serverSocket = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
    }

    /** Starts on 127.0.0.1:port (0 = any free port). */
    public static EditorServer start(int port) throws IOException {
        final EditorServer s = new EditorServer(port);
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                s.acceptLoop();
            }
        }, "editor-accept");
        accept.setDaemon(true);
        accept.start();
        return s;
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    /** Sends one message line to the connected device; false when none is connected. */
    public boolean send(String line) {
        PrintWriter out = device;
        if (out == null) return false;
        out.println(line);
        out.flush();
        return true;
    }

    /** Forgets what was received. */
    public void clear() {
        synchronized (received) {
            received.clear();
        }
    }

    /** The lines received so far, oldest first. */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<String>(received);
        }
    }

    /** Waits up to timeoutMs for a received message whose "cmd" is cmd; null if none came. */
    public String await(String cmd, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (received) {
            while (true) {
                for (String line : received) {
                    if (cmd.equals(cmdOf(line))) return line;
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) return null;
                received.wait(left);
            }
        }
    }

    /** The "cmd" of a line, or null when the line is not a JSON object. */
    public static String cmdOf(String line) {
        try {
            Object o = Json.parse(line);
            return o instanceof Map ? (String) ((Map<?, ?>) o).get("cmd") : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                device = new PrintWriter(new java.io.OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
                Thread reader = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        read(socket);
                    }
                }, "editor-read");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void read(Socket socket) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                System.out.println("[editor] " + (line.length() > 300 ? line.substring(0, 300) + "..." : line));
                synchronized (received) {
                    received.add(line);
                    received.notifyAll();
                }
            }
        } catch (IOException e) {
            // connection closed
        }
    }
}
