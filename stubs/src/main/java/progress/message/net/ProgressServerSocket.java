/*
 * Stand-in for the message broker client library's ProgressServerSocket: a listening socket whose
 * accept() hands out ProgressSockets. Subclasses set m_impl to the java.net.ServerSocket they
 * listen on.
 */
package progress.message.net;

import java.io.IOException;
import java.net.ServerSocket;

public abstract class ProgressServerSocket
{
  /**
   * The wrapped listening socket, set by the subclass.
   */
  protected ServerSocket m_impl;

  /**
   * Waits for the next connection and returns it as a ProgressSocket.
   */
  public abstract ProgressSocket accept() throws IOException;

  /**
   * Returns the port the socket listens on.
   */
  public int getLocalPort()
  {
    return m_impl.getLocalPort();
  }

  /**
   * Stops listening.
   */
  public void close() throws IOException
  {
    m_impl.close();
  }

  public String toString()
  {
    if (m_impl != null)
      return m_impl.toString();
    else
      return super.toString();
  }
}
