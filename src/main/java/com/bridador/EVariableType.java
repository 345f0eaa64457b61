package com.bridador;

/**
 * Enum to keep in memory all the variable type of a variation.
 */
public enum EVariableType {

    /**
     * The variable type null.
     */
    NONE("null"),

    /**
     * The variable type number.
     */
    NUMBER("number"),

    /**
     * The variable type string.
     */
    STRING("text"),

    /**
     * The variable type boolean.
     */
    BOOLEAN("boolean"),

    /**
     * The variable type character.
     */
    CHARACTER("character"),

    /**
     * The variable type file.
     */
    FILE("file");

    // the value of the enum.
    private String variableTypeValue;

    /**
     * Build the enum.
     *
     * @param type The variable type value.
     */
    EVariableType(String type){
        this.variableTypeValue = type;
    }

    /**
     * Get the variable type value.
     *
     * @return The value of the variable type.
     */
    public String getValue(){
        // The JSON value differs from the constant name for NONE (null) and STRING (text). Lookups
        // must compare getValue, not name().
        return variableTypeValue;
    }
}
