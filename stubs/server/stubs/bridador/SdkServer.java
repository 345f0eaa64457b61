package stubs.bridador;

import stubs.backend.Json;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * STAND-IN for the A/B SDK's http servers (config CDN, resources, tracking, verify, controller),
 * served from a data folder (stubs/data/bridador):
 * <ul>
 * <li>GET /PATH: the file DATA/PATH, e.g. /APPID/abScript.json or a flat resource override name;</li>
 * <li>POST /dc.php (tracking batches) and /mobile/controller.php (variable lists): kept in memory
 * (see received), answered 200 when the batch's appId has a folder DATA/APPID with an app.json
 * whose accessKey it carries, else 403;</li>
 * <li>POST /verify.php: finds the app by accessKey, looks up each listed (segmentId,
 * conditionGroupId) in DATA/APPID/abScript.json and evaluates that group's criteria the SDK does not
 * know against the user's profile in app.json ("profiles": by crossPlatformId, then userId, then
 * "*"); answers {"succeed":[segment ids whose listed groups all hold]}.</li>
 * </ul>
 * Listens on 127.0.0.1 only.
 */
public class SdkServer {
    /** The criteria the SDK evaluates itself (ECriteria); the others are the server's. */
    private static final List<String> DEVICE_CRITERIA = Arrays.asList("language", "deviceType", "deviceModel",
            "osName", "osVersion", "time", "devMode", "firstTimeUser", "returningUser", "loggedInUser",
            "loggedOutUser", "numberOfSession", "userId", "userAttributes", "internetConnection",
            "occurrenceOfEvent", "valueOfEvent", "timeOfFirstOccurrence", "timeOfLastOccurrence");

    private final File data;
    private final HttpServer server;
    private final List<String[]> received = Collections.synchronizedList(new ArrayList<String[]>());

    private SdkServer(File data, int port) throws IOException {
        this.data = data;
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } catch (RuntimeException e) {
                    reply(exchange, 400, String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
                } finally {
                    exchange.close();
                }
            }
        });
    }

    /** Starts on 127.0.0.1:port (0 = any free port). */
    public static SdkServer start(File data, int port) throws IOException {
        SdkServer s = new SdkServer(data, port);
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Forgets what was received. */
    public void clear() {
        received.clear();
    }

    /** Bodies received on this path (e.g. "/dc.php"), oldest first. */
    public List<String> received(String path) {
        List<String> out = new ArrayList<String>();
        synchronized (received) {
            for (String[] r : received) if (r[0].equals(path)) out.add(r[1]);
        }
        return out;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (exchange.getRequestMethod().equals("GET")) {
            File file = new File(data, path);
            if (path.contains("..") || !file.isFile()) {
                reply(exchange, 404, new byte[0]);
            } else {
                reply(exchange, 200, Files.readAllBytes(file.toPath()));
            }
            return;
        }
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        Map<String, Object> request = map(Json.parse(body));
        if (path.equals("/dc.php") || path.equals("/mobile/controller.php")) {
            boolean known = knownApp((String) request.get("appId"), (String) request.get("accessKey"));
            if (known) {
                received.add(new String[]{path, body});
                System.out.println("[bridador] " + path + " " + body);
            }
            reply(exchange, known ? 200 : 403, "{}".getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/verify.php")) {
            received.add(new String[]{path, body});
            String appId = appByKey((String) request.get("accessKey"));
            if (appId == null) {
                reply(exchange, 403, "{}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String answer = "{\"succeed\":" + verify(appId, request) + "}";
            System.out.println("[bridador] /verify.php " + answer);
            reply(exchange, 200, answer.getBytes(StandardCharsets.UTF_8));
        } else {
            reply(exchange, 404, new byte[0]);
        }
    }

    private List<Long> verify(String appId, Map<String, Object> request) throws IOException {
        Map<String, Object> script = map(Json.parse(read(new File(data, appId + "/abScript.json"))));
        Map<String, Object> profile = profile(appId, request);
        List<Long> succeed = new ArrayList<Long>();
        List<Long> failed = new ArrayList<Long>();
        for (Object o : (List<?>) request.get("conditionsGroups")) {
            Map<String, Object> pair = map(o);
            Long segmentId = ((Number) pair.get("segmentId")).longValue();
            Map<String, Object> group = group(script, segmentId, ((Number) pair.get("conditionGroupId")).longValue());
            boolean holds = false;
            if (group != null) {
                for (Object a : (List<?>) group.get("conditions")) {
                    Map<String, Object> attribute = map(a);
                    String criterion = (String) attribute.get("variableName");
                    if (!DEVICE_CRITERIA.contains(criterion)
                            && holds((String) attribute.get("operator"), attribute.get("value"), profile.get(criterion))) {
                        holds = true;
                    }
                }
            }
            if (!holds) failed.add(segmentId);
            else if (!succeed.contains(segmentId)) succeed.add(segmentId);
        }
        succeed.removeAll(failed);
        return succeed;
    }

    private static Map<String, Object> group(Map<String, Object> script, long segmentId, long groupId) {
        if (script.get("ABTests") == null) return null;
        for (Object s : (List<?>) script.get("ABTests")) {
            Map<String, Object> segment = map(s);
            if (((Number) segment.get("id")).longValue() != segmentId || segment.get("conditions") == null) continue;
            for (Object g : (List<?>) segment.get("conditions")) {
                if (((Number) map(g).get("id")).longValue() == groupId) return map(g);
            }
        }
        return null;
    }

    /** Same rules as the SDK's operators; a range value is {"from":..,"to":..}. */
    static boolean holds(String operator, Object value, Object actual) {
        if (operator == null) return false;
        if (operator.equals("is any")) return true;
        boolean set = actual != null && !actual.toString().isEmpty();
        if (operator.equals("is set")) return set;
        if (operator.equals("is not set")) return !set;
        if (actual == null) return false;
        if (operator.equals("is")) return value != null && value.toString().equals(actual.toString());
        if (operator.equals("is not")) return value == null || !value.toString().equals(actual.toString());
        if (operator.equals("is on")) return Boolean.TRUE.equals(actual);
        if (operator.equals("is off")) return Boolean.FALSE.equals(actual);
        if (operator.equals("contain")) return Pattern.compile(String.valueOf(value)).matcher(actual.toString()).matches();
        if (operator.equals("does not contain")) return !Pattern.compile(String.valueOf(value)).matcher(actual.toString()).matches();
        if (!(actual instanceof Number)) return false;
        double x = ((Number) actual).doubleValue();
        if (operator.equals("is between") || operator.equals("is not between")) {
            Map<String, Object> range = map(value);
            boolean in = x >= ((Number) range.get("from")).doubleValue() && x <= ((Number) range.get("to")).doubleValue();
            return operator.equals("is between") == in;
        }
        double v = ((Number) value).doubleValue();
        if (operator.equals("is greater than") || operator.equals("is prior to")) return x > v;
        if (operator.equals("is less than") || operator.equals("is past")) return x < v;
        if (operator.equals("is at least") || operator.equals("is since")) return x >= v;
        if (operator.equals("is at most") || operator.equals("is until")) return x <= v;
        if (operator.equals("is not since")) return x < v;
        if (operator.equals("is not until")) return x > v;
        return false;
    }

    private Map<String, Object> profile(String appId, Map<String, Object> request) throws IOException {
        Map<String, Object> profiles = map(app(appId).get("profiles"));
        for (Object key : new Object[]{request.get("crossPlatformId"), request.get("userId"), "*"}) {
            if (key != null && profiles != null && profiles.get(key) != null) return map(profiles.get(key));
        }
        return Collections.emptyMap();
    }

    private Map<String, Object> app(String appId) throws IOException {
        File file = new File(data, appId + "/app.json");
        return file.isFile() ? map(Json.parse(read(file))) : null;
    }

    private boolean knownApp(String appId, String accessKey) throws IOException {
        if (appId == null || appId.contains("..") || appId.contains("/")) return false;
        Map<String, Object> app = app(appId);
        return app != null && app.get("accessKey") != null && app.get("accessKey").equals(accessKey);
    }

    private String appByKey(String accessKey) throws IOException {
        File[] dirs = data.listFiles();
        if (dirs == null || accessKey == null) return null;
        for (File dir : dirs) {
            if (dir.isDirectory() && knownApp(dir.getName(), accessKey)) return dir.getName();
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }
}
