/* Stand-in for the application server's RuntimeWarning. */
package com.ibm.ws.exception;

public class RuntimeWarning extends Exception {
    public RuntimeWarning(Throwable cause) {
        super(cause);
    }
}
