package com.bridador.requests;

import com.bridador.requests.RequestBuilder.ERequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * T is what setData accepts and U is what getData returns, and the two may differ.
 * AddEventRequest, for example, takes Void and returns its parsed event list.
 */
public abstract class ARequest<T,U> {
    /**
     * Key of representing the command value in JSON.
     */
    protected static final String CMD = "cmd";
    protected ERequest type;

    public ARequest(ERequest type) {
        this.type = type;
    }

    public ERequest getType() {
        return type;
    }

    /**
     * This is the same string as the "cmd" field of the JSON.
     */
    public String getCmd() {
        return type.getValue();
    }

    /**
     * Reads the request's content from a JSONObject.
     * 
     * @param jsonObject
     *            -  The JsonObject to read.
     */
    public abstract void deserializableFromJson(JSONObject jsonObject) throws JSONException;
    
    /**
     * Returns the main data of the request.
     * 
     * @return {@code U}  - An abstract type.
     */
    public abstract U getData();
    
    /**
     * Sets the main data of the request.
     * 
     * @param data - An abstract type.
     */
    public abstract void setData(T data);

    /**
     * Converts the request to a Json string
     * 
     * @return {@code String}
     */
    public abstract String serializableToJson();
}
