/*
 * Stand-in for the message broker client library's string accessor of this package. It looks the
 * key up in the "progress.message.net.prBundle" resource bundle; no such bundle ships, so the key
 * itself is returned.
 */
package progress.message.net;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class prAccessor
{
  public static final String getString(String key)
  {
    try
    {
      return ResourceBundle.getBundle("progress.message.net.prBundle").getString(key);
    }
    catch (MissingResourceException e)
    {
      return key;
    }
  }
}
