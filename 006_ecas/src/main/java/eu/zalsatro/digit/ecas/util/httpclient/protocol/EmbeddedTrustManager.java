/*
 * Validates TLS peer certificates in two stages. It asks the JDK trust managers built from a given
 * store first and, for servers only, falls back to PKIX path validation against CA certificates
 * taken from the embedded trust store plus any additional certificates. Client checks use only the
 * standard managers. Revocation checking is off, and each fallback validation runs on a fresh copy
 * of the parameters dated at the moment of the call. Accepted issuers are the union of both
 * sources.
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
 * The EmbeddedTrustManager is here to authenticate the ECAS server against:
 * <li> The standard TrustStore/CAs.
 * <li> The embedded European Commission TrustStore and any additional trusted certificates otherwise.
 *
 */
final class EmbeddedTrustManager implements X509TrustManager {
    private static final Logger LOG = LoggerFactory.getInstance().getLogger(EmbeddedTrustManager.class);
    /**
     * Holds at least one entry, because the constructor throws when the factory returns none.
     */
    private final X509TrustManager[] standardTrustManagers;
    /**
     * Unmodifiable and fixed after construction; every entry also becomes a PKIX trust anchor.
     */
    private final Set<X509Certificate> defaultEcasTrustedIssuers;
    /**
     * Template shared by all calls and never passed to the validator directly; see
     * copyPKIXParameters.
     */
    private final PKIXParameters pkixParameters;
    private final CertificateFactory certificateFactory;

    /**
     * Default constructor using the provided KeyStores.
     *
     * @param standardTrustStore              used to check the validity of the server SSL certificate as usual
     * @param defaultEcasTrustStore           used to check the validity of the server SSL certificate retrieved by the ECAS client
     * @param additionalTrustedCertificates   to be considered as additional trusted certificates
     * @throws NoSuchAlgorithmException               if the algorithm is not configured
     * @throws KeyStoreException                      if the KeyStore is invalid
     * @throws CertificateException                   if the X.509 certificate factory is not available
     * @throws InvalidAlgorithmParameterException     if no trust anchor could be built
     */
    EmbeddedTrustManager(final KeyStore standardTrustStore,
                         final KeyStore defaultEcasTrustStore,
                         final List<X509Certificate> additionalTrustedCertificates) throws NoSuchAlgorithmException, KeyStoreException, CertificateException, InvalidAlgorithmParameterException {
        // A null standard store makes the factory use the JDK default trust store.
        final TrustManagerFactory factory = TrustManagerFactory.getInstance("SunX509");
        factory.init(standardTrustStore);

        final TrustManager[] trustmanagers = factory.getTrustManagers();

        if (trustmanagers.length == 0) {
            throw new NoSuchAlgorithmException("SunX509 trust manager not supported");
        }

        this.standardTrustManagers = new X509TrustManager[trustmanagers.length];

        // Each manager is cast; one that is not an X509TrustManager would fail with a
        // ClassCastException.
        for (int i = 0; i < trustmanagers.length; i++) {
            this.standardTrustManagers[i] = (X509TrustManager) trustmanagers[i];
        }

        this.defaultEcasTrustedIssuers = initEcasTrust(defaultEcasTrustStore, additionalTrustedCertificates);

        final Set<TrustAnchor> trustAnchors = new HashSet<TrustAnchor>();

        for (final X509Certificate certificate : defaultEcasTrustedIssuers) {
            // Each anchor is created without name constraints.
            trustAnchors.add(new TrustAnchor(certificate, null));
        }

        // PKIXParameters rejects an empty anchor set. Construction therefore fails when the
        // embedded store holds no CA certificate and no additional certificates are given.
        this.pkixParameters = new PKIXParameters(trustAnchors);
        // Revocation is disabled, and the copies made per validation inherit this setting.
        pkixParameters.setRevocationEnabled(false);

        if (LOG.isDebugEnabled()) {
            final Set anchors = pkixParameters.getTrustAnchors();

            for (final Object anchor : anchors) {
                final TrustAnchor trustAnchor = (TrustAnchor) anchor;
                LOG.debug("Added trust anchor from embedded keystore: " + trustAnchor.getTrustedCert());
            }
        }

        this.certificateFactory = CertificateFactory.getInstance("X.509");
    }

    /**
     * Walks every alias, taking its chain or its single certificate, and keeps only CA
     * certificates. For example, a chain of leaf, intermediate and root adds the intermediate and
     * root but skips the leaf. Additional certificates are added without the CA check, and null
     * entries are skipped. The set removes duplicates.
     */
    private Set<X509Certificate> initEcasTrust(final KeyStore defaultEcasTrustStore, final List<X509Certificate> additionalTrustedCertificates) throws KeyStoreException {
        final boolean debugEnabled = LOG.isDebugEnabled();
        final Set<X509Certificate> trustedIssuers = new HashSet<X509Certificate>();

        for (final Enumeration aliases = defaultEcasTrustStore.aliases(); aliases.hasMoreElements();) {
            final String alias = (String) aliases.nextElement();
            Certificate[] certificateChain = defaultEcasTrustStore.getCertificateChain(alias);

            // Trusted-certificate entries have no chain, so the lone certificate is used instead.
            if (null == certificateChain) {
                certificateChain = new Certificate[] {defaultEcasTrustStore.getCertificate(alias)};
            }

            for (final Certificate chainCertificate : certificateChain) {
                final X509Certificate certificate = (X509Certificate) chainCertificate;

                // getBasicConstraints returns -1 for a certificate that is not a CA.
                boolean CA = certificate.getBasicConstraints() != -1;
                if (CA) {
                    // only trust Certificate Authorities
                    final boolean notAlreadyConfigured = trustedIssuers.add(certificate);

                    if (debugEnabled && notAlreadyConfigured) {
                        final String name = certificate.getSubjectX500Principal().getName();
                        LOG.debug("Trusting EuropeanCommission-related certificate \"" + name + "\" : " + certificate);
                    }
                }
            }
        }

        if (null != additionalTrustedCertificates) {
            for (final X509Certificate additionalTrustedCertificate : additionalTrustedCertificates) {
                if (null != additionalTrustedCertificate) {
                    final boolean notAlreadyConfigured = trustedIssuers.add(additionalTrustedCertificate);

                    if (debugEnabled && notAlreadyConfigured) {
                        final String name = additionalTrustedCertificate.getSubjectX500Principal().getName();
                        LOG.debug("Trusting additional custom certificate from configuration \"" + name + "\" : " + additionalTrustedCertificate);
                    }
                }
            }
        }

        return Collections.unmodifiableSet(trustedIssuers);
    }

    /**
     * Tries the standard managers in order until one accepts the chain, keeping the first failure.
     * The embedded issuers play no part here. Because there is at least one manager, a rejection
     * always has an exception to throw.
     */
    public void checkClientTrusted(final X509Certificate[] certificates, final String authType) throws CertificateException {
        CertificateException certificateException = null;
        boolean trusted = false;

        for (int i = 0; !trusted && i < standardTrustManagers.length; i++) {
            try {
                standardTrustManagers[i].checkClientTrusted(certificates, authType);
                trusted = true;
            } catch (CertificateException ce) {
                if (null == certificateException) {
                    certificateException = ce;
                }
            }
        }

        if (!trusted) {
            throw certificateException;
        }
    }

    /**
     * The standard managers decide first. Only when all of them reject a non-empty chain is the
     * embedded PKIX validation tried. If that also fails, its exception replaces the standard one,
     * or is wrapped when it is a CertPathValidatorException.
     */
    public void checkServerTrusted(final X509Certificate[] certificates, final String authType) throws CertificateException {
        final boolean debugEnabled = LOG.isDebugEnabled();

        if ((null != certificates) && debugEnabled) {
            final StringBuffer sbuff = new StringBuffer();

            sbuff.append("ECAS Client trying to establish SSL connection with server using the following certificate chain:").append(Line.EOL);

            for (int i = 0; i < certificates.length; i++) {
                sbuff.append("\t-X509Certificate[").append(i).append("]=").append(certificates[i]).append(Line.EOL);
            }

            LOG.debug(sbuff.toString());
        }

        CertificateException certificateException = null;
        boolean serverTrusted = false;

        for (int i = 0; !serverTrusted && i < standardTrustManagers.length; i++) {
            try {
                standardTrustManagers[i].checkServerTrusted(certificates, authType);
                serverTrusted = true;
            } catch (CertificateException ce) {
                if (null == certificateException) {
                    certificateException = ce;
                }
            }
        }

        if (debugEnabled && serverTrusted) {
            LOG.debug("Server Certificate trusted by standard TrustManager");
        }

        // A null or empty chain rejected by the standard managers skips the fallback and throws
        // the standard managers' exception.
        if (!serverTrusted && ((null != certificates) && (certificates.length > 0))) {
            try {
                serverTrusted = isTrustedEcasServer(certificates);

                if (debugEnabled && serverTrusted) {
                    LOG.debug("Server Certificate trusted by ECAS-client-embedded TrustManager");
                }
            } catch (Exception ex) {
                if (debugEnabled || LOG.isErrorEnabled()) {
                    LOG.error("The certificate chain received from the SSL server is not valid: " + Arrays.asList(certificates) + " because: " + ex.toString(), ex);
                }
                if (ex instanceof CertificateException) {
                    certificateException = (CertificateException) ex;
                } else if (ex instanceof CertPathValidatorException) {
                    certificateException = new CertificateException(ex);
                }
            }
        }

        if (debugEnabled) {
            if (serverTrusted) {
                LOG.debug((null != certificates) && (certificates.length > 0) ? "Server Certificate " + certificates[0] + " is trusted" : "An empty certificate chain is trusted");
            } else {
                LOG.debug((null != certificates) && (certificates.length > 0) ? "Server Certificate " + certificates[0] + " is NOT trusted" : "The empty certificate chain is NOT trusted");
            }
        }

        if (!serverTrusted) {
            // Generic exception used only when no earlier exception was recorded.
            if (null == certificateException) {
                certificateException = new CertificateException("The server certificate chain is not trusted: " + Arrays.toString(certificates));
            }

            throw certificateException;
        }
    }

    /**
     * Returns the union of all standard accepted issuers and the embedded issuers. Duplicates are
     * removed, and the order is not defined because a HashSet is used.
     */
    public X509Certificate[] getAcceptedIssuers() {
        final Set<X509Certificate> acceptedIssuers = new HashSet<X509Certificate>();

        for (final X509TrustManager standardTrustManager : standardTrustManagers) {
            acceptedIssuers.addAll(Arrays.asList(standardTrustManager.getAcceptedIssuers()));
        }

        for (final X509Certificate certificate : defaultEcasTrustedIssuers) {
            acceptedIssuers.add(certificate);
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("getAcceptedIssuers() returns " + acceptedIssuers);
        }

        return acceptedIssuers.toArray(new X509Certificate[acceptedIssuers.size()]);
    }

    /**
     * Treats the array order as the certificate path, leaf first. The method either returns true
     * or throws, and never returns false. The resolved trust anchor is used only for logging.
     */
    private boolean isTrustedEcasServer(final X509Certificate[] certificates)
        throws CertificateException, KeyStoreException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, CertPathValidatorException {
        final CertPath certPath = certificateFactory.generateCertPath(Arrays.asList(certificates));
        final PKIXParameters copiedPKIXParameters = copyPKIXParameters(pkixParameters);
        final CertPathValidatorResult result = newCertPathValidator().validate(certPath, copiedPKIXParameters);
        final PKIXCertPathValidatorResult pkixResult = ((PKIXCertPathValidatorResult) result);
        final TrustAnchor trustAnchor = pkixResult.getTrustAnchor();
        final X509Certificate ca = trustAnchor.getTrustedCert();

        if (LOG.isDebugEnabled()) {
            LOG.debug("Certificate path " + Arrays.toString(certificates) + " is trusted and validated by CA \"" + ca + "\"");
        }

        return true;
    }

    /**
     * Builds a new parameter set with the same anchors and revocation flag, dated now. This checks
     * validity at the time of the call and leaves the shared template untouched.
     */
    private PKIXParameters copyPKIXParameters(final PKIXParameters pkixParameters) throws InvalidAlgorithmParameterException {
        final PKIXParameters copiedPKIXParameters = new PKIXParameters(pkixParameters.getTrustAnchors());
        copiedPKIXParameters.setRevocationEnabled(pkixParameters.isRevocationEnabled());
        copiedPKIXParameters.setDate(new Date());

        return copiedPKIXParameters;
    }

    /**
     * A new validator is obtained on each validation.
     */
    private CertPathValidator newCertPathValidator() throws NoSuchAlgorithmException {
        return CertPathValidator.getInstance("PKIX");
    }
}
