/* Stand-in for the application server's admin service factory: hands out the admin service that the host's part set, and the MBean factory. */
package com.ibm.websphere.management;

public class AdminServiceFactory {
    private static AdminService adminService;
    private static final MBeanFactory mbeanFactory = new MBeanFactory();

    public static void setAdminService(AdminService service) {
        adminService = service;
    }

    public static AdminService getAdminService() {
        return adminService;
    }

    public static MBeanFactory getMBeanFactory() {
        return mbeanFactory;
    }
}
