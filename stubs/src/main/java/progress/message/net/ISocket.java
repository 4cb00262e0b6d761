/*
 * Stand-in for the message broker client library's ISocket: the operations of a broker connection
 * socket, which ProgressSocket implements.
 */
package progress.message.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;

import progress.message.security.cert.X509Certificate;

public interface ISocket
{
  InputStream getInputStream(int size) throws IOException;

  OutputStream getOutputStream(int size) throws IOException;

  InputStream getInputStream() throws IOException;

  OutputStream getOutputStream() throws IOException;

  void close() throws IOException;

  void startProgressHandshake() throws IOException;

  void startProgressRenegotiate() throws IOException;

  void startTransportHandshake() throws IOException;

  int getPort();

  InetAddress getInetAddress();

  void setSoTimeout(int n) throws IOException;

  X509Certificate getCertificate();

  X509Certificate getPeerCertificate();

  X509Certificate[] getPeerCertificateChain();
}
