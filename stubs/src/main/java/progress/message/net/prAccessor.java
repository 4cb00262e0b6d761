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
  private static ResourceBundle bundle = null;
  private static boolean bundleFailed = false;

  public static final synchronized String getString(String key)
  {
    if (bundleFailed)
      return key;
    if (bundle == null)
    {
      try
      {
        bundle = ResourceBundle.getBundle("progress.message.net.prBundle");
      }
      catch (MissingResourceException e)
      {
        bundleFailed = true;
        return key;
      }
    }
    try
    {
      return bundle.getString(key);
    }
    catch (MissingResourceException e)
    {
      return key;
    }
  }
}
