/*
 * Decides whether a server certificate chain is trusted, using the CA certificates that an
 * ExtendedCertificateTrustSelector supplies for each host and port. A chain is trusted if
 * IdentityAndTrust finds it directly in the trusted set, or if PKIX path validation succeeds
 * against those certificates as anchors. Decisions are cached per host and port, and a cached
 * decision is reused only while both the chain and the selector's set are unchanged. A failed
 * validation is cached as a false decision, while configuration errors become
 * IllegalStateException.
 */
package eu.zalsatro.digit.ecas.util.httpclient.protocol.bouncycastle;

import eu.zalsatro.digit.ecas.client.util.concurrent.ConcurrentLinkedExpiringMap;
import eu.zalsatro.digit.ecas.util.commons.lang.CommonUtils;

import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertPathValidatorResult;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXCertPathValidatorResult;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

/**
 * A {@link ExtendedClientTrustManager} implementation based on a
 * {@link ExtendedCertificateTrustSelector}.
 */
public final class CertificateSelectorTrustManager extends AbstractExtendedClientTrustManager {

    /* 15 minutes. */
    private static final long TIME_TO_LIVE_SECONDS = 15 * 60L;
    /**
     * The cache holds at most 1000 host:port entries, each of which expires 15 minutes after it is
     * written.
     */
    private static final long CACHE_MAX_SIZE = 1000L;

    /**
     * Cached trust decision for a server certificate chain, valid as long as
     * the chain and the set of trusted certificates stay the same.
     */
    static final class Decision {

        @NotNull
        private final X509Certificate[] serverCertificateChain;
        private final boolean trusted;
        @NotNull
        private final Set<X509Certificate> trustedCertificates;

        Decision(@NotNull final X509Certificate[] serverCertificateChain, final boolean trusted,
                @NotNull final Set<X509Certificate> trustedCertificates) {
            this.serverCertificateChain = serverCertificateChain;
            this.trusted = trusted;
            this.trustedCertificates = trustedCertificates;
        }

        /**
         * Arrays.equals compares the chain entry by entry, so an equal but newly built array still
         * matches. A change in the selector's set, or in any certificate of the chain, makes the
         * cached decision stale.
         */
        boolean isStillPertinent(@NotNull final X509Certificate[] serverCertificateChain,
                @NotNull final Set<X509Certificate> trustedCertificates) {
            return Arrays.equals(this.serverCertificateChain, serverCertificateChain) //
                    && this.trustedCertificates.equals(trustedCertificates);
        }

        boolean isTrusted() {
            return trusted;
        }
    }

    /**
     * The cache is shared by every thread that checks servers through this instance, and decisions
     * are keyed by host and port.
     */
    private final ConcurrentLinkedExpiringMap<String, Decision> cachedDecisions =
            ConcurrentLinkedExpiringMap.<String, Decision>newExpiringMapBuilder()//
                    .maximumWeightedCapacity(CACHE_MAX_SIZE)//
                    .timeToLive(TIME_TO_LIVE_SECONDS, TimeUnit.SECONDS)//
                    .build();

    @NotNull
    private final ExtendedCertificateTrustSelector certificateTrustSelector;

    /**
     * The factory is created once per instance and used to build a certificate path from each
     * chain that has to be validated.
     */
    @NotNull
    private final CertificateFactory certificateFactory;

    public CertificateSelectorTrustManager(@NotNull final ExtendedCertificateTrustSelector certificateTrustSelector) {
        CommonUtils.checkNotNull(certificateTrustSelector, "certificateTrustSelector");
        this.certificateTrustSelector = certificateTrustSelector;
        try {
            this.certificateFactory = CertificateFactory.getInstance("X.509");
        } catch (final CertificateException ce) {
            throw new IllegalStateException(ce);
        }
    }

    @Override
    public boolean checkServerTrusted(@NotNull final X509Certificate[] serverCertificateChain,
            @NotNull final String serverHostname, final int serverPort) {
        // The selector is asked on every call, even when a decision is cached, because its current
        // answer is needed to tell whether the cached decision still applies.
        final Set<X509Certificate> trustedCertificates =
                certificateTrustSelector.selectTrustedCertificates(serverHostname, serverPort);
        // For example, host "example.org" on port 443 gives the key "example.org:443", so the same
        // host on another port gets its own decision.
        final String decisionKey = serverHostname + ':' + serverPort;
        Decision cachedDecision = cachedDecisions.get(decisionKey);
        // A missing or stale decision is computed again and replaces the old entry. Two threads
        // racing here may both compute, and the later put wins.
        if ((null == cachedDecision)
                || (!cachedDecision.isStillPertinent(serverCertificateChain, trustedCertificates))) {
            cachedDecision = computeDecision(serverCertificateChain, serverHostname, serverPort, trustedCertificates);
            cachedDecisions.put(decisionKey, cachedDecision);
        }
        return cachedDecision.isTrusted();
    }

    @NotNull
    private Decision computeDecision(@NotNull final X509Certificate[] serverCertificateChain,
            @NotNull final String serverHostname, final int serverPort,
            @NotNull final Set<X509Certificate> trustedCertificates) {
        // A direct match in the trusted set skips path validation entirely and is cached as
        // trusted.
        if (null != IdentityAndTrust.isDirectlyTrusted(trustedCertificates, serverCertificateChain)) {
            return new Decision(serverCertificateChain, true, trustedCertificates);
        }
        try {
            // PKIXParameters throws InvalidAlgorithmParameterException when it gets an empty
            // anchor set. An empty answer from the selector therefore ends in
            // IllegalStateException, unless the direct check above has already succeeded.
            final PKIXParameters pkixParameters = getPkixParameters(trustedCertificates);
            final CertPath certPath =
                    certificateFactory.generateCertPath(Arrays.asList(serverCertificateChain));
            final CertPathValidator certPathValidator = newCertPathValidator();
            // validate throws CertPathValidatorException when no path leads to one of the anchors.
            // Reaching the next line means the chain is trusted.
            final CertPathValidatorResult result = certPathValidator.validate(certPath, pkixParameters);
            final PKIXCertPathValidatorResult pkixResult = (PKIXCertPathValidatorResult) result;
            final TrustAnchor trustAnchor = pkixResult.getTrustAnchor();
            final X509Certificate trustedCa = trustAnchor.getTrustedCert();
            if (JsseUtil.isJsseDebugEnabled()) {
                final StringBuilder sb =
                        new StringBuilder("TLS client with custom CertificateTrustSelector \"")//
                                .append(certificateTrustSelector)//
                                .append("\" decides for hostname: \"")//
                                .append(serverHostname)//
                                .append("\"")//
                                .append(" and port: ")//
                                .append(serverPort)//
                                .append(" to trust the server certificate:\n");
                CertificateUtil.appendCertificateDetails(serverCertificateChain[0], sb, "\t", "\n");
                sb.append("\nissued by trusted Certificate Authority: \n");
                CertificateUtil.appendCertificateDetails(trustedCa, sb, "\t", "\n");
                System.out.println(sb.toString());
            }
            return new Decision(serverCertificateChain, true, trustedCertificates);
        } catch (final CertPathValidatorException cpve) {
            // not trusted
            if (JsseUtil.isJsseDebugEnabled()) {
                final StringBuilder sb =
                        new StringBuilder("TLS client with custom CertificateTrustSelector \"")//
                                .append(certificateTrustSelector)//
                                .append("\" decides for hostname: \"")//
                                .append(serverHostname)//
                                .append("\"")//
                                .append(" and port: ")//
                                .append(serverPort)//
                                .append(" NOT to trust the server certificate:\n");
                CertificateUtil.appendCertificateDetails(serverCertificateChain[0], sb, "\t", "\n");
                System.out.println(sb.toString());
                cpve.printStackTrace(System.out);
            }
            // A rejection is cached like an acceptance, so the same chain against the same set is
            // not validated again until the entry expires or is evicted.
            return new Decision(serverCertificateChain, false, trustedCertificates);
        } catch (final CertificateException ce) {
            // Encoding and parameter errors are not trust decisions, so they are rethrown
            // unchecked and nothing is cached.
            throw new IllegalStateException(ce);
        } catch (final InvalidAlgorithmParameterException iape) {
            throw new IllegalStateException(iape);
        }
    }

    @NotNull
    private PKIXParameters getPkixParameters(@NotNull final Set<X509Certificate> trustedCertificates) throws InvalidAlgorithmParameterException {
        // Each trusted certificate becomes an anchor without name constraints, which is what the
        // null second argument means.
        final Set<TrustAnchor> trustAnchors = new HashSet<>();
        for (final X509Certificate trustedCertificate : trustedCertificates) {
            trustAnchors.add(new TrustAnchor(trustedCertificate, null));
        }
        final PKIXParameters pkixParameters = new PKIXParameters(trustAnchors);
        // Revocation checking is disabled, so no CRL or OCSP lookup happens. Validity is checked
        // against the current time when the parameters are built.
        pkixParameters.setRevocationEnabled(false);
        pkixParameters.setDate(new Date());
        return pkixParameters;
    }

    /**
     * A new validator is fetched on each computation. A platform without PKIX support surfaces as
     * IllegalStateException.
     */
    private CertPathValidator newCertPathValidator() {
        try {
            return CertPathValidator.getInstance("PKIX");
        } catch (final NoSuchAlgorithmException nsae) {
            throw new IllegalStateException(nsae);
        }
    }

    @Override
    public String toString() {
        return "CertificateSelectorTrustManager{"//
                + "certificateTrustSelector=" + certificateTrustSelector //
                + '}';
    }
}
