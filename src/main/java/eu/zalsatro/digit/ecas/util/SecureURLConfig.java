/*
 * Holds the fixed connection settings for reaching ECAS: pool size, timeout, strict hostname
 * checking, an optional host and port, and an optional certificate list. The shorter constructors
 * delegate to the full one, passing null or 0 for what they omit. Because equals and hashCode
 * cover every field, equal configurations act as one key in SecureURLFactory's cache and so share
 * one SecureURLIntf.
 */
package eu.zalsatro.digit.ecas.util;

import eu.zalsatro.digit.ecas.util.commons.collections.Collections4;

import java.io.Serializable;
import java.util.List;

/**
 * Every field is final and assigned only in the six-argument constructor. The SecureURLConfigIntf
 * side covers just the pool, timeout and hostname-check settings.
 */
public final class SecureURLConfig implements SecureURLConfigIntf, EcasURLConfigIntf, Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = -1844494494946758855L;

    private final int maxConnections;
    private final int connectionTimeout;
    private final boolean strictSSLHostnameVerificationEnforced;
    private final String ecasHostname;
    private final int ecasPort;
    private final List trustedCertificates;

    /**
     * Constructs an instance with the specified connection settings.
     *
     * @param maxConnections maximum connections for the connection manager
     * @param connectionTimeout connection timeout
     * @param strictSSLHostnameVerificationEnforced when true, the ECAS public SSL certificate must have a hostname matching the server
     * @param ecasHostname the hostname of ECAS
     * @param ecasPort the port of ECAS
     * @param trustedCertificates the certificates to trust, copied into an unmodifiable list, or null
     */
    public SecureURLConfig(int maxConnections,
                           int connectionTimeout,
                           boolean strictSSLHostnameVerificationEnforced,
                           String ecasHostname,
                           int ecasPort,
                           List trustedCertificates) {
        this.maxConnections = maxConnections;
        this.connectionTimeout = connectionTimeout;
        this.strictSSLHostnameVerificationEnforced = strictSSLHostnameVerificationEnforced;
        this.ecasHostname = ecasHostname;
        this.ecasPort = ecasPort;
        // null stays null rather than becoming an empty list, so getTrustedCertificates, equals
        // and hashCode treat the two cases apart; an empty list and null are not equal.
        if (null == trustedCertificates) {
            this.trustedCertificates = null;
        } else {
            this.trustedCertificates = Collections4.unmodifiableCopyAsList(trustedCertificates);
        }
    }

    /**
     * Constructs an instance with the specified connection settings.
     *
     * @param maxConnections maximum connections for the connection manager
     * @param connectionTimeout connection timeout
     * @param strictSSLHostnameVerificationEnforced when true, the ECAS public SSL certificate must have a hostname matching the server
     * @param ecasHostname the hostname of ECAS
     * @param ecasPort the port of ECAS
     */
    public SecureURLConfig(int maxConnections,
                           int connectionTimeout,
                           boolean strictSSLHostnameVerificationEnforced,
                           String ecasHostname,
                           int ecasPort) {
        // Passes null certificates, so getTrustedCertificates returns null, not an empty list.
        this(maxConnections, connectionTimeout, strictSSLHostnameVerificationEnforced, ecasHostname, ecasPort, null);
    }

    /**
     * Constructs an instance with the specified connection settings.
     *
     * @param maxConnections maximum connections for the connection manager
     * @param connectionTimeout connection timeout
     * @param strictSSLHostnameVerificationEnforced when true, the ECAS public SSL certificate must have a hostname matching the server
     */
    public SecureURLConfig(int maxConnections,
                           int connectionTimeout,
                           boolean strictSSLHostnameVerificationEnforced) {
        // Uses a null hostname and port 0, so only the three settings of SecureURLConfigIntf are
        // really given.
        this(maxConnections, connectionTimeout, strictSSLHostnameVerificationEnforced, null, 0);
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public int getMaxConnections() {
        return maxConnections;
    }

    public boolean isStrictSSLHostnameVerificationEnforced() {
        return strictSSLHostnameVerificationEnforced;
    }

    public String getEcasHostname() {
        return ecasHostname;
    }

    public int getEcasPort() {
        return ecasPort;
    }

    /**
     * Returns the list held by the instance, or null when none was given, so callers must check
     * for null.
     */
    public List getTrustedCertificates() {
        return trustedCertificates;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SecureURLConfig that = (SecureURLConfig) o;

        // The ints and the flag are compared first and the hostname and list last, each
        // null-aware, so two configs with null hostnames and null lists are equal when their
        // numbers match.
        if (connectionTimeout != that.connectionTimeout) return false;
        if (ecasPort != that.ecasPort) return false;
        if (maxConnections != that.maxConnections) return false;
        if (strictSSLHostnameVerificationEnforced != that.strictSSLHostnameVerificationEnforced) return false;
        if (ecasHostname != null ? !ecasHostname.equals(that.ecasHostname) : that.ecasHostname != null) return false;
        if (trustedCertificates != null ? !trustedCertificates.equals(that.trustedCertificates) : that.trustedCertificates != null)
            return false;

        return true;
    }

    public int hashCode() {
        // Combines the same six fields as equals with multiplier 31, which keeps equal configs on
        // the same HashMap key in SecureURLFactory.
        int result = maxConnections;
        result = 31 * result + connectionTimeout;
        result = 31 * result + (strictSSLHostnameVerificationEnforced ? 1 : 0);
        result = 31 * result + (ecasHostname != null ? ecasHostname.hashCode() : 0);
        result = 31 * result + ecasPort;
        result = 31 * result + (trustedCertificates != null ? trustedCertificates.hashCode() : 0);
        return result;
    }

    public String toString() {
        StringBuffer sbu = new StringBuffer();
        // super.toString() is Object's class name and identity hash, so two equal configs print
        // different prefixes.
        sbu.append(super.toString()).append('{');
        sbu.append("maxConnections='").append(maxConnections).append("', ");
        sbu.append("connectionTimeout='").append(connectionTimeout).append("', ");
        sbu.append("SSLHostnameVerification='").append(strictSSLHostnameVerificationEnforced).append("', ");
        sbu.append("ecasHostname='").append(ecasHostname).append("', ");
        sbu.append("ecasPort='").append(ecasPort).append("', ");
        sbu.append("trustedCertificates='").append(trustedCertificates).append("'}");
        return sbu.toString();
    }

}
