/* Stand-in for the application server's first-failure data capture: puts each incident on the log. */
package com.ibm.ws.ffdc;

import java.util.logging.Level;
import java.util.logging.Logger;

public class FFDCFilter {
    private static final Logger log = Logger.getLogger(FFDCFilter.class.getName());

    public static void processException(Throwable th, String sourceId, String probeId, Object callerThis) {
        log.logp(Level.INFO, sourceId, null, "FFDC incident, probe " + probeId + " in " + sourceId + ": " + th);
    }
}
