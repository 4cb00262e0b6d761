/*
 * Stand-in for the message broker client library's HTTP tunnel socket factory, the one
 * ProgressSocketFactory loads by name. Its client sockets are ProgressHttpSockets through an HTTP
 * tunnel agent; a tunnel client listens on nothing, so it opens no server socket.
 */
package progress.message.net.http;

import java.io.IOException;
import java.net.InetAddress;
import java.security.Principal;
import java.util.Properties;

import progress.message.net.ProgressServerSocket;
import progress.message.net.ProgressSocket;
import progress.message.net.ProgressSocketFactory;
import progress.message.net.http.client.ProgressHttpSocket;

public final class ProgressHttpSocketFactory extends ProgressSocketFactory
{
  public ProgressHttpSocketFactory()
  {}

  public ProgressSocket createProgressSocket(Principal p, String host, int port, Object props)
    throws IOException
  {
    return new ProgressHttpSocket(p, host, port, props);
  }

  public ProgressServerSocket createProgressServerSocket(Principal p, int port, int backlog,
                                                         InetAddress bindAddress)
    throws IOException
  {
    throw new IOException("HTTP tunnel sockets have no server side");
  }

  public ProgressServerSocket createProgressServerSocket(Principal p, int port, int backlog,
                                                         InetAddress bindAddress, Properties props)
    throws IOException
  {
    return createProgressServerSocket(p, port, backlog, bindAddress);
  }
}
