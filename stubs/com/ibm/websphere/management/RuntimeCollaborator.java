/* Stand-in for the application server's MBean collaborator base class. */
package com.ibm.websphere.management;

public class RuntimeCollaborator {
}
