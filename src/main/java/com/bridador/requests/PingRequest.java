/*
 * Outbound reply made of its cmd field plus a connected flag. setData and parsing do nothing, and
 * getData returns null.
 */
package com.bridador.requests;

import com.bridador.requests.RequestBuilder.ERequest;

import org.json.JSONException;
import org.json.JSONObject;

public class PingRequest extends ARequest<Void, Void>{

    public PingRequest(ERequest type) {
        super(type);
    }

    @Override
    public void setData(Void data) {

    }

    @Override
    public void deserializableFromJson(JSONObject jsonObject) throws JSONException {

    }

    @Override
    public Void getData() {
        return null;
    }

    @Override
    public String serializableToJson() {

        StringBuilder json = new StringBuilder();

        // connected is written as the JSON literal true, not a string. For ERequest.PING the
        // result is {"cmd":"ping", "connected":true}.
        json.append("{\"").append(CMD).append("\":\"").append(getCmd()).append("\"").append(", \"connected\":").append("true").append("}");
        return json.toString();
    }
}
