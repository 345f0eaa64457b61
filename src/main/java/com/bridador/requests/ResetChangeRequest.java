/*
 * Request type with no payload: setData and deserializableFromJson do nothing, and getData returns
 * null.
 */
package com.bridador.requests;

import org.json.JSONObject;

public class ResetChangeRequest extends ARequest<Void,Void>{

    public ResetChangeRequest(RequestBuilder.ERequest request) {
        super(request);
    }

    public void setData(Void data) {

    }

    public Void getData() {
        return null;
    }

    public String serializableToJson() {
        // No JSON body is produced for this request.
        return null;
    }

    public void deserializableFromJson(JSONObject jsonObject){

    }
}
