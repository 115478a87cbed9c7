/* Stand-in for the application server's collaborator that wraps a plain object as an MBean's resource. */
package com.ibm.websphere.management;

public class UserMBeanCollaborator extends RuntimeCollaborator {
    private final Object object;

    public UserMBeanCollaborator(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }
}
