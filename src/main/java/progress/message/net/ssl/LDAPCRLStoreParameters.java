/*
 * Holds the settings for reading certificates and revocation lists from an LDAP directory: the
 * server URL, bind authentication, search limits and attribute lists, and SSL key and trust
 * stores. Most search fields start at the LDAP_DEFAULT_* values, the rest start null, and each has
 * a plain setter and getter. The constructor decides from the URL whether SSL is used.
 * populateSSLProperties later copies the store settings into JVM system properties, but only in
 * that SSL case.
 */
package progress.message.net.ssl;

public class LDAPCRLStoreParameters implements ICRLStoreParameters {
    // LDAP authentication types
    public static final int LDAP_AUTH_NONE         = 1;
    public static final int LDAP_AUTH_SIMPLE       = 2;
    public static final int LDAP_AUTH_EXTERNAL_SSL = 3;

    /**
     * The auth type starts as LDAP_AUTH_NONE; setAuthType stores any int without checking it
     * against the three types above, while setSimpleAuth and setExternalAuth pick one directly.
     */
    public static final int LDAP_DEFAULT_AUTH_TYPE         = LDAP_AUTH_NONE;
    public static final int LDAP_DEFAULT_SIZE_LIMIT        = 200;
    public static final int LDAP_DEFAULT_TIME_LIMIT        = 0;

    /**
     * Attribute defaults are comma-separated lists held as single strings; for example the
     * certificate list names two attributes, usercertificate;binary and caCertificate;binary.
     */
    public static final String LDAP_DEFAULT_BASE_DN_ATTRS       = "o,ou";
    public static final String LDAP_DEFAULT_SEARCH_FILTER_ATTRS = "cn";

    public static final String LDAP_DEFAULT_CERTIFICATE_ATTRS =
             "usercertificate;binary,caCertificate;binary";
    public static final String LDAP_DEFAULT_CERTIFICATE_REVOCATION_ATTRS =
             "authorityRevocationList;binary,certificateRevocationList;binary";

    public static final int LDAP_DEFAULT_SEARCH_PRIORITY = 2;

    public static final boolean LDAP_DEFAULT_DISCONNECT_BEFORE_CONNECT = true;

    static boolean debug = false;
    public static void setDebug(boolean debug) {
        LDAPCRLStoreParameters.debug = debug;
    }
    

    /**
     * The credentials show as "****" when set and as "null" when not set.
     */
    public String toString() {
        // The bind password is masked so it does not end up in logs.
        return "url = " + url + ", auth type = " + authType + ", bind princiapl/password  = " + principal + "/" + (credentials == null ? null : "****");
    }

    public LDAPCRLStoreParameters(String ldapURL) {
        if (ldapURL.startsWith("ldaps")) {
            url = "ldap" + ldapURL.substring(5);
            protocol = "ssl";
            useSsl = true;
        } else if (ldapURL.startsWith("ldap")) {
            url = ldapURL;
        }
    }

    public void setAuthType(int authType) {
        this.authType = authType;
    }

    public void setSimpleAuth() {
        this.authType = LDAP_AUTH_SIMPLE;
    }
    public void setExternalAuth() {
        this.authType = LDAP_AUTH_EXTERNAL_SSL;
    }

    public void setPrincipal(String principal) {
       this.principal = principal;
    }

    public void setCredentials(String credentials) {
       this.credentials = credentials;
    }

    public void setTrustStore(String trustStore) {
       this.trustStore = trustStore;
    }

    public void setTrustStorePassword(String trustStorePassword) {
       this.trustStorePassword = trustStorePassword;
    }

    public void setKeyStoreType(String keyStoreType) {
       this.keyStoreType = keyStoreType;
    } 

    public void setKeyStore(String keyStore) {
       this.keyStore = keyStore;
    }

    public void setKeyStorePassword(String keyStorePassword) {
       this.keyStorePassword = keyStorePassword;
    } 

    /**
     * Does nothing unless the constructor saw an ldaps URL. The properties set are JVM-wide, so
     * they reach every later SSL user in the process that reads them. A null store setting leaves
     * any earlier value in place rather than clearing it.
     */
    public void populateSSLProperties() {
        if (!useSsl)
            return;
        
        if (trustStore != null) {
            System.setProperty("javax.net.ssl.trustStore", trustStore);
        }
        if (trustStorePassword != null) {
            System.setProperty("javax.net.ssl.trustStorePassword", trustStorePassword);
        }
        if (keyStoreType != null) {
            System.setProperty("javax.net.ssl.keyStoreType", keyStoreType);
        }
        if (keyStore != null) {
            System.setProperty("javax.net.ssl.keyStore", keyStore);
        }
        if (keyStorePassword != null) {
            System.setProperty("javax.net.ssl.keyStorePassword", keyStorePassword);
        }
    }

    public String getURL() {
       return url;
    }
    public String getProtocol() {
       return protocol;
    }
    public String getPrincipal() {
       return principal;
    }
    public String getCredentials() {
       return credentials;
    }
    public int getAuthType() {
       return authType;
    }

    public int getSizeLimit() {
       return sizeLimit;
    }

    public void setSizeLimit(int sizeLimit) {
       this.sizeLimit = sizeLimit;
    }

    public int getTimeLimit() {
       return timeLimit;
    } 

    public void setTimeLimit(int timeLimit) {
       this.timeLimit = timeLimit;
    }

    public String getBaseDNAttrs() {
       return baseDNAttrs;
    }

    public void setBaseDNAttrs(String baseDNAttrs) {
       this.baseDNAttrs = baseDNAttrs;
    }

    public String getSearchRoot() {
       return searchRoot;
    }

    public void setSearchRoot(String searchRoot) {
       this.searchRoot = searchRoot;
    }

    public String getSearchFilterAttrs() {
       return searchFilterAttrs;
    }

    public void setSearchFilterAttrs(String searchFilterAttrs) {
       this.searchFilterAttrs = searchFilterAttrs;
    }

    public String getCertificateAttrs() {
       return certificateAttrs;
    }

    public void setCertificateAttrs(String certificateAttrs) {
       this.certificateAttrs = certificateAttrs;
    }

    public String getCertificateRevocationAttrs() {
       return certificateRevocationAttrs;
    }

    public void setCertificateRevocationAttrs(String certificateRevocationAttrs) {
       this.certificateRevocationAttrs = certificateRevocationAttrs;
    }

    public int getSearchPriority() {
       return searchPriority;
    }

    public void setSearchPriority(int searchPriority) {
       this.searchPriority = searchPriority;
    }

    public boolean getDisconnectBeforeConnect() {
       return disconnectBeforeConnect;
    }

    public void setDisconnectBeforeConnect(boolean disconnectBeforeConnect) {
       this.disconnectBeforeConnect = disconnectBeforeConnect;
    }


    private int sizeLimit = LDAP_DEFAULT_SIZE_LIMIT;
    private int timeLimit = LDAP_DEFAULT_TIME_LIMIT;
    private String baseDNAttrs = LDAP_DEFAULT_BASE_DN_ATTRS;
    private String searchRoot = null;
    private String searchFilterAttrs = LDAP_DEFAULT_SEARCH_FILTER_ATTRS;
    private String certificateAttrs = LDAP_DEFAULT_CERTIFICATE_ATTRS;
    private String certificateRevocationAttrs = LDAP_DEFAULT_CERTIFICATE_REVOCATION_ATTRS;
    private int searchPriority = LDAP_DEFAULT_SEARCH_PRIORITY;
    private boolean disconnectBeforeConnect = LDAP_DEFAULT_DISCONNECT_BEFORE_CONNECT;

    /**
     * Set only by the constructor; null when the given URL started with neither ldap nor ldaps.
     */
    private String url = null;
    private String protocol = null;
    private boolean useSsl = false;
    private String principal = null;
    private String credentials = null;
    private int authType = LDAP_DEFAULT_AUTH_TYPE;
    private String trustStore = null;
    private String trustStorePassword = null;
    private String keyStoreType = null;
    private String keyStore = null;
    private String keyStorePassword = null;

}
