/*
 * Stand-in for the message broker client library's string accessor of this package. It looks the
 * key up in the "progress.message.zclient.prBundle" resource bundle; no such bundle ships, so the
 * key itself is returned.
 */
package progress.message.zclient;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class prAccessor
{
    public static final String getString(String key)
    {
        try
        {
            return ResourceBundle.getBundle("progress.message.zclient.prBundle").getString(key);
        }
        catch (MissingResourceException e)
        {
            return key;
        }
    }
}
