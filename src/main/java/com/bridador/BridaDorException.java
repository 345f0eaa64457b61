/*
 * Unchecked exception carrying a message, so callers need not declare or catch it.
 */
package com.bridador;

public class BridaDorException extends RuntimeException {
    public BridaDorException(String message) {
        super(message);
    }
}
