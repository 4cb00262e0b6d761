/*
 * Checks two classes. LDAPCRLStoreParameters copies its trust and key store settings into the
 * javax.net.ssl system properties only for an ldaps URL, and then rewrites that URL to ldap.
 * CRLCachePolicyComparator orders policies by the long each one returns, smallest first.
 */
package progress.message.net.ssl;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class CRLStoreTest {

    /**
     * Kept in the same order as the setters in store, so names and expected values line up by
     * index.
     */
    private static final String[] SSL_PROPERTIES = {"javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword",
        "javax.net.ssl.keyStoreType", "javax.net.ssl.keyStore", "javax.net.ssl.keyStorePassword"};

    private static LDAPCRLStoreParameters store(String url) {
        LDAPCRLStoreParameters p = new LDAPCRLStoreParameters(url);
        p.setTrustStore("trust.p12");
        p.setTrustStorePassword("tpw");
        p.setKeyStoreType("PKCS12");
        p.setKeyStore("key.p12");
        p.setKeyStorePassword("kpw");
        return p;
    }

    @Test
    public void sslPropertiesAreSetForLdapsOnly() {
        String[] saved = new String[SSL_PROPERTIES.length];
        // clearProperty returns the previous value, which the finally block later puts back, or
        // clears again if there was none.
        for (int i = 0; i < saved.length; i++)
            saved[i] = System.clearProperty(SSL_PROPERTIES[i]);
        try {
            // A plain ldap URL must leave all five properties unset.
            store("ldap://localhost:389").populateSSLProperties();
            for (String name : SSL_PROPERTIES)
                assertNull(name, System.getProperty(name));

            LDAPCRLStoreParameters ldaps = store("ldaps://localhost:636");
            ldaps.populateSSLProperties();
            assertEquals("ldap://localhost:636", ldaps.getURL());
            assertEquals(Arrays.asList("trust.p12", "tpw", "PKCS12", "key.p12", "kpw"),
                         Arrays.asList(System.getProperty(SSL_PROPERTIES[0]), System.getProperty(SSL_PROPERTIES[1]),
                                       System.getProperty(SSL_PROPERTIES[2]), System.getProperty(SSL_PROPERTIES[3]),
                                       System.getProperty(SSL_PROPERTIES[4])));
        } finally {
            for (int i = 0; i < saved.length; i++) {
                if (saved[i] == null)
                    System.clearProperty(SSL_PROPERTIES[i]);
                else
                    System.setProperty(SSL_PROPERTIES[i], saved[i]);
            }
        }
    }

    @Test
    public void policiesAreOrderedByNextUpdate() {
        // Each policy is a lambda giving its time; late, early and middle are added out of order.
        CRLCachePolicy late = () -> 3000L, early = () -> 1000L, middle = () -> 2000L, same = () -> 2000L;
        List<CRLCachePolicy> policies = new ArrayList<CRLCachePolicy>(Arrays.asList(late, early, middle));
        Collections.sort(policies, new CRLCachePolicyComparator());
        assertEquals(Arrays.asList(early, middle, late), policies);
        // Two policies with equal times compare as 0.
        assertEquals(0, new CRLCachePolicyComparator().compare(middle, same));
    }
}
