/*
 * Builds a BouncyCastle-based TLS socket factory on top of an AbstractEmbeddedSSLSocketFactory.
 * The constructor reads the trusted certificate set and, when available, the first RSA client
 * identity from the first X509KeyManager. It then feeds them, with cipher suites, protocol
 * versions, hash and signature algorithms and named curves, into a StandardNamesTlsSocketFactory.
 * The result is wrapped in an SSLSocketFactoryWrapper together with the embedded factory's local
 * address and its own JSSE-based wrapper. The embedded factory must have initialised its trust
 * store first, because the trusted certificates are read once, in the constructor; local address
 * and server details are delegated on each call.
 */
package eu.zalsatro.digit.ecas.util.httpclient.protocol;

import eu.zalsatro.digit.ecas.client.constants.SystemProperty;
import eu.zalsatro.digit.ecas.util.httpclient.protocol.bouncycastle.JsseCipherSuite;
import eu.zalsatro.digit.ecas.util.httpclient.protocol.bouncycastle.JsseHashAlgorithm;
import eu.zalsatro.digit.ecas.util.httpclient.protocol.bouncycastle.JsseNamedCurve;
import eu.zalsatro.digit.ecas.util.httpclient.protocol.bouncycastle.JsseProtocolVersion;
import eu.zalsatro.digit.ecas.util.httpclient.protocol.bouncycastle.JsseSignatureAlgorithm;
import eu.zalsatro.digit.ecas.util.httpclient.protocol.bouncycastle.StandardNamesTlsSocketFactory;

import java.net.InetAddress;
import java.security.AccessController;
import java.security.PrivateKey;
import java.security.PrivilegedAction;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManager;
import javax.net.ssl.X509KeyManager;

/**
 * Provides access to the European Commission's TrustStore module (version using BouncyCastle JSSE provider).
 */
public final class EmbeddedBouncyCastleTlsSocketFactory {

    /**
     * Default suite list: every entry uses ephemeral elliptic-curve Diffie-Hellman key exchange
     * and an AEAD cipher (GCM, CCM or ChaCha20-Poly1305) with a 256-bit key.
     */
    private static final JsseCipherSuite[] SECURE_CIPHER_SUITES = {
            JsseCipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384,
            JsseCipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384,
            JsseCipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_CCM,
            JsseCipherSuite.TLS_ECDHE_RSA_WITH_CAMELLIA_256_GCM_SHA384,
            JsseCipherSuite.TLS_ECDHE_ECDSA_WITH_CAMELLIA_256_GCM_SHA384,
            JsseCipherSuite.TLS_ECDHE_RSA_WITH_ARIA_256_GCM_SHA384,
            JsseCipherSuite.TLS_ECDHE_ECDSA_WITH_ARIA_256_GCM_SHA384,
            JsseCipherSuite.TLS_ECDHE_RSA_WITH_CHACHA20_POLY1305_SHA256,
            JsseCipherSuite.TLS_ECDHE_ECDSA_WITH_CHACHA20_POLY1305_SHA256
    };

    /**
     * Superset of SECURE_CIPHER_SUITES, with the same nine entries first and in the same order. It
     * then appends DHE, CBC-mode and static-RSA key exchange suites. It is chosen only when the
     * legacy system property is true.
     */
    private static final JsseCipherSuite[] LEGACY_CIPHER_SUITES = {
            JsseCipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384,
            JsseCipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384,
            JsseCipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_CCM,
            JsseCipherSuite.TLS_ECDHE_RSA_WITH_CAMELLIA_256_GCM_SHA384,
            JsseCipherSuite.TLS_ECDHE_ECDSA_WITH_CAMELLIA_256_GCM_SHA384,
            JsseCipherSuite.TLS_ECDHE_RSA_WITH_ARIA_256_GCM_SHA384,
            JsseCipherSuite.TLS_ECDHE_ECDSA_WITH_ARIA_256_GCM_SHA384,
            JsseCipherSuite.TLS_ECDHE_RSA_WITH_CHACHA20_POLY1305_SHA256,
            JsseCipherSuite.TLS_ECDHE_ECDSA_WITH_CHACHA20_POLY1305_SHA256,
            JsseCipherSuite.TLS_DHE_RSA_WITH_AES_256_CCM,
            JsseCipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384,
            JsseCipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA384,
            JsseCipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA,
            JsseCipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA,
            JsseCipherSuite.TLS_DHE_RSA_WITH_AES_256_CBC_SHA256,
            JsseCipherSuite.TLS_DHE_RSA_WITH_AES_256_CBC_SHA,
            JsseCipherSuite.TLS_RSA_WITH_AES_256_CBC_SHA256,
            JsseCipherSuite.TLS_RSA_WITH_AES_256_CBC_SHA
    };

    private final AbstractEmbeddedSSLSocketFactory embeddedSSLSocketFactory;
    private final SSLSocketFactoryWrapper sslSocketFactoryWrapper;

    /**
     * Checks whether legacy cipher suites must be allowed or not.
     *
     * @return <code>true</code> if the legacy are allowed, <code>false</code> otherwise
     */
    private static boolean isLegacyCipherAllowed() {
        // The property is read inside doPrivileged so the read can succeed under a security
        // manager even when the calling code lacks property permissions.
        return AccessController.doPrivileged(new PrivilegedAction<Boolean>() {
            @Override
            public Boolean run() {
                // Boolean.getBoolean is true only when the property equals "true", ignoring case,
                // so an absent or malformed value selects the secure list.
                return Boolean.getBoolean(SystemProperty.ALLOW_LEGACY_CIPHER_SUITES.getName()) ? Boolean.TRUE : Boolean.FALSE;
            }
        });
    }


    public EmbeddedBouncyCastleTlsSocketFactory(AbstractEmbeddedSSLSocketFactory embeddedSSLSocketFactory) {
        // Default setup: the suite list is picked from the system property at construction time,
        // with protocols TLS 1.2 down to TLS 1.0, FIPS-approved curves and insecure renegotiation
        // refused. Changing the property later does not affect instances already built.
        this((isLegacyCipherAllowed() ? LEGACY_CIPHER_SUITES : SECURE_CIPHER_SUITES), new JsseProtocolVersion[]{JsseProtocolVersion.TLSv1_2, JsseProtocolVersion.TLSv1_1, JsseProtocolVersion.TLSv1}, JsseNamedCurve.getFipsApprovedNamedCurves(), false, embeddedSSLSocketFactory);
    }

    public EmbeddedBouncyCastleTlsSocketFactory(JsseCipherSuite[] jsseCipherSuites, JsseProtocolVersion[] jsseProtocolVersions, JsseNamedCurve[] jsseNamedCurves, boolean acceptInsecureRenegotiation, AbstractEmbeddedSSLSocketFactory embeddedSSLSocketFactory) {
        this.embeddedSSLSocketFactory = embeddedSSLSocketFactory;

        // Null if the embedded factory never ran initTrustStore; it is passed to the builder
        // as-is.
        final Set<X509Certificate> trustedCertificates = embeddedSSLSocketFactory.getTrustedCertificates();
        PrivateKey identityPrivateKey = null;
        X509Certificate[] identityCertificateChain = null;
        final KeyManager[] keyManagers = embeddedSSLSocketFactory.getKeyManagers();
        // Only the first KeyManager is examined, and only if it is an X509KeyManager. Otherwise
        // the key and chain stay null and the builder receives no client identity.
        if (null != keyManagers && keyManagers.length > 0 && keyManagers[0] instanceof X509KeyManager) {
            X509KeyManager x509KeyManager = (X509KeyManager) keyManagers[0];
            // Looks up RSA aliases with no issuer filter. When several match, the first alias
            // supplies both the private key and the chain, so the two always come from the same
            // entry.
            String[] clientAliases = x509KeyManager.getClientAliases("RSA", null);
            if (null != clientAliases && clientAliases.length > 0) {
                identityPrivateKey = x509KeyManager.getPrivateKey(clientAliases[0]);
                identityCertificateChain = x509KeyManager.getCertificateChain(clientAliases[0]);
            }
        }

        final StandardNamesTlsSocketFactory standardNamesTlsSocketFactory = new StandardNamesTlsSocketFactory.Builder()
                .trustedCertificates(trustedCertificates)
                .identityCertificateChain(identityCertificateChain)
                .identityPrivateKey(identityPrivateKey)
                .enabledCipherSuites(jsseCipherSuites)
                .enabledProtocols(jsseProtocolVersions)
                .enabledHashAlgorithms(JsseHashAlgorithm.SHA512, JsseHashAlgorithm.SHA384, JsseHashAlgorithm.SHA256)
                .enabledSignatureAlgorithms(JsseSignatureAlgorithm.RSA, JsseSignatureAlgorithm.ECDSA, JsseSignatureAlgorithm.DSA)
                .enabledNamedCurves(jsseNamedCurves)
                .acceptInsecureRenegotiation(acceptInsecureRenegotiation)
                .build();
        // The wrapper receives the BouncyCastle factory's supported suites and enabled protocols
        // plus the embedded factory's own wrapper. With EmbeddedSSLSocketFactory, that call builds
        // a fresh SSLContext, so each construction here creates one.
        this.sslSocketFactoryWrapper = new SSLSocketFactoryWrapper(standardNamesTlsSocketFactory, embeddedSSLSocketFactory.getLocalAddress(), standardNamesTlsSocketFactory.getSupportedCipherSuites(), standardNamesTlsSocketFactory.getEnabledProtocolSet(), embeddedSSLSocketFactory.getSSLSocketFactory());
    }

    /**
     * Convenience path: EmbeddedSSLSocketFactory initialises the trust store and key managers
     * itself, and may throw IllegalStateException before this class's own setup runs.
     */
    public EmbeddedBouncyCastleTlsSocketFactory(String ecasHostname, int ecasPort, List<X509Certificate> additionalTrustedCertificates) {
        this(new EmbeddedSSLSocketFactory(ecasHostname, ecasPort, additionalTrustedCertificates));
    }

    public InetAddress getLocalAddress() {
        // Delegated on each call rather than captured, so it reflects whatever the embedded
        // factory returns now, possibly null.
        return embeddedSSLSocketFactory.getLocalAddress();
    }

    public SSLSocketFactoryWrapper getSSLSocketFactory() {
        // Always the same wrapper instance, built once in the constructor.
        return sslSocketFactoryWrapper;
    }

    public Map<String, ?> getServerDetails() {
        return embeddedSSLSocketFactory.getServerDetails();
    }

}
