/* Stand-in for the application server's ApplicationServer service. */
package com.ibm.ws.runtime.service;

public interface ApplicationServer {
    ClassLoader getClassLoader();
}
