/*
 * Stand-in for the message broker client library's ISSLImpl: an SSL provider, loaded by class name
 * (ProgressSslSocketFactory's SSL_PROVIDER_CLASS setting). It makes the controls that hold the
 * SSL settings, and the client and server sockets configured by them.
 */
package progress.message.net.ssl;

import java.io.IOException;
import java.net.InetAddress;

public interface ISSLImpl {

    /**
     * Turns the provider's debug output on or off.
     */
    void setDebug(boolean debug);

    /**
     * Returns a new control for the settings of client sockets.
     */
    ISSLControl createSSLClientControl();

    /**
     * Returns a new control for the settings of server sockets.
     */
    ISSLControl createSSLServerControl();

    /**
     * Connects an SSL socket to host:port, set up as the control says.
     *
     * @param params the caller's settings (a Hashtable, an Applet or null)
     */
    ISSLSocket createSSLSocket(String host, int port, ISSLControl control, Object params) throws IOException;

    /**
     * Connects an SSL socket to host:port through the tunnelling proxy at proxyHost:proxyPort.
     *
     * @param params the caller's settings (a Hashtable, an Applet or null)
     */
    ISSLSocket createSSLSocket(String host, int port, ISSLControl control, String proxyHost, int proxyPort,
                               Object params) throws IOException;

    /**
     * Listens for SSL connections on the port, set up as the control says.
     *
     * @param bindAddress interface to bind to, or null for all
     * @param params the caller's settings (a Hashtable or null)
     */
    ISSLServerSocket createSSLServerSocket(InetAddress bindAddress, int port, int backlog, ISSLControl control,
                                           Object params) throws IOException;
}
