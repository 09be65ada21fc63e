package eu.zalsatro.digit.ecas.util.httpclient.protocol.bouncycastle;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertPathValidatorResult;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.PKIXCertPathValidatorResult;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Identity (identityCertificateChain and identityPrivateKey) and trust configuration for an SSL protocol cryptographic
 * context.
 */
final class IdentityAndTrust {

    /**
     * Exactly one trust mode is active: either clientTrustManager is non-null, or
     * trustedCertificates is non-empty with pkixParameters and certificateFactory set.
     */
    @NotNull
    private final Set<X509Certificate> trustedCertificates;

    @Nullable
    private final X509Certificate[] identityCertificateChain;

    @Nullable
    private final PrivateKey identityPrivateKey;

    @Nullable
    private final PKIXParameters pkixParameters;

    @Nullable
    private final CertificateFactory certificateFactory;

    @Nullable
    private final ExtendedClientTrustManager clientTrustManager;

    /**
     * Create a {@link IdentityAndTrust}.
     *
     * @param trustedCertificates        set of trusted certificates. Can be {@code null} or empty as long as
     *                                     {@code clientTrustManager} is not {@code null}.
     * @param identityCertificateChain   the client certificate chain. If not {@code null} and non-empty,
     *                                     {@code identityPrivateKey} must not be {@code null} either.
     * @param identityPrivateKey         the private key associated to the {@code identityCertificateChain}.
     *                                     If not {@code null} then {@code identityCertificateChain} must not
     *                                     be {@code null} or empty either.
     * @param clientTrustManager         the custom {@link ExtendedClientTrustManager} to use.
     *
     * @throws IllegalArgumentException  if either
     *                                   1) an illegal combination of {@code identityCertificateChain} and
     *                                   {@code identityPrivateKey} is provided
     *                                   or
     *                                   2) {@code trustedCertificates} is either {@code null} or empty and
     *                                   {@code clientTrustManager} is {@code null} as well.
     * @throws SecurityException         if a {@link GeneralSecurityException} is thrown while creating the
     *                                   {@link #pkixParameters PKIX Parameters} or the
     *                                   {@link #certificateFactory X.509 Certificate Factory}
     */
    IdentityAndTrust(@Nullable final Collection<X509Certificate> trustedCertificates,
                     @Nullable final X509Certificate[] identityCertificateChain,
                     @Nullable final PrivateKey identityPrivateKey,
                     @Nullable final ExtendedClientTrustManager clientTrustManager) {

        // The key and the chain must be given together. An empty chain counts as absent, so a null
        // key with an empty array is allowed, and a key with an empty array is refused.
        if ((null != identityPrivateKey && (null == identityCertificateChain || identityCertificateChain.length == 0))
                || (null == identityPrivateKey && null != identityCertificateChain && identityCertificateChain.length > 0)) {
            throw new IllegalArgumentException("identityCertificateChain and identityPrivateKey must be both null or both non-null and non-empty");
        }

        // The custom trust manager takes precedence. Any trustedCertificates passed in are
        // ignored, and the PKIX fields stay null; isIssuedByTrustedCA relies on that null.
        if (null != clientTrustManager) {
            this.clientTrustManager = clientTrustManager;
            this.pkixParameters = null;
            this.certificateFactory = null;
            this.trustedCertificates = Collections.emptySet();
        } else {
            if (null == trustedCertificates || trustedCertificates.isEmpty()) {
                throw new IllegalArgumentException("clientTrustManager must be non-null when no trusted certificate is configured");
            }
            this.clientTrustManager = null;
            // Copied into a new set and wrapped, so later changes to the caller's collection do
            // not affect trust. Duplicate certificates collapse.
            this.trustedCertificates = Collections.unmodifiableSet(new HashSet<>(trustedCertificates));

            try {
                final Set<TrustAnchor> trustAnchors = new HashSet<>();
                for (X509Certificate trustedCertificate : this.trustedCertificates) {
                    // Each trusted certificate becomes an anchor with no name constraints.
                    trustAnchors.add(new TrustAnchor(trustedCertificate, null));
                }
                this.pkixParameters = new PKIXParameters(trustAnchors);

                // Certificate Revocation List (CRL) verification is disabled
                this.pkixParameters.setRevocationEnabled(false);

                this.certificateFactory = CertificateFactory.getInstance("X.509");
            } catch (GeneralSecurityException gse) {
                // Wrapped in an unchecked exception, so the constructor declares no checked
                // security exceptions.
                throw new SecurityException(gse);
            }
        }

        // The chain array is kept as given, not copied. getIdentityCertificateChain clones it on
        // the way out.
        this.identityCertificateChain = identityCertificateChain;
        this.identityPrivateKey = identityPrivateKey;
    }

    /**
     * Verify whether the server is trusted or not through the configured {@link #clientTrustManager client trust manager}.
     *
     * @param serverCertificateChain  the certificate chain provided by the server
     * @param serverHostname          tls server hostname (client initiated connections only)
     * @param serverPort              tls server port
     * @return
     * Returns {@code true} if the server should be trusted, or {@code false} otherwise;
     * {@code false} if no {@link #clientTrustManager} has been provided.
     */
    boolean checkServerTrusted(@NotNull final X509Certificate[] serverCertificateChain,
                               @NotNull final String serverHostname, final int serverPort) {

        // In trusted-certificate mode this always returns false. Callers then rely on
        // isDirectlyTrusted or isIssuedByTrustedCA instead.
        if (null == clientTrustManager) {
            return false;
        }

        final boolean trusted = clientTrustManager.checkServerTrusted(serverCertificateChain, serverHostname, serverPort);
        if (JsseUtil.isJsseDebugEnabled()) {
            final String message;
            {
                final StringBuilder sb = new StringBuilder("TLS client is using a custom clientTrustManager: \"");
                sb.append(clientTrustManager).append("\" which ").append(trusted ? "trusts" : "does not trust").
                        append(" the server certificate chain (hostname: \"").
                        append(serverHostname).append("\", port: ").append(serverPort).append("):\n");
                // Reads element 0, so with debug on the chain must not be empty.
                CertificateUtil.appendCertificateDetails(serverCertificateChain[0], sb, "\t", "\n");
                message = sb.toString();
            }
            System.out.println(message);
        }

        return trusted;
    }

    /**
     * Copy the given PKIX parameters 'template': copies the trust anchors and the revocation setting
     * and sets the "date" field that is used in the certificate expiration check to now.
     *
     * @param pkixParameters                 PKIX parameters template object
     * @return                               copy of the given PKIX parameters
     * @throws InvalidAlgorithmParameterException by PKIXParameters constructor
     */
    private PKIXParameters copyPKIXParameters(final PKIXParameters pkixParameters)
            throws InvalidAlgorithmParameterException
    {
        // A fresh object per validation lets setDate run without touching the shared template. The
        // validity date then reflects the moment of the check, not construction time.
        final PKIXParameters copiedPKIXParameters = new PKIXParameters(pkixParameters.getTrustAnchors());
        copiedPKIXParameters.setRevocationEnabled(pkixParameters.isRevocationEnabled());
        copiedPKIXParameters.setDate(new Date());
        return copiedPKIXParameters;
    }

    /**
     * Get the custom client trust manager.
     *
     * @return
     * The custom client trust manager.
     * {@code null} if the implementation relies on the trusted certificates.
     */
    @Nullable
    ExtendedClientTrustManager getClientTrustManager() {
        return this.clientTrustManager;
    }

    /**
     * Returns a copy of the identity certificate chain.
     *
     * @return
     * Returns the certificate chain that can be used to form an identity certificate, or {@code null}.
     */
    @Nullable X509Certificate[] getIdentityCertificateChain() {
        // An empty chain is reported as null, the same as no chain. The clone is shallow: the
        // certificates themselves are shared.
        return (null == identityCertificateChain || identityCertificateChain.length == 0) ? null : identityCertificateChain.clone();
    }

    /**
     * Get the identity private key that corresponds to the {@link #getIdentityCertificateChain() identity certificate
     * chain}.
     *
     * @return
     * identity private key that corresponds to {@link #getIdentityCertificateChain()}, or {@code null}.
     */
    @Nullable
    PrivateKey getIdentityPrivateKey() {
        return this.identityPrivateKey;
    }

    /**
     * Get the identity "local" certificate, the 0th element of the identity certificate chain.
     *
     * @return
     * identity certificate, or {@code null} if the identity certificate chain is {@code null} or empty
     */
    @Nullable
    X509Certificate getLocalCertificate() {
        return (null == identityCertificateChain || identityCertificateChain.length == 0) ? null : identityCertificateChain[0];
    }

    /**
     * Get a non-null, unmodifiable trusted certificates set.
     *
     * @return
     * Returns a non-null, unmodifiable trusted certificates set.
     */
    @NotNull
    Set<X509Certificate> getTrustedCertificates() {
        return this.trustedCertificates;
    }

    /**
     * Check whether the server certificate is directly trusted by the configured trusted certificates.
     *
     * @param serverCertificateChain the certificate chain provided by the server
     * @return
     * The directly trusted certificate, or null if no trusted certificate can be found.
     */
    @Nullable
    X509Certificate isDirectlyTrusted(@NotNull final X509Certificate[] serverCertificateChain) {
        return isDirectlyTrusted(this.trustedCertificates, serverCertificateChain);
    }

    /**
     * Check whether the server certificate is valid and signed by one of the trusted certificates,
     * or is itself one of the trusted certificates.
     *
     * @param trustedCertificates    set of trusted certificates
     * @param serverCertificateChain the certificate chain provided by the server
     * @return
     * The directly trusted certificate, or {@code null} if no trusted certificate can be found.
     */
    static X509Certificate isDirectlyTrusted(@NotNull final Set<X509Certificate> trustedCertificates,
                                             @NotNull final X509Certificate[] serverCertificateChain) {
        // Element 0 is taken as the server's own certificate. An empty array throws
        // ArrayIndexOutOfBoundsException.
        final X509Certificate serverCertificate = serverCertificateChain[0];

        for (X509Certificate trustedCertificate : trustedCertificates) {
            // Candidates are matched by issuer name only. When several trusted certificates share
            // that subject, each is tried in turn until one passes validity and signature.
            if (trustedCertificate.getSubjectX500Principal().equals(serverCertificate.getIssuerX500Principal())) {
                try {
                    // Validity is checked against the current time. A failure skips to the next
                    // candidate instead of rejecting outright.
                    serverCertificate.checkValidity();
                } catch (CertificateExpiredException cee) {
                    if (JsseUtil.isJsseDebugEnabled()) {
                        final String message;
                        {
                            final StringBuilder sb = new StringBuilder("TLS client is not trusting expired server certificate (expired on ").
                                    append(serverCertificate.getNotAfter()).append("):\n");
                            CertificateUtil.appendCertificateDetails(serverCertificate, sb, "\t", "\n");
                            sb.append("\nissued by trusted Certificate Authority: \n");
                            CertificateUtil.appendCertificateDetails(trustedCertificate, sb, "\t", "\n");
                            message = sb.toString();
                        }
                        System.out.println(message);
                    }
                    continue;
                } catch (CertificateNotYetValidException cnyve) {
                    if (JsseUtil.isJsseDebugEnabled()) {
                        final String message;
                        {
                            final StringBuilder sb = new StringBuilder("TLS client is not trusting not-yet-valid server certificate (not valid before ").
                                    append(serverCertificate.getNotBefore()).append("):\n");
                            CertificateUtil.appendCertificateDetails(serverCertificate, sb, "\t", "\n");
                            sb.append("\nissued by trusted Certificate Authority: \n");
                            CertificateUtil.appendCertificateDetails(trustedCertificate, sb, "\t", "\n");
                            message = sb.toString();
                        }
                        System.out.println(message);
                    }
                    continue;
                }
                try {
                    // Any failure to verify the signature with this candidate's key moves on to
                    // the next candidate.
                    serverCertificate.verify(trustedCertificate.getPublicKey());
                } catch (Exception x) {
                    if (JsseUtil.isJsseDebugEnabled()) {
                        final String message;
                        {
                            final StringBuilder sb = new StringBuilder("TLS client is not trusting server certificate (the public key does not match the certificate):\n");
                            CertificateUtil.appendCertificateDetails(serverCertificate, sb, "\t", "\n");
                            sb.append("\nissued by trusted Certificate Authority: \n");
                            CertificateUtil.appendCertificateDetails(trustedCertificate, sb, "\t", "\n");
                            message = sb.toString();
                        }
                        System.out.println(message);
                    }
                    continue;
                }
                if (JsseUtil.isJsseDebugEnabled()) {
                    final StringBuilder sb = new StringBuilder("TLS client is trusting server certificate:\n");
                    CertificateUtil.appendCertificateDetails(serverCertificate, sb, "\t", "\n");
                    sb.append("\nissued by trusted Certificate Authority: \n");
                    CertificateUtil.appendCertificateDetails(trustedCertificate, sb, "\t", "\n");
                    System.out.println(sb.toString());
                }
                return trustedCertificate;
            }
        }
        // Reached only when no issuer candidate succeeded. The server certificate is then accepted
        // if it is itself one of the trusted certificates, compared with equals.
        if (trustedCertificates.contains(serverCertificate)) {
            if (JsseUtil.isJsseDebugEnabled()) {
                final StringBuilder sb = new StringBuilder("TLS client is trusting server certificate:\n");
                CertificateUtil.appendCertificateDetails(serverCertificate, sb, "\t", "\n");
                sb.append("\npresent in the configured trusted Certificates");
                System.out.println(sb.toString());
            }
            return serverCertificate;
        }

        return null;
    }

    /**
     * Check whether the server certificate chain is issued by any trusted Certificate Authority.
     *
     * @param serverCertificateChain the certificate chain provided by the server
     * @return
     * The trusted Certificate Authority certificate that anchors the validated chain.
     *
     * @throws CertificateException by {@link CertificateFactory#generateCertPath(java.util.List)}
     * @throws InvalidAlgorithmParameterException by {@link #copyPKIXParameters(PKIXParameters)}
     * @throws NoSuchAlgorithmException by {@link #newCertPathValidator()}
     * @throws CertPathValidatorException if a custom client trust manager is configured, or by
     *                                    {@link CertPathValidator#validate(CertPath, java.security.cert.CertPathParameters)}
     */
    @Nullable
    X509Certificate isIssuedByTrustedCA(@NotNull final X509Certificate[] serverCertificateChain)
            throws CertificateException,
                   InvalidAlgorithmParameterException,
                   NoSuchAlgorithmException,
                   CertPathValidatorException
    {
        // A null pkixParameters means the custom trust manager mode. Here the method always throws
        // rather than returning null.
        if (null == this.pkixParameters) {
            throw new CertPathValidatorException("Server certificate is not trusted by custom clientTrustManager \"" + clientTrustManager + "\": " + Arrays.toString(serverCertificateChain));
        } else {
            // The chain order is kept as received, with the server certificate first.
            final CertPath certPath = this.certificateFactory.generateCertPath(Arrays.asList(serverCertificateChain));
            final PKIXParameters copiedPKIXParameters = copyPKIXParameters(this.pkixParameters);
            final CertPathValidatorResult result = newCertPathValidator().validate(certPath, copiedPKIXParameters);
            // The cast holds because the validator is always created for "PKIX".
            final PKIXCertPathValidatorResult pkixResult = (PKIXCertPathValidatorResult) result;
            final TrustAnchor trustAnchor = pkixResult.getTrustAnchor();
            return trustAnchor.getTrustedCert();
        }
    }

    /**
     * Factory method.
     *
     * @return new instance of the {@link CertPathValidator} set to "PKIX"
     *
     * @throws NoSuchAlgorithmException from CertPathValidator#getInstance("PKIX")
     */
    private CertPathValidator newCertPathValidator() throws NoSuchAlgorithmException {
        // A new validator on each call, so none is shared between validations.
        return CertPathValidator.getInstance("PKIX");
    }
}
