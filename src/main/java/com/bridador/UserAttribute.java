/*
 * Pairs an attribute name and value with a type label derived from the value's runtime class, and
 * renders all three as JSON through JsonEncoder.
 */
package com.bridador;

public class UserAttribute {
    private String name;
    private Object value;
    private EVariableType type;

    public UserAttribute(String name, Object value) {
        this.name = name;
        this.value = value;
        // Values that are not String, Boolean or Number, including null, get type NONE; an Integer
        // 3 gets NUMBER.
        if (value instanceof  String)
            type = EVariableType.STRING;
        else if (value instanceof  Boolean)
            type = EVariableType.BOOLEAN;
        else if (value instanceof  Number)
            type = EVariableType.NUMBER;
        else
            type = EVariableType.NONE;
    }

    public String getName() {
        return this.name;
    }

    public Object getValue() { return this.value; }

    public String getType() {
        return this.type.getValue();
    }

    public String toString() {
        JsonEncoder encoder = new JsonEncoder();

        encoder.append("name", this.name).append("value", this.value)
                .append("type", this.type.getValue());
        return encoder.encode();
    }
}
