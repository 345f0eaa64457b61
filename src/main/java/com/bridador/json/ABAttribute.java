/*
 * Holds one targeting rule (a variable name, an operator name and a value) read from JSON, and
 * tests it against the ECriteria and EOperator enums. The first instance built fills two static
 * lookup tables keyed by each enum constant's getName(), and every later instance shares them.
 * decodeJsonObject must run before isCheckable or evaluate. evaluate looks up the criterion and
 * operator by name and hands the comparison to the criterion's own evaluate.
 */
package com.bridador.json;

import com.bridador.ECriteria;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ABAttribute {
    /**
     * Static name-to-constant tables shared by all instances; each is built at most once, by the
     * constructor's null checks.
     */
    private static Map<String, EOperator> operators;
    private static Map<String, ECriteria> criteria;

    private String variableName;
    private String operator;
    private Object value;

    public String getVariableName() {
        return variableName;
    }

    public String getOperator() {
        return operator;
    }

    public Object getValue() {
        return value;
    }

    public ABAttribute() {
        if (ABAttribute.operators == null) {
            ABAttribute.operators = new HashMap<>();
            for (EOperator operator : EOperator.values()) {
                ABAttribute.operators.put(operator.getName(), operator);
            }
        }
        if (ABAttribute.criteria == null) {
            ABAttribute.criteria = new HashMap<>();
            for (ECriteria criterion : ECriteria.values()) {
                ABAttribute.criteria.put(criterion.getName(), criterion);
            }
        }
    }

    @Override
    public String toString() {
        return "ABAttribute{" +
                "variableName='" + variableName + '\'' +
                ", operator='" + operator + '\'' +
                ", value=" + value +
                '}';
    }

    /**
     * True only when variableName matches the name of a known ECriteria constant; ABCondition uses
     * this to tell a missing variable apart from a failed test.
     */
    public boolean isCheckable() {
        return criteria.containsKey(variableName);
    }

    public boolean evaluate() {
        // The null checks and containsKey tests run first, so get never returns null before
        // evaluate is called; an unknown operator or criterion yields false rather than an
        // exception.
        return variableName != null && operator != null && operators.containsKey(operator) && criteria.containsKey(variableName) && criteria.get(variableName).evaluate(operators.get(operator), value);
    }

    public void decodeJsonObject(JSONObject attribute) throws JSONException {
        // An absent key or a JSON null leaves the field unchanged, which is null on a fresh
        // instance.
        if (attribute.has("variableName") && !attribute.isNull("variableName")) {
            this.variableName = attribute.getString("variableName");
        }
        if (attribute.has("operator") && !attribute.isNull("operator")) {
            this.operator = attribute.getString("operator");
        }
        // There is no isNull check here, so a JSON null value is stored as JSONObject.NULL. A
        // nested object is copied one level deep into a HashMap: {"value":{"a":1}} gives a map
        // {a=1}, whose values keep their org.json types.
        if (attribute.has("value")) {
            if(attribute.get("value") instanceof JSONObject) {
                JSONObject object = attribute.getJSONObject("value");
                Iterator<String> keys = object.keys();

                this.value = new HashMap<>();
                while (keys.hasNext()) {
                    String k   = keys.next();
                    ((Map) this.value).put(k, object.get(k));
                }
            } else {
                this.value = attribute.get("value");
            }
        }
    }
}
