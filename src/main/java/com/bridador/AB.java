/*
 * Fetches an A/B testing configuration as JSON, decodes it into an ABFile, decides which segments
 * apply to the current user and then applies them. The int state field drives the flow: apply()
 * calls loadConfig() (download, with the cached copy as fallback, then decode and register tests),
 * then evaluateSegments(), and finally configFile.apply(), with each step run only when the
 * previous one left the right state. Segments that cannot be judged locally are sent to a verify
 * endpoint, and the reply, or the test history if that request fails, sets their apply flag.
 */
package com.bridador;

import android.support.v4.util.Pair;

import com.bridador.http.ERequestMethod;
import com.bridador.http.HttpCallback;
import com.bridador.http.HttpRequest;
import com.bridador.http.HttpResponse;
import com.bridador.json.ABFile;
import com.bridador.json.ABSegment;
import com.bridador.json.ABTest;
import com.bridador.json.ABVariation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.MethodNotSupportedException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Retrieve and Apply A/B Testing configuration
 */
public class AB {

    /**
     * Progress marker: 0 nothing loaded, 1 JSON text held, 2 configuration decoded, 3 segments
     * evaluated, 0xFF (255) error. apply() never calls loadConfig() while it is 255, so once a
     * call ends in that state every later call returns false.
     */
    private int state = 0;
    private String url;
    private String configJson;
    private ABFile configFile;

    /**
     * Load, init and get the json configuration
     */
    private void loadConfig() {
        if(state == 0) {
            downloadConfig(url);
        }
        // configJson is null only when the download failed or was skipped, so the cached copy is
        // used just in those cases.
        if(configJson == null) {
            configJson = Settings.getCache().getCacheABFile().get();
            if(configJson != null)
                state = 1;
        }
        decodeConfig();
        // Nothing downloaded and nothing cached: keep the error state
        if(configFile == null) return;
        // Runs only after a successful decode, so the test history learns every variation before
        // segments are evaluated.
        registerAvailableTests();
        state = 2;
    }

    /**
     * Init and check segments
     */
    private void evaluateSegments() {
        checkSegments();
        state = 3;
    }

    /**
     * Download configuration from the server
     * @param url configuration URL
     */
    private synchronized void downloadConfig(String url) {
        StringBuilder res = new StringBuilder();
        BufferedReader read;
        try {
            URL urlObj = new URL(url);
            URLConnection con = urlObj.openConnection();
            con.setConnectTimeout(1000);
            con.setReadTimeout(1000);
            con.setUseCaches(true);
            if (con.getContentLength() == -1) configJson = null;
            read = new BufferedReader(new InputStreamReader(con.getInputStream()));
            String line;
            while ((line = read.readLine()) != null) {
                res.append(line);
            }
            read.close();
            configJson = res.toString();
            // The cache is what loadConfig() falls back on when a later download fails.
            Settings.getCache().getCacheABFile().set(configJson);
            state = 1;
        } catch (IOException e) {
            Logger.e(e.getCause() + ": " + e.getMessage());
            state = 0xFF;
            configJson = null;
        }
    }

    /**
     * Decode json configuration
     */
    private synchronized void decodeConfig() {
        // Decoding needs text from a download or the cache, so it is skipped in state 0 or 255 or
        // when there is no JSON.
        if(state == 255 || state < 1 || configJson == null) return;
        try {
            configFile = new ABFile();
            configFile.decodeFile(configJson);
            state = 2;
        } catch (JSONException e) {
            Logger.e(e.getCause() + ": " + e.getMessage());
            // Clearing configFile makes loadConfig() stop before registering tests.
            state = 0xFF;
            configFile = null;
            return;
        }
    }

    /**
     * Select Segments and check conditions
     */
    private synchronized void checkSegments() {
        List<Pair<Integer, Integer>> pendingConditionsList = new ArrayList<>();
        List<ABSegment> pendingSegments = new ArrayList<>();

        for(ABSegment segment: configFile.getSegments()) {
            segment.select();
            try {
                // The returned value is not used here; only the two exceptions change the outcome.
                segment.isSatisfied();
            } catch (InvalidKeyException e) {
                segment.setApply(false);
                Logger.e(e.getCause() + ": " + e.getMessage());
            } catch (ABNoSuchElementException e) {
                segment.setApply(false);
                pendingConditionsList.addAll(e.getExceptions());
                pendingSegments.add(segment);
            }
        }

        // The request is made only when at least one condition could not be checked locally, so
        // the server is never asked with an empty list.
        if(pendingConditionsList.size() > 0) {
            verifyWithServer(pendingConditionsList, pendingSegments);
        }
    }

    /**
     * Ask to the server which conditions are True
     * @param pendingConditionsList List of SegmentId / ConditionGroupId not checked
     * @param pendingSegments List of Segments no validated
     */
    private void verifyWithServer(List<Pair<Integer, Integer>> pendingConditionsList, final  List<ABSegment> pendingSegments) {
        String body;
        try {
            JsonEncoder jsonEncoder = new JsonEncoder();
            body = jsonEncoder
                    .append("accessKey", Settings.getAccessKey())
                    .append("userId", Settings.getUserId())
                    .append("crossPlatformId", Settings.getCrossPlatformId())
                    .append("bridadorVersion", DeviceHelper.bridadorVersion())
                    .append("time", DeviceHelper.currentTime())
                    .append("timeZoneOffsetSecond", DeviceHelper.timeZoneOffsetSecond())
                    .append("deviceModel", DeviceHelper.deviceModel())
                    .append("deviceType", DeviceHelper.deviceType(BridaDor.context))
                    .append("locale", DeviceHelper.locale())
                    .append("timeZone", DeviceHelper.timeZone())
                    .append("osName", DeviceHelper.osName())
                    .append("appVersionCode", String.valueOf(DeviceHelper.versionCode(BridaDor.context)))
                    .append("appVersionName", DeviceHelper.versionName(BridaDor.context))
                    .append("systemVersion", DeviceHelper.systemVersion())
                    .append("systemCode", Integer.valueOf(DeviceHelper.systemCode()))
                    .append("devMode", String.valueOf(Settings.isDevelopmentMode()))
                    .append("userAttributes", (Object) Settings.getUserAttributesInList())
                    .appendJson("conditionsGroups", buildConditionsJson(pendingConditionsList)).encode();

            HttpRequest httpRequest = new HttpRequest(ERequestMethod.POST);
            httpRequest.setUrl(Settings.getVerifyUrl());
            httpRequest.setContentType(HttpRequest.JSON_APPLICATION);
            httpRequest.setAcceptHeader(HttpRequest.JSON_APPLICATION);
            httpRequest.setEntity(body);
            Logger.d("Send request for verification " + body);
            // The flags set in this callback reach configFile.apply() only if it has run by the
            // time checkSegments() returns.
            httpRequest.executeNoThread(0, new HttpCallback() {
                @Override
                public void onSucceedHttpRequest(Integer reqid, HttpResponse res) {
                    if(res.getStatusCode() != 200) {
                        applyHistoricSegments(pendingSegments);
                        return;
                    }
                    String result = res.getEntity();
                    applyServerResponse(result, pendingSegments);
                }
                @Override
                public void onFailedHttpRequest(Integer reqid) {
                    applyHistoricSegments(pendingSegments);
                }
            });
        } catch (MethodNotSupportedException e) {
            Logger.e(e.getCause() + ": " + e.getMessage());
        } catch (UnsupportedEncodingException e) {
            Logger.e(e.getCause() + ": " + e.getMessage());
        }
    }

    /**
     * Apply Segments validated by the server
     * @param response API Response
     * @param pendingSegments List of Segments to be checked
     */
    private void applyServerResponse(String response, List<ABSegment> pendingSegments) {
        try {
            JSONObject json = new JSONObject(response);
            if (json.has("succeed")) {
                JSONArray array = json.getJSONArray("succeed");
                for (int i = 0; i < array.length(); i++) {
                    for(ABSegment segment: pendingSegments) {
                        if(segment.getId() == array.getInt(i)) {
                            segment.setApply(true);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            Logger.e(e.getCause() + ": " + e.getMessage());
            applyHistoricSegments(pendingSegments);
        }
    }

    /**
     * Apply Segments according to historical segments
     * @param pendingSegments Segments to be checked
     */
    private void applyHistoricSegments(List<ABSegment> pendingSegments) {
        // With no earlier test in the history, pending segments stay off.
        if(!Settings.getTestHistory().hasPreviousTest()) return;
        for(ABSegment segment: pendingSegments) {
            // Only switches segments on, so any segment the history does not allow keeps the false
            // set in checkSegments().
            if(Settings.getTestHistory().isApplicable(segment.getId())) segment.setApply(true);
        }
    }

    /**
     * Register every variation of every test as available in the test history
     */
    private void registerAvailableTests() {
        for(ABSegment segment : configFile.getSegments()) {
            if(segment.getTests() != null) {
                for(ABTest test : segment.getTests()) {
                    if(test.getVariations() != null) {
                        for(ABVariation variation: test.getVariations()) {
                            Settings.getTestHistory().addAvailableTest(segment.getId(), test.getId(), variation.getId(), test.isUserBanned());
                        }
                    }
                }
            }
        }
    }

    /**
     * Apply historic segments and the new one
     * @param url configuration URL
     * @return Return True if the configuration was retrieved and init, otherwise return False
     */
    public boolean apply(String url) {
        // The current test is cleared before any work, so a call that returns false leaves no
        // current test set.
        Settings.getTestHistory().resetCurrentTest();

        this.url = url;
        // Loads only while nothing is decoded yet. Once state is 2, later calls reuse the
        // configuration already decoded and skip the download.
        if(state != 255 && state < 2) {
            loadConfig();
        }
        if (state != 255 && state == 2) {
            evaluateSegments();
        }
        boolean success = false;
        if(state != 255 && state > 2)  {
            configFile.apply();
            Settings.getTestHistory().retainHistory();
            // Dropping back to 2 rather than 3 makes the next call evaluate segments again against
            // the same configuration.
            state = 2;
            success = true;
        }
        return success;
    }

    /**
     * Builds the array by hand, for example pairs (3,1) and (3,2) give
     * [{"segmentId":3,"conditionGroupId":1},{"segmentId":3,"conditionGroupId":2}]. An empty list
     * would give "[]".
     */
    private String buildConditionsJson(List<Pair<Integer, Integer>> pendingConditionsList) {
        String conditionsJson = "[";
        boolean first = true;
        for(Pair<Integer, Integer> pair: pendingConditionsList) {
            if(!first) conditionsJson += ",";
            conditionsJson += "{";
            conditionsJson += "\"segmentId\":" + pair.first;
            conditionsJson += ",\"conditionGroupId\":" + pair.second;
            conditionsJson += "}";
            first = false;
        }
        conditionsJson += "]";
        return conditionsJson;
    }

    /**
     * Callback that reports whether an apply succeeded.
     */
    public interface Callback {
        void onSuccess(boolean success);
    }
}
