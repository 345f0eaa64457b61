/*
 * Keeps the SDK's configuration and runtime state in static fields shared across the process, read
 * and written through static accessors. Setup code stores the app id, keys, modes and resource
 * lists, and generateUserId loads or creates the persisted user id. The url getters pass the
 * built-in production addresses through onServer, so one setServer call can move them all to
 * another host. getAllAttributes merges localisation, user attributes and device facts into one
 * fresh map, getTestHistory and getNumberOfSession fill their values lazily on first use, and
 * clearSettings resets most fields to their defaults.
 */
package com.bridador;

import android.app.Activity;
import android.content.Context;

import com.bridador.cache.Cache;
import com.bridador.sqlite.User;
import com.google.android.gms.tagmanager.DataLayer;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class Settings {

    private static String appId = null;
    private static String accessKey = null;
    private static String userId = null;
    private static String crossPlatformId = null;
    private static boolean developmentMode = false;
    private static boolean started = false;

    /**
     * The attribute map is created on the first setUserAttributes call; cache and localisation are
     * replaced wholesale and are not touched by clearSettings.
     */
    private static Map<String, Object> userAttributes = null;
    private static Cache cache = null;
    private static Map<String, Object> localisation = null;
    private static boolean editorMode = false;
    private static boolean syncResource = false;
    private static List<String> includeResources = null;
    private static List<String> excludeResources = null;

    /**
     * Both are filled lazily: testHistory by getTestHistory, numberOfSession from the stored user
     * on the first getNumberOfSession call.
     */
    private static TestHistory testHistory = null;
    private static Integer numberOfSession = null;

    /**
     * Tag manager switches keyed by provider name, such as TG_GOOGLE; tagManagerEnabled treats a
     * missing map or key as off.
     */
    private static HashMap<String, Boolean> tagManagerStates = null;
    private static DataLayer googleDataLayer = null;
    private static Activity currentActivity = null;
    /**
     * Host and port set by setServer; null keeps every url on its built-in host. Neither this nor
     * currentActivity is reset by clearSettings.
     */
    private static String server = null;


    /**
     * The url getters in this class read only the production constants, passed through onServer;
     * the paths kept there are what the server override preserves.
     */
    public static final String CONTENT_URL_PRE_PROD = "http://203.0.113.19/mobile/controller.php";
    public static final String TRACKING_URL_PRE_PROD = "http://203.0.113.19:30000/dc.php";
    public static final String VALIDATE_SEGMENTS_PRE_PROD = "http://203.0.113.19:30000/verify.php";
    public static final String CDN_URL_PRE_PROD = "http://203.0.113.19:10000/";
    public static final String EDITOR_URL_PROD = "http://mobile.sdk.example:15000/server.php";
    public static final String RESOURCES_URL_PRE_PROD = "http://203.0.113.19:10000/";
    public static final String CONTENT_URL = "http://mobile.sdk.example/mobile/controller.php";
    public static final String TRACKING_URL = "http://dc.sdk.example/dc.php";
    public static final String VALIDATE_SEGMENTS = "http://dc.sdk.example/verify.php";
    public static final String CDN_URL = "http://cdn.sdk.example/";

    public static final String EDITOR_URL_PRE_PROD = "http://203.0.113.19:15000/server.php";
    public static final String RESOURCES_URL = "http://cdn.sdk.example/";

    public static final String AB_SCRIPT = "/abScript.json";
    public static final String UPLOAD_FONTS_URL = "/uploads/fonts/";
    public static final String UPLOAD_IMAGES_URL = "/uploads/images/";


    /**
     * TG_GOOGLE selects the switch in tagManagerStates, and the other three name the event and the
     * fields TestHistory pushes to the data layer.
     */
    public static final String TG_GOOGLE = "google";
    public static final String TG_EVENT_NAME = "BridaDorEvent";
    public static final String TG_TEST_ID = "testID";
    public static final String TG_VARIATION_ID = "variationID";

    public static String getAppId() {
        return appId;
    }

    public static void setAppId(String appId) {
        Settings.appId = appId;
    }

    public static String getAccessKey() {
        return accessKey;
    }

    public static void setAccessKey(String accessKey) {
        Settings.accessKey = accessKey;
    }

    public static String getUserId() {
        return Settings.userId;
    }

    public static void setCurrentActivity(Activity currentActivityName){
        // set the current activity.
        Settings.currentActivity = currentActivityName;
    }

    public static String getCurrentActivityAsString(){
        // Return the current activity as string.
        return Settings.currentActivity.getClass().getSimpleName();
    }

    public static Activity getCurrentActivity(){
        // Return the current activity.
        return Settings.currentActivity;
    }

    /**
     * Sets userId from the stored user with id 1, creating that user on first run so the id stays
     * the same across launches; until this runs, getUserId returns null.
     */
    public static void generateUserId(Context context) {
        if (!User.isExist(1L)) {
            String userId;
            GregorianCalendar calendar = new GregorianCalendar();
            Random rand = new Random();

            // Two digits each of year, month, day, hour, minute and second, so twelve digits from
            // the current local time.
            userId = String.format("%1$ty%1$tm%1$td%1$tH%1$tM%1$tS", calendar);
            // nextInt(89999) gives 0 to 89998, so adding 10000 yields five digits, 10000 to 99998;
            // the full id is seventeen digits.
            userId += String.valueOf(rand.nextInt(89999) + 10000);

            // The new user is saved with session number zero, which getNumberOfSession reports as
            // 1.
            int sessionNumber = 0;
            Settings.userId = userId;

            User.create(userId, sessionNumber);
        } else {
            // On an existing install the stored session id of user 1 becomes the user id.
            Settings.userId = User.find(1).getSessionId();
        }
    }

    public static String getCDNUrl() {
        return onServer(CDN_URL);
    }

    public static String getTrackingUrl() {
        return onServer(TRACKING_URL);
    }

    public static String getVerifyUrl() {
        return onServer(VALIDATE_SEGMENTS);
    }

    public static String getResourcesUrl() {
        return onServer(RESOURCES_URL);
    }

    public static String getControllerUrl() {
        return onServer(CONTENT_URL);
    }

    /**
     * Points every server of the SDK at one machine: "host:port" (e.g. "127.0.0.1:8080") serves
     * the config CDN, resources, tracking, verify and controller over http, keeping their paths;
     * the editor socket goes to the same host, port 15000 or the one given after a comma
     * ("127.0.0.1:8080,15001"). Null keeps the code's own addresses.
     */
    public static void setServer(String hostPort) {
        Settings.server = hostPort;
    }

    /**
     * The url on the server set by setServer, its path kept; the url itself when none is set.
     */
    public static String onServer(String url) {
        if (server == null) {
            return url;
        }
        return url.replaceFirst("^http://[^/]+", "http://" + server.split(",")[0]);
    }

    /**
     * The editor url on the host set by setServer, at port 15000 or the one given after its comma.
     */
    public static String onEditorServer(String url) {
        if (server == null) {
            return url;
        }
        String[] parts = server.split(",");
        String host = parts[0].substring(0, parts[0].lastIndexOf(':'));
        return url.replaceFirst("^http://[^/]+", "http://" + host + ":" + (parts.length > 1 ? parts[1] : "15000"));
    }

    public static String getCrossPlatformId() {
        return crossPlatformId;
    }

    public static void setCrossPlatformId(String crossPlatformId) {
        Settings.crossPlatformId = crossPlatformId;
    }

    public static boolean isStarted() {
        return started;
    }

    public static void setStarted(boolean started) {
        Settings.started = started;
    }

    public static void setDevelopmentMode(boolean mode) {
        developmentMode = mode;
    }

    public static boolean isDevelopmentMode() {
        return developmentMode;
    }

    public static Map<String, Object> getUserAttributesInMap() {
        return Settings.userAttributes;
    }

    /**
     * Builds a fresh list on each call, one UserAttribute per entry in the map's unspecified
     * order; empty when no attributes were set.
     */
    public static List<UserAttribute> getUserAttributesInList() {
        List<UserAttribute> list = new ArrayList<UserAttribute>();

        if (Settings.userAttributes != null) {
            for (Map.Entry<String, Object> entry : Settings.userAttributes.entrySet()) {
                list.add(new UserAttribute(
                        entry.getKey(), entry.getValue()));
            }
        }

        return list;
    }

    /**
     * Merges into the existing attributes instead of replacing them: a null value deletes that
     * key, and a bad key or value throws midway, leaving entries already processed applied.
     * Example: {"age":30, "plan":null} stores age and removes any plan.
     */
    public static void setUserAttributes(Map<String, Object> userAttributes) {
        // Created even when the input is empty, so getUserAttributesInMap is non-null after any
        // call.
        if (Settings.userAttributes == null)
            Settings.userAttributes = new HashMap<String, Object>();
        for (Map.Entry<String, Object> entry : userAttributes.entrySet()) {
            if (entry.getKey() == null) {
                throw new BridaDorException("userAttributes key must be of type String and not null");
            } else if (entry.getValue() == null) {
                Settings.userAttributes.remove(entry.getKey());
            } else if (entry.getValue() instanceof String || entry.getValue() instanceof Number || entry.getValue() instanceof Boolean) {
                Settings.userAttributes.put(entry.getKey(), entry.getValue());
            } else {
                throw new BridaDorException("userAttributes values must be of type String, Number, or Boolean and not null");
            }

        }
    }

    public static void setCache(Cache cache) {
        Settings.cache = cache;
    }

    public static Cache getCache() {
        return Settings.cache;
    }

    public static void setLocalisation(Map<String, Object> localisation) {
        Settings.localisation = localisation;
    }

    public static Map<String, Object> getLocalisation() {
        return Settings.localisation;
    }

    /**
     * Later puts win: user attributes override localisation keys of the same name, and the device
     * keys below override both, so a user attribute named locale is replaced.
     */
    public static Map<String, Object> getAllAttributes() {
        Map<String, Object> map = new HashMap<String, Object>();

        if (localisation != null)
            map.putAll(localisation);
        if (userAttributes != null)
            map.putAll(userAttributes);

        map.put("deviceModel", DeviceHelper.deviceModel());
        map.put("deviceModel", DeviceHelper.deviceModel());
        map.put("locale", DeviceHelper.locale());
        map.put("devMode", Settings.isDevelopmentMode());
        map.put("osName", DeviceHelper.osName());
        map.put("systemVersion", DeviceHelper.systemVersion());
        map.put("timeZone", DeviceHelper.timeZone());
        map.put("time", DeviceHelper.currentTime());
        map.put("timeZoneOffsetSecond", DeviceHelper.timeZoneOffsetSecond());
        map.put("appVersionName", DeviceHelper.versionName(BridaDor.context));
        map.put("appVersionCode", String.valueOf(DeviceHelper.versionCode(BridaDor.context)));
        map.put("bridadorVersion", DeviceHelper.bridadorVersion());

        return map;
    }

    public static void setEditorMode(boolean e){
        editorMode = e;
    }

    public static boolean isInEditorMode(){
        return editorMode;
    }

    public static boolean isSyncResource() {
        return syncResource;
    }

    public static void setSyncResource(boolean syncResource) {
        Settings.syncResource = syncResource;
    }

    public static List<String> getIncludeResources() {
        return includeResources;
    }

    public static void setIncludeResources(List<String> includeResources) {
        Settings.includeResources = includeResources;
    }

    public static List<String> getExcludeResources() {
        return excludeResources;
    }

    public static void setExcludeResources(List<String> excludeResources) {
        Settings.excludeResources = excludeResources;
    }

    /**
     * Created on first use and kept until clearSettings drops it, after which a fresh empty
     * history is made.
     */
    public static TestHistory getTestHistory() {
        if (testHistory == null)
            testHistory = new TestHistory();

        return testHistory;
    }

    /**
     * Reads the stored session count of user 1 only once per process, or once after clearSettings,
     * and returns it plus one; a stored 4 gives 5 on every later call.
     */
    public static Integer getNumberOfSession() {
        if (Settings.numberOfSession == null)
            Settings.numberOfSession = User.find(1).getSessionNumber();
        return Settings.numberOfSession + 1;
    }

    public static void setTagManagerEnabled(HashMap input) {
        Settings.tagManagerStates = input;
    }

    public static boolean tagManagerEnabled(String key) {
        // On only when a map is set and the key maps to true; a missing map or key counts as off.
        return Settings.tagManagerStates != null && Settings.tagManagerStates.containsKey(key) && Settings.tagManagerStates.get(key) == true;
    }

    public static void setGoogleDataLayer(DataLayer input) {
        // A null argument is ignored, so once set the data layer stays until clearSettings.
        if (input != null)
            Settings.googleDataLayer = input;
    }

    public static DataLayer getGoogleDataLayer() {
        return Settings.googleDataLayer;
    }

    /**
     * Resets identity, modes, attributes, resource lists, test history, session count and tag
     * manager state; cache, localisation, current activity and server keep their values.
     */
    public static void clearSettings(){

        appId = null;
        accessKey = null;
        userId = null;
        crossPlatformId = null;
        developmentMode = false;
        started = false;

        userAttributes = null;
        editorMode = false;
        syncResource = false;
        includeResources = null;
        excludeResources = null;

        testHistory = null;
        numberOfSession = null;

        tagManagerStates = null;
        googleDataLayer = null;
    }
}
