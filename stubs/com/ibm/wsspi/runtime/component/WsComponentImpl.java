/* Stand-in for the application server's component base class; its lifecycle methods do nothing. */
package com.ibm.wsspi.runtime.component;

import com.ibm.ws.exception.ConfigurationError;
import com.ibm.ws.exception.ConfigurationWarning;
import com.ibm.ws.exception.RuntimeError;
import com.ibm.ws.exception.RuntimeWarning;

public abstract class WsComponentImpl {
    public void initialize(Object compContext) throws ConfigurationWarning, ConfigurationError {
    }

    public void start() throws RuntimeWarning, RuntimeError {
    }

    public void stop() {
    }

    public void destroy() {
    }
}
