/* Stand-in for the OLAP server's exception for a repository object that does not exist. */
package com.alphablox.blox;

public class ServerBloxNotFoundException extends Exception {
    public ServerBloxNotFoundException(String message) {
        super(message);
    }
}
