/*
 * Stand-in for the message broker client library's SSL control, for the JSSE provider: holds the
 * cipher suites, the trusted CA certificates and the key with its chain, and makes the JSSE
 * context and sockets from them.
 */
package progress.message.net.ssl.jsse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import progress.message.net.ssl.ISSLControl;

final class jsseSSLControl implements ISSLControl {

    private final jsseSSLImpl impl;
    private final boolean server;

    /** Enabled cipher suites; null for the JDK's defaults. */
    private String[] cipherSuites = null;
    /** The key and chain; null for none. */
    private KeyManager[] keyManagers = null;
    /** The trusted CA certificates; null for the JDK's default trust. */
    private TrustManager[] trustManagers = null;
    /** True when a server must have the client's certificate. */
    private boolean needClientAuth = false;

    jsseSSLControl(jsseSSLImpl impl, boolean server) {
        this.impl = impl;
        this.server = server;
    }

    public boolean configureCipherSuites(Vector suites) {
        if (suites == null || suites.isEmpty()) {
            cipherSuites = null;
            return true;
        }
        String[] names = (String[]) suites.toArray(new String[suites.size()]);
        try {
            List<String> supported = Arrays.asList(SSLContext.getDefault().getSupportedSSLParameters().getCipherSuites());
            for (String name : names) {
                if (!supported.contains(name)) {
                    impl.debug("Cipher suite not supported: " + name);
                    return false;
                }
            }
        } catch (GeneralSecurityException e) {
            impl.debug("Cannot list the supported cipher suites: " + e);
            return false;
        }
        cipherSuites = names;
        impl.debug("Cipher suites: " + Arrays.toString(names));
        return true;
    }

    public boolean configureTrustDecider(String caCertificates, Object trustParams) {
        if (trustParams != null)
            return false;
        if (caCertificates == null) {
            trustManagers = null;
            impl.debug("Trusting the JDK's default CA certificates");
            return true;
        }
        try {
            List<Certificate> certs = new ArrayList<Certificate>();
            File path = new File(caCertificates);
            if (path.isDirectory()) {
                File[] files = path.listFiles();
                Arrays.sort(files);
                for (File file : files) {
                    try {
                        if (file.isFile())
                            certs.addAll(readCertificates(file.getPath()));
                    } catch (GeneralSecurityException e) {
                        impl.debug("Skipping " + file + ", not a certificate file: " + e.getMessage());
                    }
                }
            } else {
                certs.addAll(readCertificates(caCertificates));
            }
            if (certs.isEmpty()) {
                impl.debug("No CA certificates in " + caCertificates);
                return false;
            }
            KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
            store.load(null, null);
            for (int i = 0; i < certs.size(); i++)
                store.setCertificateEntry("ca" + i, certs.get(i));
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(store);
            trustManagers = tmf.getTrustManagers();
            needClientAuth = server;
            impl.debug("Trusting " + certs.size() + " CA certificate(s) from " + caCertificates);
            return true;
        } catch (IOException | GeneralSecurityException e) {
            impl.debug("Cannot read the CA certificates " + caCertificates + ": " + e);
            return false;
        }
    }

    public boolean configureKeyAndCertificate(String chain, String chainForm, String key, String keyForm,
                                              String password) {
        if (chain == null || key == null || !"PKCS8".equalsIgnoreCase(keyForm))
            return false;
        try {
            List<Certificate> certs = new ArrayList<Certificate>();
            if ("LIST".equalsIgnoreCase(chainForm)) {
                for (String file : chain.split(","))
                    certs.addAll(readCertificates(file.trim()));
            } else if ("PKCS7".equalsIgnoreCase(chainForm)) {
                try (InputStream in = new FileInputStream(chain)) {
                    certs.addAll(CertificateFactory.getInstance("X.509").generateCertPath(in, "PKCS7").getCertificates());
                }
            } else {
                impl.debug("Unknown certificate chain form: " + chainForm);
                return false;
            }
            if (certs.isEmpty())
                return false;
            char[] pw = (password == null) ? new char[0] : password.toCharArray();
            PrivateKey privateKey = readPrivateKey(key, pw, certs.get(0).getPublicKey().getAlgorithm());

            KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
            store.load(null, null);
            store.setKeyEntry("key", privateKey, pw, certs.toArray(new Certificate[certs.size()]));
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(store, pw);
            keyManagers = kmf.getKeyManagers();
            impl.debug("Key " + key + " with a chain of " + certs.size() + " certificate(s) from " + chain);
            return true;
        } catch (IOException | GeneralSecurityException e) {
            impl.debug("Cannot read the key " + key + " or its chain " + chain + ": " + e);
            return false;
        }
    }

    /**
     * Reads the certificates of a PEM or DER file.
     */
    private static List<Certificate> readCertificates(String file) throws IOException, GeneralSecurityException {
        try (InputStream in = new FileInputStream(file)) {
            return new ArrayList<Certificate>(CertificateFactory.getInstance("X.509").generateCertificates(in));
        }
    }

    /**
     * Reads a PKCS#8 key file, PEM or DER, decrypting it under the password if it is encrypted.
     */
    private static PrivateKey readPrivateKey(String file, char[] password, String algorithm)
            throws IOException, GeneralSecurityException {
        byte[] der = Files.readAllBytes(new File(file).toPath());
        String text = new String(der, StandardCharsets.ISO_8859_1);
        if (text.contains("-----BEGIN"))
            der = Base64.getMimeDecoder().decode(text.replaceAll("-----[^-]*-----", ""));

        PKCS8EncodedKeySpec spec;
        EncryptedPrivateKeyInfo encrypted;
        try {
            encrypted = new EncryptedPrivateKeyInfo(der);
        } catch (IOException notEncrypted) {
            encrypted = null;
        }
        if (encrypted == null) {
            spec = new PKCS8EncodedKeySpec(der);
        } else {
            // PBES2 keys name their real scheme in their parameters.
            String scheme = encrypted.getAlgName();
            if (scheme.equals("PBES2"))
                scheme = encrypted.getAlgParameters().toString();
            Cipher cipher = Cipher.getInstance(scheme);
            cipher.init(Cipher.DECRYPT_MODE,
                        SecretKeyFactory.getInstance(scheme).generateSecret(new PBEKeySpec(password)),
                        encrypted.getAlgParameters());
            spec = encrypted.getKeySpec(cipher);
        }
        return KeyFactory.getInstance(algorithm).generatePrivate(spec);
    }

    /**
     * Returns a JSSE context with the key and trust set here.
     */
    SSLContext createContext() throws IOException {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers, trustManagers, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException("Cannot set up the SSL context: " + e.getMessage(), e);
        }
    }

    SSLSocket setUp(SSLSocket socket) {
        if (cipherSuites != null)
            socket.setEnabledCipherSuites(cipherSuites);
        return socket;
    }

    SSLServerSocket setUp(SSLServerSocket socket) {
        if (cipherSuites != null)
            socket.setEnabledCipherSuites(cipherSuites);
        socket.setNeedClientAuth(needClientAuth);
        return socket;
    }
}
