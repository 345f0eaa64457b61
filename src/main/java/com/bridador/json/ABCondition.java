package com.bridador.json;

import com.bridador.ABNoSuchElementException;

import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A group of attributes joined by OR, identified by id within its segment.
 */
public class ABCondition {
    private int id;
    private List<ABAttribute> attributes;

    public int getId() {
        return id;
    }

    public List<ABAttribute> getAttributes() {
        return attributes;
    }

    @Override
    public String toString() {
        return "ABCondition{" +
                "attributes=" + attributes +
                '}';
    }

    /**
     * Evaluation function, execute the evaluation of all the condition building this OR condition (return TRUE at the first evaluation sens and treatment is valid)
     *
     * @param idsegment the id of the segment associate to the condition.
     * @return the evaluation, true if the user is in the testing else false
     * @throws InvalidKeyException the variableName field is not set
     * @throws ABNoSuchElementException the interface/native variable is not currently active
     */
    public boolean evaluate(int idsegment) throws InvalidKeyException, ABNoSuchElementException {
        // Set when an attribute's criterion is unknown; it is reported only if no other attribute
        // matched.
        boolean exception = false;
        for (ABAttribute attribute : attributes) {
            // A missing variable name aborts the whole evaluation at once, even if a later
            // attribute would match.
            if (attribute.getVariableName() == null) {
                throw new InvalidKeyException("No variable name in this segment condition.");
            } else if (!attribute.isCheckable()) {
                exception = true;
                continue;
            } else if (attribute.evaluate()) {
                return true;
            }
        }

        if (exception) {
            throw new ABNoSuchElementException(idsegment, this.id);
        }

        // An empty or absent attribute list evaluates to false.
        return false;
    }

    public void decodeJsonObject(JSONObject condition) throws JSONException {
        this.attributes = new ArrayList<>();
        // id is required, so decoding fails without it.
        this.id = condition.getInt("id");

        if (condition.has("conditions") && !condition.isNull("conditions")) {
            JSONArray attributes = condition.getJSONArray("conditions");
            for (int i = 0; i < attributes.length(); i++) {
                ABAttribute abAttribute = new ABAttribute();
                abAttribute.decodeJsonObject(attributes.getJSONObject(i));
                this.attributes.add(abAttribute);
            }
        }
    }
}
