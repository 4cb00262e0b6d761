/*
 * Stand-in for the message broker client library's SSL provider, built on JSSE (javax.net.ssl).
 * Select it with the setting SSL_PROVIDER_CLASS=progress.message.net.ssl.jsse.jsseSSLImpl (a system
 * property, or an entry of the settings given to ProgressSslSocketFactory).
 */
package progress.message.net.ssl.jsse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.logging.Logger;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import progress.message.net.ssl.ISSLControl;
import progress.message.net.ssl.ISSLImpl;
import progress.message.net.ssl.ISSLServerSocket;
import progress.message.net.ssl.ISSLSocket;

public class jsseSSLImpl implements ISSLImpl {

    private static final Logger LOGGER = Logger.getLogger(jsseSSLImpl.class.getName());

    private volatile boolean debug = false;

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * Logs the message when debugging is on.
     */
    void debug(String message) {
        if (debug)
            LOGGER.info(message);
    }

    public ISSLControl createSSLClientControl() {
        return new jsseSSLControl(this, false);
    }

    public ISSLControl createSSLServerControl() {
        return new jsseSSLControl(this, true);
    }

    public ISSLSocket createSSLSocket(String host, int port, ISSLControl control, Object params) throws IOException {
        jsseSSLControl ctrl = (jsseSSLControl) control;
        SSLSocket socket = (SSLSocket) ctrl.createContext().getSocketFactory().createSocket(host, port);
        debug("SSL socket connected to " + host + ":" + port);
        return new jsseSSLSocket(this, ctrl.setUp(socket));
    }

    public ISSLSocket createSSLSocket(String host, int port, ISSLControl control, String proxyHost, int proxyPort,
                                      Object params) throws IOException {
        jsseSSLControl ctrl = (jsseSSLControl) control;
        Socket tunnel = new Socket(proxyHost, proxyPort);
        try {
            connectThroughProxy(tunnel, host, port);
        } catch (IOException e) {
            tunnel.close();
            throw e;
        }
        SSLSocket socket = (SSLSocket) ctrl.createContext().getSocketFactory().createSocket(tunnel, host, port, true);
        debug("SSL socket connected to " + host + ":" + port + " through proxy " + proxyHost + ":" + proxyPort);
        return new jsseSSLSocket(this, ctrl.setUp(socket));
    }

    /**
     * Asks the HTTP proxy on the socket to open a tunnel to host:port (HTTP CONNECT) and reads its
     * reply up to the blank line that ends it.
     *
     * @throws IOException if the proxy refuses or closes the connection
     */
    private void connectThroughProxy(Socket tunnel, String host, int port) throws IOException {
        String target = host + ":" + port;
        OutputStream out = tunnel.getOutputStream();
        out.write(("CONNECT " + target + " HTTP/1.0\r\nHost: " + target + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.flush();

        InputStream in = tunnel.getInputStream();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        int matched = 0;
        while (matched < 4) {
            int b = in.read();
            if (b < 0)
                throw new IOException("Proxy closed the connection before answering CONNECT " + target);
            reply.write(b);
            matched = (b == "\r\n\r\n".charAt(matched)) ? matched + 1 : (b == '\r' ? 1 : 0);
        }
        String status = reply.toString(StandardCharsets.US_ASCII.name()).split("\r\n", 2)[0];
        String[] fields = status.split(" ");
        if (fields.length < 2 || !fields[1].startsWith("2"))
            throw new IOException("Proxy refused CONNECT " + target + ": " + status);
        debug("Proxy tunnel to " + target + " opened: " + status);
    }

    public ISSLServerSocket createSSLServerSocket(InetAddress bindAddress, int port, int backlog,
                                                  ISSLControl control, Object params) throws IOException {
        jsseSSLControl ctrl = (jsseSSLControl) control;
        SSLServerSocket socket = (SSLServerSocket) ctrl.createContext().getServerSocketFactory()
                .createServerSocket(port, backlog, bindAddress);
        debug("SSL server socket listening on " + socket.getLocalSocketAddress());
        return new jsseSSLServerSocket(this, ctrl.setUp(socket));
    }
}
