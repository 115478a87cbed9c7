/* Stand-in for the application server's service registry: hands out the services that the host's part added. */
package com.ibm.wsspi.runtime.service;

import java.util.HashMap;
import java.util.Map;

public class WsServiceRegistry {
    private static final Map<Class, Object> services = new HashMap<>();

    public static void addService(Object service, Class serviceClass) {
        services.put(serviceClass, service);
    }

    public static Object getService(Object caller, Class serviceClass) {
        return services.get(serviceClass);
    }
}
