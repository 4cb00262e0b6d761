/*
 * Stand-in for the message broker client library's SSL server socket, on a JSSE SSLServerSocket.
 */
package progress.message.net.ssl.jsse;

import java.io.IOException;
import java.net.ServerSocket;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import progress.message.net.ssl.ISSLServerSocket;
import progress.message.net.ssl.ISSLSocket;

final class jsseSSLServerSocket implements ISSLServerSocket {

    private final jsseSSLImpl impl;
    private final SSLServerSocket socket;

    jsseSSLServerSocket(jsseSSLImpl impl, SSLServerSocket socket) {
        this.impl = impl;
        this.socket = socket;
    }

    public ISSLSocket accept() throws IOException {
        SSLSocket accepted = (SSLSocket) socket.accept();
        impl.debug("SSL connection accepted from " + accepted.getRemoteSocketAddress());
        return new jsseSSLSocket(impl, accepted);
    }

    public ServerSocket getImpl() {
        return socket;
    }
}
