/*
 * Builds an outbound error message of the form {"cmd":…,"data":{"message":…}} from the string
 * passed to setData. Incoming JSON is ignored.
 */
package com.bridador.requests;

import com.bridador.requests.RequestBuilder.ERequest;

import org.json.JSONObject;

public class ErrorRequest extends ARequest<String, String> {

    private String message;

    public ErrorRequest(ERequest type) {
        super(type);
    }

    @Override
    public void setData(String data) {
        message = data;
    }

    @Override
    public String serializableToJson() {

        StringBuilder json = new StringBuilder();

        // The cmd value is appended as is, without escaping.
        json.append("{\"").append(CMD).append("\":\"").append(getCmd()+"\",");
        json.append("\"data\":{").append("\"message\":");
        // The message is written as a quoted, escaped JSON string. A null message is written as
        // the bare literal null.
        if (message == null) {
            json.append("null");
        }
        else {
            // quote adds the surrounding quotes and escapes special characters, so He said "hi"
            // becomes "He said \"hi\"".
            json.append(JSONObject.quote(message));
        }
        json.append("}}");
        // Every serialization also prints the full JSON to standard output.
        System.out.println("Message = "+json.toString());
        return json.toString();
    }

    @Override
    public void deserializableFromJson(JSONObject jsonObject) {

    }

    @Override
    public String getData() {
        return message;
    }
}
