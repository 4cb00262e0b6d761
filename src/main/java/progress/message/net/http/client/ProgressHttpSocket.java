package progress.message.net.http.client;

import java.applet.Applet;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.Principal;
import java.util.Hashtable;

import progress.message.net.ProgressSocket;
import progress.message.net.http.client.tunnel.HttpClientSocket;

/**
 * A Http socket
 */
public final class ProgressHttpSocket extends ProgressSocket
{
  /**
   * Open ProgressSocket on some HTTP tunnel agent host:port with
   * Principal, and with application specific context.
   *
   * @param p user principal (not used)
   * @param host Host to connect to
   * @param port Port to connect to
   * @param props an optional parameter. This can be used for it's Context
   *        value to pass applet arguments.
   * @exception UnknownHostException if host could not be resolved
   * @exception IOException if socket could not be created
   */
  public ProgressHttpSocket(
      Principal p,
      String host,
      int port,
      Object props
  ) 
      throws UnknownHostException, IOException {

    String key = "HTTP_SONIC_3.5_TUNNELING_CLIENT";
    String value = null;
    Object context = null;
    try {
      // With no props, JVM system properties are used. If a security manager refuses that, context
      // stays null, neither lookup runs, and the tunnel client is given null.
      context = (props == null ? System.getProperties() : props);
    }
    catch (SecurityException se) { }

    // Properties is a Hashtable, so this branch covers both passed-in and system properties. A
    // non-String value under the key throws ClassCastException.
    if (context instanceof java.util.Hashtable) {
      value = (String)((Hashtable)context).get(key);
    }
    else if (context instanceof java.applet.Applet) {
      value = ((Applet)context).getParameter(key);
    }    	

    // Only "true", in any case, selects the older client, following Boolean.valueOf.
    if (value != null && Boolean.valueOf(value).booleanValue()) {
      try {
        // The older client is built through its (String, int) constructor. Any failure to load or
        // build it is reported as IOException.
        m_impl = (HttpClientSocket)Class.forName(
            "progress.message.net.http.client.tunnel.jdk11x.HttpClientSocket_11x"
        ).getConstructor(
            new Class[]{String.class, Integer.TYPE}
        ).newInstance(new Object[]{host, new Integer(port)});
      }
      catch (Exception e) {
        throw new IOException(
            "Unable to load class to run Sonic 3.5 style HTTP Tunneling client: "
            + e.getMessage()
        );
      }
    }
    else
      m_impl = new HttpClientSocket(host, port, context);
  }

  /**
   * Wraps an already connected socket and leaves the acceptor name unset.
   */
  public ProgressHttpSocket(Socket socket)
  {
    m_impl = socket;
  }
}
