/*
 * Decides whether TLS peers are trusted. It first asks the JVM's standard X509 trust managers and,
 * for servers only, falls back to PKIX path validation against anchors taken from a second key
 * store and an optional certificate list. The constructor builds both sides once: the standard
 * managers come from the given trust store, and an immutable issuer set becomes the PKIX anchor
 * set, with revocation checking off. checkServerTrusted runs the standard managers in order and
 * calls isTrustedEcasServer only if all of them reject. Client checks use only the standard
 * managers, while getAcceptedIssuers reports issuers from both sources.
 */
package eu.zalsatro.digit.ecas.util.httpclient.protocol;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.LoggerFactory;
import eu.zalsatro.digit.ecas.util.Line;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertPathValidatorResult;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXCertPathValidatorResult;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * X509TrustManager that uses the standard Java TrustStore, plus the CA certificates of a default ECAS KeyStore.<br/>
 * Furthermore, it also supports a list of additional trusted Certificates.
 */
final class EmbeddedTrustManager implements X509TrustManager {

    private static final Logger LOG = LoggerFactory.getInstance().getLogger(EmbeddedTrustManager.class);

    /**
     * Filled from the SunX509 factory in the constructor and never empty, because the constructor
     * throws when the factory returns no managers.
     */
    private final X509TrustManager[] standardTrustManagers;
    /**
     * Immutable; holds every CA certificate of the embedded store plus each non-null additional
     * certificate, and serves both as the PKIX anchor source and as part of getAcceptedIssuers.
     */
    private final Set<X509Certificate> defaultEcasTrustedIssuers;
    /**
     * Template only: each validation uses a copy from copyPKIXParameters, which keeps the anchors
     * and revocation flag and sets the date to now.
     */
    private final PKIXParameters pkixParameters;
    /**
     * Shared X.509 factory used to turn a received chain into a CertPath.
     */
    private final CertificateFactory certificateFactory;

    /**
     * PKIXParameters throws InvalidAlgorithmParameterException for an empty anchor set, so
     * construction fails if the embedded store holds no CA certificate and no additional
     * certificate is given.
     */
    EmbeddedTrustManager(final KeyStore standardTrustStore,
                         final KeyStore defaultEcasTrustStore,
                         final List<X509Certificate> additionalTrustedCertificates)
            throws NoSuchAlgorithmException,
            KeyStoreException,
            CertificateException,
            InvalidAlgorithmParameterException {

        final TrustManagerFactory factory = TrustManagerFactory.getInstance("SunX509");
        factory.init(standardTrustStore);
        final TrustManager[] trustmanagers = factory.getTrustManagers();
        // An empty result is reported as an unsupported algorithm; it also guarantees that the
        // check loops below run at least once.
        if (trustmanagers.length == 0) {
            throw new NoSuchAlgorithmException("SunX509 trust manager not supported");
        }
        this.standardTrustManagers = new X509TrustManager[trustmanagers.length];
        for (int i = 0; i < trustmanagers.length; i++) {
            this.standardTrustManagers[i] = (X509TrustManager) trustmanagers[i];
        }

        this.defaultEcasTrustedIssuers = initEcasTrust(defaultEcasTrustStore, additionalTrustedCertificates);

        final Set<TrustAnchor> trustAnchors = new HashSet<TrustAnchor>();
        for (X509Certificate certificate : this.defaultEcasTrustedIssuers) {
            // Anchors carry no name constraints (null), so any chain that ends at one of these
            // certificates can validate.
            trustAnchors.add(new TrustAnchor(certificate, null));
        }

        this.pkixParameters = new PKIXParameters(trustAnchors);
        this.pkixParameters.setRevocationEnabled(false); // Disable revocation checking

        if (LOG.isDebugEnabled()) {
            final Set anchors = pkixParameters.getTrustAnchors();
            for (Object anchor : anchors) {
                TrustAnchor trustAnchor = (TrustAnchor) anchor;
                LOG.debug("Added trust anchor from embedded keystore: " + trustAnchor.getTrustedCert());
            }
        }
        
        this.certificateFactory = CertificateFactory.getInstance("X.509");

    }

    /**
     * Collects issuers in two passes. For each alias it takes the key entry's chain, or the single
     * certificate when there is no chain, and keeps only CA certificates; it then adds each
     * non-null additional certificate with no CA check. The HashSet drops duplicates, so a
     * certificate met twice is logged once. Example: an alias with chain [server leaf,
     * intermediate CA, root CA] contributes just the two CA certificates.
     */
    private Set<X509Certificate> initEcasTrust(final KeyStore defaultEcasTrustStore, final List<X509Certificate> additionalTrustedCertificates) throws KeyStoreException {
        final boolean debugEnabled = LOG.isDebugEnabled();
        final Set<X509Certificate> trustedIssuers = new HashSet<X509Certificate>();
        Certificate[] certificateChain = null;

        for (Enumeration aliases = defaultEcasTrustStore.aliases(); aliases.hasMoreElements(); ) {
            final String alias = (String) aliases.nextElement();
            certificateChain = defaultEcasTrustStore.getCertificateChain(alias);
            if (null == certificateChain) {
                certificateChain = new Certificate[]{defaultEcasTrustStore.getCertificate(alias)};
            }

            for (Certificate chainCertificate : certificateChain) {
                final X509Certificate certificate = (X509Certificate) chainCertificate;
                // getBasicConstraints returns -1 for a non-CA certificate and the path length
                // constraint otherwise.
                boolean isCa = certificate.getBasicConstraints() != -1;
                if (isCa) {
                    final boolean notAlreadyConfigured = trustedIssuers.add(certificate);
                    if (debugEnabled && notAlreadyConfigured) {
                        final String name = certificate.getSubjectX500Principal().getName();
                        LOG.debug("Trusting EuropeanCommission-related certificate \"" + name + "\" : " + certificate);
                    }
                }
            }
        }
        if (null != additionalTrustedCertificates) {
            for (X509Certificate additionalTrustedCertificate : additionalTrustedCertificates) {
                if (null != additionalTrustedCertificate) {
                    final boolean notAlreadyConfigured = trustedIssuers.add(additionalTrustedCertificate);
                    if (debugEnabled && notAlreadyConfigured) {
                        final String name = additionalTrustedCertificate.getSubjectX500Principal().getName();
                        LOG.debug("Trusting additional custom certificate from configuration \"" + name + "\" : " + additionalTrustedCertificate);
                    }
                }
            }
        }
        // Unmodifiable so the anchor source cannot change after construction.
        return Collections.unmodifiableSet(trustedIssuers);
    }

    /**
     * Embedded issuers are not consulted for client chains. If every standard manager rejects, the
     * first rejection is rethrown; it is non-null because there is at least one manager.
     */
    @Override
    public void checkClientTrusted(final X509Certificate[] certificates, final String authType) throws CertificateException {
        CertificateException certificateException = null;
        boolean trusted = false;

        for (int i = 0; !trusted && i < this.standardTrustManagers.length; i++) {
            try {
                this.standardTrustManagers[i].checkClientTrusted(
                        certificates,
                        authType
                );
                trusted = true;
            } catch (CertificateException ce) {
                if (null == certificateException)
                    certificateException = ce;
            }
        }

        if (!trusted) {
            throw certificateException;
        }
    }

    @Override
    public void checkServerTrusted(final X509Certificate[] certificates, final String authType) throws CertificateException {
        // A null or empty chain never reaches isTrustedEcasServer; it is judged by the standard
        // managers alone.
        final boolean debugEnabled = LOG.isDebugEnabled();
        if (null != certificates && debugEnabled) {
            final StringBuilder sbuff = new StringBuilder();
            sbuff.append("ECAS Client trying to establish SSL connection with server using the following certificate chain:").append(Line.EOL);
            for (int i = 0; i < certificates.length; i++) {
                sbuff.append("\t-X509Certificate[").append(i).append("]=").append(certificates[i]).append(Line.EOL);
            }
            LOG.debug(sbuff.toString());
        }

        CertificateException certificateException = null;
        boolean serverTrusted = false;

        for (int i = 0; !serverTrusted && i < this.standardTrustManagers.length; i++) {
            try {
                this.standardTrustManagers[i].checkServerTrusted(
                        certificates,
                        authType
                );
                serverTrusted = true;
            } catch (CertificateException ce) {
                // Keeps only the first failure, so the caller sees the earliest manager's reason
                // unless embedded validation replaces it.
                if (null == certificateException)
                    certificateException = ce;
            }
        }
        if (debugEnabled && serverTrusted)
            LOG.debug("Server Certificate trusted by standard TrustManager");

        // Example: a chain ending in a CA present only in the embedded store fails every standard
        // manager, passes here, and the method returns normally.
        if (!serverTrusted && null != certificates && certificates.length > 0) {
            try {
                serverTrusted = isTrustedEcasServer(certificates);
                if (debugEnabled && serverTrusted)
                    LOG.debug("Server Certificate trusted by ECAS-client-embedded TrustManager");
            } catch (Exception ex) {
                if (debugEnabled || LOG.isErrorEnabled())
                    LOG.error("The certificate chain received from the SSL server is not valid: " + Arrays.asList(certificates) + " because: " + ex.toString(), ex);
                // Only certificate and path validation failures replace the stored exception;
                // other failures, such as a missing PKIX algorithm, leave the first standard
                // exception to be thrown.
                if (ex instanceof CertificateException)
                    certificateException = (CertificateException) ex;
                else if (ex instanceof CertPathValidatorException)
                    certificateException = new CertificateException(ex);
            }
        }

        if (debugEnabled) {
            if (serverTrusted)
                LOG.debug((null != certificates && certificates.length > 0) ? "Server Certificate " + certificates[0] + " is trusted" : "An empty certificate chain is trusted");
            else
                LOG.debug((null != certificates && certificates.length > 0) ? "Server Certificate " + certificates[0] + " is NOT trusted" : "The empty certificate chain is NOT trusted");
        }

        if (!serverTrusted) {
            // Fallback so that a rejection always surfaces as a CertificateException.
            if (null == certificateException)
                certificateException = new CertificateException("The server certificate chain is not trusted: " + Arrays.toString(certificates));
            throw certificateException;
        }
    }

    /**
     * Union of every standard manager's issuers and the embedded issuers, de-duplicated by the
     * set; a new array is built on each call.
     */
    public X509Certificate[] getAcceptedIssuers() {
        final Set<X509Certificate> acceptedIssuers = new HashSet<X509Certificate>();

        for (X509TrustManager standardTrustManager : standardTrustManagers) {
            acceptedIssuers.addAll(Arrays.asList(standardTrustManager.getAcceptedIssuers()));
        }

        for (X509Certificate certificate : this.defaultEcasTrustedIssuers) {
            acceptedIssuers.add(certificate);
        }

        if (LOG.isDebugEnabled())
            LOG.debug("getAcceptedIssuers() returns " + acceptedIssuers);
        return acceptedIssuers.toArray(new X509Certificate[acceptedIssuers.size()]);
    }

    /**
     * Returns true or throws, so any validation failure reaches checkServerTrusted as an
     * exception. The chain is used in the order received, so it must start with the server
     * certificate as the PKIX validator expects.
     */
    private boolean isTrustedEcasServer(final X509Certificate[] certificates)
            throws CertificateException,
            InvalidAlgorithmParameterException,
            NoSuchAlgorithmException,
            CertPathValidatorException {

        final CertPath certPath = this.certificateFactory.generateCertPath(Arrays.asList(certificates));

        // Validate against a fresh copy of the PKIXParameters, with the current date
        final PKIXParameters copiedPKIXParameters = copyPKIXParameters(this.pkixParameters);

        final CertPathValidatorResult result = newCertPathValidator()
                .validate(
                        certPath,
                        copiedPKIXParameters
                );
        // The PKIX validator returns this result type; its anchor is only used for logging.
        final PKIXCertPathValidatorResult pkixResult = (PKIXCertPathValidatorResult) result;
        final TrustAnchor trustAnchor = pkixResult.getTrustAnchor();
        final X509Certificate ca = trustAnchor.getTrustedCert();

        if (LOG.isDebugEnabled()) {
            LOG.debug("Certificate path " + Arrays.toString(certificates)
                    + " is trusted and validated by CA \"" + ca + "\"");
        }
        return true;
    }


    /**
     * Copies just the anchors and the revocation flag; no other setting of the template is carried
     * over.
     */
    private PKIXParameters copyPKIXParameters(final PKIXParameters pkixParameters) throws InvalidAlgorithmParameterException {
        final PKIXParameters copiedPKIXParameters = new PKIXParameters(pkixParameters.getTrustAnchors());
        copiedPKIXParameters.setRevocationEnabled(pkixParameters.isRevocationEnabled());
        copiedPKIXParameters.setDate(new Date()); // Validate against the current date
        return copiedPKIXParameters;
    }

    /**
     * A new validator is obtained for each validation rather than shared.
     */
    private CertPathValidator newCertPathValidator() throws NoSuchAlgorithmException {
        return CertPathValidator.getInstance("PKIX");
    }

}
