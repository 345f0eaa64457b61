package com.galrelix.librairie.les3suisses.xml.reader;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Handler specifique au handler 3S
 */
public class DefaultHandler3S extends DefaultHandler {
    /**
     * Value interne
     */
    protected StringBuilder value;

    /**
     * String qui accede a la variable.
     *
     * @return value converti en string
     */
    protected String getStringValue() {
        // Trimmed so the spaces and line breaks around element text never reach the setters or
        // Integer.parseInt.
        return value.toString().trim();
    }

    /**
     * Constructeur par defaut.
     */
    public DefaultHandler3S() {
        value = new StringBuilder();
    }


}
