/*
 * Outbound command that carries only its cmd field. Built with ERequest.INCOMPATIBLE, it yields
 * {"cmd":"incompatible"}. setData and parsing do nothing, and getData is always null.
 */
package com.bridador.requests;

import com.bridador.requests.RequestBuilder.ERequest;

import org.json.JSONObject;

public class IncompatibleRequest extends ARequest<Void, Void> {

    public IncompatibleRequest(ERequest type) {
        super(type);
    }

    @Override
    public void setData(Void data) {
    }

    @Override
    public String serializableToJson() {

        StringBuilder json = new StringBuilder();

        json.append("{\"").append(CMD).append("\":\"").append(getCmd()).append("\"}");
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
