/* Stand-in for the application server's configuration service factory: holds the one repository of this process. */
package com.ibm.websphere.management.configservice;

import java.util.Properties;

public class ConfigServiceFactory {
    private static ConfigService configService;

    public static ConfigService getConfigService() {
        return configService;
    }

    /** Creates a new, empty repository and makes it this process's. */
    public static ConfigService createConfigService(boolean local, Properties properties) {
        configService = new ConfigService();
        return configService;
    }
}
