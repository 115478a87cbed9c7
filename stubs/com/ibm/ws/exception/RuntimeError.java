/* Stand-in for the application server's RuntimeError. */
package com.ibm.ws.exception;

public class RuntimeError extends Exception {
    public RuntimeError(String message) {
        super(message);
    }
}
