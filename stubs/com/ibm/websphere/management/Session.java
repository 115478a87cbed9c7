/* Stand-in for the application server's configuration session. */
package com.ibm.websphere.management;

public class Session {
}
