/*
 * Checks ProgressSocketFactory in three ways. Type names map to their factory classes, and each
 * type's factory comes back as the same instance. Unknown names, and factories that cannot be
 * loaded, give ESocketConfigException. A TCP socket pair made by the factory carries bytes both
 * ways and reports end of stream when one end closes.
 */
package progress.message.net;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;

import org.junit.Test;

import progress.message.net.http.ProgressHttpSocketFactory;
import progress.message.net.ssl.ProgressSslSocketFactory;
import progress.message.net.tcp.ProgressTcpSocketFactory;

public class ProgressSocketFactoryTest
{
  @Test
  public void namesGiveTheirFactoriesOnce() throws Exception
  {
    ProgressSocketFactory tcp = ProgressSocketFactory.getFactory(ProgressSocketFactory.getType("TCP"));
    assertTrue(tcp instanceof ProgressTcpSocketFactory);
    // A second lookup of the same type gives the same object, so factories are kept once per type.
    assertSame(tcp, ProgressSocketFactory.getFactory(ProgressSocketFactory.TCP));
    assertTrue(ProgressSocketFactory.getFactory(ProgressSocketFactory.getType("ssl.iaik")) instanceof ProgressSslSocketFactory);
    assertTrue(ProgressSocketFactory.getFactory(ProgressSocketFactory.getType("http")) instanceof ProgressHttpSocketFactory);
  }

  @Test
  public void unknownNameAndMissingJarAreConfigErrors() throws Exception
  {
    try
    {
      ProgressSocketFactory.getType("ftp");
      fail("unknown type accepted");
    }
    catch (ESocketConfigException e)
    {
      // The exception message ends with the rejected name.
      assertTrue(e.getMessage().endsWith("ftp"));
    }
    // The HTTPS factory ships in an optional jar that is not here.
    try
    {
      ProgressSocketFactory.getFactory(ProgressSocketFactory.getType("https"));
      fail("missing HTTPS factory created");
    }
    catch (ESocketConfigException e)
    {
    }
  }

  @Test
  public void tcpSocketsExchangeBytes() throws Exception
  {
    ProgressSocketFactory factory = ProgressSocketFactory.getFactory(ProgressSocketFactory.TCP);
    // Port 0 picks a free port on the loopback address, and the client connects to whatever port
    // was assigned.
    ProgressServerSocket server = factory.createProgressServerSocket(null, 0, 5, InetAddress.getLoopbackAddress());
    try
    {
      ProgressSocket client = factory.createProgressSocket(null, "localhost", server.getLocalPort(), null);
      ProgressSocket accepted = server.accept();
      OutputStream out = client.getOutputStream(64);
      // 0xFF is included to check that the top byte value arrives intact.
      out.write(new byte[] {1, 2, (byte)0xFF});
      out.flush();
      InputStream in = accepted.getInputStream(64);
      assertArrayEquals(new byte[] {1, 2, (byte)0xFF}, in.readNBytes(3));
      accepted.getOutputStream().write(7);
      assertEquals(7, client.getInputStream().read());
      client.close();
      // Closing the client ends the accepted side's stream with -1.
      assertEquals(-1, in.read());
      accepted.close();
    }
    finally
    {
      server.close();
    }
  }
}
