/*
 * Stand-in for the message broker client library's SSL socket, on a JSSE SSLSocket.
 */
package progress.message.net.ssl.jsse;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.cert.Certificate;

import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import progress.message.net.ssl.ISSLSocket;
import progress.message.security.cert.X509Certificate;

final class jsseSSLSocket implements ISSLSocket {

    private final jsseSSLImpl impl;
    private final SSLSocket socket;

    jsseSSLSocket(jsseSSLImpl impl, SSLSocket socket) {
        this.impl = impl;
        this.socket = socket;
    }

    public Socket getImpl() {
        return socket;
    }

    public void startHandshake() throws IOException {
        socket.startHandshake();
        SSLSession session = socket.getSession();
        impl.debug("SSL handshake with " + socket.getRemoteSocketAddress() + " done: " + session.getProtocol()
                   + " " + session.getCipherSuite());
    }

    public void setSoTimeout(int timeout) throws IOException {
        socket.setSoTimeout(timeout);
    }

    public X509Certificate getPeerCertificate() throws IOException {
        return getPeerCertificateChain()[0];
    }

    public X509Certificate[] getPeerCertificateChain() throws IOException {
        // getSession handshakes first if needed, and reports a failed handshake as having no peer.
        Certificate[] certs = socket.getSession().getPeerCertificates();
        X509Certificate[] chain = new X509Certificate[certs.length];
        for (int i = 0; i < certs.length; i++)
            chain[i] = new X509Certificate((java.security.cert.X509Certificate) certs[i]);
        return chain;
    }

    public InetAddress getInetAddress() {
        return socket.getInetAddress();
    }
}
