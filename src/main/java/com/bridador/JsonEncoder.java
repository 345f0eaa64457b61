/*
 * Writes the text of one JSON object by hand. append encodes a Java value, appendJson adds the key
 * and value with a comma before every pair but the first, and encode wraps the pairs in braces.
 * Maps and collections are encoded recursively; numbers, booleans and UserAttribute go in unquoted
 * through toString; any other value becomes a quoted string.
 */
package com.bridador;

import java.util.Collection;
import java.util.Map;

import org.json.JSONObject;

/**
 * Builds one JSON object, keys kept in the order they are appended.
 */
public class JsonEncoder {
    private StringBuilder json = new StringBuilder();

    public JsonEncoder append(String key, Object value) {
        return appendJson(key, encodeValue(value));
    }

    /**
     * @param rawJson JSON text already built, inserted as it is
     */
    public JsonEncoder appendJson(String key, String rawJson) {
        if (json.length() > 0) {
            json.append(',');
        }
        // A null raw value is written as the literal null.
        json.append(JSONObject.quote(key)).append(':').append(rawJson == null ? "null" : rawJson);
        return this;
    }

    /**
     * The builder is not reset, so encode can be called again and appends may continue; for
     * example, after append("a", 1) and append("b", true) it returns {"a":1,"b":true}.
     */
    public String encode() {
        return "{" + json + "}";
    }

    private static String encodeValue(Object value) {
        if (value == null) {
            return "null";
        }
        if (value instanceof Number || value instanceof Boolean) {
            return value.toString();
        }
        // A UserAttribute's toString is inserted unquoted, so it must already be valid JSON text.
        if (value instanceof UserAttribute) {
            return value.toString();
        }
        StringBuilder out = new StringBuilder();
        if (value instanceof Map) {
            out.append('{');
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // out already holds the opening brace, so a length above 1 means an entry has been
                // written; for a map of a→1 and b→2 this gives {"a":1,"b":2}.
                if (out.length() > 1) out.append(',');
                out.append(JSONObject.quote(String.valueOf(entry.getKey()))).append(':').append(encodeValue(entry.getValue()));
            }
            return out.append('}').toString();
        }
        if (value instanceof Collection) {
            out.append('[');
            for (Object item : (Collection<?>) value) {
                if (out.length() > 1) out.append(',');
                out.append(encodeValue(item));
            }
            return out.append(']').toString();
        }
        // Every other type is written as a quoted string of its toString, for example a Character
        // x becomes "x".
        return JSONObject.quote(value.toString());
    }
}
