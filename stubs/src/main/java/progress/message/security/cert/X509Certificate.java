/*
 * Stand-in for the message broker client library's certificate type: wraps a
 * java.security.cert.X509Certificate.
 */
package progress.message.security.cert;

public class X509Certificate {

    private final java.security.cert.X509Certificate cert;

    public X509Certificate(java.security.cert.X509Certificate cert) {
        this.cert = cert;
    }

    public java.security.cert.X509Certificate getCertificate() {
        return cert;
    }

    public String toString() {
        return cert.getSubjectX500Principal().getName();
    }
}
