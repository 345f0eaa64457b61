/*
 * Static helpers that map Java classes to variable type names and coerce loosely typed values,
 * often strings, into numbers, booleans, ints and floats.
 */
package com.bridador;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class Helper {

    /**
     * Returns null for List, Map and any other class, even though isAuthorizeType accepts List and
     * Map.
     */
    public static String getType(Class<?> clazz) {
        if (clazz == int.class || clazz == short.class || clazz == long.class || clazz == float.class || clazz == double.class || clazz == Integer.class || clazz == Short.class || clazz == Long.class || clazz == Float.class || clazz == Double.class) {
            return EVariableType.NUMBER.getValue();
        } else if (clazz == String.class) {
            return EVariableType.STRING.getValue();
        } else if (clazz == Boolean.class || clazz == boolean.class) {
            return EVariableType.BOOLEAN.getValue();
        } else if (clazz == Character.class || clazz == char.class) {
            return EVariableType.CHARACTER.getValue();
        }

        return null;
    }

    public static boolean isAuthorizeType(Class<?> clazz) {
        return clazz == int.class || clazz == short.class || clazz == long.class || clazz == float.class || clazz == double.class || clazz == Integer.class || clazz == Short.class || clazz == Long.class || clazz == Float.class || clazz == Double.class || clazz == String.class || clazz == Boolean.class || clazz == boolean.class || clazz == Character.class || clazz == char.class || clazz == List.class || clazz == Map.class;
    }

    /**
     * Only strings are wrapped in double quotes, so hi becomes "hi", while 5 becomes 5 and null
     * becomes the literal null.
     */
    public static String convertValueToJson(Object value) {
        if (value == null) {
            return "null";
        } else if (value instanceof String) {
            return "\"" + value.toString() + "\"";
        }

        return value.toString();
    }

    /**
     * Returns a value from start inclusive to end exclusive, so start 3 and end 7 give 3 to 6.
     * Random.nextInt throws IllegalArgumentException when end is not greater than start.
     */
    public static int randomValue(int start, int end) {
        return new Random().nextInt(end - start) + start;
    }

    public static Number getNumber(Object obj) {
        Number number = 0;

        if (obj instanceof String) {
            try {
                // Parsing reads a '.' decimal point, as JSON writes it, whatever the default
                // locale. A parse failure leaves 0, while null input returns null and other
                // non-Numbers throw ClassCastException.
                number = NumberFormat.getInstance(Locale.US).parse((String) obj);
            } catch (ParseException e) {
                e.printStackTrace();
                Logger.printStacktrace(e);
            }
        } else {
            number = (Number)obj;
        }

        return number;
    }

    /**
     * Strings are parsed ignoring case, and any text other than "true" gives false; other values
     * are cast, so null returns null.
     */
    public static Boolean getBoolean(Object obj) {
        if (obj instanceof String) {
            return Boolean.parseBoolean((String)obj);
        }

        return (Boolean)obj;
    }

    /**
     * A string that is not a whole number, such as "1.5", is logged and yields 0. A non-String
     * must be an Integer, and null throws NullPointerException on unboxing.
     */
    public static int getInteger(Object obj) {
        int value = 0;

        if (obj instanceof String) {
            try {
                value = Integer.parseInt((String)obj);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                Logger.printStacktrace(e);
            }
        } else {
            value = (Integer)obj;
        }

        return value;
    }

    /**
     * Follows the same pattern for floats: "2.5" gives 2.5f, bad text gives 0, and a non-String
     * input must be a Float.
     */
    public static float getFloat(Object obj) {
        float value = 0;

        if (obj instanceof String) {
            try {
                value = Float.parseFloat((String)obj);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                Logger.printStacktrace(e);
            }
        } else {
            value = (Float)obj;
        }

        return value;
    }
}
