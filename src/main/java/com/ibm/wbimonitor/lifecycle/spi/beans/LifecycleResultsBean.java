package com.ibm.wbimonitor.lifecycle.spi.beans;

import java.io.Serializable;

/**
 * The result of a lifecycle operation: a result code (1 on success, -1 on failure), the exception
 * of a failure, and the messages that report it.
 */
public class LifecycleResultsBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private final long result;
    private final Exception exception;
    private final String[] messages;

    public LifecycleResultsBean(long result, Exception exception, String[] messages) {
        this.result = result;
        this.exception = exception;
        this.messages = messages;
    }

    public long getResult() {
        return result;
    }

    public Exception getException() {
        return exception;
    }

    public String[] getMessages() {
        return messages;
    }
}
