/*
 * Stand-in for the message broker client library's ISSLControl: the SSL settings of the sockets
 * made with it. Each configure method returns false if the setting cannot be used.
 */
package progress.message.net.ssl;

import java.util.Vector;

public interface ISSLControl {

    /**
     * Sets the cipher suites to enable, by their standard names; null means the provider's defaults.
     */
    boolean configureCipherSuites(Vector cipherSuites);

    /**
     * Sets the CA certificates to trust, from a directory of certificate files or one file; null
     * means the default trust. A server control given CA certificates requires client certificates.
     *
     * @param trustParams further trust settings; none are supported, so it must be null
     */
    boolean configureTrustDecider(String caCertificates, Object trustParams);

    /**
     * Sets the private key and its certificate chain (leaf first).
     *
     * @param chain the chain's file(s)
     * @param chainForm "LIST" (comma-separated certificate files) or "PKCS7" (one PKCS#7 file)
     * @param key the private key's file
     * @param keyForm "PKCS8" (PEM or DER, encrypted under the password or not)
     * @param password the key's password; may be null for a key that is not encrypted
     */
    boolean configureKeyAndCertificate(String chain, String chainForm, String key, String keyForm, String password);
}
