/*
 * A checked exception that carries only a message, with no cause.
 */
package com.getcapacitor;

public class InvalidPluginMethodException extends Exception {

    public InvalidPluginMethodException(String message) {
        super(message);
    }
}
