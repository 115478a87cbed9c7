/* Stand-in for the application server's ConfigurationError. */
package com.ibm.ws.exception;

public class ConfigurationError extends Exception {
    public ConfigurationError(String message) {
        super(message);
    }
}
