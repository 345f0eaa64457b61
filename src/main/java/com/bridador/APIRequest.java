/*
 * Collects the JSON messages of one batch, all of one type, with their ids and the app and user
 * credentials given at creation. generate wraps them in one JSON body holding the credentials,
 * device details read at that moment, and a "data" array of the messages. API limits a batch to
 * 500000 characters through canAdd and uses the ids to reach callbacks and stored rows.
 */
package com.bridador;


import java.util.ArrayList;
import java.util.List;

public class APIRequest
{
    /**
     * API sends CONTENT batches to the controller URL and TRACKING batches to the tracking URL.
     */
    public static final int CONTENT = 2;
    public static final int TRACKING = 1;

    private List<String> requests;
    private List<Integer> ids;
    private int type;
    /**
     * Sums json.length() of the messages, so it counts characters, not bytes, and leaves out the
     * header fields generate adds.
     */
    private int totalLength;
    private int count;
    private String appId, accessKey, userId, crossPlatformId;

    public APIRequest(int type, String appId, String accessKey, String userId, String crossPlatformId)
    {
        this.type = type;
        this.requests = new ArrayList<String>();
        this.ids = new ArrayList<Integer>();
        this.count = 0;
        this.totalLength = 0;
        this.appId = appId;
        this.accessKey = accessKey;
        this.userId = userId;
        this.crossPlatformId = crossPlatformId;
    }

    public int getType()
    {
        return this.type;
    }

    /**
     * Does not check canAdd itself; the caller must check before adding.
     */
    public void add(int id, String json)
    {
        this.requests.add(json);
        this.count++;
        this.totalLength += json.length();
        this.ids.add(id);
    }

    public int length()
    {
        return this.totalLength;
    }

    public int number()
    {
        return this.count;
    }

    // (APP + DEVICE + ActionList)
    public String generate()
    {
        JsonEncoder encoder = new JsonEncoder();
        // The time and device fields are read when the batch is generated, so a resent batch
        // carries a new time. BridaDor.context is read here.
        encoder.append("appId", this.appId)
                .append("accessKey", this.accessKey)
                .append("userId", this.userId)
                .append("crossPlatformId", this.crossPlatformId)//Cross Platform Code Send
                .append("time", DeviceHelper.currentTime())
                .append("deviceModel", DeviceHelper.deviceModel())
                .append("deviceType", DeviceHelper.deviceType(BridaDor.context))
                .append("locale", DeviceHelper.locale())
                .append("devMode", String.valueOf(Settings.isDevelopmentMode()))
                .append("osName", DeviceHelper.osName())
                .append("systemVersion", DeviceHelper.systemVersion())
                .append("systemCode", Integer.valueOf(DeviceHelper.systemCode()))
                .append("timeZone", DeviceHelper.timeZone())
                .append("timeZoneOffsetSecond", DeviceHelper.timeZoneOffsetSecond())
                .append("appVersionName", DeviceHelper.versionName(BridaDor.context))
                .append("appVersionCode", String.valueOf(DeviceHelper.versionCode(BridaDor.context)))
                .append("bridadorVersion", DeviceHelper.bridadorVersion())
                .append("userAttributes", (Object) Settings.getUserAttributesInList());
        // isFirstTime is true once something has been written, so messages "{a}" and "{b}" give
        // "[{a},{b}]" and an empty batch gives "[]".
        String value = "[";
        boolean isFirstTime = false;
        for (String json: this.requests)
        {
            if (isFirstTime == true) value += ",";
            value += json;
            isFirstTime = true;
        }
        encoder.appendJson("data", value + "]");
        return encoder.encode();
    }

    public boolean canAdd(int nbLength)
    {
        // For example, 499990 + 20 = 500010 exceeds the limit and returns false, while a total of
        // exactly 500000 is still allowed.
        return this.totalLength + nbLength > 500000 ? false : true;
    }

    public List<Integer> getIds()
    {
        // Returns the live list, not a copy.
        return this.ids;
    }

    public List<String> getRequest()
    {
        return this.requests;
    }

    public String getRequestFromId(int id)
    {
        int pos = -1;
        for (int i = 0; i < this.ids.size(); i++)
        {
            // Comparing an Integer with an int unboxes, so values are compared; with a repeated
            // id, the last position wins.
            if (this.ids.get(i) == id)
            {
                pos = i;
            }
        }
        return (pos > -1 && pos < this.requests.size()) ? this.requests.get(pos) : null;
    }
}
