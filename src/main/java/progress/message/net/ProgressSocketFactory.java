package progress.message.net;

import java.io.IOException;
import java.net.InetAddress;
import java.security.Principal;
import java.util.Properties;

import progress.message.zclient.SessionConfig;

/**
 * A base class factory for creation of ProgressSockets.
 */
public abstract class ProgressSocketFactory
{
  /**
   * Guards lazy creation in getFactory so each type gets only one instance.
   */
  private static Object factoriesLock = new Object();
  private static boolean nioAvailable = true;

  /**
   * Runs once when the class loads, so the NIO choice is fixed from then on. Catching Throwable
   * also covers NoClassDefFoundError and linkage errors.
   */
  static
  {
    // check whether NIO is available by attempting to load
    // java.nio.channels.SocketChannel and progress.message.net.tcp.channel.ProgressTcpChannelFactory
    // if it fails for any reason, then revert to the
    // plain socket factory
    try {
      Class.forName("java.nio.channels.SocketChannel");
      Class.forName("progress.message.net.tcp.channel.ProgressTcpChannelFactory");
   }
    catch (Throwable t) {
      nioAvailable = false;
    }
  }

  /**
   * These values index the factories array, so they must stay 0 to 3 and match its length.
   */
  public static final int TCP            = 0;
  public static final int SSL            = 1;
  public static final int HTTP           = 2;
  public static final int HTTPS          = 3;

  /**
   * Gets type by name.
   *
   * @param name name of the type
   * @return type
   * @throws ESocketConfigException if a unknown type was given
   */
  public static int getType(String name) throws ESocketConfigException
  {
    // Matching ignores case, and "ssl" and "ssl.iaik" both give SSL. A null name throws
    // NullPointerException, not ESocketConfigException.
    if (name.equalsIgnoreCase("tcp"))
      return TCP;
    else if (name.equalsIgnoreCase("ssl"))
      return SSL;
    else if (name.equalsIgnoreCase("ssl.iaik"))
      return SSL;
    else if (name.equalsIgnoreCase("http"))
      return HTTP;
    else if (name.equalsIgnoreCase("https"))
      return HTTPS;
    else
      throw new ESocketConfigException(prAccessor.getString("STR006") + name);
  }

  private static ProgressSocketFactory[] factories;
  static
  {
    // One slot per type constant. A type outside 0 to 3 throws ArrayIndexOutOfBoundsException here
    // before createFactory can report it.
    factories = new ProgressSocketFactory[4];
  }

  /**
   * Gets a factory by a given type. Subsequent calls with the same type will
   * return the same factory.
   *
   * @param type type of the factory
   * @return factory
   * @throws ESocketConfigException if a unknown type was given
   */
  public static ProgressSocketFactory getFactory(int type)
    throws ESocketConfigException
  {
    // The check without the lock skips locking once the factory exists. The second check under the
    // lock stops two threads from each creating one. If creation throws, the slot stays null and
    // the next call tries again.
    if (factories[type] == null)
    {
      synchronized (factoriesLock)
      {
        if (factories[type] == null)
          factories[type] = createFactory(type);
      }
    }
    return factories[type];
  }

  // Test that a class can be loaded; if it can't, fail to create the
  // factory.  This is generally the least invasive way to find out
  // whether a specific jar is available.
  private static ProgressSocketFactory createFactory(final int type)
    throws ESocketConfigException
  {
    final String prefix = "progress.message.net.";
    String className    = null;
    switch (type)
    {
      case TCP:
	// TCP uses the channel factory only when both NIO classes loaded and SessionConfig.DISABLE_NIO
	// is off. Otherwise it uses the plain socket factory.
	if (nioAvailable && !SessionConfig.DISABLE_NIO)
	  className = prefix + "tcp.channel.ProgressTcpChannelFactory";
      else
	  className = prefix + "tcp.ProgressTcpSocketFactory";
        break;
      case HTTP:
        className  = prefix + "http.ProgressHttpSocketFactory";
        break;
      case SSL:
        className = prefix + "ssl.ProgressSslSocketFactory";
        break;
      case HTTPS:
        className = prefix + "https.ProgressHttpsSocketFactory";
        break;
      default:
        throw new ESocketConfigException(prAccessor.getString("STR007") + type);
    }

    try
    {
      // Loading by name turns a missing optional jar into ESocketConfigException here, not a
      // failure when this class loads. The factory class needs a public no-argument constructor.
      return (ProgressSocketFactory) Class.forName(className).newInstance();
    }
    catch(Throwable t)
    {
      t.printStackTrace();
      throw new ESocketConfigException(prAccessor.getString("STR008") + t);
    }
  }

  /**
   * Creates a new ProgressSocket.
   *
   * @param p user principal
   * @param host host to connect to
   * @param port to connect to
   * @param props a context object. this may be an applet or properties
   *              object
   * @return ProgressSocket
   * @exception IOException if no connection could be made
   */
  public abstract ProgressSocket createProgressSocket(Principal p,
						      String host,
						      int    port,
						      Object props)
    throws IOException;

  /**
   * Create a server TCP socket on the given port, with the given backlog
   * queue and the given network interface.
   *
   * @param p Principal that created ServerSocket
   * @param port the port the server socket should be bound to.
   * @param backlog the connection requests to wait in the queue
   *        before rejecting them
   * @param bindAddress interface to bind to
   */
  public abstract ProgressServerSocket createProgressServerSocket(
					Principal  p,
					int        port,
                    int        backlog,
					InetAddress bindAddress)
    throws IOException;

  /**
   * Create a server TCP socket on the given port, with the given backlog
   * queue and the given network interface.
   *
   * @param p Principal that created ServerSocket
   * @param port the port the server socket should be bound to.
   * @param backlog the connection requests to wait in the queue
   *        before rejecting them
   * @param bindAddress interface to bind to
   * @param props config properties
   */
  public abstract ProgressServerSocket createProgressServerSocket(
					Principal  p,
					int        port,
                    int        backlog,
					InetAddress bindAddress,
                    Properties props)
    throws IOException;
}
