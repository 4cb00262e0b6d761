/*
 * Stand-in for the message broker client library's session settings. Only the settings that the
 * socket factories, the HTTP tunnel and the subject tree read are kept, with plain defaults.
 * sessionLoadConfig() replaces each with the system property of the same name, where one is set;
 * only SubjectTree calls it, so the socket and tunnel classes see the defaults until then.
 */
package progress.message.zclient;

public class SessionConfig {

    public static boolean CONFIGURED = false;

    /** Separator between the segments of a subject name. */
    public static char defaultDOT = '.';

    /** True when the TCP factory must not use NIO channels. */
    public static boolean DISABLE_NIO = false;

    /** Seconds between pings on an HTTP tunnel. */
    public static int HTTP_PING_TIMEOUT = 30;

    public static boolean TCP_NODELAY = true;

    public static synchronized void sessionLoadConfig() {
        DISABLE_NIO = Boolean.parseBoolean(System.getProperty("DISABLE_NIO", String.valueOf(DISABLE_NIO)));
        HTTP_PING_TIMEOUT = Integer.getInteger("HTTP_PING_TIMEOUT", HTTP_PING_TIMEOUT).intValue();
        TCP_NODELAY = Boolean.parseBoolean(System.getProperty("TCP_NODELAY", String.valueOf(TCP_NODELAY)));
        CONFIGURED = true;
    }
}
