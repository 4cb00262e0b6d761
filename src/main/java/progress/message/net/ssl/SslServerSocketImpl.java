/*
 * Listens for SSL connections using settings from a Properties object. The constructor stores the
 * properties and calls configure, which builds an ISSLControl from the shared provider in order:
 * server key and certificate, cipher suites, then trusted CAs if client authentication is on. It
 * finally creates the listening socket and sets m_impl from it. accept then wraps every incoming
 * ISSLSocket in an SslClientSocketImpl that shares the same parameters.
 */
package progress.message.net.ssl;

import com.sonicsw.security.ssl.SSLUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.security.Principal;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import progress.message.net.ESocketConfigException;
import progress.message.net.ProgressServerSocket;
import progress.message.net.ProgressSocket;

final class SslServerSocketImpl extends ProgressServerSocket {
    private Hashtable params = null;
    private static final boolean debug;
    private ISSLServerSocket sslServerSocket = null;

    private static ServerKeyPasswordDecoder passwordDecoder;

    static {
        debug = false;
        passwordDecoder = new ServerKeyPasswordDecoder();
    }


    SslServerSocketImpl(Principal principal,
                        int port,
                        int backlog,
                        InetAddress bindAddress,
                        Properties p) throws IOException {
        // The cast always succeeds because Properties extends Hashtable; a null p leaves params
        // null.
        params = (Hashtable)p;
        configure(principal, port, backlog, bindAddress);
     }


     public ProgressSocket accept() throws IOException {
         try {
             ISSLSocket socket = sslServerSocket.accept();
             Boolean noDelay = null;

             // TCP_NODELAY must be stored as a Boolean object here; when it is missing, or params
             // is null, no-delay is switched on.
             if (params != null)
                 noDelay = (Boolean)params.get("TCP_NODELAY");

	     try {
                 if (noDelay != null) 
                     socket.getImpl().setTcpNoDelay(noDelay.booleanValue());
                 else
                     socket.getImpl().setTcpNoDelay(true);
	     } 
	     catch(SocketException e) {
             }
   
             return (socket == null) ? null : new SslClientSocketImpl(socket, params);

         }
         catch (IOException e) {
             // Any accept failure is rethrown as a new IOException whose message is the STR010
             // text followed by the original message; the original exception is not kept as its
             // cause.
             IOException me = new IOException(prAccessor.getString("STR010") + e.getMessage());
             me.fillInStackTrace();
             throw me;
             
         }
     }


    private void configure(Principal principal,
                           int port,
                           int backlog,
                           InetAddress bindAddress)
                         throws IOException {

        ISSLControl sslCtrl = ProgressSslSocketFactory.getSSLImpl().createSSLServerControl();

        // As on the client, a plain password wins, and the encoded ESSL_ value is decrypted only
        // when it is absent.
        String password =
                   SSLUtil.getProperty(params, "SSL_PRIVATE_KEY_PASSWORD", null);

        if (password == null) {
            String encodedpassword =
                  SSLUtil.getProperty(params, "ESSL_PRIVATE_KEY_PASSWORD", null);

            if (encodedpassword != null)
                password = passwordDecoder.decrypt(encodedpassword);
        }

        // Unlike the client, the key and certificate step always runs, with LIST as the default
        // chain form, and a false result stops the server socket from being created.
        if (!sslCtrl.configureKeyAndCertificate(
                 SSLUtil.getProperty(params, "SSL_CERTIFICATE_CHAIN", null),
	         SSLUtil.getProperty(params, "SSL_CERTIFICATE_CHAIN_FORM", "LIST"),
                 SSLUtil.getProperty(params, "SSL_PRIVATE_KEY", null),
                 SSLUtil.getProperty(params, "SSL_PRIVATE_KEY_FORM", "PKCS8"),
                 password
             )) {
             throw new ESocketConfigException(prAccessor.getString("STR007"));
        }

	Vector ciphersuites = null;
	String buffer = SSLUtil.getProperty(params, "SSL_CIPHER_SUITES", null);

	if (buffer != null && buffer.trim().length() != 0) {
	    ciphersuites = new Vector();
	    StringTokenizer tokenizer = new StringTokenizer(buffer, ",");

	    int nCiphers = tokenizer.countTokens();

	    if (nCiphers == 0)
	        nCiphers = 1;

	    for (int i = 0; i < nCiphers; i++) {
	        String suite = tokenizer.nextToken().trim();

	        if (suite.length() != 0)
		    ciphersuites.addElement(suite);
	    }
	}

        if (!sslCtrl.configureCipherSuites(ciphersuites))
            throw new ESocketConfigException(prAccessor.getString("STR008" + buffer));

        String clientAuth = SSLUtil.getProperty(params, "SSL_CLIENT_AUTHENTICATION", "false");

        // Client authentication is on only for the value "true" in any letter case. The trust
        // decider is set only when a CA directory is given, and any exception, including the
        // STR006 one thrown inside, is rewrapped keeping only its message.
        if (clientAuth.equalsIgnoreCase("true")) {
            String caCertDir = SSLUtil.getProperty(params, "SSL_CA_CERTIFICATES_DIR", null);

            try {
                if ((caCertDir != null) && 
                    !sslCtrl.configureTrustDecider(caCertDir, null)) {
                    throw new ESocketConfigException(prAccessor.getString("STR006"));
                }
            }
            catch(Exception e) {
               throw new ESocketConfigException(e.getMessage());
            }
        }

        sslServerSocket = ProgressSslSocketFactory.getSSLImpl().createSSLServerSocket(bindAddress,
                                                                                      port,
                                                                                      backlog,
                                                                                      sslCtrl,
                                                                                      params);

        m_impl = sslServerSocket.getImpl();
    }

}
