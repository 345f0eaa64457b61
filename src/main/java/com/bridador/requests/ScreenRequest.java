/*
 * Turns a screen capture, given as a string-keyed map, into a JSON command message; nothing comes
 * back, so getData returns null and deserializableFromJson ignores its input. setData must be
 * called before serializableToJson with a map holding all five key constants, each with a non-null
 * value, or a toString call throws NullPointerException.
 */
package com.bridador.requests;

import java.util.Map;

import org.json.JSONObject;

public class ScreenRequest extends ARequest<Map<String,Object>,Void>{

    public static final String INTERFACE_NAME =           "interfaceName";
    public static final String POS_IMAGE =               "pngPosition";
    public static final String ORIENTATION =             "orientation";
    public static final String DESCRIPTION =             "description";
    public static final String PNG_IMAGE =               "pngImage";

    /**
     * Only read by serializableToJson; nothing in this class hands it back out.
     */
    private Map<String,Object> screenData;

    public ScreenRequest(RequestBuilder.ERequest command) {
        super(command);
    }

    public void setData(Map<String, Object> data) {
        screenData = data;
    }

    public Void getData() {
        return null;
    }

    public String serializableToJson() {
        StringBuilder stringBuilder= new StringBuilder();
        stringBuilder.append("{\"").append("cmd").append("\":").append("\"").append(getCmd()).append("\",")
                .append("\"").append("data").append("\":{");

        // The interfaceName and pngImage values are placed between quotes, and their text is not
        // escaped.
        stringBuilder.append("\"").append(INTERFACE_NAME).append("\":").append("\"").append(screenData.get(INTERFACE_NAME).toString()).append("\",");
        // The orientation, description and pngPosition values go in unquoted, so their toString
        // must already be JSON text, such as a number or an object.
        stringBuilder.append("\"").append(ORIENTATION).append("\":").append(screenData.get(ORIENTATION).toString()).append(",");
        stringBuilder.append("\"").append(DESCRIPTION).append("\":").append(screenData.get(DESCRIPTION).toString()).append(",");
        stringBuilder.append("\"").append(PNG_IMAGE).append("\":").append("\"").append(screenData.get(PNG_IMAGE).toString()).append("\",");
        stringBuilder.append("\"").append(POS_IMAGE).append("\":").append(screenData.get(POS_IMAGE).toString());
        stringBuilder.append("}}");
        return stringBuilder.toString();
    }

    public void deserializableFromJson(JSONObject jsonObject) {

    }
}
