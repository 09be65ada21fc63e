/*
 * Abstract base for the factories that open TLS connections to ECAS. Subclasses supply the key
 * managers, local address, wrapped socket factory and server details, while this class builds the
 * trust side. initTrustStore loads the embedded trust store, records the set of trusted
 * certificates in a field and returns a single EmbeddedTrustManager. getTrustedCertificates
 * returns null until initTrustStore has run, so a subclass must call it during construction, as
 * EmbeddedSSLSocketFactory does, before other code reads the set.
 */
package eu.zalsatro.digit.ecas.util.httpclient.protocol;

import java.net.InetAddress;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;

/**
 * Provides access to the European Commission's TrustStore module.
 */
public abstract class AbstractEmbeddedSSLSocketFactory {

    /**
     * Assigned only by initTrustStore and read through getTrustedCertificates; it stays null if
     * initTrustStore was never called.
     */
    private Set<X509Certificate> trustedCertificates;

    /**
     * Gets the collection of KeyManagers providing the client-side certificates in an SSL connection.
     *
     * @return The KeyManager array being used.
     */
    abstract KeyManager[] getKeyManagers();

    /**
     * Gets the IP address from which the connection to ECAS will be established.
     *
     * @return The local InetAddress or null if the address cannot be initialised.
     */
    public abstract InetAddress getLocalAddress();

    public abstract SSLSocketFactoryWrapper getSSLSocketFactory();

    public abstract Map<String, ?> getServerDetails();

    /**
     * Gets the collection of TrustManagers to use to validate server-side certificates in an
     * SSL connection.
     *
     * @return The TrustManager being initialised.
     */
    abstract TrustManager[] getTrustManagers();

    /**
     * Retrieves the collection of X509Certificates that are allowed in a secure connection.
     *
     * @return The trusted certificates.
     */
    Set<X509Certificate> getTrustedCertificates() {
        // Returns the field itself, so callers share the same set instance that initTrustStore
        // stored.
        return trustedCertificates;
    }

    /**
     * Initialises the TrustStore through the <strong>only</strong> allowed implementation of the
     * TrustManager.
     *
     * @param additionalTrustedCertificates A list of certificates that the client has specifically
     *                                      chosen to add to the trusted ones (can be null).
     * @return An array currently having one single element, the embedded TrustManager.
     */
    TrustManager[] initTrustStore(List<X509Certificate> additionalTrustedCertificates) {
        try {
            // The embedded store is loaded before the field is touched, so if loading fails,
            // trustedCertificates keeps its previous value.
            final KeyStore store = TrustStoreUtil.getEcasClientEmbeddedTrustStore();

            // Built from the same additional certificates that are passed to the TrustManager
            // below, so the exposed set and the manager both come from one input, which may be
            // null.
            trustedCertificates = TrustStoreUtil.computeTrustedCertificates(additionalTrustedCertificates);
            // per default, there's only one TrustManager that can verify all certificates
            return new TrustManager[]{new EmbeddedTrustManager(null, store, additionalTrustedCertificates)};
        } catch (final Exception ex) {
            // Every failure, checked or unchecked, is rethrown as IllegalStateException with the
            // cause attached, so a constructor that calls this cannot finish without a trust
            // store.
            throw new IllegalStateException("The European Commission TrustStore could not be initiated: " + ex, ex);
        }
    }

}
