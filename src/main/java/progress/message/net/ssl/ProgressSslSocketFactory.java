/*
 * Creates SSL client and server sockets backed by one provider implementation (ISSLImpl) shared by
 * the whole JVM. getSSLImpl builds that provider on first use only: readConfig takes the provider
 * class name and debug flag from an Applet, a Hashtable or system properties, and loadSSLImpl
 * instantiates the class by reflection. Both socket-creating methods call getSSLImpl with their
 * own configuration before building the socket, so whichever call comes first chooses the
 * provider, and later configuration no longer changes it.
 */
package progress.message.net.ssl;

import java.applet.Applet;
import java.io.IOException;
import java.net.InetAddress;
import java.security.Principal;
import java.security.SecureRandom;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Properties;

import progress.message.net.ESocketConfigException;
import progress.message.net.ProgressServerSocket;
import progress.message.net.ProgressSocket;
import progress.message.net.ProgressSocketFactory;

public final class ProgressSslSocketFactory extends ProgressSocketFactory {
    private static boolean debug = false;
    private static ISSLImpl sslImpl = null;
    private static String providerClass = null;

    private static Object  lock = new Object();

    /**
     * Branch order matters: a Properties object is a Hashtable, so server parameters take the
     * Hashtable path. An Applet supplies only SSL_PROVIDER_CLASS, and any other object type leaves
     * providerClass and debug unchanged with isDefConfig false.
     */
    private static final void readConfig(Object configInfo)
                                   throws ESocketConfigException {

        boolean isDefConfig = false;

        if (configInfo != null) {
            if (configInfo instanceof Applet) {
                // Configured for an applet
                Applet appScope = (Applet) configInfo;
                providerClass = appScope.getParameter("SSL_PROVIDER_CLASS");
            }
            else if ( configInfo instanceof java.util.Hashtable) {
                Hashtable cfg = (Hashtable)configInfo;
                providerClass = (String)cfg.get("SSL_PROVIDER_CLASS");

                String buffer = (String)cfg.get("SSL_DEBUG");
                if (buffer != null)
                    debug = buffer.equalsIgnoreCase("true");
            }
        }
        else {
            // No configuration object: read the settings from system properties.

            isDefConfig = true;

            // A SecurityException is ignored, leaving providerClass as it was, normally null, so
            // the jsafe default is then used.
            try { 
                providerClass = System.getProperty("SSL_PROVIDER_CLASS");
            }
            catch (SecurityException e) {
            }

            try {
                String buffer = System.getProperty("SSL_DEBUG");
                if (buffer != null)
                    debug = buffer.equalsIgnoreCase("true");
            }
            catch (SecurityException se) {
            }
       }

       loadSSLImpl( isDefConfig );
    }

    /**
     * A missing class gives an ESocketConfigException carrying the class name. Any other failure,
     * such as a class that cannot be instantiated or is not an ISSLImpl, is printed and reported
     * as a configuration error naming the class.
     */
    private static void loadSSLImpl( boolean isDefConfig ) 
                           throws ESocketConfigException {
        try {
            if (providerClass == null) {
                providerClass = "progress.message.net.ssl.jsafe.jsafeSSLImpl";
            }

            sslImpl = (ISSLImpl)Class.forName(providerClass).newInstance();

            // For the JSSE provider, initialize the seed generator up front
            // and report how long it took when debugging.
            if( isDefConfig && providerClass.endsWith(".jsseSSLImpl") ) {
                SecureRandom sr;
                byte[] bb = new byte[8];
                long time1 = System.currentTimeMillis();
                sr = new SecureRandom();
                sr.nextBytes(bb);
                long time2 = System.currentTimeMillis();
                if( debug )
                    System.out.println( 
                        "Elapse time to initialize the seed generator = " +
                        (time2 - time1)
                    );
            }

            if (debug)
                sslImpl.setDebug(true);
        }
        catch (ClassNotFoundException c) {
            throw new ESocketConfigException(
                prAccessor.getString("STR002") + providerClass
            );
        }
        catch (Exception e){
            System.out.println(MessageFormat.format(prAccessor.getString("STR003"), new Object[] { "" + e + e.getMessage() }));
            throw new ESocketConfigException(MessageFormat.format(prAccessor.getString("STR004"), new Object[] { providerClass }));
        }

        if (debug) {
            System.out.println(MessageFormat.format(prAccessor.getString("STR005"), new Object[] { providerClass }));
        }
    }

    public static ISSLImpl getSSLImpl() throws ESocketConfigException {
        return getSSLImpl(null);
    }

    public static ISSLImpl getSSLImpl(Object configInfo) 
                           throws ESocketConfigException {

        // Checks sslImpl again inside the lock so two threads racing on first use load the
        // provider once; once it is set, the configInfo passed here is ignored.
        if (sslImpl == null) {
            synchronized (lock) {
                if (sslImpl == null) {
                    readConfig(configInfo);
                }
            }
        }

        return sslImpl;
    }

    public final ProgressServerSocket createProgressServerSocket(Principal principal,
                                                           int port,
                                                           int backlog,
                                                           InetAddress bindAddress)
                                                         throws IOException {
         return createProgressServerSocket(principal, port, backlog, bindAddress, null);
    }

    public ProgressServerSocket createProgressServerSocket(Principal principal,
                                                           int port,
                                                           int backlog,
                                                           InetAddress bindAddress,
                                                           Properties params)
                                                         throws IOException {
         // Called only for its side effect of loading the provider from these server parameters if
         // none is loaded yet.
         getSSLImpl(params);

         return new SslServerSocketImpl(principal, port, backlog, bindAddress, params);
    }


    public ProgressSocket createProgressSocket(Principal principal,
                                               String hostname,
                                               int port,
                                               Object configInfo) throws IOException {
        getSSLImpl(configInfo);

        // Both branches pass configInfo through unchanged, and the client socket reads its
        // settings from it; a null config makes it use system properties.
        if (configInfo != null)
            return new SslClientSocketImpl(principal, hostname, port, configInfo);
        else 
            return new SslClientSocketImpl(principal, hostname, port,null);
    }

    
}
