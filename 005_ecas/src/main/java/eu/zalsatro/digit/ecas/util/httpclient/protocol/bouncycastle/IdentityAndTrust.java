/*
 * Holds a TLS client's identity (certificate chain plus private key) and decides whether a
 * server's certificate chain is trusted. The constructor picks one of two modes. If an additional
 * client trust manager is given, trust decisions go to it and the PKIX state stays null. If not, a
 * non-empty set of trusted certificates is required and becomes PKIX trust anchors with revocation
 * checking off. Callers can ask the custom manager (checkServerTrusted), match the leaf against
 * trusted certificates by issuer and signature or exact membership (isDirectlyTrusted), or run
 * full PKIX path validation (isIssuedByTrustedCA). Diagnostics go to standard output when JsseUtil
 * reports JSSE debugging is on.
 */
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
import java.util.Iterator;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the TLS identity and trust material for one connection configuration.
 */
final class IdentityAndTrust {
    /**
     * Empty when a custom trust manager is configured, otherwise an unmodifiable copy of the
     * caller's certificates, so it is never null after construction.
     */
    @NotNull
    private final Set<X509Certificate> trustedCertificates;

    /**
     * Stored as passed, leaf first; the getter hands out a clone instead of this array.
     */
    @Nullable
    private final X509Certificate[] identityCertificateChain;

    @Nullable
    private final PrivateKey identityPrivateKey;

    /**
     * Null exactly when clientTrustManager is non-null; used as the template for each path
     * validation.
     */
    @Nullable
    private final PKIXParameters pkixParameters;

    /**
     * Set together with pkixParameters, so it is non-null whenever pkixParameters is.
     */
    @Nullable
    private final CertificateFactory certificateFactory;

    /**
     * When non-null, trusted certificates are ignored and PKIX validation is unavailable.
     */
    @Nullable
    private final ExtendedClientTrustManager clientTrustManager;

    /**
     * @param trustedCertificates        To verify server certificates.
     * @param identityCertificateChain   The client identity certificate chain, with the client's
     *                                   identity certificate first, or null if the client does not
     *                                   have any identity.
     * @param identityPrivateKey         The identity private key, or null.
     * @param additionalClientTrustManager An additional trust manager performing additional verification
     *                                   checks.
     */
    IdentityAndTrust(@Nullable final Collection<X509Certificate> trustedCertificates,
                     @Nullable final X509Certificate[] identityCertificateChain,
                     @Nullable final PrivateKey identityPrivateKey,
                     @Nullable final ExtendedClientTrustManager additionalClientTrustManager) {
        // The key and chain must agree: a key needs a non-empty chain, and a non-empty chain needs
        // a key. A null key with a zero-length chain passes, and both getters later report that as
        // no identity.
        if ((null != identityPrivateKey && (null == identityCertificateChain || identityCertificateChain.length == 0)) ||
                null == identityPrivateKey && null != identityCertificateChain && identityCertificateChain.length > 0) {
            throw new IllegalArgumentException("identityCertificateChain and " +
                    "identityPrivateKey must be both null or both non-null and non-empty");
        }
        // The custom manager takes precedence, so any trustedCertificates passed alongside it are
        // discarded.
        if (null != additionalClientTrustManager ) {
            this.clientTrustManager = additionalClientTrustManager;
            this.pkixParameters = null;
            this.certificateFactory = null;
            this.trustedCertificates = Collections.emptySet();
        } else if (null == trustedCertificates || trustedCertificates.isEmpty()) {
            /*
             * A TLS client can trust a server certificate without being a specific trustedCertificate,
             * by using a custom additional client trust manager.
             */
            throw new IllegalArgumentException("clientTrustManager must be non-null when no trusted " +
                    "certificate is configured");
        } else {
            this.clientTrustManager = null;
            // Copies into a set so later changes to the caller's collection cannot alter trust;
            // duplicate certificates collapse into one.
            this.trustedCertificates = Collections.unmodifiableSet(new HashSet<>(trustedCertificates));

            try {
                final Set<TrustAnchor> trustAnchors = new HashSet<>();
                for (final X509Certificate trustedCertificate : this.trustedCertificates) {
                    // The null argument means the anchor carries no name constraints.
                    trustAnchors.add(new TrustAnchor(trustedCertificate, null));
                }
                pkixParameters = new PKIXParameters(trustAnchors);
                // With revocation off, validation needs no CRL or OCSP access; copy carries this
                // flag into every validation.
                pkixParameters.setRevocationEnabled(false);
                certificateFactory = CertificateFactory.getInstance("X.509");
            } catch (final GeneralSecurityException gse) {
                // Wraps checked security failures in an unchecked exception so the constructor
                // declares none.
                throw new SecurityException(gse);
            }
        }

        this.identityCertificateChain = identityCertificateChain;
        this.identityPrivateKey = identityPrivateKey;
    }

    /**
     * @param serverCertificateChain The server certificate chain, with the server's own certificate
     *                               as the first element.
     * @param serverHostname The server domain (for e.g. virtual-host verification), or an IP address
     *                       (if connecting to a host by IP address).
     * @param serverPort the server port.
     * @return true if the configured additional trust manager returns trusted, false otherwise or if
     *         no additional trust manager is configured.
     */
    boolean checkServerTrusted(@NotNull final X509Certificate[] serverCertificateChain,
                                      @NotNull final String serverHostname,
                                      final int serverPort) {
        // With no custom manager this answers false, so callers must fall back to the
        // certificate-based checks.
        if (null == clientTrustManager) {
            return false;
        }

        final boolean trusted;

        trusted = clientTrustManager.checkServerTrusted(serverCertificateChain, serverHostname, serverPort);

        if (JsseUtil.isJsseDebugEnabled()) {
            final StringBuilder sb = new StringBuilder("TLS client is using a custom clientTrustManager: " +
                    "\"").append(clientTrustManager).append("\" which ").append(trusted ? "trusts" : "does not " +
                    "trust").append(" the server certificate chain (hostname: \"").append(serverHostname).append("\", port: ").append(serverPort).append("):\n");
            // Only the leaf is detailed, so the chain must hold at least one certificate whenever
            // debugging is on.
            CertificateUtil.appendCertificateDetails(serverCertificateChain[0], sb, "\t", "\n");
            final String message = sb.toString();
            System.out.println(message);
        }

        return trusted;
    }

    /**
     * Builds a fresh parameter set for each validation because PKIXParameters is mutable, keeping
     * the shared template unchanged; only the anchors and revocation flag are carried over.
     */
    private PKIXParameters copy(final PKIXParameters pkixParameters) throws InvalidAlgorithmParameterException {
        final PKIXParameters copiedPKIXParameters = new PKIXParameters(pkixParameters.getTrustAnchors());
        copiedPKIXParameters.setRevocationEnabled(pkixParameters.isRevocationEnabled());
        // Pins the validation time to the moment of the call, so certificate validity is judged
        // against the current clock.
        copiedPKIXParameters.setDate(new Date());
        return copiedPKIXParameters;
    }

    @Nullable
    ExtendedClientTrustManager getClientTrustManager() {
        return clientTrustManager;
    }

    @Nullable
    X509Certificate[] getIdentityCertificateChain() {
        // An empty chain is reported as null, the same as no identity.
        if (null == identityCertificateChain || identityCertificateChain.length == 0) {
            return null;
        }

        // The clone is shallow: callers cannot reorder the stored array, but the certificate
        // objects are shared.
        return identityCertificateChain.clone();
    }

    @Nullable
    PrivateKey getIdentityPrivateKey() {
        return identityPrivateKey;
    }

    @Nullable
    X509Certificate getLocalCertificate() {
        // The leaf, the client's own certificate, is the first element of the chain.
        if (null == identityCertificateChain || identityCertificateChain.length == 0) {
            return null;
        }

        return identityCertificateChain[0];
    }

    @NotNull
    Set<X509Certificate> getTrustedCertificates() {
        // Unmodifiable, or empty in custom-manager mode.
        return trustedCertificates;
    }

    @Nullable
    X509Certificate isDirectlyTrusted(@NotNull final X509Certificate[] serverCertificateChain) {
        // In custom-manager mode the set is empty, so this returns null: the loop never runs and
        // the containment check fails.
        return isDirectlyTrusted(trustedCertificates, serverCertificateChain);
    }

    static X509Certificate isDirectlyTrusted(@NotNull final Set<X509Certificate> trustedCertificates,
                                             @NotNull final X509Certificate[] serverCertificateChain) {
        // Only the leaf is examined; intermediates in the chain play no part in this check.
        final X509Certificate serverCertificate = serverCertificateChain[0];

        final Iterator<X509Certificate> iter = trustedCertificates.iterator();

        while (iter.hasNext()) {
            final X509Certificate trustedCertificate = iter.next();
            // A trusted certificate is a candidate issuer when its subject name equals the leaf's
            // issuer name. Validity and then the signature are checked before it is accepted.
            if (trustedCertificate.getSubjectX500Principal().equals(serverCertificate.getIssuerX500Principal())) {

                try {
                    // Checks validity against the current time; an expired or not-yet-valid leaf
                    // moves the loop on to the next candidate.
                    serverCertificate.checkValidity();
                } catch (final CertificateExpiredException cee) {
                    if (JsseUtil.isJsseDebugEnabled()) {
                        final StringBuilder sb = new StringBuilder("TLS client is not trusting expired server certificate (expired on " + serverCertificate.getNotAfter() + "):\n");
                        CertificateUtil.appendCertificateDetails(serverCertificate, sb, "\t", "\n");
                        sb.append("\n").append("issued by trusted Certificate Authority: ").append("\n");
                        CertificateUtil.appendCertificateDetails(trustedCertificate, sb, "\t", "\n");
                        final String message = sb.toString();
                        System.out.println(message);
                    }
                    continue;
                } catch (final CertificateNotYetValidException cnyve) {
                    if (JsseUtil.isJsseDebugEnabled()) {
                        final StringBuilder sb = new StringBuilder("TLS client is not trusting " +
                                "not-yet-valid server certificate (not valid before " + serverCertificate
                                .getNotBefore() + "):\n");
                        CertificateUtil.appendCertificateDetails(serverCertificate, sb, "\t", "\n");
                        sb.append("\n").append("issued by trusted Certificate Authority: ").append("\n");
                        CertificateUtil.appendCertificateDetails(trustedCertificate, sb, "\t", "\n");
                        final String message = sb.toString();
                        System.out.println(message);
                    }
                    continue;
                }

                try {
                    // Several trusted certificates may share one subject name, so a failed
                    // signature check against this key only rejects this candidate; the loop keeps
                    // looking.
                    serverCertificate.verify(trustedCertificate.getPublicKey());
                } catch (final Exception ex) {
                    /*
                     * GeneralSecurityException or SignatureException if the signature check fails, or we get
                     * the wrong public key, or the algorithm is not supported or any other security error,
                     * or any other internal error.
                     */
                    if (JsseUtil.isJsseDebugEnabled()) {
                        final StringBuilder sb = new StringBuilder("TLS client is not trusting server " +
                                "certificate (the public key does not match the certificate):\n");
                        CertificateUtil.appendCertificateDetails(serverCertificate, sb, "\t", "\n");
                        sb.append("\n").append("issued by trusted Certificate Authority: ").append("\n");
                        CertificateUtil.appendCertificateDetails(trustedCertificate, sb, "\t", "\n");
                        final String message = sb.toString();
                        System.out.println(message);
                    }
                    continue;
                }

                if (JsseUtil.isJsseDebugEnabled()) {
                    final StringBuilder sb = new StringBuilder("TLS client is trusting server certificate:\n");
                    CertificateUtil.appendCertificateDetails(serverCertificate, sb, "\t", "\n");
                    sb.append("\n").append("issued by trusted Certificate Authority: ").append("\n");
                    CertificateUtil.appendCertificateDetails(trustedCertificate, sb, "\t", "\n");
                    final String message = sb.toString();
                    System.out.println(message);
                }

                // Returns the trusted issuer rather than the server certificate, telling the
                // caller which CA vouched for it.
                return trustedCertificate;
            }
        }

        // Fallback for a leaf placed directly in the trusted set; X509Certificate equality
        // compares encoded forms, so only that exact certificate matches.
        if (trustedCertificates.contains(serverCertificate)) {
            if (JsseUtil.isJsseDebugEnabled()) {
                final StringBuilder sb = new StringBuilder("TLS client is trusting server certificate:\n");
                CertificateUtil.appendCertificateDetails(serverCertificate, sb, "\t", "\n");
                sb.append("\n").append("present in the configured trusted Certificates");
                final String message = sb.toString();
                System.out.println(message);
            }

            // Here the returned certificate is the server's own leaf.
            return serverCertificate;
        }

        // Null means no trusted issuer accepted the leaf and the leaf itself is not in the set.
        return null;
    }

    @Nullable
    X509Certificate isIssuedByTrustedCA(@NotNull final X509Certificate[] serverCertificateChain) throws
            CertificateException, InvalidAlgorithmParameterException ,NoSuchAlgorithmException ,
            CertPathValidatorException {
        // In custom-manager mode there are no PKIX parameters, so this always fails, naming the
        // manager and the rejected chain.
        if (null == pkixParameters) {
            throw new CertPathValidatorException("Server certificate is not trusted by custom " +
                    "clientTrustManager \"" + clientTrustManager + "\": " + Arrays.toString(serverCertificateChain));
        }

        // The chain order, leaf first, is the order CertPath expects for X.509 paths.
        final CertPath certPath =
                certificateFactory.generateCertPath(Arrays.asList(serverCertificateChain));

        final PKIXParameters copiedPKIXParameters = copy(pkixParameters);

        // An exception is thrown if the CertPath is not trusted, for e.g. not signed by a Certificate Authority.
        final CertPathValidatorResult result = newCertPathValidator().validate(certPath, copiedPKIXParameters);
        // The cast holds because the validator is a PKIX instance, which returns PKIX results.
        final PKIXCertPathValidatorResult pkixResult = (PKIXCertPathValidatorResult) result;

        final TrustAnchor trustAnchor = pkixResult.getTrustAnchor();
        // Each anchor was built from a certificate, so the trusted certificate here is non-null.
        return trustAnchor.getTrustedCert();
    }

    private CertPathValidator newCertPathValidator() throws NoSuchAlgorithmException {
        // A new validator instance is obtained on each call.
        return CertPathValidator.getInstance("PKIX");
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        // The private key and PKIX parameters are left out of equality; the parameters are derived
        // from the trusted certificates anyway.
        final IdentityAndTrust that = (IdentityAndTrust) o;

        if (trustedCertificates != null ? !trustedCertificates.equals(that.trustedCertificates) :
                that.trustedCertificates != null) {
            return false;
        }
        // Compares element by element, so two chains holding equal certificates in the same order
        // match, and two null chains are equal.
        if (!Arrays.equals(identityCertificateChain, that.identityCertificateChain)) {
            return false;
        }

        // Two distinct manager instances of the same class count as equal, so configurations
        // differing only in manager state compare equal.
        if (null != clientTrustManager) {
            if (null == that.clientTrustManager) {
                return false;
            }

            // Client trust managers are compared by their implementation class name.
            return clientTrustManager.getClass().getName().equals(that.clientTrustManager
                    .getClass().getName());
        } else if (null != that.clientTrustManager) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, leaving out the key, so equal objects hash alike.
        int result = trustedCertificates != null ? trustedCertificates.hashCode() : 0;
        result = 31 * result + Arrays.hashCode(identityCertificateChain);
        // Client trust managers are hashed by their implementation class name, consistent with equals.
        result = 31 * result + (clientTrustManager != null ? clientTrustManager.getClass().getName().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // The private key is left out of the text form.
        return "IdentityAndTrust{" +
                "trustedCertificates=" + trustedCertificates +
                ", identityCertificateChain=" + Arrays.toString(identityCertificateChain) +
                ", clientTrustManager=" + clientTrustManager +
                '}';
    }
}
