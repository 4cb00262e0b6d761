/*
 * Checks that flushing the tunnel's output stream throws IOException, rather than returning, when
 * a data send fails and the tunnel is closed during the retry.
 */
package progress.message.net.http.client.tunnel;

import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;

import org.junit.Test;

import progress.message.net.http.agent.HttpTunnelAgent;

public class PutOutputStreamTest
{
  @Test
  public void flushFailsWhenTheTunnelIsClosedDuringARetry() throws Exception
  {
    ServerSocket tcpServer = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
    // A 60 s idle timeout keeps the agent from closing the tunnel itself while the test runs.
    HttpTunnelAgent agent = new HttpTunnelAgent(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0),
        "localhost", tcpServer.getLocalPort(), 60000);
    agent.start();
    // The first send fails while the tunnel is being closed.
    HttpClientSocket socket = new HttpClientSocket("localhost", agent.getPort(), null)
    {
      URLConnection openConnection(URL url, Hashtable headers) throws IOException
      {
        // Only requests that carry a SequenceNumber header are failed; every other request goes
        // through the inherited openConnection.
        if (headers.containsKey("SequenceNumber"))
        {
          pingUrl = null;
          throw new IOException("send failed");
        }
        return super.openConnection(url, headers);
      }
    };
    try
    {
      socket.getOutputStream().write(1);
      // write(1) alone may only buffer the byte; flush is the call that must send it, so it is the
      // call expected to fail.
      socket.getOutputStream().flush();
      fail("flush returned although nothing was sent");
    }
    catch (IOException expected)
    {
    }
    finally
    {
      socket.close();
      agent.stop();
      tcpServer.close();
    }
  }
}
