/*
 * Serializes a reply describing the app and device: Settings gives the app id and DeviceHelper
 * gives model, locale, OS and library details. App version and window size are added only when a
 * Context was passed through setData. Nothing is read from incoming JSON, and getData returns
 * null.
 */
package com.bridador.requests;

import android.content.Context;

import com.bridador.DeviceHelper;
import com.bridador.Settings;
import com.bridador.requests.RequestBuilder.ERequest;

import org.json.JSONObject;

/**
 * The information request returned to provide the current information about the device.
 */
public class InformationRequest extends ARequest<Context, Void> {

    /**
     * Null until setData is called; it gates the app-version and window fields below.
     */
    private Context context;

    /**
     * Constructs the request for the given command.
     *
     * @param type - An ERequest representing the current command
     */
    public InformationRequest(ERequest type) {
        super(type);
    }

    @Override
    public void setData(Context data) {
        this.context = data;
    }

    @Override
    public String serializableToJson() {

        StringBuilder json = new StringBuilder();

        json.append("{\"").append(CMD).append("\":\"").append(getCmd()).append("\",\"data\":{");
        // Values are appended without escaping. A null string inside the quotes becomes the text
        // null, so a missing context gives "androidId":"null".
        json.append("\"appId\":\"").append(Settings.getAppId()).append("\",");
        // Without a context (the editor connected before its activity was set) androidId is null.
        json.append("\"androidId\":\"").append(context == null ? null : DeviceHelper.androidId(context)).append("\",");
        json.append("\"abtastyVersion\":\"").append(DeviceHelper.bridadorVersion()).append("\",");
        json.append("\"deviceModel\":\"").append(DeviceHelper.deviceModel()).append("\",");
        json.append("\"locale\":\"").append(DeviceHelper.locale()).append("\",");
        json.append("\"osName\":\"").append(DeviceHelper.osName()).append("\",");
        // Each field in this block ends with a comma, which relies on systemCode always following.
        if (context != null) {
            json.append("\"versionCode\":").append(DeviceHelper.versionCode(context)).append(",");
            json.append("\"versionName\":\"").append(DeviceHelper.versionName(context)).append("\",");
            json.append("\"screenHeight\":").append(DeviceHelper.getWindowHeight(context)).append(",");
            json.append("\"screenWidth\":").append(DeviceHelper.getWindowWidth(context)).append(",");
            json.append("\"screenScale\":").append(DeviceHelper.getWindowScale()).append(",");
        }
        // systemCode is a bare number. systemVersion comes last without a trailing comma, so the
        // closing braces keep the object well-formed.
        json.append("\"systemCode\":").append(DeviceHelper.systemCode()).append(",");
        json.append("\"systemVersion\":\"").append(DeviceHelper.systemVersion()).append("\"");

        json.append("}}");
        return json.toString();
    }

    @Override
    public void deserializableFromJson(JSONObject jsonObject) {

    }

    @Override
    public Void getData() {
        return null;
    }
}
