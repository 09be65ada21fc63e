package eu.zalsatro.digit.ecas.util.httpclient.protocol;

import static eu.zalsatro.digit.ecas.util.httpclient.protocol.bouncycastle.JsseCipherSuite.*;
import static eu.zalsatro.digit.ecas.util.httpclient.protocol.bouncycastle.JsseProtocolVersion.*;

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
 * Provides a socket factory that wraps around an embedded ECAS-specific component and
 * uses an embedded implementation of the Bouncy Castle TLS socket factory.
 *
 */
public final class EmbeddedBouncyCastleTlsSocketFactory {

    private static final JsseCipherSuite[] SECURE_CIPHER_SUITES = new JsseCipherSuite[] {
        TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384,
        TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384,
        TLS_ECDHE_ECDSA_WITH_AES_256_CCM,
        TLS_ECDHE_RSA_WITH_CAMELLIA_256_GCM_SHA384,
        TLS_ECDHE_ECDSA_WITH_CAMELLIA_256_GCM_SHA384,
        TLS_ECDHE_RSA_WITH_ARIA_256_GCM_SHA384,
        TLS_ECDHE_ECDSA_WITH_ARIA_256_GCM_SHA384,
        TLS_ECDHE_RSA_WITH_CHACHA20_POLY1305_SHA256,
        TLS_ECDHE_ECDSA_WITH_CHACHA20_POLY1305_SHA256,
    };

    private static final JsseCipherSuite[] LEGACY_CIPHER_SUITES = new JsseCipherSuite[] {
        TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384,
        TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384,
        TLS_ECDHE_ECDSA_WITH_AES_256_CCM,
        TLS_ECDHE_RSA_WITH_CAMELLIA_256_GCM_SHA384,
        TLS_ECDHE_ECDSA_WITH_CAMELLIA_256_GCM_SHA384,
        TLS_ECDHE_RSA_WITH_ARIA_256_GCM_SHA384,
        TLS_ECDHE_ECDSA_WITH_ARIA_256_GCM_SHA384,
        TLS_ECDHE_RSA_WITH_CHACHA20_POLY1305_SHA256,
        TLS_ECDHE_ECDSA_WITH_CHACHA20_POLY1305_SHA256,
        TLS_DHE_RSA_WITH_AES_256_CCM,

        TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384,
        TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA384,
        TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA,
        TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA,
        TLS_DHE_RSA_WITH_AES_256_CBC_SHA256,
        TLS_DHE_RSA_WITH_AES_256_CBC_SHA,

        TLS_RSA_WITH_AES_256_CBC_SHA256,
        TLS_RSA_WITH_AES_256_CBC_SHA,
    };
    
    private static final JsseProtocolVersion[] SECURE_PROTOCOL_VERSIONS = new JsseProtocolVersion[] {
        TLSv1_2,
    };

    private static final JsseProtocolVersion[] LEGACY_PROTOCOL_VERSIONS = new JsseProtocolVersion[] {
        TLSv1_2,
        TLSv1_1,
        TLSv1,
    };

    /**
     * Indicates whether the local application is requiring legacy ciphers.
     * 
     * @return true if the System property {@link SystemProperty#ALLOW_LEGACY_CIPHER_SUITES} has been set to true.
     */
    private static boolean isLegacyCipherAllowed() {
        return AccessController.doPrivileged(new PrivilegedAction<Boolean>() {

            @Override
            public Boolean run() {
                return Boolean.getBoolean(SystemProperty.ALLOW_LEGACY_CIPHER_SUITES.getName()) ?
                        Boolean.TRUE : Boolean.FALSE;
            }
        }).booleanValue();
    }

    /**
     * Indicates whether the local application is requiring legacy protocols.
     * 
     * @return true if the System property {@link SystemProperty#ALLOW_LEGACY_TLS_PROTOCOLS} has been set to true.
     */
    private static boolean isLegacyProtocolAllowed() {
        return AccessController.doPrivileged(new PrivilegedAction<Boolean>() {

            @Override
            public Boolean run() {
                return Boolean.getBoolean(SystemProperty.ALLOW_LEGACY_TLS_PROTOCOLS.getName()) ?
                        Boolean.TRUE : Boolean.FALSE;
            }
        }).booleanValue();
    }
    
    private final AbstractEmbeddedSSLSocketFactory embeddedSSLSocketFactory;
    private final SSLSocketFactoryWrapper sslSocketFactoryWrapper;
    
    /**
     * Convenience constructor choosing the secure or legacy cipher suites and protocol versions according to the
     * System properties {@link SystemProperty#ALLOW_LEGACY_CIPHER_SUITES} and {@link SystemProperty#ALLOW_LEGACY_TLS_PROTOCOLS},
     * and enabling the FIPS approved named curves.
     *
     * @param embeddedSSLSocketFactory Lower-level embedded factory instance providing the user agent and ECAS-specific certificate checks
     */
    public EmbeddedBouncyCastleTlsSocketFactory(final AbstractEmbeddedSSLSocketFactory embeddedSSLSocketFactory) {
        this(isLegacyCipherAllowed() ? LEGACY_CIPHER_SUITES : SECURE_CIPHER_SUITES,
                ((!isLegacyCipherAllowed()) && (!isLegacyProtocolAllowed())) ? SECURE_PROTOCOL_VERSIONS : LEGACY_PROTOCOL_VERSIONS,
                JsseNamedCurve.getFipsApprovedNamedCurves(),
                false, // acceptInsecureRenegotiation
                false, // acceptInsecureSessionResumption
                embeddedSSLSocketFactory);
    }

    /**
     * Constructor taking a wrapped embedded SSL socket factory.
     * The trusted certificates are taken from the embedded factory. The first RSA client identity of its key manager, if any,
     * is used for TLS client authentication.
     * 
     * @param cipherSuites The cipher suites to enable on this socket.
     * @param protocolVersions The TLS protocol versions to enable on this socket.
     * @param namedCurves The elliptic curves to enable on this socket.
     * @param acceptInsecureRenegotiation if true, insecure renegotiations will be accepted.
     * @param acceptInsecureSessionResumption if true, insecure session resumptions will be accepted.
     * @param embeddedSSLSocketFactory Lower-level embedded factory instance providing the user agent and ECAS-specific certificate checks
     */
    public EmbeddedBouncyCastleTlsSocketFactory(
            final JsseCipherSuite[] cipherSuites,
            final JsseProtocolVersion[] protocolVersions,
            final JsseNamedCurve[] namedCurves,
            final boolean acceptInsecureRenegotiation,
            final boolean acceptInsecureSessionResumption,
            final AbstractEmbeddedSSLSocketFactory embeddedSSLSocketFactory) {
        
        this.embeddedSSLSocketFactory = embeddedSSLSocketFactory;
        
        final Set<X509Certificate> trustedCertificates = embeddedSSLSocketFactory.getTrustedCertificates();
        PrivateKey identityPrivateKey = null;
        X509Certificate[] identityCertificateChain = null;

        final KeyManager[] keyManagers = embeddedSSLSocketFactory.getKeyManagers();
        // Use the first RSA client alias of the first key manager as client identity.
        if ( (null != keyManagers) && (keyManagers.length > 0) && (keyManagers[0] instanceof X509KeyManager) ) {
            final X509KeyManager x509KeyManager = (X509KeyManager)keyManagers[0];
            final String[] clientAliases = x509KeyManager.getClientAliases("RSA", null);
            if ( (null != clientAliases) && (clientAliases.length > 0) ) {
                identityPrivateKey = x509KeyManager.getPrivateKey(clientAliases[0]);
                identityCertificateChain = x509KeyManager.getCertificateChain(clientAliases[0]);
            }
        }

        final StandardNamesTlsSocketFactory bouncyCastleTlsSocketFactory = new StandardNamesTlsSocketFactory.Builder()
            .trustedCertificates(trustedCertificates)
            .identityCertificateChain(identityCertificateChain) // may also be null for NO client identity sent to the server 
            .identityPrivateKey(identityPrivateKey) // must be the matching private key
            .enabledCipherSuites(cipherSuites)
            .enabledProtocols(protocolVersions)
            .enabledHashAlgorithms(JsseHashAlgorithm.getAllHashAlgorithmsInPreferredOrder())
            .enabledSignatureAlgorithms(JsseSignatureAlgorithm.getAllSignatureAlgorithmsInPreferredOrder())
            .enabledNamedCurves(namedCurves)
            .acceptInsecureRenegotiation(acceptInsecureRenegotiation)
            .acceptInsecureSessionResumption(acceptInsecureSessionResumption)
            .build();
            
        sslSocketFactoryWrapper = new SSLSocketFactoryWrapper(bouncyCastleTlsSocketFactory,
                embeddedSSLSocketFactory.getLocalAddress(),
                bouncyCastleTlsSocketFactory.getSupportedCipherSuites(),
                bouncyCastleTlsSocketFactory.getEnabledProtocolSet(),
                embeddedSSLSocketFactory.getSSLSocketFactory()
        );
    }
    
    /**
     * Constructor taking the ECAS Server address and port, creating an embedded SSL socket factory for them.
     * 
     * @param ecasHostname The ECAS Server host name.
     * @param ecasPort The HTTPS port at the above ECAS host.
     * @param additionalTrustedCertificates An optional list of certificates to use during the validation.
     */
    public EmbeddedBouncyCastleTlsSocketFactory(final String ecasHostname, final int ecasPort, final List<X509Certificate> additionalTrustedCertificates) {
        this(new EmbeddedSSLSocketFactory(ecasHostname, ecasPort, additionalTrustedCertificates));
    }

    /**
     * Return the local IP address in use by the socket.
     * 
     * @return the local IP address in use by the socket.
     */
    public InetAddress getLocalAddress() {
        return embeddedSSLSocketFactory.getLocalAddress();
    }

    /**
     * Return the wrapped HTTPS socket factory instance.
     * 
     * @return the wrapped HTTPS socket factory instance.
     */
    public SSLSocketFactoryWrapper getSSLSocketFactory() {
        return sslSocketFactoryWrapper;
    }

    /**
     * Return low-level server details if those are available.
     * 
     * @return low-level server details if those are available.
     */
    public Map<String, ?> getServerDetails() {
        return embeddedSSLSocketFactory.getServerDetails();
    }
}
