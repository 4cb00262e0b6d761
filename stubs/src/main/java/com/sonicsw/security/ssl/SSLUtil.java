/*
 * Stand-in for the message broker's SSLUtil: reads one SSL setting from the settings table given,
 * or from the system properties when no table is given.
 */
package com.sonicsw.security.ssl;

import java.util.Hashtable;
import java.util.Properties;

public class SSLUtil {

    /**
     * Returns the setting's text value, or defaultValue if it is not set or not text.
     */
    public static String getProperty(Hashtable params, String key, String defaultValue) {
        Object value = null;
        if (params == null) {
            try {
                value = System.getProperty(key);
            } catch (SecurityException e) {
            }
        } else if (params instanceof Properties) {
            value = ((Properties) params).getProperty(key);
        } else {
            value = params.get(key);
        }
        return (value instanceof String) ? (String) value : defaultValue;
    }
}
