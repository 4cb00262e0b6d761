/*
 * Each test starts a one-shot server that answers one byte with that byte plus one, then connects
 * a client with chosen trust settings. The server is configured with a PEM chain, an encrypted
 * PKCS#8 key file, and that key's password DES-encoded with the salt from
 * ServerKeyPasswordDecoder. The provider is held in a static field of the factory, so it is
 * cleared before each test and settings from one test do not carry over.
 */
package progress.message.net.ssl;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.file.Files;
import java.security.AlgorithmParameters;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.Base64;
import java.util.Hashtable;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLHandshakeException;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import progress.message.net.ESocketConfigException;
import progress.message.net.ProgressServerSocket;
import progress.message.net.ProgressSocket;
import progress.message.net.ProgressSocketFactory;
import progress.message.security.cert.X509Certificate;

/**
 * SSL sockets from ProgressSslSocketFactory on the JSSE provider, with a CA and a server key
 * made by keytool at test time.
 */
public class ProgressSslSocketFactoryTest {

    /**
     * Named as SSL_PROVIDER_CLASS for both ends in every test, because with no provider class the
     * factory tries one that fails to load, as the last test shows.
     */
    private static final String JSSE = "progress.message.net.ssl.jsse.jsseSSLImpl";

    @ClassRule
    public static TemporaryFolder dir = new TemporaryFolder();

    private static File caPem, serverPem, serverKey;
    private static String encodedPassword;

    @BeforeClass
    public static void makeKeys() throws Exception {
        File store = new File(dir.getRoot(), "keys.p12");
        File csr = new File(dir.getRoot(), "server.csr");
        caPem = new File(dir.getRoot(), "ca.pem");
        serverPem = new File(dir.getRoot(), "server.pem");
        serverKey = new File(dir.getRoot(), "server.key");
        // bc:c marks the CA certificate as a CA so that it can sign the server's certificate; both
        // keys are EC.
        keytool(store, "-genkeypair", "-alias", "ca", "-dname", "CN=Test CA", "-ext", "bc:c", "-keyalg", "EC");
        keytool(store, "-genkeypair", "-alias", "server", "-dname", "CN=localhost", "-keyalg", "EC");
        // A signing request for the server key is signed by the CA; the signed certificate and the
        // CA certificate are then written in PEM form (-rfc).
        keytool(store, "-certreq", "-alias", "server", "-file", csr.getPath());
        keytool(store, "-gencert", "-alias", "ca", "-infile", csr.getPath(), "-outfile", serverPem.getPath(), "-rfc");
        keytool(store, "-exportcert", "-alias", "ca", "-file", caPem.getPath(), "-rfc");

        // The server key as encrypted PKCS#8 under "keypass", and that password DES-encoded.
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(Files.newInputStream(store.toPath()), "storepass".toCharArray());
        PrivateKey key = (PrivateKey) ks.getKey("server", "storepass".toCharArray());
        String pbe = "PBEWithHmacSHA256AndAES_128";
        // Password-based AES-128 encryption keyed from "keypass" through HMAC-SHA256. The cipher's
        // parameters are reloaded as PBES2 parameters so that the EncryptedPrivateKeyInfo carries
        // the algorithm with its salt, count and IV.
        Cipher c = Cipher.getInstance(pbe);
        c.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance(pbe).generateSecret(new PBEKeySpec("keypass".toCharArray())),
               new PBEParameterSpec(new byte[8], 1000, new IvParameterSpec(new byte[16])));
        AlgorithmParameters pbes2 = AlgorithmParameters.getInstance("PBES2");
        pbes2.init(c.getParameters().getEncoded());
        Files.write(serverKey.toPath(), new EncryptedPrivateKeyInfo(pbes2, c.doFinal(key.getEncoded())).getEncoded());

        byte[] salt = new ServerKeyPasswordDecoder().getSalt();
        Cipher des = Cipher.getInstance("DES/CBC/PKCS5Padding");
        // The first 8 bytes of the salt are the DES key and the next 8 the IV, so the salt must be
        // at least 16 bytes; the result is Base64 so it fits a property value.
        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(salt, 0, 8, "DES"), new IvParameterSpec(salt, 8, 8));
        encodedPassword = Base64.getEncoder().encodeToString(des.doFinal("keypass".getBytes("UTF-8")));
    }

    private static void keytool(File store, String... args) throws Exception {
        // Five extra slots hold the keytool path in front of the arguments and the keystore and
        // password options behind them. For example, 10 arguments give 15 entries: the path at 0,
        // the arguments at 1 to 10 and the four options at 11 to 14.
        String[] cmd = new String[args.length + 5];
        cmd[0] = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        System.arraycopy(args, 0, cmd, 1, args.length);
        System.arraycopy(new String[] {"-keystore", store.getPath(), "-storepass", "storepass"}, 0, cmd, args.length + 1, 4);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // Reading all output before waitFor keeps keytool from blocking on a full pipe; the output
        // becomes the assertion message, so a failure shows keytool's own report.
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(out, 0, p.waitFor());
    }

    /** Each test loads the provider afresh from its own settings. */
    @Before
    public void forgetProvider() throws Exception {
        Field impl = ProgressSslSocketFactory.class.getDeclaredField("sslImpl");
        impl.setAccessible(true);
        // sslImpl is static, as setting it on null shows; without this, a provider loaded by an
        // earlier test would still be in use.
        impl.set(null, null);
    }

    /** Starts a server that handshakes with one client and echoes one byte plus one. */
    private static void serve(final ProgressServerSocket server) {
        new Thread(() -> {
            try {
                ProgressSocket s = server.accept();
                try {
                    // The timeout keeps the server thread from waiting forever if the client never
                    // finishes its handshake.
                    s.setSoTimeout(5000);
                    s.startTransportHandshake();
                    s.getOutputStream().write(s.getInputStream().read() + 1);
                } finally {
                    s.close();
                }
            } catch (IOException e) {
                // The client sees the failure.
            }
        }).start();
    }

    private static ProgressServerSocket server() throws Exception {
        Properties p = new Properties();
        p.setProperty("SSL_PROVIDER_CLASS", JSSE);
        // The server certificate comes first, then the CA certificate, separated by a comma; the
        // peer chain checked below arrives in this order.
        p.setProperty("SSL_CERTIFICATE_CHAIN", serverPem + "," + caPem);
        p.setProperty("SSL_PRIVATE_KEY", serverKey.getPath());
        // The DES-encoded password from makeKeys, which must decode to "keypass" for the key file
        // to be read and the handshake to succeed.
        p.setProperty("ESSL_PRIVATE_KEY_PASSWORD", encodedPassword);
        return ProgressSocketFactory.getFactory(ProgressSocketFactory.SSL)
                .createProgressServerSocket(null, 0, 5, InetAddress.getLoopbackAddress(), p);
    }

    private static ProgressSocket client(int port, String caCertificates) throws Exception {
        Hashtable<String, String> cfg = new Hashtable<String, String>();
        cfg.put("SSL_PROVIDER_CLASS", JSSE);
        if (caCertificates != null)
            cfg.put("SSL_CA_CERTIFICATES", caCertificates);
        ProgressSocket s = ProgressSocketFactory.getFactory(ProgressSocketFactory.SSL)
                .createProgressSocket(null, "localhost", port, cfg);
        // The timeout makes a stalled handshake or read fail instead of hanging the test.
        s.setSoTimeout(5000);
        return s;
    }

    @Test
    public void clientTrustingTheCAExchangesBytesAndSeesTheServerChain() throws Exception {
        ProgressServerSocket server = server();
        try {
            serve(server);
            ProgressSocket s = client(server.getLocalPort(), caPem.getPath());
            try {
                s.startTransportHandshake();
                s.getOutputStream().write(41);
                // The server answered 41 plus one.
                assertEquals(42, s.getInputStream().read());

                X509Certificate[] chain = s.getPeerCertificateChain();
                assertEquals(2, chain.length);
                assertEquals("CN=localhost", chain[0].getCertificate().getSubjectX500Principal().getName());
                assertEquals("CN=Test CA", chain[1].getCertificate().getSubjectX500Principal().getName());
            } finally {
                s.close();
            }
        } finally {
            server.close();
        }
    }

    @Test
    public void clientNotTrustingTheServerFailsItsHandshake() throws Exception {
        ProgressServerSocket server = server();
        try {
            serve(server);
            // No CA certificates: only the JDK's default CAs are trusted.
            ProgressSocket s = client(server.getLocalPort(), null);
            try {
                s.startTransportHandshake();
                fail("handshake with an untrusted server succeeded");
            } catch (SSLHandshakeException expected) {
            } finally {
                s.close();
            }
            // After a failed handshake and close, the socket reports no peer chain.
            assertNull(s.getPeerCertificateChain());
        } finally {
            server.close();
        }
    }

    @Test
    public void missingDefaultProviderIsAConfigError() {
        try {
            // With no SSL_PROVIDER_CLASS the default provider class is tried; it cannot be loaded,
            // and the message ends with its name.
            ProgressSslSocketFactory.getSSLImpl(new Hashtable<String, String>());
            fail("the default provider loaded");
        } catch (ESocketConfigException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().endsWith("progress.message.net.ssl.jsafe.jsafeSSLImpl"));
        }
    }
}
