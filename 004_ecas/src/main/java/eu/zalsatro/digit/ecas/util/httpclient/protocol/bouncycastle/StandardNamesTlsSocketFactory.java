package eu.zalsatro.digit.ecas.util.httpclient.protocol.bouncycastle;

import eu.zalsatro.digit.ecas.client.DesktopUtil;
import eu.zalsatro.digit.ecas.util.Buildable;
import eu.zalsatro.digit.ecas.util.commons.lang.CommonUtils;
import eu.zalsatro.digit.ecas.util.httpclient.UrlConnectionListener;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.UnknownHostException;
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

import javax.net.ssl.SSLSocketFactory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class is a configurable {@link SSLSocketFactory} which creates
 * {@link StandardNamesTlsSocket} instances sharing this factory's configuration.
 * @see StandardNamesTlsSocket
 * @see JsseUtil#isJsseDebugEnabled()
 */
public final class StandardNamesTlsSocketFactory
        extends SSLSocketFactory
        implements UrlConnectionListener {

    /**
     * Builder for {@link StandardNamesTlsSocketFactory SSLSocketFactory}.
     * @see StandardNamesTlsSocketFactory#builder()
     * @see StandardNamesTlsSocketFactory#builder(StandardNamesTlsSocketFactory)
     */
    public static final class Builder implements Buildable<StandardNamesTlsSocketFactory> {
        private final Set<X509Certificate> trustedCertificates;
        private X509Certificate[] identityCertificateChain;
        private PrivateKey identityPrivateKey;
        private final Set<JsseCipherSuite> enabledCipherSuites;
        private final Set<JsseProtocolVersion> enabledProtocols;
        private final Set<JsseHashAlgorithm> enabledHashAlgorithms;
        private final Set<JsseSignatureAlgorithm> enabledSignatureAlgorithms;
        private final Set<JsseNamedCurve> enabledNamedCurves;
        private boolean acceptInsecureRenegotiation;
        private final Set<JsseAlpnProtocolName> enabledAlpnProtocolNames;
        private ExtendedClientTrustManager clientTrustManager;

        /**
         * Create new builder.
         */
        public Builder() {
            // Trusted certificates have no preference order, so a plain HashSet is enough. Every
            // other collection here is a LinkedHashSet because its insertion order is the
            // negotiation preference order.
            trustedCertificates  = new HashSet<X509Certificate>();
            // In a LinkedHashSet, re-adding an element keeps its first position. To change the
            // preference order, start from a fresh builder rather than adding an element again.
            enabledCipherSuites = new LinkedHashSet<JsseCipherSuite>();
            enabledProtocols = new LinkedHashSet<JsseProtocolVersion>();
            enabledHashAlgorithms = new LinkedHashSet<JsseHashAlgorithm>();
            enabledSignatureAlgorithms = new LinkedHashSet<JsseSignatureAlgorithm>();
            enabledNamedCurves = new LinkedHashSet<JsseNamedCurve>();
            // Insecure renegotiation is refused unless acceptInsecureRenegotiation(true) is
            // called.
            acceptInsecureRenegotiation = false;
            enabledAlpnProtocolNames = new LinkedHashSet<JsseAlpnProtocolName>();
        }

        /**
         * Copy all initial settings for this builder from an existing builder.
         *
         * @param copy  The builder to copy initial settings from.
         * @throws NullPointerException if <code>copy</code> is <code>null</code>
         */
        public Builder(@NotNull final Builder copy) {
            // The check runs before any field of copy is read, so a null argument fails here and
            // not partway through copying.
            CommonUtils.checkNotNull(copy, "copy");

            // The field is final and starts empty, so the collection overload of
            // trustedCertificates() is used to fill it. That resolves to the Collection overload,
            // not the varargs one.
            trustedCertificates = new HashSet<X509Certificate>();
            trustedCertificates(copy.trustedCertificates);
            // The array is cloned so later changes to either builder's chain array do not affect
            // the other. The certificate objects themselves are shared.
            identityCertificateChain = (copy.identityCertificateChain == null ? null : copy.identityCertificateChain.clone());
            // The key is copied as it currently stands. If copy has already run build(), its key
            // is null, and this builder then needs a new key before its own build().
            identityPrivateKey = copy.identityPrivateKey;
            enabledCipherSuites = new LinkedHashSet<>();
            enabledCipherSuites.addAll(copy.enabledCipherSuites);
            enabledProtocols = new LinkedHashSet<>();
            enabledProtocols.addAll(copy.enabledProtocols);
            enabledHashAlgorithms = new LinkedHashSet<>();
            enabledHashAlgorithms.addAll(copy.enabledHashAlgorithms);
            enabledSignatureAlgorithms = new LinkedHashSet<>();
            enabledSignatureAlgorithms.addAll(copy.enabledSignatureAlgorithms);
            enabledNamedCurves = new LinkedHashSet<>();
            enabledNamedCurves.addAll(copy.enabledNamedCurves);
            acceptInsecureRenegotiation = copy.acceptInsecureRenegotiation;
            enabledAlpnProtocolNames = new LinkedHashSet<>();
            enabledAlpnProtocolNames.addAll(copy.enabledAlpnProtocolNames);
            // The trust manager instance is shared with the source builder.
            clientTrustManager = copy.clientTrustManager;
        }

        /**
         * Copy all initial settings for this builder from an existing socket factory.
         *
         * @param copy  The factory to copy initial settings from.
         * @throws NullPointerException if <code>copy</code> is <code>null</code>
         */
        public Builder(@NotNull final StandardNamesTlsSocketFactory copy) {
            CommonUtils.checkNotNull(copy, "copy");

            trustedCertificates = new HashSet<X509Certificate>();
            trustedCertificates(copy.identityAndTrust.getTrustedCertificates());
            // The chain array is cloned so this builder cannot alter the factory's array. The
            // private key is taken back from the factory, so a builder made from a factory can
            // build again without setting the key.
            identityCertificateChain = (copy.identityAndTrust.getIdentityCertificateChain() == null ? null : copy.identityAndTrust.getIdentityCertificateChain().clone());
            identityPrivateKey = copy.identityAndTrust.getIdentityPrivateKey();
            enabledCipherSuites = new LinkedHashSet<>();
            enabledCipherSuites.addAll(copy.enabledCipherSuites);
            enabledProtocols = new LinkedHashSet<>();
            enabledProtocols.addAll(copy.enabledProtocols);
            enabledHashAlgorithms = new LinkedHashSet<>();
            enabledHashAlgorithms.addAll(copy.enabledHashAlgorithms);
            enabledSignatureAlgorithms = new LinkedHashSet<>();
            enabledSignatureAlgorithms.addAll(copy.enabledSignatureAlgorithms);
            enabledNamedCurves = new LinkedHashSet<>();
            enabledNamedCurves.addAll(copy.enabledNamedCurves);
            acceptInsecureRenegotiation = copy.acceptInsecureRenegotiation;
            enabledAlpnProtocolNames = new LinkedHashSet<>();
            enabledAlpnProtocolNames.addAll(copy.enabledAlpnProtocolNames);
            // The same trust manager instance is shared with the source factory, not duplicated.
            clientTrustManager = copy.identityAndTrust.getClientTrustManager();
        }

        /**
         * Configures this builder to accept (rather than refuse) insecure renegotiations.
         *
         * @param acceptInsecureRenegotiation   <code>boolean</code> should this builder accept insecure renegotiations.
         * @return this builder
         */
        public Builder acceptInsecureRenegotiation(final boolean acceptInsecureRenegotiation) {
            this.acceptInsecureRenegotiation = acceptInsecureRenegotiation;
            return this;
        }

        /**
         * Create an <b>immutable</b> <code>StandardNamesTlsSocketFactory</code> based on this
         * builder's current state.
         * <p>
         * Note that after calling <code>build()</code>, the identity private key of this builder is cleared.
         * </p>
         *
         * @return a new <b>immutable</b> <code>StandardNamesTlsSocketFactory</code> based on the builder's current state
         */
        @Override
        public StandardNamesTlsSocketFactory build() {
            // validate() runs before the factory is constructed because it changes this builder.
            // It removes unimplemented hash and signature algorithms and fills in default named
            // curves. The factory must copy the sets after those changes.
            this.validate();

            final StandardNamesTlsSocketFactory factory = new StandardNamesTlsSocketFactory(this);
            identityPrivateKey = null;
            return factory;
        }

        /**
         * Sets the {@code CertificateTrustSelector} used by the new socket factory
         * to determine if a given certificate should be trusted.
         * <p>Setting {@code certificateTrustSelector} to {@code null} removes any
         * {@code ClientTrustManager} from this builder.
         * </p>
         *
         * @param certificateTrustSelector The <code>CertificateTrustSelector</code> to use when determining if a <code>X509Certificate</code> is trusted.
         * @return this builder
         */
        @Deprecated
        public Builder certificateTrustSelector(final CertificateTrustSelector certificateTrustSelector) {
            // Both trust selector setters and both trust manager setters write the single
            // clientTrustManager field. Whichever is called last wins, and passing null here also
            // clears a trust manager set by clientTrustManager(...).
            if (null == certificateTrustSelector) {
                this.clientTrustManager = null;
                return this;
            }

            final ExtendedCertificateTrustSelector extendedCertificateTrustSelector;
            if (certificateTrustSelector instanceof ExtendedCertificateTrustSelector) {
                extendedCertificateTrustSelector = (ExtendedCertificateTrustSelector) certificateTrustSelector;
            }
            else {
                extendedCertificateTrustSelector = new ExtendedCertificateTrustSelectorAdapter(certificateTrustSelector);
            }
            // The local variable has the static type ExtendedCertificateTrustSelector, so this
            // call resolves to the other overload and does not recurse.
            this.certificateTrustSelector(extendedCertificateTrustSelector);
            return this;
        }

        /**
         * Sets the {@code ExtendedCertificateTrustSelector} used by the new socket factory
         * to determine if a given certificate should be trusted.
         * <p>Setting {@code certificateTrustSelector} to {@code null} removes any
         * {@code ClientTrustManager} from this builder.
         * </p>
         *
         * @param certificateTrustSelector The <code>ExtendedCertificateTrustSelector</code> to use when determining if a <code>X509Certificate</code> is trusted.
         * @return this builder
         */
        public Builder certificateTrustSelector(final ExtendedCertificateTrustSelector certificateTrustSelector) {
            if (null == certificateTrustSelector) {
                this.clientTrustManager = null;
                return this;
            }

            this.clientTrustManager = new CertificateSelectorTrustManager(certificateTrustSelector);
            return this;
        }

        /**
         * Sets the {@code ClientTrustManager} used by the new socket factory
         * to determine if a server should be authorized.
         *
         * @param clientTrustManager The <code>ClientTrustManager</code> to use when determining if a <code>X509Certificate</code> is trusted.
         * <p>Setting {@code clientTrustManager} to {@code null} removes any
         * {@code ClientTrustManager} from this builder.
         * </p>
         * @return this builder.
         */
        @Deprecated
        public Builder clientTrustManager(final ClientTrustManager clientTrustManager) {
            if (null == clientTrustManager) {
                this.clientTrustManager = null;
                return this;
            }

            final ExtendedClientTrustManager extendedClientTrustManager;
            if (clientTrustManager instanceof ExtendedClientTrustManager) {
                extendedClientTrustManager = (ExtendedClientTrustManager) clientTrustManager;
            }
            else {
                extendedClientTrustManager = new ExtendedClientTrustManagerAdapter(clientTrustManager);
            }

            // The local variable has the static type ExtendedClientTrustManager, so this call
            // resolves to the overload below and does not recurse.
            this.clientTrustManager(extendedClientTrustManager);
            return this;
        }

        /**
         * Sets the {@code ExtendedClientTrustManager} used by the new socket factory
         * to determine if a server should be authorized.
         *
         * @param clientTrustManager The <code>ExtendedClientTrustManager</code> to use when determining if a <code>X509Certificate</code> is trusted.
         * <p>Setting {@code clientTrustManager} to {@code null} removes any
         * {@code ClientTrustManager} from this builder.
         * </p>
         * @return this builder.
         */
        public Builder clientTrustManager(final ExtendedClientTrustManager clientTrustManager) {
            // Null is accepted and clears the trust manager. build() then requires at least one
            // trusted certificate.
            this.clientTrustManager = clientTrustManager;
            return this;
        }

        /**
         * Display debugging symbols for this Socket Factory.
         *
         * @see JsseUtil#isJsseDebugEnabled()
         */
        private void debugConfig() {
            if (JsseUtil.isJsseDebugEnabled()) {
                System.out.println("TLS client SSLSocketFactory configured to accept the following Cipher Suites: ");
                for (final JsseCipherSuite jsseCipherSuite : this.enabledCipherSuites) {
                    System.out.println("\t-Enabled Cipher Suite: " + jsseCipherSuite.getJsseName());
                }
                System.out.println("TLS client SSLSocketFactory configured to accept the following Protocol Versions: ");
                for (final JsseProtocolVersion jsseProtocolVersion : this.enabledProtocols) {
                    System.out.println("\t-Enabled Protocol Version: " + jsseProtocolVersion.getJsseName());
                }
                System.out.println("TLS client SSLSocketFactory configured to accept the following Hash Algorithms: ");
                for (final JsseHashAlgorithm jsseHashAlgorithm : this.enabledHashAlgorithms) {
                    System.out.println("\t-Enabled Hash Algorithm: " + jsseHashAlgorithm.getJsseName());
                }
                System.out.println("TLS client SSLSocketFactory configured to accept the following Signature Algorithms: ");
                for (final JsseSignatureAlgorithm jsseSignatureAlgorithm : this.enabledSignatureAlgorithms) {
                    System.out.println("\t-Enabled Signature Algorithm: " + jsseSignatureAlgorithm.getJsseName());
                }
                System.out.println("TLS client SSLSocketFactory configured to accept the following Elliptic Curves: ");
                for (final JsseNamedCurve jsseCurve : this.enabledNamedCurves) {
                    System.out.println("\t-Enabled Elliptic Curve: " + jsseCurve.getJsseName());
                }

                if (null != this.identityCertificateChain) {
                    System.out.println("TLS client SSLSocketFactory configured to use the following Client Certificate Chain: ");
                    for (int i = 0; i < this.identityCertificateChain.length; i++) {
                        final X509Certificate certificate = this.identityCertificateChain[i];
                        // Index 0 is printed as the client certificate. Later entries are numbered
                        // from 1 as the authorities above it.
                        if (0 == i) {
                            System.out.println("\t-Client Certificate:\n" + CertificateUtil.appendCertificateDetails(certificate, new StringBuilder(), "\t\t", "\n"));
                        } else {
                            System.out.println("\t-Client Certificate Authority no" + i + ":\n" + CertificateUtil.appendCertificateDetails(certificate, new StringBuilder(), "\t\t", "\n"));
                        }
                    }
                }

                if (null != this.identityPrivateKey) {
                    // Only the key algorithm name is printed, never key material.
                    System.out.println("TLS client SSLSocketFactory configured to use a private key for algorithm: " + this.identityPrivateKey.getAlgorithm());
                }

                // When a trust manager is set, the trusted certificate list is not printed, even
                // if it is non-empty.
                if (null != this.clientTrustManager) {
                    System.out.println("TLS client SSLSocketFactory configured to use a custom clientTrustManager: \"" + this.clientTrustManager + "\"");
                } else {
                    System.out.println("TLS client SSLSocketFactory configured to trust the following Certificate Authorities: ");
                    for (final X509Certificate certificate : this.trustedCertificates) {
                        System.out.println("\t-Trusted Certificate:\n" + CertificateUtil.appendCertificateDetails(certificate, new StringBuilder(), "\t\t", "\n"));
                    }
                }

                System.out.println("TLS client SSLSocketFactory configured to " + (this.acceptInsecureRenegotiation ? "accept" : "refuse") + " insecure renegotiation");

                if (null != this.enabledAlpnProtocolNames && !this.enabledAlpnProtocolNames.isEmpty()) {
                    System.out.println("TLS client SSLSocketFactory configured to send the following ALPN protocol identifiers: ");
                    for (final JsseAlpnProtocolName jsseAlpnProtocolName : this.enabledAlpnProtocolNames) {
                        System.out.println("\t-Enabled ALPN ProtocolName: \"" + jsseAlpnProtocolName.getJsseName() + "\" (for " + jsseAlpnProtocolName.getDescription() + ")");
                    }
                }
            }
        }

        /**
         * Adds the {@code JsseAlpnProtocolName}s to be used by the new socket factory
         *
         * @param enabledAlpnProtocolNames The list of <code>JsseAlpnProtocolName</code>s to configure in this factory
         * @return this builder.
         * @see <a href="https://tools.ietf.org/html/rfc7301">RFC 7301 - Transport Layer Security (TLS) Application-Layer Protocol Negotiation Extension</a>
         */
        public Builder enabledAlpnProtocolNames(final JsseAlpnProtocolName... enabledAlpnProtocolNames) {
            Collections.addAll(this.enabledAlpnProtocolNames, enabledAlpnProtocolNames);
            return this;
        }

        /**
         * Adds the names to the set of {@code JsseAlpnProtocolName}s to be used
         * by the new socket factory. The decoded names must be a known
         * {@code JsseAlpnProtocolName} instance and <b>JsseName</b> property of the
         * {@code JsseAlpnProtocolName} will be used.
         * <p>Note that the order that the <b>JsseName</b> properties are added to
         * this set sets the iteration order.</p>
         *
         * @param enabledAlpnProtocolNames The list of <code>JsseAlpnProtocolName</code> names to configure in this factory
         * @return this builder.
         * @see <a href="https://tools.ietf.org/html/rfc7301">RFC 7301 - Transport Layer Security (TLS) Application-Layer Protocol Negotiation Extension</a>
         * @see JsseAlpnProtocolName
         */
        public Builder enabledAlpnProtocolNames(final String... enabledAlpnProtocolNames) {
            this.enabledAlpnProtocolNames.addAll(JsseAlpnProtocolName.MAPPER.fromNames(enabledAlpnProtocolNames));
            return this;
        }

        /**
         * Adds the {@code JsseCipherSuite}s to be used by the new socket factory.
         * <p>Note that the order that the {@code enabledCipherSuites} are added
         * to this set sets the iteration order.</p>
         *
         * @param enabledCipherSuites A list of the <code>JsseCipherSuite</code>s to use when negotiating
         * @return this builder
         */
        public Builder enabledCipherSuites(final JsseCipherSuite... enabledCipherSuites) {
            Collections.addAll(this.enabledCipherSuites, enabledCipherSuites);
            return this;
        }

        /**
         * Adds the names to be used by the new socket factory.
         * The names decoded must be a known {@code JsseCipherSuite} instances and
         * the <b>JsseName</b> properties of the {@code JsseCipherSuite}s will be used.
         * <p>Note that the order that the <b>JsseName</b> properties are added to
         * this set sets the iteration order.</p>
         *
         * @param enabledCipherSuites A list of the <code>JsseCipherSuite</code> names to use when negotiating
         * @return this builder.
         * @see JsseCipherSuite
         * @see JsseMapper
         */
        public Builder enabledCipherSuites(final String... enabledCipherSuites) {
            this.enabledCipherSuites.addAll(JsseCipherSuite.MAPPER.fromNames(enabledCipherSuites));
            return this;
        }

        /**
         * Adds the {@code JsseHashAlgorithm}s to be used by the new socket factory.
         * <p>Note that the order that the {@code enabledHashAlgorithms} are added
         * to this set sets the iteration order.</p>
         *
         * @param enabledHashAlgorithms A list of the <code>JsseHashAlgorithm</code>s to use when negotiating
         * @return this builder
         * @see JsseHashAlgorithm
         */
        public Builder enabledHashAlgorithms(final JsseHashAlgorithm... enabledHashAlgorithms) {
            Collections.addAll(this.enabledHashAlgorithms, enabledHashAlgorithms);
            return this;
        }

        /**
         * Adds the names to be used by the new socket factory.
         * The names decoded must be a known {@code JsseHashAlgorithm} instances and
         * the <b>JsseName</b> properties of the {@code JsseHashAlgorithm}s will be used.
         * <p>Note that the order that the <b>JsseName</b> properties are added to
         * this set sets the iteration order.</p>
         *
         * @param enabledHashAlgorithms A list of the <code>JsseHashAlgorithm</code> names to use when negotiating
         * @return this builder.
         * @see JsseHashAlgorithm
         * @see JsseMapper
         */
        public Builder enabledHashAlgorithms(final String... enabledHashAlgorithms) {
            this.enabledHashAlgorithms.addAll(JsseHashAlgorithm.MAPPER.fromNames(enabledHashAlgorithms));
            return this;
        }

        /**
         * Adds the {@code JsseNamedCurve}s to be used by the new socket factory.
         * <p>Note that the order that the {@code enabledNamedCurves} are added to
         * this set sets the iteration order.</p>
         *
         * @param enabledNamedCurves A list of the <code>JsseNamedCurve</code>s to use when negotiating a secure connection
         * @return this builder
         * @see JsseNamedCurve
         */
        public Builder enabledNamedCurves(final JsseNamedCurve... enabledNamedCurves) {
            Collections.addAll(this.enabledNamedCurves, enabledNamedCurves);
            return this;
        }

        /**
         * Adds the names of the {@code JsseNamedCurve}s to be used by the new socket factory.
         * The names decoded must be a known {@code JsseNamedCurve} instances and
         * the <b>JsseName</b> properties of the {@code JsseNamedCurve}s will be used.
         * <p>Note that the order that the <b>JsseName</b> properties are added to
         * this set sets the iteration order.</p>
         *
         * @param enabledNamedCurves A list of the <code>JsseNamedCurve</code> names to use when negotiating a secure connection
         * @return this builder.
         * @see JsseNamedCurve
         * @see JsseMapper
         */
        public Builder enabledNamedCurves(final String... enabledNamedCurves) {
            this.enabledNamedCurves.addAll(JsseNamedCurve.MAPPER.fromNames(enabledNamedCurves));
            return this;
        }

        /**
         * Adds the {@code JsseProtocolVersion}s to be used by the new socket factory.
         * <p>Note that the order that the {@code enabledProtocols} are added to
         * this set sets the iteration order.</p>
         *
         * @param enabledProtocols A list of the <code>JsseProtocolVersion</code>s to use when negotiating
         * @return this builder
         */
        public Builder enabledProtocols(final JsseProtocolVersion... enabledProtocols) {
            Collections.addAll(this.enabledProtocols, enabledProtocols);
            return this;
        }

        /**
         * Adds the names of the used {@code JsseProtocolVersion}s to be used by the new socket factory.
         * The names decoded must be a known {@code JsseProtocolVersion} instances and
         * the <b>JsseName</b> properties of the {@code JsseProtocolVersion}s will be used.
         * <p>Note that the order that the <b>JsseName</b> properties are added to
         * this set sets the iteration order.</p>
         *
         * @param enabledProtocols A list of the <code>JsseProtocolVersion</code> names to use when negotiating
         * @return this builder.
         * @see JsseProtocolVersion
         * @see JsseMapper
         */
        public Builder enabledProtocols(final String... enabledProtocols) {
            this.enabledProtocols.addAll(JsseProtocolVersion.MAPPER.fromNames(enabledProtocols));
            return this;
        }

        /**
         * Adds the {@code JsseSignatureAlgorithm}s to be used by the new socket factory.
         * <p>Note that the order that the {@code enabledSignatureAlgorithms} are
         * added to this set sets the iteration order.</p>
         *
         * @param enabledSignatureAlgorithms A list of the <code>JsseSignatureAlgorithm</code>s to use when negotiating
         * @return this builder
         * @see JsseSignatureAlgorithm
         */
        public Builder enabledSignatureAlgorithms(final JsseSignatureAlgorithm... enabledSignatureAlgorithms) {
            Collections.addAll(this.enabledSignatureAlgorithms, enabledSignatureAlgorithms);
            return this;
        }

        /**
         * Adds the names of the used {@code JsseSignatureAlgorithm}s to be used by the new socket factory.
         * The decoded names must be a known {@code JsseSignatureAlgorithm} instances and
         * the <b>JsseName</b> properties of the {@code JsseSignatureAlgorithm}s will be used.
         * <p>Note that the order that the <b>JsseName</b> properties are
         * added to this set sets the iteration order.</p>
         *
         * @param enabledSignatureAlgorithms A list of the <code>JsseSignatureAlgorithm</code> names to use when negotiating
         * @return this builder.
         * @see JsseSignatureAlgorithm
         * @see JsseMapper
         */
        public Builder enabledSignatureAlgorithms(final String... enabledSignatureAlgorithms) {
            this.enabledSignatureAlgorithms.addAll(JsseSignatureAlgorithm.MAPPER.fromNames(enabledSignatureAlgorithms));
            return this;
        }

        /**
         * Adds both the {@code JsseHashAlgorithm}s and {@code JsseSignatureAlgorithm}s
         * to be used by the new socket factory based on the set of
         * {@code JsseSignatureAndHashAlgorithm} values.
         * <p>Note that the order that the {@code enabledSignatureAndHashAlgorithms}
         * are added to this set sets the iteration order of both
         * {@code enabledHashAlgorithms} and {@code enabledSignatureAlgorithms}.</p>
         *
         * @param enabledSignatureAndHashAlgorithms A list of the <code>JsseSignatureAndHashAlgorithm</code> to use by the socket factory
         * @return this builder.
         * @see JsseHashAlgorithm
         * @see JsseSignatureAlgorithm
         * @see JsseSignatureAndHashAlgorithm
         */
        public Builder enabledSignatureAndHashAlgorithms(final JsseSignatureAndHashAlgorithm... enabledSignatureAndHashAlgorithms) {
            // Each pair is split into its hash and its signature, which go into two independent
            // sets. The pairing itself is not kept, and a hash or signature already present keeps
            // its earlier position.
            for (final JsseSignatureAndHashAlgorithm signatureAndHashAlgorithm : enabledSignatureAndHashAlgorithms) {
                this.enabledHashAlgorithms.add(signatureAndHashAlgorithm.getJsseHashAlgorithm());
                this.enabledSignatureAlgorithms.add(signatureAndHashAlgorithm.getJsseSignatureAlgorithm());
            }
            return this;
        }

        /**
         * Adds names of the {@code JsseHashAlgorithm}s and {@code JsseSignatureAlgorithm}s
         * to be used by the new socket factory based on the name of the
         * {@code JsseSignatureAndHashAlgorithm} values.
         * <p>Note that the order that the {@code enabledSignatureAndHashAlgorithms}
         * are added to this set sets the iteration order of both
         * {@code enabledHashAlgorithms} and {@code enabledSignatureAlgorithms}.</p>
         *
         * @param enabledSignatureAndHashAlgorithms A list of <code>JsseSignatureAndHashAlgorithm</code> names to use by the socket factory
         * @return this builder.
         * @see JsseHashAlgorithm
         * @see JsseSignatureAlgorithm
         * @see JsseSignatureAndHashAlgorithm
         * @see JsseMapper
         * @throws IllegalArgumentException if any <code>enabledSignatureAndHashAlgorithms</code> is <b>not</b> a known <code>JsseSignatureAndHashAlgorithm</code>
         */
        public Builder enabledSignatureAndHashAlgorithms(final String... enabledSignatureAndHashAlgorithms) {
            for (final String signatureAndHashAlgorithmName : enabledSignatureAndHashAlgorithms) {
                // Names are resolved one at a time. If a later name is unknown, the hash and
                // signature algorithms from the earlier names have already been added before the
                // IllegalArgumentException is thrown.
                final JsseSignatureAndHashAlgorithm signatureAndHashAlgorithm = JsseSignatureAndHashAlgorithm.MAPPER.fromName(signatureAndHashAlgorithmName);
                if (null == signatureAndHashAlgorithm) {
                    throw new IllegalArgumentException("Invalid SignatureAndHashAlgorithm: \"" + signatureAndHashAlgorithmName + "\"");
                }
                this.enabledHashAlgorithms.add(signatureAndHashAlgorithm.getJsseHashAlgorithm());
                this.enabledSignatureAlgorithms.add(signatureAndHashAlgorithm.getJsseSignatureAlgorithm());
            }
            return this;
        }

        /**
         * Sets the certificate chain identifying the new socket factory. The identity certificates chain
         * allows the server to validate the client's identity. The first
         * certificate is the client's certificate and each subsequent
         * certificate is a certificate authority of the previous certificate.
         * <p>A {@code null} argument leaves the current chain unchanged.</p>
         * <br><b>Note:</b><p>If the <code>identityCertificateChain</code> is non-<code>null</code>
         * and <code>identityPrivateKey</code> is <code>null</code>, then an <code>IllegalArgumentException</code>
         * will be thrown when <code>build()</code> is invoked</p>
         *
         * @param identityCertificateChain An array representing the identity certificate chain of the new socket factory
         * @return this builder.
         */
        public Builder identityCertificateChain(final X509Certificate... identityCertificateChain) {
            // Null leaves the chain unchanged, so this method cannot clear it. An empty array sets
            // an empty chain, which validate() treats like no chain. The array is cloned so later
            // changes to the caller's array do not reach this builder.
            if (null != identityCertificateChain) {
                this.identityCertificateChain = identityCertificateChain.clone();
            }
            return this;
        }

        /**
         * Sets the certificate chain identifying the new socket factory. The identity certificates chain
         * allows the server to validate the client's identity. The first
         * certificate is the client's certificate and each subsequent
         * certificate is a certificate authority of the previous certificate.
         * <p>Each identity certificate string is converted with {@code DesktopUtil.stringToCertificate}.
         * A {@code null} argument leaves the current chain unchanged.</p>
         * <br><b>Note:</b><p>If the <code>identityCertificateChain</code> is non-<code>null</code>
         * and <code>identityPrivateKey</code> is <code>null</code>, then an <code>IllegalArgumentException</code>
         * will be thrown when <code>build()</code> is invoked</p>
         *
         * @param identityCertificateChain An array representing the identity certificate chain of the new socket factory
         * @return this builder.
         * @throws CertificateException if a string cannot be converted to a certificate.
         */
        public Builder identityCertificateChain(final String... identityCertificateChain) throws CertificateException {
            // Null leaves the chain unchanged. Otherwise the previous chain is replaced as a
            // whole, not appended to. Entry 0 must be the client certificate, because matches()
            // checks the key against it.
            if (null != identityCertificateChain) {
                this.identityCertificateChain = new X509Certificate[identityCertificateChain.length];
                for (int i = 0; i < identityCertificateChain.length; i++) {
                    this.identityCertificateChain[i] = DesktopUtil.stringToCertificate(identityCertificateChain[i]);
                }
            }
            return this;
        }

        /**
         * Sets the private key for use by the identity certificates chain
         * for this builder. Setting the value to {@code null} will remove
         * any key from this builder instance.
         *
         * @param identityPrivateKey the private key for the identity certificates chain
         *
         * @return this builder.
         */
        public Builder identityPrivateKey(final PrivateKey identityPrivateKey) {
            this.identityPrivateKey = identityPrivateKey;
            return this;
        }

        /**
         * Returns {@code true} if the private key matches the public key of the
         * first certificate of the identity certificate chain.
         * <p>
         * Note: This code is only able to validate RSA key pairs, other key types are assumed to match.
         * </p>
         *
         * @param privateKey <code>PrivateKey</code> to validate against the identity certificate
         * @param identityCertificateChain the certificate chain used to identify the client
         * @return <code>True</code> if the <code>PrivateKey</code> matches the identity certificate.
         */
        private boolean matches(final PrivateKey privateKey, final X509Certificate[] identityCertificateChain) {
            // A builder with neither a private key nor an identity chain counts as matching. Such
            // a factory offers no client certificate.
            if (null == privateKey && (null == identityCertificateChain || 0 == identityCertificateChain.length)) {
                return true;
            }

            final RSAPrivateKey rsaPrivateKey;

            // Index 0 is safe here. validate() calls this method only after rejecting every case
            // where exactly one of key and chain is present. So if the early return did not
            // happen, both are present and the chain has at least one entry.
            final X509Certificate certificate = identityCertificateChain[0];
            final PublicKey publicKey = certificate.getPublicKey();
            // Only RSA public keys are compared. For any other public key type this method returns
            // true without checking the private key.
            if (publicKey instanceof RSAPublicKey) {
                if (!(privateKey instanceof RSAPrivateKey)) {
                    return false;
                }
                rsaPrivateKey = (RSAPrivateKey) privateKey;

                final RSAPublicKey rsaPublicKey = (RSAPublicKey) publicKey;

                // Modulus can be retrieved from either, and then must be
                // equal
                if (!rsaPrivateKey.getModulus().equals(rsaPublicKey.getModulus())) {
                    return false;
                }

                // We can check if the exponents work without revealing either
                // Pick a message < modulus, say "47".
                // See if (47^e)^ d mod n = 47.
                final BigInteger message = new BigInteger("47");
                // For a matching RSA pair, e times d is congruent to 1 modulo the key's exponent
                // group order, so (47^e)^d mod n gives back 47. A mismatched private exponent
                // almost never does. Any message smaller than n would work, and 47 is far below
                // any usable modulus. The private exponent is used only inside this computation
                // and is never printed or returned.
                if (!message.modPow(rsaPublicKey.getPublicExponent(), rsaPublicKey.getModulus()).modPow(rsaPrivateKey.getPrivateExponent(), rsaPrivateKey.getModulus()).equals(message)) {
                    return false;
                }
            }
            // else all others assume okay

            return true;
        }

        /**
         * Adds the Trusted Certificates used for authenticating the remote server
         * of the new socket factory.
         *
         * @param trustedCertificates A list of certificates to add as Certificate Authorities
         * @return this builder.
         */
        public Builder trustedCertificates(final X509Certificate... trustedCertificates) {
            // These are added to a set, so adding the same certificate again has no effect. The
            // set is unordered, unlike the algorithm sets.
            Collections.addAll(this.trustedCertificates, trustedCertificates);
            return this;
        }

        /**
         * Adds the Trusted Certificates used for authenticating the remote server
         * of the new socket factory.
         *
         * @param trustedCertificates A collection of certificates to add as Certificate Authorities
         * @return this builder.
         */
        public Builder trustedCertificates(final Collection<X509Certificate> trustedCertificates) {
            this.trustedCertificates.addAll(trustedCertificates);
            return this;
        }

        /**
         * Adds the Trusted Certificates used for authenticating the remote server
         * of the new socket factory.
         *
         * <p>Each CA certificate string is converted with {@code DesktopUtil.stringToCertificate}.
         * </p>
         * @param trustedCertificates A list of certificates to add as Certificate Authorities
         * @return this builder.
         * @throws CertificateException if a certificate string cannot be converted to a certificate
         */
        public Builder trustedCertificates(final String... trustedCertificates) throws CertificateException {
            // Certificates are converted and added one by one. If one string fails to convert, the
            // certificates before it stay in the set.
            for (final String certificate : trustedCertificates) {
                final X509Certificate x509Certificate = DesktopUtil.stringToCertificate(certificate);
                this.trustedCertificates.add(x509Certificate);
            }
            return this;
        }

        /**
         * Validate this builder's current state.
         *
         * @throws IllegalArgumentException when any of the following is <code>true</code>.
         * <ul>
         * <li><code>trustedCertificates</code> is empty when <code>clientTrustManager</code> is <code>null</code></li>
         * <li><code>enabledCipherSuites</code> is empty</li>
         * <li><code>enabledProtocols</code> is empty</li>
         * <li>None of <code>enabledHashAlgorithms</code> is implemented</li>
         * <li>None of <code>enabledSignatureAlgorithms</code> is implemented</li>
         * <li>The <code>identityPrivateKey</code> does <b>not</b> match <code>identityCertificateChain</code></li>
         * <li><code>identityPrivateKey</code> is <code>null</code> and <code>identityCertificateChain</code> is <b>not</b> empty</li>
         * <li><code>identityPrivateKey</code> is <b>not</b> <code>null</code> and <code>identityCertificateChain</code> is empty</li>
         * </ul>
         * @see #matches(PrivateKey, X509Certificate[])
         */
        private void validate() throws IllegalArgumentException {
            // At least one source of server trust is required: either added CA certificates or a
            // client trust manager. When a trust manager is set, the trusted certificate set may
            // stay empty.
            if (this.trustedCertificates.isEmpty() && null == this.clientTrustManager) {
                throw new IllegalArgumentException("trustedCertificates cannot be empty when clientTrustManager is null");
            }

            if (this.enabledCipherSuites.isEmpty()) {
                throw new IllegalArgumentException("enabledCipherSuites cannot be empty");
            }

            if (this.enabledProtocols.isEmpty()) {
                throw new IllegalArgumentException("enabledProtocols cannot be empty");
            }

            // Ensure only cryptographic primitives that are implemented are used
            for (final Iterator<JsseHashAlgorithm> i = this.enabledHashAlgorithms.iterator(); i.hasNext();) {
                // Removal goes through the iterator so the set can shrink while being walked
                // without a ConcurrentModificationException.
                final JsseHashAlgorithm hash = i.next();
                if (!hash.isImplemented()) {
                    i.remove();
                }
            }
            // The emptiness check comes after filtering. A set holding only unimplemented
            // algorithms fails here, just as an empty one does.
            if (this.enabledHashAlgorithms.isEmpty()) {
                throw new IllegalArgumentException("enabledHashAlgorithms must contain at least one implemented value");
            }
            for (final Iterator<JsseSignatureAlgorithm> i = this.enabledSignatureAlgorithms.iterator(); i.hasNext();) {
                final JsseSignatureAlgorithm sig = i.next();
                if (!sig.isImplemented()) {
                    i.remove();
                }
            }
            if (this.enabledSignatureAlgorithms.isEmpty()) {
                throw new IllegalArgumentException("enabledSignatureAlgorithms must contain at least one implemented value");
            }

            // Unlike the other sets, an empty curve set is not an error. It is filled with
            // SECP256R1 and then SECP384R1, in that order of preference. Curves are not filtered
            // by isImplemented().
            if (this.enabledNamedCurves.isEmpty()) {
                this.enabledNamedCurves.add(JsseNamedCurve.SECP256R1);
                this.enabledNamedCurves.add(JsseNamedCurve.SECP384R1);
            }

            // Make sure the Identity Certificate Chain and the Private Key match up
            if (null != this.identityPrivateKey && (null == this.identityCertificateChain || 0 == this.identityCertificateChain.length)
                    || (null == this.identityPrivateKey && null != this.identityCertificateChain && this.identityCertificateChain.length > 0)) {
                throw new IllegalArgumentException("identityPrivateKey and identityCertificateChain do not match");
            }
            if (!this.matches(this.identityPrivateKey, this.identityCertificateChain)) {
                throw new IllegalArgumentException("Identity Key is not the private key of given identity certificate");
            }

            // Printing happens last so the debug output shows the filtered and defaulted sets the
            // factory will receive, not the ones the caller supplied.
            this.debugConfig();
        }
    }

    /**
     * Holds the URI the current Thread is connecting to. It is set in
     * {@link #beforeConnect(URI)} and removed in {@link #afterConnect(URI)}.
     */
    static final ThreadLocal<URI> CONNECTING_URI = new ThreadLocal<>();

    /**
     * Get a new builder to use when creating a new socket factory.
     *
     * @return a new builder to use when creating a new socket factory.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Get a new builder to use when creating a new socket factory that is
     * initialized to the same state as the provided builder.
     *
     * @param copy  a builder to copy initial state from
     * @return a new builder to use when creating a new socket factory that is initialized to the same state as the provided builder.
     * @throws NullPointerException if <code>copy</code> is <code>null</code>
     */
    public static Builder builder(@NotNull final Builder copy) {
        return new Builder(copy);
    }

    /**
     * Get a new builder to use when creating a new socket factory that is
     * initialized to the same state as the provided factory.
     *
     * @param copy  a factory to copy initial state from
     * @return a new builder to use when creating a new socket factory that is initialized to the same state as the provided factory.
     * @throws NullPointerException if <code>copy</code> is <code>null</code>
     */
    public static Builder builder(@NotNull final StandardNamesTlsSocketFactory copy) {
        return new Builder(copy);
    }

    /**
     * Return an empty unmodifiable set if the given collection {@code c} is
     * {@code null} or empty, the singleton view of the sole element if it has size
     * 1, or an unmodifiable set of a {@code LinkedHashSet} copy of elements in
     * order from {@code c} for all other cases.
     */
    private static <T> Set<T> unmodifiableLinkedSet(final Collection<? extends T> c) {
        // Null and empty both give the immutable empty set. A single element gets the smaller
        // singleton set. In every case the result is unmodifiable and keeps the source's iteration
        // order.
        if (null == c || c.isEmpty()) {
            return Collections.emptySet();
        }

        if (1 == c.size()) {
            return Collections.singleton(c.iterator().next());
        }

        // Copying into a new set detaches the factory from the builder, so later builder calls
        // cannot change a built factory.
        return Collections.unmodifiableSet(new LinkedHashSet<T>(c));
    }

    /**
     * Identity Certificate Chain, Private Key and Trust Validator for the new TLS socket factory.<br><b>Note</b><p>Once this socket factory is instantiated, the contained information cannot be changed.</p>
     */
    private final IdentityAndTrust identityAndTrust;
    private final Set<JsseCipherSuite> enabledCipherSuites;
    private final Set<JsseProtocolVersion> enabledProtocols;
    private final Set<JsseHashAlgorithm> enabledHashAlgorithms;
    private final Set<JsseSignatureAlgorithm> enabledSignatureAlgorithms;
    private final Set<JsseNamedCurve> enabledNamedCurves;
    private final boolean acceptInsecureRenegotiation;
    private final Set<JsseAlpnProtocolName> enabledAlpnProtocolNames;

    /**
     * A single non-persistent Session Context shared by all sockets of this instance of a SSL Socket Factory.
     */
    private final StandardNamesTlsSessionContext sslSessionContext;

    /**
     * Create a new immutable socket factory based on the builder's current state.
     *
     * @param builder   the mutable builder to copy from
     */
    private StandardNamesTlsSocketFactory(@NotNull final Builder builder) {
        // This runs before build() clears the builder's private key, so the key is captured here.
        this.identityAndTrust = new IdentityAndTrust(builder.trustedCertificates, builder.identityCertificateChain, builder.identityPrivateKey, builder.clientTrustManager);
        this.enabledCipherSuites = unmodifiableLinkedSet(builder.enabledCipherSuites);
        this.enabledProtocols = unmodifiableLinkedSet(builder.enabledProtocols);
        this.enabledHashAlgorithms = unmodifiableLinkedSet(builder.enabledHashAlgorithms);
        this.enabledSignatureAlgorithms = unmodifiableLinkedSet(builder.enabledSignatureAlgorithms);
        this.enabledNamedCurves = unmodifiableLinkedSet(builder.enabledNamedCurves);
        this.acceptInsecureRenegotiation = builder.acceptInsecureRenegotiation;
        this.enabledAlpnProtocolNames = unmodifiableLinkedSet(builder.enabledAlpnProtocolNames);
        // Each factory gets its own session context, shared by all the sockets it creates. A
        // factory made from builder(factory) therefore starts with no cached sessions.
        this.sslSessionContext = new StandardNamesTlsSessionContext();
    }

    /**
     * Delete the Thread Local reference to any current connection target to keep Thread variables tidy.
     */
    @Override
    public void afterConnect(@NotNull final URI uri) {
        // The uri argument is not compared. Whatever value this thread holds is removed.
        CONNECTING_URI.remove();
    }

    /**
     * Set any current connection target in the Thread Local to make it
     * accessible to the sockets created while connecting.
     *
     * @param uri <code>URI</code> of the target of the connection
     */
    @Override
    public void beforeConnect(@NotNull final URI uri) {
        // This replaces any URI still set on this thread from an earlier connection.
        CONNECTING_URI.set(uri);
    }

    /**
     * Create an unconnected Socket.
     */
    @Override
    public final Socket createSocket() {
        // Every socket receives the same unmodifiable sets and the shared session context. Nothing
        // per socket is copied here.
        return new StandardNamesTlsSocket(this.identityAndTrust,
                this.enabledCipherSuites, this.enabledProtocols,
                this.enabledHashAlgorithms, this.enabledSignatureAlgorithms,
                this.enabledNamedCurves, this.acceptInsecureRenegotiation,
                this.enabledAlpnProtocolNames, this.sslSessionContext);
    }

    /**
     * Create a connection from a client to the destination host and port.
     *
     * @param host hostname of the server
     * @param port port number of the server
     * @return new {@code StandardNamesTlsSocket}
     *
     * @throws UnknownHostException if the remote host is unknown or cannot be resolved
     * @throws IOException          if the socket cannot be created during network connect
     */
    @Override
    public final Socket createSocket(final String host, final int port) throws IOException, UnknownHostException {
        return new StandardNamesTlsSocket(this.identityAndTrust,
                this.enabledCipherSuites, this.enabledProtocols,
                this.enabledHashAlgorithms, this.enabledSignatureAlgorithms,
                this.enabledNamedCurves, this.acceptInsecureRenegotiation,
                this.enabledAlpnProtocolNames, this.sslSessionContext,
                host, port);
    }

    /**
     * Create a connection from a client to the destination host and port.
     *
     * @param host hostname of the server
     * @param port port number of the server host
     *
     * @return new {@code StandardNamesTlsSocket}
     *
     * @throws IOException if the socket cannot be created during network connect
     */
    @Override
    public final Socket createSocket(final InetAddress host, final int port) throws IOException {
        return new StandardNamesTlsSocket(this.identityAndTrust, this.enabledCipherSuites,
                this.enabledProtocols, this.enabledHashAlgorithms, this.enabledSignatureAlgorithms, this.enabledNamedCurves,
                this.acceptInsecureRenegotiation, this.enabledAlpnProtocolNames, this.sslSessionContext, host, port);
    }

    /**
     * Create a socket that can be used with a SSL connection that uses the specified socket
     * connection as its physical network connection.
     *
     * <p>Note that <code>autoClose</code> is ignored.</p>
     *
     * @param socket the socket this connection will use to communicate with the endpoint
     * @param host hostname of the endpoint server
     * @param port port number of the endpoint server
     * @param autoClose <code>boolean</code> should the given socket automatically close when this socket is closed
     *
     * @return <code>StandardNamesTlsSocket</code> using the given <code>socket</code> as its physical network connection
     *
     * @throws IOException if the socket cannot be created during network connect
     */
    @Override
    public final Socket createSocket(final Socket socket, final String host, final int port, final boolean autoClose) throws IOException {
        // TODO use autoClose
        final StandardNamesTlsSocket tlsSocket = new StandardNamesTlsSocket(this.identityAndTrust,
                this.enabledCipherSuites, this.enabledProtocols, this.enabledHashAlgorithms, this.enabledSignatureAlgorithms,
                this.enabledNamedCurves, this.acceptInsecureRenegotiation, this.enabledAlpnProtocolNames, this.sslSessionContext, socket);

        // An already connected socket cannot be connected again. So a wrapped socket that is
        // already live only gets the TLS layer applied, while an unconnected one is connected to
        // host and port first.
        if (!tlsSocket.isConnected()) {
            // socket was not already connected, connect it
            tlsSocket.connect(new InetSocketAddress(host, port));
        }
        else {
            // socket was already connected before wrapping, ApplySecurityLayer it
            tlsSocket.applySecurityLayer();
        }

        return tlsSocket;
    }

    /**
     * Create a connection from a client to the destination host and port.
     *
     * @param host hostname of the server
     * @param port port number of the server
     * @param localHost  the client network interface to create the connection on
     * @param localPort  the client port to connect from
     *
     * @return new {@code StandardNamesTlsSocket}
     *
     * @throws UnknownHostException if the remote host is unknown or cannot be resolved
     * @throws IOException          if the socket cannot be created during network connect
     */
    @Override
    public final Socket createSocket(final String host, final int port, final InetAddress localHost, final int localPort) throws IOException, UnknownHostException {
        return new StandardNamesTlsSocket(this.identityAndTrust, this.enabledCipherSuites,
                this.enabledProtocols, this.enabledHashAlgorithms, this.enabledSignatureAlgorithms, this.enabledNamedCurves,
                this.acceptInsecureRenegotiation, this.enabledAlpnProtocolNames, this.sslSessionContext, host, port, localHost, localPort);
    }

    /**
     * Create a connection from a client to the destination host and port.
     *
     * @param host hostname of the server
     * @param port port number of the server host
     * @param localHost  the client network interface to create the connection on
     * @param localPort  the client port to connect from
     *
     * @return new {@code StandardNamesTlsSocket}
     *
     * @throws IOException if the socket cannot be created during network connect
     */
    @Override
    public final Socket createSocket(final InetAddress host, final int port, final InetAddress localHost, final int localPort) throws IOException {
        return new StandardNamesTlsSocket(this.identityAndTrust, this.enabledCipherSuites,
                this.enabledProtocols, this.enabledHashAlgorithms, this.enabledSignatureAlgorithms, this.enabledNamedCurves,
                this.acceptInsecureRenegotiation, this.enabledAlpnProtocolNames, this.sslSessionContext, host, port, localHost, localPort);
    }

    /**
     * Get the {@code ClientTrustManager} in use by this {@code StandardNamesTlsSocketFactory}.
     * <p>Will be {@code null} if no {@code ClientTrustManager} has been set.</p>
     *
     * @return The currently set <code>ClientTrustManager</code> or <code>null</code> if not set
     */
    @Nullable
    public ClientTrustManager getClientTrustManager() {
        // This is null when the builder had no trust selector or trust manager. Trust then rests
        // on the trusted certificate set only.
        return this.identityAndTrust.getClientTrustManager();
    }

    @Override
    public final String[] getDefaultCipherSuites() {
        // Names are returned in the configured preference order of the cipher suite set.
        return JsseMapper.toJsseNames(this.enabledCipherSuites);
    }

    /**
     * Returns the currently enabled {@code JsseAlpnProtocolName}s.
     *
     * @return The ALPN JsseName identifiers enabled on this factory.
     * @see JsseAlpnProtocolName#getJsseName()
     * @see <a href="https://tools.ietf.org/html/rfc7301">RFC 7301 - Transport Layer Security (TLS) Application-Layer Protocol Negotiation Extension</a>
     */
    public final String[] getEnabledAlpnProtocolNames() {
        // ALPN names are returned in the order they were added to the builder.
        return JsseMapper.toJsseNames(this.enabledAlpnProtocolNames);
    }

    /**
     * Returns the {@code JsseProtocolVersion} JSSE Names as a {@code Set}.
     *
     * @return a {@code Set} of {@code JsseProtocolVersion} names.
     */
    public final Set<String> getEnabledProtocolSet() {
        // This gives the same protocol names as getSupportedProtocols(), but as a Set.
        return JsseMapper.toJsseNameSet(this.enabledProtocols);
    }

    @Override
    public final String[] getSupportedCipherSuites() {
        // Same as the enabled cipher suites
        return StandardNamesTlsSocketFactory.this.getDefaultCipherSuites();
    }

    /**
     * Returns the enabled {@code JsseProtocolVersion}s as an array of JsseNames.
     *
     * @return an array of the enabled {@code JsseProtocolVersion} names.
     */
    public final String[] getSupportedProtocols() {
        // Only the protocol versions enabled on this factory are reported as supported.
        return JsseMapper.toJsseNames(this.enabledProtocols);
    }

    /**
     * Get the set of {@code X509Certificate}s that are added as Certificate Authorities trusted by this {@code StandardNamesTlsSocketFactory}.
     * <p>Will be empty unless Trusted Certificates have been added to the builder.</p>
     *
     * @return The Trusted Certificates of this factory
     */
    @NotNull
    public Set<X509Certificate> getTrustedCertificates() {
        // The set comes from the identity and trust holder created when the factory was built, and
        // it is the same one a copying builder reads.
        return this.identityAndTrust.getTrustedCertificates();
    }
}
