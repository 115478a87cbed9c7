/* Stand-in for the application server's ConfigurationWarning. */
package com.ibm.ws.exception;

public class ConfigurationWarning extends Exception {
    public ConfigurationWarning(String message) {
        super(message);
    }
}
