/*
 * Builds localized log and error text from the resource bundle attached to a java.util.logging
 * Logger. getMessage joins a key's .ID and .msg entries as "ID: msg". The overloads with arguments
 * pass that text through MessageFormat, and getErrorCause reduces an exception to one line for use
 * as such an argument.
 */
package com.ibm.wbimonitor.alphablox;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Logger;

/**
 * This class is used to issue messages.
 */
public class AlphabloxMessages {
    public static final String COPYRIGHT = "Copyright IBM Corporation 2007,2009.";
    public static final String MESSAGE_BUNDLE = "com.ibm.wbimonitor.alphablox.i18n.messages";
    private static final String className = AlphabloxMessages.class.getName();
    private static final Logger log = Logger.getLogger(className, MESSAGE_BUNDLE);

    /**
     * Lookup a message by a ResourceBundle key.
     */
    public static String getMessage(String key) {
        String result = null;
        try {
            // The bundle is the one the logger was created with, named by MESSAGE_BUNDLE.
            ResourceBundle rb     = log.getResourceBundle();
            String         idKey  = key + ".ID";
            String         msgKey = key + ".msg";
            String         id     = rb.getString(idKey);
            String         msg    = rb.getString(msgKey);
            result = id + ": " + msg;
        } catch ( MissingResourceException mrex ) {
            // If either entry is missing, the key wrapped in exclamation marks is returned, for
            // example "!CWMLC6201I!", so a missing text shows up in the log and the call does not
            // fail.
            result = "!" + key + "!";
        }
        return result;
    }

    /**
     * Lookup a message and substitute an argument.
     */
    public static String getMessage(String key, Object arg) {
        return getMessage(key, new Object[] {arg});
    }
    public static String getMessage(String key, Object[] args) {
        String result = getMessage(key);
        // MessageFormat fills {0}-style placeholders from args and treats single quotes as
        // quoting, so a literal apostrophe in the message text must be doubled.
        return result != null ? MessageFormat.format(result, args) : null;
    }

    /**
     * Lookup the cause of an error.
     */
    public static String getErrorCause(Exception ex) {
        String result = "?";
        if ( ex != null ) {
            // Uses the exception message, or toString when the message is null; a null exception
            // gives "?".
            result = ex.getMessage() != null ? ex.getMessage() : ex.toString();
        }
        return result;
    }
}
