/* Stand-in for the application server's application management: an application exists when the configuration repository holds its Deployment. */
package com.ibm.websphere.management.application;

import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.configservice.ConfigServiceFactory;

import java.util.Hashtable;

public class AppManagementProxy {
    public static AppManagementProxy getLocalProxy() {
        return new AppManagementProxy();
    }

    public boolean checkIfAppExists(String applicationName, Hashtable preferences, String workspace) {
        ConfigService configService = ConfigServiceFactory.getConfigService();
        return configService != null && configService.resolve(null, "Deployment=" + applicationName).length > 0;
    }
}
