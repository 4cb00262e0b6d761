/*
 * Stand-in for the message broker client library's ISSLServerSocket: a listening SSL socket made by
 * an ISSLImpl.
 */
package progress.message.net.ssl;

import java.io.IOException;
import java.net.ServerSocket;

public interface ISSLServerSocket {

    /**
     * Waits for the next connection.
     */
    ISSLSocket accept() throws IOException;

    /**
     * Returns the listening socket.
     */
    ServerSocket getImpl();
}
