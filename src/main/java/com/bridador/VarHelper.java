package com.bridador;

import android.content.res.Resources;
import android.util.TypedValue;

public class VarHelper {

    /**
     * To get the current object type in a String format.
     * @param var  any type of object.
     * @param <T> Any object types.
     * @return String the resulting type.
     */
    public static <T>String type(T var) {
        String result = null;

        if (var instanceof Integer) {
            result = "Integer";
        } else if (var instanceof Byte) {
            result = "byte";
        } else if (var instanceof Short) {
            result = "short";
        } else if (var instanceof Long) {
            result = "long";
        } else if (var instanceof Character) {
            result = "Character";
        } else if (var instanceof Float) {
            result = "float";
        } else if (var instanceof Double) {
            result = "double";
        } else if (var instanceof Boolean) {
            result = "boolean";
        } else if (var instanceof String) {
            result = "String";
        }

        return result;
    }

    /**
     * To check the type of the value and change it to a corresponding object.
     * @param type Class<?> the class of the object.
     * @param value the value of the object.
     * @param <T> the value type.
     * @return Object the corresponding object. null if nothing is found.
     */
    public static <T>Object getAssignableObjectType(Class<?> type, T value) {
        Object object = null; // Will contain the corresponding object.

        if (type.isAssignableFrom(Integer.TYPE)) {
            object = Integer.valueOf(value.toString());
        } else if (type.isAssignableFrom(Float.TYPE)) {
            object = Float.valueOf(value.toString());
        } else if (type.isAssignableFrom(Double.TYPE)) {
            object = Double.valueOf(value.toString());
        } else if (type.isAssignableFrom(Long.TYPE)) {
            object = Long.valueOf(value.toString());
        } else if (type.isAssignableFrom(Short.TYPE)) {
            object = Short.valueOf(value.toString());
        } else if (type.isAssignableFrom(Byte.TYPE)) {
            object = Byte.valueOf(value.toString());
        } else if (type.isAssignableFrom(Character.TYPE)) {
            object = Character.valueOf(value.toString().charAt(0));
        } else if (type.isAssignableFrom(Boolean.TYPE)) {
            object = Boolean.valueOf(value.toString());
        } else if (type.isAssignableFrom(String.class)) {
            object = String.valueOf(value.toString());
        }
        return object;
    }

    public static String identifier(Resources res, int identifier)
    {
        TypedValue value = new TypedValue();

        res.getValue(identifier, value, true);

        if (value.coerceToString() != null && !value.coerceToString().equals(""))
            return  value.coerceToString().toString();
        else
            return res.getResourceName(identifier);
    }
}
