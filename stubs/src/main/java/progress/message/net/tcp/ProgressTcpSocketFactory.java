/*
 * Stand-in for the message broker client library's plain TCP socket factory, the one
 * ProgressSocketFactory loads by name when NIO channels are not used. Client and accepted sockets
 * take TCP_NODELAY from SessionConfig.
 */
package progress.message.net.tcp;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.Principal;
import java.util.Properties;

import progress.message.net.ProgressServerSocket;
import progress.message.net.ProgressSocket;
import progress.message.net.ProgressSocketFactory;
import progress.message.zclient.SessionConfig;

public final class ProgressTcpSocketFactory extends ProgressSocketFactory
{
  public ProgressTcpSocketFactory()
  {}

  public ProgressSocket createProgressSocket(Principal p, String host, int port, Object props)
    throws IOException
  {
    return new TcpSocket(new Socket(host, port));
  }

  public ProgressServerSocket createProgressServerSocket(Principal p, int port, int backlog,
                                                         InetAddress bindAddress)
    throws IOException
  {
    return new TcpServerSocket(port, backlog, bindAddress);
  }

  public ProgressServerSocket createProgressServerSocket(Principal p, int port, int backlog,
                                                         InetAddress bindAddress, Properties props)
    throws IOException
  {
    return new TcpServerSocket(port, backlog, bindAddress);
  }

  /**
   * A ProgressSocket over a plain connected java.net.Socket.
   */
  private static final class TcpSocket extends ProgressSocket
  {
    TcpSocket(Socket socket) throws IOException
    {
      m_impl = socket;
      m_impl.setTcpNoDelay(SessionConfig.TCP_NODELAY);
    }
  }

  /**
   * A ProgressServerSocket over a plain java.net.ServerSocket.
   */
  private static final class TcpServerSocket extends ProgressServerSocket
  {
    TcpServerSocket(int port, int backlog, InetAddress bindAddress) throws IOException
    {
      m_impl = new ServerSocket(port, backlog, bindAddress);
    }

    public ProgressSocket accept() throws IOException
    {
      return new TcpSocket(m_impl.accept());
    }
  }
}
