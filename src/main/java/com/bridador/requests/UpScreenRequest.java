/*
 * Variant of ScreenRequest that serializes only description, pngImage and pngPosition under data,
 * with the same quoting of values; getData returns null and deserialization does nothing.
 */
package com.bridador.requests;

import java.util.Map;

import org.json.JSONObject;

public class UpScreenRequest extends ScreenRequest{

    /**
     * Hides ScreenRequest's private screenData field: setData here fills only this one, which is
     * the field this class's serializableToJson reads.
     */
    private Map<String, Object> screenData;

    public UpScreenRequest(RequestBuilder.ERequest command) {
        super(command);
    }

    public void setData(Map<String, Object> data) {
        screenData = data;
    }

    public String serializableToJson() {
        StringBuilder stringBuilder= new StringBuilder();
        stringBuilder.append("{\"").append("cmd").append("\":").append("\"").append(getCmd()).append("\",")
                .append("\"").append("data").append("\":{");

        // All three keys must be present with non-null values when this runs, or toString throws
        // NullPointerException.
        stringBuilder.append("\"").append(DESCRIPTION).append("\":").append(screenData.get(DESCRIPTION).toString()).append(",");
        stringBuilder.append("\"").append(PNG_IMAGE).append("\":").append("\"").append(screenData.get(PNG_IMAGE).toString()).append("\",");
        stringBuilder.append("\"").append(POS_IMAGE).append("\":").append(screenData.get(POS_IMAGE).toString());
        stringBuilder.append("}}");
        return stringBuilder.toString();
    }

    public void deserializableFromJson(JSONObject jsonObject){

    }

    public Void getData() {
        return null;
    }
}
