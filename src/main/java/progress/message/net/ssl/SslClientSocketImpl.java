/*
 * Opens the client side of an SSL connection. The public constructor reads its settings through
 * getParam, from a Hashtable, an Applet or system properties. It configures an ISSLControl from
 * the shared provider in a fixed order (cipher suites, trusted CAs, then the client key and
 * certificate) and opens the socket either directly or through a tunneling proxy. The package
 * constructor instead wraps a socket a server already accepted. Either way m_impl becomes the
 * socket's underlying implementation with TCP_NODELAY applied, and the handshake runs only when
 * startTransportHandshake is called.
 */
package progress.message.net.ssl;

import java.applet.Applet;
import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.Principal;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import progress.message.net.ESocketConfigException;
import progress.message.net.ProgressSocket;
import progress.message.security.cert.X509Certificate;
import progress.message.zclient.SessionConfig;

final class SslClientSocketImpl extends ProgressSocket {

    private ISSLSocket sslSocket = null;

    private Object params = null;
    private static final boolean debug;

    private static SslKeyPasswordDecoder passwordDecoder;

    static {
        debug = false;
        passwordDecoder = new SslKeyPasswordDecoder();
    }


    public SslClientSocketImpl(Principal principal, String host, int port)
                                     throws UnknownHostException, IOException {
        this(principal, host, port, null);
    }

    public SslClientSocketImpl(Principal principal, String host, int port, Object configInfo)
                                     throws UnknownHostException, IOException {

    	// Must be stored before any getParam call, since getParam reads this field; a null value
    	// makes every setting come from system properties.
    	params = configInfo;

        ISSLControl sslCtrl = ProgressSslSocketFactory.getSSLImpl().createSSLClientControl();

        Vector ciphersuites = null;
        String buffer = getParam("SSL_CIPHER_SUITES", null);

        // Example: "A, ,B" yields the tokens "A", " " and "B", and after trimming the blank one is
        // dropped, giving [A, B]; an absent or blank setting leaves ciphersuites null for
        // configureCipherSuites.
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

        // The directory setting wins over SSL_CA_CERTIFICATES; when neither is set, null is passed
        // to configureTrustDecider.
        String caCertFilePath = getParam("SSL_CA_CERTIFICATES_DIR", null);

        if (caCertFilePath == null)
            caCertFilePath = getParam("SSL_CA_CERTIFICATES", null);

        if (!sslCtrl.configureTrustDecider(caCertFilePath, null))
            throw new ESocketConfigException(prAccessor.getString("STR001"));

        String key = getParam("SSL_CERTIFICATE_CHAIN", null);
        String keyForm = getParam("SSL_CERTIFICATE_CHAIN_FORM", "PKCS7");
        String pkey = getParam("SSL_PRIVATE_KEY", null);
        String pkeyForm = getParam("SSL_PRIVATE_KEY_FORM", "PKCS8");
        String password = getParam("SSL_PRIVATE_KEY_PASSWORD", null);

        // A plain-text password takes precedence; only when it is absent is the encoded ESSL_
        // value decrypted.
        if (password == null) {
            String encodedpassword = getParam("ESSL_PRIVATE_KEY_PASSWORD", null);

            if (encodedpassword != null)
                password = passwordDecoder.decrypt(encodedpassword);
        }

        // Without both a certificate chain and a password, no client key or certificate is
        // configured; pkey may still be null here.
        if (key != null && password != null) {
            if (!sslCtrl.configureKeyAndCertificate(key, keyForm, pkey, pkeyForm, password))
                throw new ESocketConfigException(prAccessor.getString("STR007"));
        }

        String proxyHost = getParam("TUNNELING_PROXY_HOST", null);
        String proxyPort = getParam("TUNNELING_PROXY_PORT", null);

	// The proxy is used only when host and port are both set. A port such as "80x" fails parseInt
	// and becomes a configuration error naming it, while setting just one of the two connects
	// directly.
	if (proxyHost != null && proxyPort != null) {
	    try {
		int pPort = Integer.parseInt(proxyPort);

                sslSocket = ProgressSslSocketFactory.getSSLImpl().createSSLSocket(host,
                                                                                  port,
                                                                                  sslCtrl,
                                                                                  proxyHost,
                                                                                  pPort,
                                                                                  params);

	    }
	    catch (NumberFormatException nfe) {
	        throw new ESocketConfigException(prAccessor.getString("STR009") + proxyPort);
	    }
        }
	else {
            sslSocket = ProgressSslSocketFactory.getSSLImpl().createSSLSocket(host,
                                                                              port,
                                                                              sslCtrl,
                                                                              params);
	}

        m_impl = sslSocket.getImpl();
        try {
            m_impl.setTcpNoDelay(SessionConfig.TCP_NODELAY);
        } catch(SocketException e) {
        }
    }

    /**
     * Used by SslServerSocketImpl.accept for an already-connected socket, so no control setup
     * happens here and configInfo is only stored.
     */
    SslClientSocketImpl(ISSLSocket socket, Object configInfo) {
        sslSocket = socket;
        m_impl = sslSocket.getImpl();
	try {
            m_impl.setTcpNoDelay(SessionConfig.TCP_NODELAY);
	} catch(SocketException e) {
        }

        params = configInfo; 
    }

    public void startTransportHandshake() throws IOException {
        sslSocket.startHandshake();
    }

    public void setSoTimeout(int timeout) throws IOException {
        sslSocket.setSoTimeout(timeout);
    }

    /**
     * Always null: this class keeps no reference to its own certificate.
     */
    public X509Certificate getCertificate() {
        return null;
    }

    /**
     * Any exception from the SSL socket is turned into null, so callers must handle null rather
     * than an exception.
     */
    public X509Certificate getPeerCertificate() {
        try {
        return sslSocket.getPeerCertificate();
        } catch(Exception e) {
            return null;
        }
    }

    public X509Certificate[] getPeerCertificateChain() {
        try {
            return sslSocket.getPeerCertificateChain();
        } catch(Exception e) {
            return null;
        }
    }

    /**
     * Looks the key up in whichever source params holds; a params object of any other type, a
     * missing key, or a blocked system property all yield defValue.
     */
    private String getParam(String key, String defValue) {

       String value = null;
       if (params == null) {
           try {
              value = System.getProperty(key);
           }
           catch (SecurityException e) {
           }       
       }
       else if (params instanceof java.util.Hashtable) {
         Hashtable hash = (Hashtable)params;
         value = (String)hash.get(key);
       }
       else if (params instanceof Applet) {
         Applet applet = (Applet)params;
         value = applet.getParameter(key);
       } 

       if (value == null)
           value = defValue;

       return value;
   }

    public InetAddress getInetAddress() {
        return sslSocket.getInetAddress();
    }

}
