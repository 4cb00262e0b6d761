/*
 * Stand-in for the message broker's HTTP tunnel agent: an HTTP server that joins each tunnel
 * client (progress.message.net.http.client.tunnel.HttpClientSocket) to a new TCP connection to the
 * host:port given at its start.
 *
 * Run:  java -cp <classes> progress.message.net.http.agent.HttpTunnelAgent <httpPort> <tcpHost:tcpPort> [idleTimeoutMs]
 *       e.g. ... HttpTunnelAgent 8080 localhost:2506 60000   (idle timeout defaults to 60000 ms)
 *
 * All requests are POSTs; every response carries an AgentId header.
 *   /SC/Connect  opens the TCP connection; 200 with headers ConnectionId and AgentTimeout (the idle
 *                timeout in ms), 502 if the TCP side cannot be reached.
 *   /SC/Exist    with PingTask's ping header (the connection id): a ping, 200.
 *                Otherwise ConnectionId and SequenceNumber headers and a chunk of data: chunks are
 *                written to the TCP side in sequence-number order (early ones wait, repeats are
 *                dropped); 200.
 *   /SC/Receive  with ConnectionId: waits up to 5 s for bytes from the TCP side, 200 with them (maybe
 *                none); 410 once the TCP side has closed and everything has been returned.
 *   /SC/Close    with ConnectionId: closes the TCP connection, 200.
 * A tunnel that gets no connect, chunk or ping for the idle timeout is closed. Requests naming an
 * unknown or closed tunnel get 410.
 */
package progress.message.net.http.agent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class HttpTunnelAgent
{
  private static final Logger LOGGER = Logger.getLogger(HttpTunnelAgent.class.getName());

  private static final long RECEIVE_WAIT_MS = 5000;

  private final String tcpHost;
  private final int tcpPort;
  private final long idleTimeout;
  private final HttpServer server;
  private final ExecutorService executor = Executors.newCachedThreadPool();
  private final ScheduledExecutorService reaper = Executors.newSingleThreadScheduledExecutor();
  private final Map<String, Tunnel> tunnels = new ConcurrentHashMap<>();
  private final AtomicLong nextId = new AtomicLong(1);
  private final String agentId;

  /**
   * Binds the HTTP address (port 0 for any free one); start() begins serving.
   */
  public HttpTunnelAgent(InetSocketAddress httpAddress, String tcpHost, int tcpPort, long idleTimeout) throws IOException
  {
    this.tcpHost = tcpHost;
    this.tcpPort = tcpPort;
    this.idleTimeout = idleTimeout;
    server = HttpServer.create(httpAddress, 0);
    agentId = "agent-" + server.getAddress().getPort();
    server.setExecutor(executor);
    server.createContext("/SC/", this::handle);
  }

  public void start()
  {
    server.start();
    long sweep = Math.max(idleTimeout / 4, 10);
    reaper.scheduleWithFixedDelay(this::closeIdle, sweep, sweep, TimeUnit.MILLISECONDS);
  }

  public int getPort()
  {
    return server.getAddress().getPort();
  }

  public void stop()
  {
    reaper.shutdownNow();
    for (Tunnel tunnel : tunnels.values())
      tunnel.close();
    server.stop(0);
    executor.shutdownNow();
  }

  private void closeIdle()
  {
    long now = System.currentTimeMillis();
    for (Tunnel tunnel : tunnels.values())
    {
      if (now - tunnel.lastActive > idleTimeout)
      {
        LOGGER.info("Closing idle tunnel " + tunnel.id);
        tunnel.close();
      }
    }
  }

  private void handle(HttpExchange exchange) throws IOException
  {
    try
    {
      byte[] body = exchange.getRequestBody().readAllBytes();
      exchange.getResponseHeaders().set("AgentId", agentId);
      String path = exchange.getRequestURI().getPath();
      if (path.equals("/SC/Connect"))
      {
        connect(exchange);
        return;
      }
      String ping = exchange.getRequestHeaders().getFirst("SONIC_CLIENT_PING");
      Tunnel tunnel = tunnels.get(ping != null ? ping : String.valueOf(exchange.getRequestHeaders().getFirst("ConnectionId")));
      if (tunnel == null)
        respond(exchange, 410, null);
      else if (path.equals("/SC/Exist") && ping != null)
      {
        tunnel.lastActive = System.currentTimeMillis();
        respond(exchange, 200, null);
      }
      else if (path.equals("/SC/Exist"))
        respond(exchange, tunnel.put(Integer.parseInt(exchange.getRequestHeaders().getFirst("SequenceNumber")), body) ? 200 : 410, null);
      else if (path.equals("/SC/Receive"))
      {
        byte[] data = tunnel.take();
        respond(exchange, data == null ? 410 : 200, data);
      }
      else if (path.equals("/SC/Close"))
      {
        tunnel.close();
        respond(exchange, 200, null);
      }
      else
        respond(exchange, 404, null);
    }
    catch (RuntimeException | InterruptedException e)
    {
      LOGGER.log(Level.WARNING, "Bad tunnel request", e);
      respond(exchange, 400, null);
    }
    finally
    {
      exchange.close();
    }
  }

  private void connect(HttpExchange exchange) throws IOException
  {
    Socket socket;
    try
    {
      socket = new Socket(tcpHost, tcpPort);
    }
    catch (IOException e)
    {
      LOGGER.warning("Cannot reach " + tcpHost + ":" + tcpPort + ": " + e);
      respond(exchange, 502, null);
      return;
    }
    Tunnel tunnel = new Tunnel(String.valueOf(nextId.getAndIncrement()), socket);
    tunnels.put(tunnel.id, tunnel);
    executor.execute(tunnel::readTcp);
    exchange.getResponseHeaders().set("ConnectionId", tunnel.id);
    exchange.getResponseHeaders().set("AgentTimeout", String.valueOf(idleTimeout));
    respond(exchange, 200, null);
  }

  private static void respond(HttpExchange exchange, int code, byte[] body) throws IOException
  {
    if (body == null || body.length == 0)
      exchange.sendResponseHeaders(code, -1);
    else
    {
      exchange.sendResponseHeaders(code, body.length);
      OutputStream out = exchange.getResponseBody();
      out.write(body);
      out.close();
    }
  }

  /**
   * One client's tunnel: its TCP connection, the chunks waiting for their turn and the bytes the
   * TCP side sent that the client has not fetched yet.
   */
  private final class Tunnel
  {
    final String id;
    final Socket socket;
    volatile long lastActive = System.currentTimeMillis();
    private final TreeMap<Integer, byte[]> early = new TreeMap<>();
    private int nextSequence = 0;
    private final ByteArrayOutputStream fromTcp = new ByteArrayOutputStream();
    private boolean tcpEnded;
    private boolean closed;

    Tunnel(String id, Socket socket)
    {
      this.id = id;
      this.socket = socket;
    }

    /**
     * Writes the chunk and any waiting ones that follow it; false if the TCP side is gone.
     */
    synchronized boolean put(int sequence, byte[] data)
    {
      if (closed)
        return false;
      lastActive = System.currentTimeMillis();
      if (sequence >= nextSequence)
        early.put(sequence, data);
      try
      {
        OutputStream out = socket.getOutputStream();
        while (!early.isEmpty() && early.firstKey() == nextSequence)
        {
          out.write(early.remove(nextSequence++));
        }
        out.flush();
        return true;
      }
      catch (IOException e)
      {
        close();
        return false;
      }
    }

    /**
     * Copies what the TCP side sends into fromTcp until it closes.
     */
    void readTcp()
    {
      byte[] buffer = new byte[8192];
      try
      {
        InputStream in = socket.getInputStream();
        for (int n; (n = in.read(buffer)) > 0;)
        {
          synchronized (this)
          {
            fromTcp.write(buffer, 0, n);
            notifyAll();
          }
        }
      }
      catch (IOException e)
      {
      }
      synchronized (this)
      {
        tcpEnded = true;
        notifyAll();
      }
    }

    /**
     * Waits for bytes from the TCP side and returns them (maybe none); null once the tunnel has
     * ended and all was returned.
     */
    synchronized byte[] take() throws InterruptedException
    {
      long until = System.currentTimeMillis() + RECEIVE_WAIT_MS;
      long left;
      while (fromTcp.size() == 0 && !tcpEnded && !closed && (left = until - System.currentTimeMillis()) > 0)
        wait(left);
      if (fromTcp.size() > 0)
      {
        byte[] data = fromTcp.toByteArray();
        fromTcp.reset();
        return data;
      }
      if (tcpEnded || closed)
      {
        close();
        return null;
      }
      return new byte[0];
    }

    synchronized void close()
    {
      tunnels.remove(id);
      if (closed)
        return;
      closed = true;
      try
      {
        socket.close();
      }
      catch (IOException e)
      {
      }
      notifyAll();
    }
  }

  public static void main(String[] args) throws IOException
  {
    if (args.length < 2 || args[1].lastIndexOf(':') < 0)
    {
      System.err.println("usage: HttpTunnelAgent <httpPort> <tcpHost:tcpPort> [idleTimeoutMs]");
      System.exit(2);
    }
    int colon = args[1].lastIndexOf(':');
    HttpTunnelAgent agent = new HttpTunnelAgent(new InetSocketAddress(Integer.parseInt(args[0])),
        args[1].substring(0, colon), Integer.parseInt(args[1].substring(colon + 1)),
        args.length > 2 ? Long.parseLong(args[2]) : 60000);
    agent.start();
    LOGGER.info("HTTP tunnel agent on port " + agent.getPort() + " to " + args[1]);
  }
}
