/*
 * Runs the HTTP tunnel client end to end. Each test gets a fresh HttpTunnelAgent that forwards to
 * a plain loopback ServerSocket, then opens a socket through the HTTP factory. The tests check
 * that bytes flow both ways, that the tunnel survives idle time, and that closes and empty reads
 * behave as they would on a socket.
 */
package progress.message.net.http.client;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import progress.message.net.ProgressSocket;
import progress.message.net.ProgressSocketFactory;
import progress.message.net.http.agent.HttpTunnelAgent;

public class ProgressHttpSocketTest
{
  private ServerSocket tcpServer;
  private HttpTunnelAgent agent;

  @Before
  public void startAgent() throws Exception
  {
    // Port 0 gives a free port each time, and getLocalPort passes it to the agent as its target.
    tcpServer = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
    // The agent closes tunnels idle for 600 ms, so the client pings every 300 ms.
    agent = new HttpTunnelAgent(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0),
        "localhost", tcpServer.getLocalPort(), 600);
    agent.start();
  }

  @After
  public void stopAgent() throws Exception
  {
    agent.stop();
    tcpServer.close();
  }

  private ProgressSocket open() throws Exception
  {
    // The factory connects to the agent, and the agent opens the TCP connection that each test
    // then accepts from tcpServer.
    return ProgressSocketFactory.getFactory(ProgressSocketFactory.HTTP)
        .createProgressSocket(null, "localhost", agent.getPort(), new Properties());
  }

  @Test
  public void tunnelExchangesBytesStaysAliveAndCloses() throws Exception
  {
    ProgressSocket socket = open();
    Socket peer = tcpServer.accept();
    // More than one packet, so the chunks must reach the TCP side in sequence order.
    byte[] data = new byte[40000];
    // A fixed seed makes the data the same on every run.
    new Random(1).nextBytes(data);
    OutputStream out = socket.getOutputStream(1024);
    out.write(data);
    out.flush();
    assertArrayEquals(data, peer.getInputStream().readNBytes(data.length));
    peer.getOutputStream().write(data);
    InputStream in = socket.getInputStream(1024);
    // The same 40000 bytes are sent back from the TCP side to check the other direction.
    assertArrayEquals(data, in.readNBytes(data.length));

    // Idle for longer than the agent's timeout: only the pings keep the tunnel open.
    Thread.sleep(1500);
    out.write("ping".getBytes());
    out.flush();
    assertArrayEquals("ping".getBytes(), peer.getInputStream().readNBytes(4));
    peer.getOutputStream().write('!');
    assertEquals('!', in.read());

    // Closing the tunnel end also closes the TCP side, which then reads -1.
    socket.close();
    assertEquals(-1, peer.getInputStream().read());
    peer.close();
  }

  @Test
  public void tcpSideCloseEndsTheInputStream() throws Exception
  {
    ProgressSocket socket = open();
    Socket peer = tcpServer.accept();
    peer.getOutputStream().write(new byte[] {5, 6});
    peer.close();
    InputStream in = socket.getInputStream();
    // Bytes written before the TCP side closed still arrive ahead of the end of stream.
    assertArrayEquals(new byte[] {5, 6}, in.readNBytes(2));
    assertEquals(-1, in.read());
    socket.close();
  }

  @Test
  public void emptyReadAndAvailableKeepQueuedData() throws Exception
  {
    ProgressSocket socket = open();
    Socket peer = tcpServer.accept();
    InputStream in = socket.getInputStream();
    assertEquals(0, in.available());
    peer.getOutputStream().write(new byte[] {1, 2, 3});
    peer.close();
    // A zero-length read returns 0 at once and consumes nothing, so all three bytes are read next.
    assertEquals(0, in.read(new byte[3], 0, 0));
    assertArrayEquals(new byte[] {1, 2, 3}, in.readNBytes(3));
    socket.close();
  }
}
