package progress.message.net;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

import progress.message.security.cert.X509Certificate;

/**
 * A generic socket that make Progress style communication over TCP/IP.
 * Implementations should ensure decent buffering for performance.
 */
public abstract class ProgressSocket implements ISocket
{
  /**
   * The wrapped socket. Subclasses must set it before any stream, port, address or close call,
   * because those use it directly. Only toString allows it to be null.
   */
  protected Socket m_impl;

  /**
   * Creates a buffered input stream on the socket
   *
   * @param size Size of buffer to create
   * @return Input stream on socket
   * @throws IOException if a input stream can not be created
   */
  public InputStream getInputStream(int size) throws IOException
  {
    // Each call puts a new buffer around the same socket stream. Bytes already read into an
    // earlier wrapper's buffer are not seen through a later one, so get one stream per direction
    // and keep it.
    return new BufferedInputStream(m_impl.getInputStream(), size);
  }

  /**
   * Creates a buffered output stream on the socket
   *
   * @param size Size of buffer to create
   * @return Output stream on socket
   * @throws IOException if a output stream can not be created
   */
  public OutputStream getOutputStream(int size) throws IOException
  {
    // Data stays in the buffer until flush is called or size bytes have built up, so callers must
    // flush.
    return new BufferedOutputStream(m_impl.getOutputStream(), size);
  }

  /**
   * Returns an unbuffered input stream on the socket.
   *
   * @return Input stream on socket
   * @throws IOException if a input stream can not be created
   */
  public InputStream getInputStream() throws IOException
  {
    return m_impl.getInputStream();
  }

  /**
   * Returns an unbuffered output stream on the socket.
   *
   * @return Output stream on socket
   * @throws IOException if a input stream can not be created
   */
  public OutputStream getOutputStream() throws IOException
  {
    return m_impl.getOutputStream();
  }

  /**
   * Closes the socket. The input and output streams will be closed the usual
   * way, and the socket closed gracefully according to the implentations of
   * the socket.
   *
   * @exception IOException if the socket did not close gracefully
   */
  public void close() throws IOException
  {
    // Closing the java.net.Socket also closes every stream obtained from it.
    m_impl.close();
  }

  /**
   * Starts protocol specific handshake. TCP sockets will have no protocol
   * handshake, and does nothing. SSL sockets will have a protocol handshake
   * that must be done manually.
   *
   * @exception IOException if handshake can not be done
   */
  public void startProgressHandshake() throws IOException
  {}

  /**
   * Renegotiates the secure channel.
   * 
   * @throws IOException
   */
  public void startProgressRenegotiate() throws IOException
  {}

  /**
   * Returns the port this socket is connected to.
   *
   * @return Port this socket is connected to
   */
  public final int getPort()
  {
    return m_impl.getPort();
  }

  /**
   * Returns the InetAddress that the socket is connected to.
   *
   * @return InetAddress this socket is connected to
   */
  public InetAddress getInetAddress()
  {
    return m_impl.getInetAddress();
  }

  /**
   * Starts protocol specific handshake. TCP sockets will have no protocol
   * handshake, and does nothing.  SSL sockets will have a protocol
   * handshake with the peer so that they can authenticate each other.
   *
   * @exception IOException if handshake can not be done
   */
  public void startTransportHandshake() throws IOException
  {}

  /**
   * Sets the amount of time the socket will block on a read or write.
   *
   * @exception IOException if option can not be set
   */
  public void setSoTimeout(int n) throws IOException
  {}

  /**
   * For internal use only.
   *
   * @return local certificate for this socket.
   */
  public X509Certificate getCertificate()
  {
    // A plain socket has no certificate; only subclasses that override this return one.
    return null;
  }

  /**
   * Return the peer certificate from the established link.
   *
   * @return certificate on success, null on error.
   */
  public X509Certificate getPeerCertificate()
  {
    // Null here; only subclasses that override this return a peer certificate.
    return null;
  }

  /**
   * Return the peer certificates from the established link.
   *
   * @return certificates on success, null on error.
   */
  public X509Certificate[] getPeerCertificateChain()
  {
    // Null here; only subclasses that override this return a chain.
    return null;
  }

  /**
   * This function return the name of the acceptor that this
   * socket is attached to.  It is used to access local certificates
   * that are added in the registration phase.
   */
  public final String getAcceptorName()
  {
    // Null until setAcceptorName is called.
    return acceptorName;
  }

  /**
   * This function set the name of the acceptor that this
   * socket is attached to.  It is set during the creation of the
   * socket.
   */
  public final void setAcceptorName(String name)
  {
    acceptorName = name;
  }

  private String acceptorName;

  /**
   * Returns a string representation of the socket.  The underlying
   * "impl" socket's toString() method is invoked, if it has been created.
   *
   * This is used for debugging, monitoring etc. purposes, and does
   * not have to reveal socket internals.
   *
   * @return a string representation of the socket.
   */
  public String toString()
  {
    // Falls back to Object's form while no underlying socket exists.
    if (m_impl != null)
      return m_impl.toString();
    else
      return super.toString();
  }
}
