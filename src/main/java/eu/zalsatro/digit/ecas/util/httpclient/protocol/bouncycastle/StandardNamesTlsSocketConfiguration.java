/*
 * Holds one immutable set of TLS client options: enabled ALPN names, cipher suites, hash and
 * signature algorithms, named curves, protocol versions, two flags for insecure renegotiation and
 * session resumption, and the identity and trust material. The nested Builder gathers values in
 * mutable insertion-ordered sets. build runs validate, which prunes unimplemented algorithms,
 * fills in default curves, checks that the private key and certificate chain pair up and may print
 * the result. The private constructor then snapshots each set into an unmodifiable one and bundles
 * the key, chain, trusted certificates and trust manager into an IdentityAndTrust. Selector lets
 * callers choose a configuration per peer host and port.
 */
package eu.zalsatro.digit.ecas.util.httpclient.protocol.bouncycastle;

import eu.zalsatro.digit.ecas.client.DesktopUtil;
import eu.zalsatro.digit.ecas.util.Buildable;
import eu.zalsatro.digit.ecas.util.commons.lang.CommonUtils;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Instances come only from Builder.build, because the constructor is private and takes a Builder.
 */
public final class StandardNamesTlsSocketConfiguration {
    /**
     * Starts from empty sets, with the resumption flag taken from JsseUtil.ALLOW_LEGACY_RESUMPTION
     * and renegotiation refused.
     */
    @NotNull
    public static Builder builder() {
        return new Builder();
    }

    /**
     * The new builder gets its own sets and its own clone of the chain array, so later edits to
     * either builder do not show in the other; the certificate objects, private key and trust
     * manager are shared references.
     */
    @NotNull
    public static Builder builder(@NotNull final Builder copy) {
        return new Builder(copy);
    }

    /**
     * Seeds a builder from a built configuration so it can be adjusted and rebuilt; the
     * configuration itself stays unchanged.
     */
    @NotNull
    public static Builder builder(@NotNull final StandardNamesTlsSocketConfiguration copy) {
        return new Builder(copy);
    }

    /**
     * The returned selector ignores peer host and port, so every call to select and getDefault
     * yields the same configuration object.
     */
    @NotNull
    public static Selector selector(@NotNull final StandardNamesTlsSocketConfiguration configuration) {
        return new Selector() {
            @Override
            @NotNull
            public StandardNamesTlsSocketConfiguration getDefault() {
                return configuration;
            }

            @Override
            @NotNull
            public StandardNamesTlsSocketConfiguration select(@NotNull final String peerHostName, final int peerPort) {
                return configuration;
            }
        };
    }

    /**
     * Null and empty input both give the shared empty set and one element gives a singleton.
     * Larger input is copied into a LinkedHashSet, which keeps the source's iteration order and
     * detaches the result from later changes to the builder's set.
     */
    @NotNull
    private static <T> Set<T> unmodifiableLinkedSet(@Nullable final Collection<? extends T> c) {
        if (null == c || c.isEmpty()) {
            return Collections.emptySet();
        }
        if (c.size() == 1) {
            return Collections.singleton(c.iterator().next());
        }
        return Collections.unmodifiableSet(new LinkedHashSet<T>(c));
    }

    /**
     * Each set keeps the builder's insertion order and cannot be modified; the order matters only
     * for iteration, because Set.equals ignores it.
     */
    @NotNull
    private final Set<JsseAlpnProtocolName> enabledAlpnProtocolNames;
    @NotNull
    private final Set<JsseCipherSuite> enabledCipherSuites;
    @NotNull
    private final Set<JsseHashAlgorithm> enabledHashAlgorithms;
    @NotNull
    private final Set<JsseNamedCurve> enabledNamedCurves;
    @NotNull
    private final Set<JsseProtocolVersion> enabledProtocols;
    @NotNull
    private final Set<JsseSignatureAlgorithm> enabledSignatureAlgorithms;
    /**
     * Copied from the builder as given; neither flag is checked by validate.
     */
    private final boolean acceptInsecureRenegotiation;
    private final boolean acceptInsecureSessionResumption;
    @NotNull
    private final IdentityAndTrust identityAndTrust;

    /**
     * Reads the builder's fields directly and is called only from build, after validate has pruned
     * and defaulted them. The private key is passed on here before build clears it in the builder.
     */
    private StandardNamesTlsSocketConfiguration(@NotNull final Builder builder) {
        identityAndTrust = new IdentityAndTrust(builder.trustedCertificates, builder.identityCertificateChain, builder.identityPrivateKey, builder.clientTrustManager);
        enabledCipherSuites = unmodifiableLinkedSet(builder.enabledCipherSuites);
        enabledProtocols = unmodifiableLinkedSet(builder.enabledProtocols);
        enabledHashAlgorithms = unmodifiableLinkedSet(builder.enabledHashAlgorithms);
        enabledSignatureAlgorithms = unmodifiableLinkedSet(builder.enabledSignatureAlgorithms);
        enabledNamedCurves = unmodifiableLinkedSet(builder.enabledNamedCurves);
        acceptInsecureRenegotiation = builder.acceptInsecureRenegotiation;
        acceptInsecureSessionResumption = builder.acceptInsecureSessionResumption;
        enabledAlpnProtocolNames = unmodifiableLinkedSet(builder.enabledAlpnProtocolNames);
    }

    @NotNull
    public Set<JsseAlpnProtocolName> getEnabledAlpnProtocolNames() {
        return enabledAlpnProtocolNames;
    }

    @NotNull
    public Set<JsseCipherSuite> getEnabledCipherSuites() {
        return enabledCipherSuites;
    }

    @NotNull
    public Set<JsseHashAlgorithm> getEnabledHashAlgorithms() {
        return enabledHashAlgorithms;
    }

    @NotNull
    public Set<JsseNamedCurve> getEnabledNamedCurves() {
        return enabledNamedCurves;
    }

    @NotNull
    public Set<JsseProtocolVersion> getEnabledProtocols() {
        return enabledProtocols;
    }

    @NotNull
    public Set<JsseSignatureAlgorithm> getEnabledSignatureAlgorithms() {
        return enabledSignatureAlgorithms;
    }

    @NotNull
    public IdentityAndTrust getIdentityAndTrust() {
        return identityAndTrust;
    }

    public boolean isAcceptInsecureRenegotiation() {
        return acceptInsecureRenegotiation;
    }

    public boolean isAcceptInsecureSessionResumption() {
        return acceptInsecureSessionResumption;
    }

    /**
     * Sets compare by content only, so two configurations listing the same cipher suites in a
     * different order are equal.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final StandardNamesTlsSocketConfiguration that = (StandardNamesTlsSocketConfiguration) o;

        if (acceptInsecureRenegotiation != that.acceptInsecureRenegotiation) return false;
        if (acceptInsecureSessionResumption != that.acceptInsecureSessionResumption) return false;
        if (!enabledAlpnProtocolNames.equals(that.enabledAlpnProtocolNames)) return false;
        if (!enabledCipherSuites.equals(that.enabledCipherSuites)) return false;
        if (!enabledHashAlgorithms.equals(that.enabledHashAlgorithms)) return false;
        if (!enabledNamedCurves.equals(that.enabledNamedCurves)) return false;
        if (!enabledProtocols.equals(that.enabledProtocols)) return false;
        if (!enabledSignatureAlgorithms.equals(that.enabledSignatureAlgorithms)) return false;
        return identityAndTrust.equals(that.identityAndTrust);
    }

    /**
     * Combines fields in the same order equals compares them, multiplying by 31 at each step.
     * Set.hashCode sums element hashes, so ordering inside a set does not change the result, which
     * keeps this consistent with equals.
     */
    @Override
    public int hashCode() {
        int result = (acceptInsecureRenegotiation ? 1 : 0);
        result = 31 * result + (acceptInsecureSessionResumption ? 1 : 0);
        result = 31 * result + enabledAlpnProtocolNames.hashCode();
        result = 31 * result + enabledCipherSuites.hashCode();
        result = 31 * result + enabledHashAlgorithms.hashCode();
        result = 31 * result + enabledNamedCurves.hashCode();
        result = 31 * result + enabledProtocols.hashCode();
        result = 31 * result + enabledSignatureAlgorithms.hashCode();
        result = 31 * result + identityAndTrust.hashCode();
        return result;
    }

    /**
     * Lists the flags and every set in declaration order; the identity part is rendered by
     * IdentityAndTrust.toString.
     */
    @Override
    public String toString() {
        return "StandardNamesTlsSocketConfiguration{" +
                "acceptInsecureRenegotiation=" + acceptInsecureRenegotiation +
                ", acceptInsecureSessionResumption=" + acceptInsecureSessionResumption +
                ", enabledAlpnProtocolNames=" + enabledAlpnProtocolNames +
                ", enabledCipherSuites=" + enabledCipherSuites +
                ", enabledHashAlgorithms=" + enabledHashAlgorithms +
                ", enabledNamedCurves=" + enabledNamedCurves +
                ", enabledProtocols=" + enabledProtocols +
                ", enabledSignatureAlgorithms=" + enabledSignatureAlgorithms +
                ", identityAndTrust=" + identityAndTrust +
                '}';
    }

    /**
     * Mutable and meant to be used by one caller at a time; build reads every field, so finish all
     * setter calls before building.
     */
    public static final class Builder implements Buildable<StandardNamesTlsSocketConfiguration> {
        private boolean acceptInsecureRenegotiation;
        /**
         * Renegotiation stays at the boolean default of false, while resumption takes its default
         * from JsseUtil.
         */
        private boolean acceptInsecureSessionResumption = JsseUtil.ALLOW_LEGACY_RESUMPTION;
        /**
         * Both certificateTrustSelector overloads and both clientTrustManager overloads write this
         * one field, so whichever call comes last wins.
         */
        @Nullable
        private ExtendedClientTrustManager clientTrustManager;
        @NotNull
        private final Set<JsseAlpnProtocolName> enabledAlpnProtocolNames;
        @NotNull
        private final Set<JsseCipherSuite> enabledCipherSuites;
        @NotNull
        private final Set<JsseHashAlgorithm> enabledHashAlgorithms;
        @NotNull
        private final Set<JsseNamedCurve> enabledNamedCurves;
        @NotNull
        private final Set<JsseProtocolVersion> enabledProtocols;
        @NotNull
        private final Set<JsseSignatureAlgorithm> enabledSignatureAlgorithms;
        @Nullable
        private X509Certificate[] identityCertificateChain;
        @Nullable
        private PrivateKey identityPrivateKey;
        /**
         * A HashSet, so trusted certificates are deduplicated by equals and have no defined order;
         * entries are only ever added, never removed.
         */
        @NotNull
        private final Set<X509Certificate> trustedCertificates = new HashSet<X509Certificate>();

        /**
         * LinkedHashSet keeps first-insertion order and drops duplicates, so adding a cipher suite
         * again does not move it; with A then B then A the order stays A, B.
         */
        public Builder() {
            enabledAlpnProtocolNames = new LinkedHashSet<JsseAlpnProtocolName>();
            enabledCipherSuites = new LinkedHashSet<JsseCipherSuite>();
            enabledHashAlgorithms = new LinkedHashSet<JsseHashAlgorithm>();
            enabledNamedCurves = new LinkedHashSet<JsseNamedCurve>();
            enabledProtocols = new LinkedHashSet<JsseProtocolVersion>();
            enabledSignatureAlgorithms = new LinkedHashSet<JsseSignatureAlgorithm>();
        }

        /**
         * Calls this() first so the sets exist before addAll copies into them. A source builder
         * that has already been built has a null private key, because build clears it. A copy made
         * from it with a chain set will then fail validate unless a key is supplied again.
         */
        public Builder(@NotNull final Builder copy) {
            this();
            CommonUtils.checkNotNull(copy, "copy");
            // Goes through the Collection overload, adding into this builder's own HashSet rather
            // than sharing the source set.
            trustedCertificates(copy.trustedCertificates);
            identityCertificateChain = (null == copy.identityCertificateChain) ? null : copy.identityCertificateChain.clone();
            identityPrivateKey = copy.identityPrivateKey;
            enabledCipherSuites.addAll(copy.enabledCipherSuites);
            enabledProtocols.addAll(copy.enabledProtocols);
            enabledHashAlgorithms.addAll(copy.enabledHashAlgorithms);
            enabledSignatureAlgorithms.addAll(copy.enabledSignatureAlgorithms);
            enabledNamedCurves.addAll(copy.enabledNamedCurves);
            acceptInsecureRenegotiation = copy.acceptInsecureRenegotiation;
            acceptInsecureSessionResumption = copy.acceptInsecureSessionResumption;
            enabledAlpnProtocolNames.addAll(copy.enabledAlpnProtocolNames);
            clientTrustManager = copy.clientTrustManager;
        }

        /**
         * Mirrors the builder copy constructor but reads the identity fields through the
         * configuration's IdentityAndTrust getters.
         */
        public Builder(@NotNull final StandardNamesTlsSocketConfiguration copy) {
            this();
            CommonUtils.checkNotNull(copy, "copy");
            trustedCertificates(copy.identityAndTrust.getTrustedCertificates());
            identityCertificateChain = (null == copy.identityAndTrust.getIdentityCertificateChain()) ? null : copy.identityAndTrust.getIdentityCertificateChain().clone();
            identityPrivateKey = copy.identityAndTrust.getIdentityPrivateKey();
            enabledCipherSuites.addAll(copy.enabledCipherSuites);
            enabledProtocols.addAll(copy.enabledProtocols);
            enabledHashAlgorithms.addAll(copy.enabledHashAlgorithms);
            enabledSignatureAlgorithms.addAll(copy.enabledSignatureAlgorithms);
            enabledNamedCurves.addAll(copy.enabledNamedCurves);
            acceptInsecureRenegotiation = copy.acceptInsecureRenegotiation;
            acceptInsecureSessionResumption = copy.acceptInsecureSessionResumption;
            enabledAlpnProtocolNames.addAll(copy.enabledAlpnProtocolNames);
            clientTrustManager = copy.identityAndTrust.getClientTrustManager();
        }

        /**
         * Stored as given and copied into the configuration at build time.
         */
        public Builder acceptInsecureRenegotiation(final boolean acceptInsecureRenegotiation) {
            this.acceptInsecureRenegotiation = acceptInsecureRenegotiation;
            return this;
        }

        /**
         * Overrides the default taken from JsseUtil.ALLOW_LEGACY_RESUMPTION.
         */
        public Builder acceptInsecureSessionResumption(final boolean acceptInsecureSessionResumption) {
            this.acceptInsecureSessionResumption = acceptInsecureSessionResumption;
            return this;
        }

        /**
         * validate runs first and may change this builder: it drops unimplemented hash and
         * signature algorithms and adds default curves, so the builder holds those values
         * afterwards. The key is cleared only after the configuration has captured it. A second
         * build on the same builder with a chain still set therefore throws from validate, because
         * the key is now null and the chain is not.
         */
        @Override
        @NotNull
        public StandardNamesTlsSocketConfiguration build() {
            validate();
            final StandardNamesTlsSocketConfiguration configuration = new StandardNamesTlsSocketConfiguration(this);
            identityPrivateKey = null;
            return configuration;
        }

        /**
         * @see #certificateTrustSelector(ExtendedCertificateTrustSelector)
         */
        @Deprecated
        public Builder certificateTrustSelector(final CertificateTrustSelector certificateTrustSelector) {
            // Null clears any trust manager. Any other selector is adapted to the extended type if
            // needed and then goes through the non-deprecated overload.
            if (null == certificateTrustSelector) {
                clientTrustManager = null;
                return this;
            } else {
                final ExtendedCertificateTrustSelector extendedCertificateTrustSelector;
                if (certificateTrustSelector instanceof ExtendedCertificateTrustSelector) {
                    extendedCertificateTrustSelector = (ExtendedCertificateTrustSelector) certificateTrustSelector;
                } else {
                    extendedCertificateTrustSelector = new ExtendedCertificateTrustSelectorAdapter(certificateTrustSelector);
                }
                return certificateTrustSelector(extendedCertificateTrustSelector);
            }
        }

        /**
         * Wraps the selector in a CertificateSelectorTrustManager, replacing any trust manager set
         * earlier.
         */
        public Builder certificateTrustSelector(final ExtendedCertificateTrustSelector certificateTrustSelector) {
            if (null == certificateTrustSelector) {
                clientTrustManager = null;
                return this;
            } else {
                clientTrustManager = new CertificateSelectorTrustManager(certificateTrustSelector);
                return this;
            }
        }

        /**
         * @see #clientTrustManager(ExtendedClientTrustManager)
         */
        @Deprecated
        public Builder clientTrustManager(final ClientTrustManager clientTrustManager) {
            // Null clears the field. A plain ClientTrustManager is wrapped in an adapter unless it
            // already implements the extended interface.
            if (null == clientTrustManager) {
                this.clientTrustManager = null;
                return this;
            } else {
                final ExtendedClientTrustManager extendedClientTrustManager;
                if (clientTrustManager instanceof ExtendedClientTrustManager) {
                    extendedClientTrustManager = (ExtendedClientTrustManager) clientTrustManager;
                } else {
                    extendedClientTrustManager = new ExtendedClientTrustManagerAdapter(clientTrustManager);
                }
                return clientTrustManager(extendedClientTrustManager);
            }
        }

        /**
         * Accepts null, which clears the trust manager; validate then requires at least one
         * trusted certificate.
         */
        public Builder clientTrustManager(final ExtendedClientTrustManager clientTrustManager) {
            this.clientTrustManager = clientTrustManager;
            return this;
        }

        /**
         * Prints to standard output only when JsseUtil reports JSSE debugging on. It runs as the
         * last step of validate, so it shows the pruned algorithm sets and any defaulted curves.
         */
        private void debugConfig() {
            if (JsseUtil.isJsseDebugEnabled()) {
                System.out.println("TLS client SSLSocketFactory configured to accept the following Cipher Suites: ");
                for (JsseCipherSuite enabledCipherSuite : enabledCipherSuites) {
                    System.out.println("\t-Enabled Cipher Suite: " + enabledCipherSuite.getJsseName());
                }
                System.out.println("TLS client SSLSocketFactory configured to accept the following Protocol Versions: ");
                for (JsseProtocolVersion enabledProtocol : enabledProtocols) {
                    System.out.println("\t-Enabled Protocol Version: " + enabledProtocol.getJsseName());
                }
                System.out.println("TLS client SSLSocketFactory configured to accept the following Hash Algorithms: ");
                for (JsseHashAlgorithm hashAlgorithm : enabledHashAlgorithms) {
                    System.out.println("\t-Enabled Hash Algorithm: " + hashAlgorithm.getJsseName());
                }
                System.out.println("TLS client SSLSocketFactory configured to accept the following Signature Algorithms: ");
                for (JsseSignatureAlgorithm signatureAlgorithm : enabledSignatureAlgorithms) {
                    System.out.println("\t-Enabled Signature Algorithm: " + signatureAlgorithm.getJsseName());
                }
                System.out.println("TLS client SSLSocketFactory configured to accept the following Elliptic Curves: ");
                for (JsseNamedCurve enabledNamedCurve : enabledNamedCurves) {
                    System.out.println("\t-Enabled Elliptic Curve: " + enabledNamedCurve.getJsseName());
                }
                if (null != identityCertificateChain) {
                    System.out.println("TLS client SSLSocketFactory configured to use the following Client Certificate Chain: ");
                    // Index 0 is printed as the client certificate and each later index as a
                    // numbered authority; a three-entry chain prints the client certificate, then
                    // authorities 1 and 2.
                    for (int i = 0; i < identityCertificateChain.length; i++) {
                        final X509Certificate identityCertificate = identityCertificateChain[i];
                        if (i == 0) {
                            System.out.println("\t-Client Certificate:\n" + CertificateUtil.appendCertificateDetails(identityCertificate, new StringBuilder(), "\t\t", "\n"));
                        } else {
                            System.out.println("\t-Client Certificate Authority no" + i + ":\n" + CertificateUtil.appendCertificateDetails(identityCertificate, new StringBuilder(), "\t\t", "\n"));
                        }
                    }
                }
                if (null != identityPrivateKey) {
                    System.out.println("TLS client SSLSocketFactory configured to use a private key for algorithm: " + identityPrivateKey.getAlgorithm());
                }
                // When a custom trust manager is set, the trusted certificate list is not printed
                // at all.
                if (null != clientTrustManager) {
                    System.out.println("TLS client SSLSocketFactory configured to use a custom clientTrustManager: \"" + clientTrustManager + "\"");
                } else {
                    System.out.println("TLS client SSLSocketFactory configured to trust the following Certificate Authorities: ");
                    for (X509Certificate trustedCertificate : trustedCertificates) {
                        System.out.println("\t-Trusted Certificate:\n" + CertificateUtil.appendCertificateDetails(trustedCertificate, new StringBuilder(), "\t\t", "\n"));
                    }
                }
                System.out.println("TLS client SSLSocketFactory configured to " + (acceptInsecureSessionResumption ? "accept" : "refuse") + " insecure session resumption without extended master secret");
                System.out.println("TLS client SSLSocketFactory configured to " + (acceptInsecureRenegotiation ? "accept" : "refuse") + " insecure renegotiation");
                if (null != enabledAlpnProtocolNames && !enabledAlpnProtocolNames.isEmpty()) {
                    System.out.println("TLS client SSLSocketFactory configured to send the following ALPN protocol identifiers: ");
                    for (JsseAlpnProtocolName jsseAlpnProtocolName : enabledAlpnProtocolNames) {
                        System.out.println("\t-Enabled ALPN ProtocolName: \"" + jsseAlpnProtocolName.getJsseName() + "\" (for " + jsseAlpnProtocolName.getDescription() + ")");
                    }
                }
            }
        }

        /**
         * Adds to what is already present rather than replacing it, so repeated calls accumulate;
         * the same holds for every enabled... setter below.
         */
        public Builder enabledAlpnProtocolNames(final JsseAlpnProtocolName... enabledAlpnProtocolNames) {
            Collections.addAll(this.enabledAlpnProtocolNames, enabledAlpnProtocolNames);
            return this;
        }

        /**
         * Names are turned into constants by the type's MAPPER before being added; the same
         * pattern repeats for every String overload below.
         */
        public Builder enabledAlpnProtocolNames(final String... enabledAlpnProtocolNames) {
            this.enabledAlpnProtocolNames.addAll(JsseAlpnProtocolName.MAPPER.fromNames(enabledAlpnProtocolNames));
            return this;
        }

        public Builder enabledCipherSuites(final JsseCipherSuite... enabledCipherSuites) {
            Collections.addAll(this.enabledCipherSuites, enabledCipherSuites);
            return this;
        }

        public Builder enabledCipherSuites(final String... enabledCipherSuites) {
            this.enabledCipherSuites.addAll(JsseCipherSuite.MAPPER.fromNames(enabledCipherSuites));
            return this;
        }

        public Builder enabledHashAlgorithms(final JsseHashAlgorithm... enabledHashAlgorithms) {
            Collections.addAll(this.enabledHashAlgorithms, enabledHashAlgorithms);
            return this;
        }

        public Builder enabledHashAlgorithms(final String... enabledHashAlgorithms) {
            this.enabledHashAlgorithms.addAll(JsseHashAlgorithm.MAPPER.fromNames(enabledHashAlgorithms));
            return this;
        }

        public Builder enabledNamedCurves(final JsseNamedCurve... enabledNamedCurves) {
            Collections.addAll(this.enabledNamedCurves, enabledNamedCurves);
            return this;
        }

        public Builder enabledNamedCurves(final String... enabledNamedCurves) {
            this.enabledNamedCurves.addAll(JsseNamedCurve.MAPPER.fromNames(enabledNamedCurves));
            return this;
        }

        public Builder enabledProtocols(final JsseProtocolVersion... enabledProtocols) {
            Collections.addAll(this.enabledProtocols, enabledProtocols);
            return this;
        }

        public Builder enabledProtocols(final String... enabledProtocols) {
            this.enabledProtocols.addAll(JsseProtocolVersion.MAPPER.fromNames(enabledProtocols));
            return this;
        }

        public Builder enabledSignatureAlgorithms(final JsseSignatureAlgorithm... enabledSignatureAlgorithms) {
            Collections.addAll(this.enabledSignatureAlgorithms, enabledSignatureAlgorithms);
            return this;
        }

        public Builder enabledSignatureAlgorithms(final String... enabledSignatureAlgorithms) {
            this.enabledSignatureAlgorithms.addAll(JsseSignatureAlgorithm.MAPPER.fromNames(enabledSignatureAlgorithms));
            return this;
        }

        /**
         * Splits each pair into its hash and signature parts and adds them to the two separate
         * sets. The pairing itself is not kept: giving two pairs yields two hashes and two
         * signatures with no link between them.
         */
        public Builder enabledSignatureAndHashAlgorithms(final JsseSignatureAndHashAlgorithm... enabledSignatureAndHashAlgorithms) {
            for (final JsseSignatureAndHashAlgorithm enabledSignatureAndHashAlgorithm : enabledSignatureAndHashAlgorithms) {
                enabledHashAlgorithms.add(enabledSignatureAndHashAlgorithm.getJsseHashAlgorithm());
                enabledSignatureAlgorithms.add(enabledSignatureAndHashAlgorithm.getJsseSignatureAlgorithm());
            }
            return this;
        }

        /**
         * An unknown name throws IllegalArgumentException, but the names before it in the same
         * call have already been added to both sets.
         */
        public Builder enabledSignatureAndHashAlgorithms(final String... enabledSignatureAndHashAlgorithms) {
            for (final String enabledSignatureAndHashAlgorithm : enabledSignatureAndHashAlgorithms) {
                final JsseSignatureAndHashAlgorithm jsseSignatureAndHashAlgorithm = JsseSignatureAndHashAlgorithm.MAPPER.fromName(enabledSignatureAndHashAlgorithm);
                if (null == jsseSignatureAndHashAlgorithm) {
                    throw new IllegalArgumentException("Invalid SignatureAndHashAlgorithm: \"" + enabledSignatureAndHashAlgorithm + "\"");
                }
                enabledHashAlgorithms.add(jsseSignatureAndHashAlgorithm.getJsseHashAlgorithm());
                enabledSignatureAlgorithms.add(jsseSignatureAndHashAlgorithm.getJsseSignatureAlgorithm());
            }
            return this;
        }

        /**
         * Null leaves the current chain in place instead of clearing it. The array is cloned so
         * the caller can reuse theirs, while the certificates inside are shared.
         */
        public Builder identityCertificateChain(final X509Certificate... identityCertificateChain) {
            if (null != identityCertificateChain) {
                this.identityCertificateChain = identityCertificateChain.clone();
            }
            return this;
        }

        /**
         * Each string is parsed by DesktopUtil.stringToCertificate in array order, so index 0
         * becomes the client certificate; null leaves the current chain unchanged.
         */
        public Builder identityCertificateChain(final String... identityCertificateChain) throws CertificateException {
            if (null != identityCertificateChain) {
                this.identityCertificateChain = new X509Certificate[identityCertificateChain.length];
                for (int i = 0; i < identityCertificateChain.length; i++) {
                    this.identityCertificateChain[i] = DesktopUtil.stringToCertificate(identityCertificateChain[i]);
                }
            }
            return this;
        }

        /**
         * Null is accepted, but validate then needs the chain to be null or empty.
         */
        public Builder identityPrivateKey(final PrivateKey identityPrivateKey) {
            this.identityPrivateKey = identityPrivateKey;
            return this;
        }

        /**
         * When there is no key and no chain entries, it returns true. Otherwise it tests only RSA:
         * for any non-RSA public key in chain[0] it returns true without comparing anything.
         * validate rejects a key without a chain, and a chain without a key, before calling this,
         * so chain[0] is present whenever this line is reached from there.
         */
        private boolean matches(@Nullable final PrivateKey identityPrivateKey, @Nullable final X509Certificate[] identityCertificateChain) {
            if (null == identityPrivateKey) {
                if (null == identityCertificateChain || identityCertificateChain.length == 0) {
                    return true;
                }
            }

            final PublicKey publicKey = identityCertificateChain[0].getPublicKey();
            // A null or non-RSA private key against an RSA certificate fails here, because
            // instanceof is false for null.
            if (publicKey instanceof RSAPublicKey) {
                if (!(identityPrivateKey instanceof RSAPrivateKey)) {
                    return false;
                }
                final RSAPrivateKey rsaPrivateKey = (RSAPrivateKey) identityPrivateKey;
                final RSAPublicKey rsaPublicKey = (RSAPublicKey) publicKey;
                // Equal moduli are needed but not enough, so a round-trip test on the exponents
                // follows.
                if (!rsaPrivateKey.getModulus().equals(rsaPublicKey.getModulus())) {
                    return false;
                }
                // A fixed test value that is raised to the public exponent and then to the private
                // exponent, both modulo the shared modulus.
                final BigInteger message = new BigInteger("47");

                // The round trip returns the starting value only when the private exponent inverts
                // the public one, so a key with the right modulus but the wrong exponent is
                // rejected.
                if (!message.modPow(rsaPublicKey.getPublicExponent(), rsaPublicKey.getModulus()).modPow(rsaPrivateKey.getPrivateExponent(), rsaPrivateKey.getModulus()).equals(message)) {
                    return false;
                }
            }

            return true;
        }

        /**
         * Accumulates into the HashSet; passing a certificate already present changes nothing.
         */
        public Builder trustedCertificates(final X509Certificate... trustedCertificates) {
            Collections.addAll(this.trustedCertificates, trustedCertificates);
            return this;
        }

        /**
         * Used by both copy constructors; the collection's elements are copied, not the collection
         * itself.
         */
        public Builder trustedCertificates(final Collection<X509Certificate> trustedCertificates) {
            this.trustedCertificates.addAll(trustedCertificates);
            return this;
        }

        /**
         * Each string is parsed and added in turn, so if a later one throws CertificateException,
         * the earlier ones stay added.
         */
        public Builder trustedCertificates(final String... trustedCertificates) throws CertificateException {
            for (String trustedCertificate : trustedCertificates) {
                final X509Certificate x509Certificate = DesktopUtil.stringToCertificate(trustedCertificate);
                this.trustedCertificates.add(x509Certificate);
            }
            return this;
        }

        /**
         * Checks run in a fixed order, and the first failure throws IllegalArgumentException.
         * Trust must come from certificates or a trust manager; cipher suites and protocols must
         * be non-empty. Unimplemented algorithms are pruned before the emptiness check, curves are
         * defaulted, the key and chain must be both present or both absent and must match, and
         * then the config may be printed.
         */
        private void validate() throws IllegalArgumentException {
            if (trustedCertificates.isEmpty() && null == clientTrustManager) {
                throw new IllegalArgumentException("trustedCertificates cannot be empty when clientTrustManager is null");
            }
            if (enabledCipherSuites.isEmpty()) {
                throw new IllegalArgumentException("enabledCipherSuites cannot be empty");
            }
            if (enabledProtocols.isEmpty()) {
                throw new IllegalArgumentException("enabledProtocols cannot be empty");
            }
            // Removal goes through the iterator so the set can shrink during the loop without a
            // ConcurrentModificationException. With {A implemented, B not}, the set becomes {A};
            // with none implemented it becomes empty and the next check throws.
            for (Iterator<JsseHashAlgorithm> iterator = enabledHashAlgorithms.iterator(); iterator.hasNext(); ) {
                final JsseHashAlgorithm jsseHashAlgorithm = iterator.next();
                if (!jsseHashAlgorithm.isImplemented()) {
                    iterator.remove();
                }
            }
            if (enabledHashAlgorithms.isEmpty()) {
                throw new IllegalArgumentException("enabledHashAlgorithms must contain at least one implemented value");
            }
            // Same pruning as for hash algorithms, applied to signature algorithms.
            for (Iterator<JsseSignatureAlgorithm> iterator = enabledSignatureAlgorithms.iterator(); iterator.hasNext(); ) {
                final JsseSignatureAlgorithm jsseSignatureAlgorithm = iterator.next();
                if (!jsseSignatureAlgorithm.isImplemented()) {
                    iterator.remove();
                }
            }
            if (enabledSignatureAlgorithms.isEmpty()) {
                throw new IllegalArgumentException("enabledSignatureAlgorithms must contain at least one implemented value");
            }
            // Fills in the FIPS-approved curves only when the caller named none. Because this
            // changes the builder, a builder copied after build already carries these curves.
            if (enabledNamedCurves.isEmpty()) {
                Collections.addAll(enabledNamedCurves, JsseNamedCurve.getFipsApprovedNamedCurves());
            }
            // Key and chain must be given together: a key with a null or empty chain, or a
            // non-empty chain with no key, is rejected before matches runs.
            if ((null != identityPrivateKey) && (null == identityCertificateChain || identityCertificateChain.length == 0)) {
                throw new IllegalArgumentException("identityPrivateKey and identityCertificateChain do not match");
            } else if ((null == identityPrivateKey) && (null != identityCertificateChain && identityCertificateChain.length > 0)) {
                throw new IllegalArgumentException("identityPrivateKey and identityCertificateChain do not match");
            }
            // Runs only once both are present or both are absent; this is where an RSA key is
            // compared against the public key of chain[0].
            if (!matches(identityPrivateKey, identityCertificateChain)) {
                throw new IllegalArgumentException("Identity Key is not the private key of given identity certificate");
            }
            // Called last so the printout reflects the values the configuration will actually
            // receive.
            debugConfig();
        }
    }

    /**
     * Lets a caller supply a different configuration per connection target.
     */
    public interface Selector {
        /**
         * The configuration to use when no peer-specific choice applies.
         */
        @NotNull
        StandardNamesTlsSocketConfiguration getDefault();

        /**
         * Chooses a configuration for one peer; the implementation from selector(...) ignores both
         * arguments.
         */
        @NotNull
        StandardNamesTlsSocketConfiguration select(@NotNull final String peerHostName, final int peerPort);
    }
}
