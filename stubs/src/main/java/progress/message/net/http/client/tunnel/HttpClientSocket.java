/*
 * Stand-in for the message broker client library's HTTP tunnel client socket: a java.net.Socket
 * whose streams go through an HTTP tunnel agent (see progress.message.net.http.agent.HttpTunnelAgent
 * for the agent side). All requests are POSTs to http://host:port:
 *   /SC/Connect  opens a tunnel; the answer carries ConnectionId and AgentTimeout (ms) headers.
 *   /SC/Exist    with ConnectionId and SequenceNumber headers posts one chunk of data (PutOutputStream);
 *                with the ping header that PingTask sets to the connection id it is a ping.
 *   /SC/Receive  with ConnectionId waits for what the agent holds for the tunnel; 200 with the bytes
 *                (maybe none), 410 once the tunnel has ended.
 *   /SC/Close    with ConnectionId ends the tunnel.
 * Settings HTTP_DEBUG_CONNECT, HTTP_DEBUG_THREAD and HTTP_DEBUG_SEND ("true") are read from the
 * context properties.
 */
package progress.message.net.http.client.tunnel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;

public class HttpClientSocket extends Socket
{
  // Read by PingTask, PutOutputStream and QueueInputStream.
  volatile URL   pingUrl;
  URL            sendUrl;
  String         connectionId;
  long           agentTimeout;
  volatile long  lastSendTime;
  volatile boolean terminated;
  Hashtable      requestHeaders;
  Hashtable      pingHeaders;
  Hashtable      sendHeaders;
  int            maxPacketSize = 16384;
  int            maxRetries    = 3;
  long           retryInterval = 1000;
  boolean        debugConnect;
  boolean        debugThread;
  boolean        debugSend;

  private final String host;
  private final int port;
  private URL receiveUrl;
  private URL closeUrl;
  private QueueInputStream input;
  private PutOutputStream output;
  private Thread receiver;
  private Thread pinger;
  private boolean closed;

  /**
   * Opens a tunnel through the agent at host:port and starts the receiving and ping threads.
   *
   * @param context properties (a Hashtable) for the debug settings, or null
   */
  public HttpClientSocket(String host, int port, Object context) throws IOException
  {
    this.host = host;
    this.port = port;
    if (context instanceof Hashtable)
    {
      debugConnect = "true".equalsIgnoreCase((String)((Hashtable)context).get("HTTP_DEBUG_CONNECT"));
      debugThread  = "true".equalsIgnoreCase((String)((Hashtable)context).get("HTTP_DEBUG_THREAD"));
      debugSend    = "true".equalsIgnoreCase((String)((Hashtable)context).get("HTTP_DEBUG_SEND"));
    }
    requestHeaders = new Hashtable();
    requestHeaders.put("Content-Type", "application/octet-stream");

    Hashtable headers = (Hashtable)requestHeaders.clone();
    headers.put("Content-Length", "0");
    URLConnection connection = openConnection(new URL("http", host, port, "/SC/Connect"), headers);
    closeOutputStream(connection.getOutputStream());
    int responseCode = getResponseCode(connection);
    if (responseCode != 200)
    {
      disconnect(connection);
      throw new IOException("HTTP tunnel agent " + host + ":" + port + " refused the tunnel, status = " + responseCode);
    }
    connectionId = connection.getHeaderField("ConnectionId");
    String timeout = connection.getHeaderField("AgentTimeout");
    agentTimeout = (timeout == null ? 0 : Long.parseLong(timeout));
    readResponse(connection.getInputStream(), getContentLength(connection));
    releaseConnection(connection);
    if (debugConnect)
      System.out.println("HTTP_DEBUG_CONNECT: " + "ConnId = " + connectionId + " opened, agent timeout " + agentTimeout + "ms.");

    sendUrl    = new URL("http", host, port, "/SC/Exist");
    receiveUrl = new URL("http", host, port, "/SC/Receive");
    closeUrl   = new URL("http", host, port, "/SC/Close");
    lastSendTime = System.currentTimeMillis();
    input  = new QueueInputStream(this);
    output = new PutOutputStream(this, maxPacketSize);
    pingUrl = sendUrl;

    receiver = new Thread(this::receive, "HttpTunnelReceive-" + connectionId);
    receiver.setDaemon(true);
    receiver.start();
    pinger = new Thread(new PingTask(this), "HttpTunnelPing-" + connectionId);
    pinger.setDaemon(true);
    pinger.start();
  }

  /**
   * Polls the agent for data from the TCP side and queues it for the input stream, until the
   * tunnel ends or the agent cannot be reached maxRetries times in a row.
   */
  private void receive()
  {
    Hashtable headers = (Hashtable)requestHeaders.clone();
    headers.put("ConnectionId", connectionId);
    headers.put("Content-Length", "0");
    int failures = 0;
    while (!terminated)
    {
      URLConnection connection = null;
      try
      {
        connection = openConnection(receiveUrl, headers);
        closeOutputStream(connection.getOutputStream());
        int responseCode = getResponseCode(connection);
        if (responseCode == 410)
        {
          disconnect(connection);
          break;
        }
        if (responseCode != 200)
          throw new IOException("receive status = " + responseCode);
        byte[] data = readResponse(connection.getInputStream(), getContentLength(connection));
        releaseConnection(connection);
        failures = 0;
        if (data.length > 0)
          input.enqueue(data);
      }
      catch (IOException e)
      {
        disconnect(connection);
        if (debugThread)
          System.out.println("HTTP_DEBUG_THREAD: " + Thread.currentThread().getName() + " receive failed: " + e);
        if (terminated || ++failures > maxRetries)
          break;
        try
        {
          Thread.sleep(retryInterval);
        }
        catch (InterruptedException ie)
        {
        }
      }
    }
    input.signalEnd();
  }

  /**
   * Opens a POST connection to url with the given headers. Content-Length, which
   * HttpURLConnection does not take as a header, sets the fixed body length instead.
   */
  URLConnection openConnection(URL url, Hashtable headers) throws IOException
  {
    HttpURLConnection connection = (HttpURLConnection)url.openConnection();
    connection.setRequestMethod("POST");
    connection.setDoOutput(true);
    connection.setDoInput(true);
    connection.setUseCaches(false);
    for (Enumeration e = headers.keys(); e.hasMoreElements();)
    {
      String name = (String)e.nextElement();
      if (name.equalsIgnoreCase("Content-Length"))
        connection.setFixedLengthStreamingMode(Integer.parseInt((String)headers.get(name)));
      else
        connection.setRequestProperty(name, (String)headers.get(name));
    }
    return connection;
  }

  void closeOutputStream(OutputStream outputStream) throws IOException
  {
    outputStream.close();
  }

  int getResponseCode(URLConnection connection) throws IOException
  {
    return ((HttpURLConnection)connection).getResponseCode();
  }

  int getContentLength(URLConnection connection)
  {
    return connection.getContentLength();
  }

  /**
   * Reads the response body: length bytes, or up to end of stream when length is negative.
   */
  byte[] readResponse(InputStream inputStream, int length) throws IOException
  {
    if (length < 0)
      return inputStream.readAllBytes();
    return inputStream.readNBytes(length);
  }

  /**
   * Closes the response stream so the HTTP connection can be reused.
   */
  void releaseConnection(URLConnection connection) throws IOException
  {
    connection.getInputStream().close();
  }

  /**
   * Drops the HTTP connection; null is ignored.
   */
  void disconnect(URLConnection connection)
  {
    if (connection instanceof HttpURLConnection)
      ((HttpURLConnection)connection).disconnect();
  }

  /**
   * Reads are blocking.
   */
  boolean isBlocking()
  {
    return true;
  }

  public InputStream getInputStream()
  {
    return input;
  }

  public OutputStream getOutputStream()
  {
    return output;
  }

  public int getPort()
  {
    return port;
  }

  public InetAddress getInetAddress()
  {
    try
    {
      return InetAddress.getByName(host);
    }
    catch (IOException e)
    {
      return null;
    }
  }

  /**
   * Sends what is still buffered, ends the tunnel at the agent and stops both threads. Data not
   * yet read stays readable, then the input stream ends.
   */
  public void close() throws IOException
  {
    synchronized (this)
    {
      if (closed)
        return;
      closed = true;
    }
    try
    {
      output.flush();
    }
    catch (IOException e)
    {
    }
    terminated = true;
    pingUrl = null;
    URLConnection connection = null;
    try
    {
      Hashtable headers = (Hashtable)requestHeaders.clone();
      headers.put("ConnectionId", connectionId);
      headers.put("Content-Length", "0");
      connection = openConnection(closeUrl, headers);
      closeOutputStream(connection.getOutputStream());
      getResponseCode(connection);
    }
    catch (IOException e)
    {
      // The agent drops the tunnel anyway once it idles out.
    }
    disconnect(connection);
    input.signalEnd();
    pinger.interrupt();
    receiver.interrupt();
    super.close();
  }

  public String toString()
  {
    return "HttpClientSocket[agent=" + host + ":" + port + ",connectionId=" + connectionId + "]";
  }
}
