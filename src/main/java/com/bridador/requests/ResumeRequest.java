/*
 * Request with no payload whose only output is a JSON object carrying its command name.
 */
package com.bridador.requests;

import org.json.JSONObject;

public class ResumeRequest extends ARequest<Void,Void>{

    public ResumeRequest(RequestBuilder.ERequest request) {
        super(request);
    }

    public void setData(Void data) {

    }

    public Void getData() {
        return null;
    }

    public String serializableToJson() {
        StringBuilder builder = new StringBuilder();
        // For command text X the result is {"cmd":"X"}, and the text is appended as is, without
        // escaping.
        builder.append("{\"").append("cmd").append("\":\"").append(getCmd()).append("\"}");
        return builder.toString();
    }

    public void deserializableFromJson(JSONObject jsonObject) {

    }
}
