/*
 * Stand-in for the message broker client library's ISSLSocket: a connected SSL socket made by an
 * ISSLImpl.
 */
package progress.message.net.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import progress.message.security.cert.X509Certificate;

public interface ISSLSocket {

    /**
     * Returns the socket whose streams carry the protected data.
     */
    Socket getImpl();

    void startHandshake() throws IOException;

    void setSoTimeout(int timeout) throws IOException;

    /**
     * Returns the peer's own certificate, handshaking first if needed.
     *
     * @throws IOException if the peer sent no certificate or the handshake failed
     */
    X509Certificate getPeerCertificate() throws IOException;

    /**
     * Returns the peer's certificate chain, leaf first, handshaking first if needed.
     *
     * @throws IOException if the peer sent no certificate or the handshake failed
     */
    X509Certificate[] getPeerCertificateChain() throws IOException;

    InetAddress getInetAddress();
}
