/* Stand-in for the application server's exception that disables a component at initialization. */
package com.ibm.ws.exception;

public class ComponentDisabledException extends ConfigurationWarning {
    public ComponentDisabledException(String message) {
        super(message);
    }
}
