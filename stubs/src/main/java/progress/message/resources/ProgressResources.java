/*
 * Stand-in for the message broker client library's ProgressResources: the base of its message
 * bundles. A bundle's entries are the translated strings; getTranString looks one up by key.
 */
package progress.message.resources;

import java.util.ResourceBundle;

public abstract class ProgressResources extends ResourceBundle {

    /**
     * Returns the translated string for the key.
     *
     * @throws java.util.MissingResourceException if the bundle has no such key
     */
    public String getTranString(String key) {
        return getString(key);
    }
}
