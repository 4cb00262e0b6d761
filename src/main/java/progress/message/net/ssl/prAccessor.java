/*
 * Maps message keys to localized text from the prBundle resources, loading them on the first
 * getString call. getResource tries ResourceBundle first and then instantiates the class by name;
 * if both fail, bundleFailed is set and every later lookup returns the key unchanged, as any
 * failed lookup does.
 */
package progress.message.net.ssl;

import java.util.ResourceBundle;

import progress.message.resources.ProgressResources;

public class prAccessor {
    static ProgressResources bundle = null;
    static boolean bundleFailed = false;

    public static ProgressResources getResource (String bundleName) {
        Object b = null;

        try {
            b = ResourceBundle.getBundle(bundleName);
        } catch (Throwable e) {
            try{
                b = Class.forName(bundleName).newInstance();
            } catch (Exception e1){
                bundleFailed = true;
            }
        }

        return (ProgressResources)b;
    }

    public static final String getString(String key) {
        if (bundleFailed) {
            return key;
        } else if (bundle == null) {
            bundle = getResource("progress.message.net.ssl.prBundle");
            if (bundleFailed)
                return  key;
        }

        try {
            return bundle.getTranString(key);
        } catch (Exception e) {
            return key;
        }
    }
}
