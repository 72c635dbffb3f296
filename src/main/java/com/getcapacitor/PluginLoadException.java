/*
 * A checked exception; the constructor that takes a cause reuses the cause's message as its own.
 */
package com.getcapacitor;

public class PluginLoadException extends Exception {

    public PluginLoadException(String message) {
        super(message);
    }

    public PluginLoadException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
