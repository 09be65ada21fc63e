/*
 * Supplies an HTTP client variant whose TLS sockets come from the embedded Bouncy Castle factory
 * with a fixed, broad parameter set instead of the defaults chosen from system properties. The
 * nested Builder fills in the JavaNetBuilder hooks: it turns the lower-level embedded factory into
 * an SSLSocketFactoryWrapper, builds a user agent from that factory's local address and server
 * details, and creates the client. The client itself only hands the builder to JavaNetHttpClient.
 */
package eu.zalsatro.digit.ecas.util.httpclient;

import static eu.zalsatro.digit.ecas.util.httpclient.protocol.bouncycastle.JsseCipherSuite.*;
import static eu.zalsatro.digit.ecas.util.httpclient.protocol.bouncycastle.JsseProtocolVersion.*;

import eu.zalsatro.digit.ecas.util.httpclient.protocol.AbstractEmbeddedSSLSocketFactory;
import eu.zalsatro.digit.ecas.util.httpclient.protocol.EmbeddedBouncyCastleTlsSocketFactory;
import eu.zalsatro.digit.ecas.util.httpclient.protocol.SSLSocketFactoryWrapper;
import eu.zalsatro.digit.ecas.util.httpclient.protocol.bouncycastle.JsseCipherSuite;
import eu.zalsatro.digit.ecas.util.httpclient.protocol.bouncycastle.JsseNamedCurve;
import eu.zalsatro.digit.ecas.util.httpclient.protocol.bouncycastle.JsseProtocolVersion;

/**
 * Initializes the local embedded Bouncy Castle SSL/TLS socket factory with lax settings: a wide list of cipher suites,
 * the TLS 1.0 to 1.2 protocol versions, all named curves and acceptance of insecure renegotiation.
 *
 */
final class LaxBouncyCastleHttpClient extends JavaNetHttpClient {
    
    /**
     * Fills in the socket factory, user agent and instance hooks of JavaNetBuilder for this client
     * type and keeps no fields of its own; the second type argument fixes what newInstance
     * returns.
     */
    static final class Builder extends JavaNetHttpClient.JavaNetBuilder<Builder, LaxBouncyCastleHttpClient> {
        
        /**
         * Calls the six-argument constructor directly, so neither the ALLOW_LEGACY_* system
         * properties nor the FIPS curve subset picked by the convenience constructor affect this
         * client; the intermediate EmbeddedBouncyCastleTlsSocketFactory is dropped once its
         * wrapper has been taken.
         */
        @Override
        protected final SSLSocketFactoryWrapper newSSLSocketFactory(final AbstractEmbeddedSSLSocketFactory embeddedSSLSocketFactory) {
            // Suites are listed in preference order in four groups: forward-secret ECDHE or DHE
            // key exchange with AEAD ciphers, then static RSA key exchange with AEAD, then ECDHE
            // with CBC, then static RSA with CBC; within each group 256-bit ciphers come before
            // 128-bit ones. Protocols run from TLSv1_2 down to TLSv1, and all named curves are
            // offered in their preferred order rather than the FIPS approved subset.
            return new EmbeddedBouncyCastleTlsSocketFactory(
                    new JsseCipherSuite[] {
                        TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384,
                        TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384,
                        TLS_ECDHE_ECDSA_WITH_AES_256_CCM,
                        TLS_ECDHE_ECDSA_WITH_AES_256_CCM_8,
                        TLS_ECDHE_RSA_WITH_CAMELLIA_256_GCM_SHA384,
                        TLS_ECDHE_ECDSA_WITH_CAMELLIA_256_GCM_SHA384,
                        TLS_ECDHE_RSA_WITH_ARIA_256_GCM_SHA384,
                        TLS_ECDHE_ECDSA_WITH_ARIA_256_GCM_SHA384,
                        TLS_ECDHE_RSA_WITH_CHACHA20_POLY1305_SHA256,
                        TLS_ECDHE_ECDSA_WITH_CHACHA20_POLY1305_SHA256,
                        TLS_DHE_RSA_WITH_AES_256_CCM,
                        TLS_DHE_RSA_WITH_AES_256_CCM_8,
                        TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                        TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                        TLS_ECDHE_ECDSA_WITH_AES_128_CCM,
                        TLS_ECDHE_ECDSA_WITH_AES_128_CCM_8,
                        TLS_ECDHE_RSA_WITH_CAMELLIA_128_GCM_SHA256,
                        TLS_ECDHE_ECDSA_WITH_CAMELLIA_128_GCM_SHA256,
                        TLS_ECDHE_RSA_WITH_ARIA_128_GCM_SHA256,
                        TLS_ECDHE_ECDSA_WITH_ARIA_128_GCM_SHA256,
                        TLS_DHE_RSA_WITH_AES_128_CCM,
                        TLS_DHE_RSA_WITH_AES_128_CCM_8,

                        TLS_RSA_WITH_AES_256_GCM_SHA384,
                        TLS_RSA_WITH_CAMELLIA_256_GCM_SHA384,
                        TLS_RSA_WITH_ARIA_256_GCM_SHA384,
                        TLS_RSA_WITH_AES_256_CCM,
                        TLS_RSA_WITH_AES_256_CCM_8,
                        TLS_RSA_WITH_AES_128_GCM_SHA256,
                        TLS_RSA_WITH_CAMELLIA_128_GCM_SHA256,
                        TLS_RSA_WITH_ARIA_128_GCM_SHA256,
                        TLS_RSA_WITH_AES_128_CCM,
                        TLS_RSA_WITH_AES_128_CCM_8,

                        TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384,
                        TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA,
                        TLS_ECDHE_RSA_WITH_CAMELLIA_256_CBC_SHA384,
                        TLS_ECDHE_RSA_WITH_ARIA_256_CBC_SHA384,
                        TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA384,
                        TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA,
                        TLS_ECDHE_ECDSA_WITH_CAMELLIA_256_CBC_SHA384,
                        TLS_ECDHE_ECDSA_WITH_ARIA_256_CBC_SHA384,
                        TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256,
                        TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA,
                        TLS_ECDHE_RSA_WITH_CAMELLIA_128_CBC_SHA256,
                        TLS_ECDHE_RSA_WITH_ARIA_128_CBC_SHA256,
                        TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA256,
                        TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA,
                        TLS_ECDHE_ECDSA_WITH_CAMELLIA_128_CBC_SHA256,
                        TLS_ECDHE_ECDSA_WITH_ARIA_128_CBC_SHA256,

                        TLS_RSA_WITH_AES_256_CBC_SHA256,
                        TLS_RSA_WITH_AES_256_CBC_SHA,
                        TLS_RSA_WITH_CAMELLIA_256_CBC_SHA256,
                        TLS_RSA_WITH_CAMELLIA_256_CBC_SHA,
                        TLS_RSA_WITH_ARIA_256_CBC_SHA384,
                        TLS_RSA_WITH_AES_128_CBC_SHA256,
                        TLS_RSA_WITH_AES_128_CBC_SHA,
                        TLS_RSA_WITH_CAMELLIA_128_CBC_SHA256,
                        TLS_RSA_WITH_CAMELLIA_128_CBC_SHA,
                        TLS_RSA_WITH_ARIA_128_CBC_SHA256,
                    },
                    new JsseProtocolVersion[] {TLSv1_2, TLSv1_1, TLSv1},
                    JsseNamedCurve.getAllNamedCurvesInPreferredOrder(),
                    true, // acceptInsecureRenegotiation
                    false, // acceptInsecureSessionResumption
                    embeddedSSLSocketFactory).getSSLSocketFactory();
        }
        
        /**
         * Return a user agent name that is characteristic for this particular kind of client.  
         * 
         * @return a string containing information about this particular client, the server and this particular connection.
         */
        @Override
        protected String getUserAgent(final AbstractEmbeddedSSLSocketFactory embeddedSSLSocketFactory) {
            // Combines the fixed client name and the Bouncy Castle flavour constant with the
            // embedded factory's local address and its server details map, which holds only what
            // that factory has recorded about the server so far.
            return Java5UserAgent.getName("EcasHttpClient", BouncyCastleVersion.USER_AGENT_FLAVOUR, embeddedSSLSocketFactory.getLocalAddress(), embeddedSSLSocketFactory.getServerDetails());
        }
        
        /**
         * The only place an instance is created, since the constructor is private; the whole
         * builder is passed on so the superclass reads its settings from it.
         */
        @Override
        protected LaxBouncyCastleHttpClient newInstance() {
            return new LaxBouncyCastleHttpClient(this);
        }
    }

    /**
     * Construct a ECAS HTTP client that is ready to use together with the local embedded Bouncy Castle SSL/TLS socket factory.
     * @param builder The parameters for this client.
     */
    private LaxBouncyCastleHttpClient(final Builder builder) {
        // Adds no state of its own; all connection settings are handled by JavaNetHttpClient from
        // the builder.
        super(builder);
    }
}
