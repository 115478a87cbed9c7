/* Stand-in for the application server's admin service: the identity of this process, as the host's part sets it. */
package com.ibm.websphere.management;

public class AdminService {
    private final String nodeName;
    private final String processName;
    private final String processType;

    public AdminService(String nodeName, String processName, String processType) {
        this.nodeName = nodeName;
        this.processName = processName;
        this.processType = processType;
    }

    public String getNodeName() {
        return nodeName;
    }

    public String getProcessName() {
        return processName;
    }

    public String getProcessType() {
        return processType;
    }
}
