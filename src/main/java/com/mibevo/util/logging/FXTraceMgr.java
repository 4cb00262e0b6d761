/*
 * A single shared instance that filters trace lines by aspect name. It reads the system property
 * afresh on every call, so aspects can be switched on or off while the program runs.
 */
package com.mibevo.util.logging;

import java.util.logging.Logger;

/**
 * Trace output by aspect. The aspects to trace are named, comma separated,
 * in the system property {@value #ASPECTS_PROPERTY}; lines of other aspects
 * are dropped. Traced lines go to java.util.logging at INFO.
 */
public class FXTraceMgr {

    /**
     * System property naming the traced aspects, comma separated.
     */
    public static final String ASPECTS_PROPERTY = "mibevo.trace.aspects";

    private static final Logger LOGGER = Logger.getLogger(FXTraceMgr.class.getName());
    private static final FXTraceMgr INSTANCE = new FXTraceMgr();

    private FXTraceMgr() {
    }

    public static FXTraceMgr getInstance() {
        return INSTANCE;
    }

    /**
     * @param aspect aspect name.
     * @return 0 when the aspect is traced, -1 otherwise.
     */
    public int canTrace(String aspect) {
        // Entries are split on commas and trimmed, so a property of "orders, rpc" traces both
        // "orders" and "rpc". The match is exact and case sensitive, so "RPC" is not traced.
        String[] names = System.getProperty(ASPECTS_PROPERTY, "").split(",");
        for (int i = 0; i < names.length; i++) {
            if (names[i].trim().equals(aspect)) {
                return 0;
            }
        }
        return -1;
    }

    /**
     * Logs the text when its aspect is traced.
     * @param aspect aspect name.
     * @param text trace line.
     */
    public void log(String aspect, String text) {
        // The property is read and split once per line logged, even when the aspect turns out not
        // to be traced.
        if (canTrace(aspect) == 0) {
            LOGGER.info("[" + aspect + "] " + text);
        }
    }

    /**
     * @param obj any object.
     * @return class name and identity hash of the object, or "null".
     */
    public static String extractInstanceID(Object obj) {
        if (obj == null) {
            return "null";
        }
        // Example: a String gives java.lang.String@ followed by its identity hash in hex. Identity
        // hashes can repeat, so this labels an instance but does not prove two instances distinct.
        return obj.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(obj));
    }
}
