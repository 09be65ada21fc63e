package eu.zalsatro.digit.ecas.util.httpclient;

import eu.zalsatro.digit.ecas.util.NameValuePairIntf;
import eu.zalsatro.digit.ecas.util.httpclient.protocol.AbstractEmbeddedSSLSocketFactory;
import eu.zalsatro.digit.ecas.util.httpclient.protocol.EmbeddedTwoWaySSLSocketFactory;

import java.io.IOException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

/**
 * HTTP Client that trusts the given additional certificates and presents the key identified by the
 * given alias in the given Key Store to the server as evidence of its identity.
 *
 * @see BouncyCastleHttpClient
 * @see Builder
 */
public final class TwoWaySSLClient extends BouncyCastleHttpClient {

    /**
     * A {@link BouncyCastleBuilder bouncy castle builder} for {@link TwoWaySSLClient two way SSL
     * HTTP client}
     *
     * @see BouncyCastleBuilder
     * @see TwoWaySSLClient
     */
    public static final class Builder extends BouncyCastleBuilder<Builder, TwoWaySSLClient> {
        @Override
        protected AbstractEmbeddedSSLSocketFactory newEmbeddedSSLSocketFactory() {
            // Works on a clone so that the builder's own pass phrase survives. Only the copy
            // handed to the factory is wiped.
            char[] localKeyPassPhrase = getKeyPassPhrase().clone();
            try {
                return new EmbeddedTwoWaySSLSocketFactory(
                        getAdditionalTrustedCertificates(),
                        getKeyStore(),
                        getKeyAlias(),
                        localKeyPassPhrase);
            } finally {
                // wipe the local copy of the pass phrase
                if (null != localKeyPassPhrase) {
                    // Runs whether or not the factory constructor throws. Any reference the
                    // factory keeps to this array will afterwards see only '\0' characters.
                    Arrays.fill(localKeyPassPhrase, '\0');
                    localKeyPassPhrase = null;
                }
            }
        }

        @Override
        protected String getUserAgent(final AbstractEmbeddedSSLSocketFactory embeddedSSLSocketFactory) {
            // The User-Agent is built from product and flavour only. The two remaining parts are
            // passed as null and the socket factory argument is not consulted.
            return Java5UserAgent.getName(
                    getUserAgentProduct(),
                    getUserAgentFlavour(),
                    null,
                    null);
        }

        @Override
        protected String getUserAgentProduct() {
            // Product token reported in the User-Agent of every request from this client.
            return "Ecas2WaySSLClient";
        }

        @Override
        protected TwoWaySSLClient newInstance() {
            // Builder hook for creating the client; the private constructor is reached only from
            // here and from the public constructor.
            return new TwoWaySSLClient(this);
        }
    }

    /**
     * Creates a new instance of the builder for creating an {@link TwoWaySSLClient}.
     *
     * @return A fresh builder.
     */
    public static TwoWaySSLClient.Builder builder() {
        return new TwoWaySSLClient.Builder();
    }

    private TwoWaySSLClient(final Builder builder) {
        super(builder);
    }

    /**
     * Creates a client configured through a validated {@link Builder}.
     */
    public TwoWaySSLClient(final int maxConnections,
            final boolean verifyHostname,
            final int connectTimeoutMillis,
            final int readTimeoutMillis,
            final List<X509Certificate> additionalTrustedCertificates,
            final KeyStore keyStore,
            final String keyAlias,
            final char[] keyPassPhrase) {
        // Routed through the builder and validate(), so this constructor applies the same checks
        // as a client built with builder().
        this(new TwoWaySSLClient.Builder()
                .maxConnections(maxConnections)
                .verifyHostname(verifyHostname)
                .connectTimeoutMillis(connectTimeoutMillis)
                .readTimeoutMillis(readTimeoutMillis)
                .additionalTrustedCertificates(additionalTrustedCertificates)
                .keyStore(keyStore)
                .keyAlias(keyAlias)
                .keyPassPhrase(keyPassPhrase)
                .validate());
    }

    /**
     * Perform an <code>HTTP GET</code> at the specified URL and return the response as a
     * <code>java.lang.String</code>.
     *
     * @param url the <code>HTTP URL</code> of resource.
     * @return the response as a <code>java.lang.String</code>.
     * @throws java.io.IOException in case of an I/O error.
     * @see #get(String)
     */
    @Override
    public String doGet(final String url) throws IOException {
        // This override and the three below it delegate unchanged to BouncyCastleHttpClient.
        return super.doGet(url);
    }

    /**
     * Perform an <code>HTTP POST</code> at the specified URL and return the response as a
     * String.
     *
     * @param url        the <code>HTTP URL</code> of resource.
     * @param parameters optional form parameters.
     * @return the response as a String
     * @throws IOException in case of an I/O error.
     * @see NameValuePairIntf
     * @see #post(String, NameValuePairIntf...)
     */
    @Override
    public String doPost(final String url,
            final NameValuePairIntf... parameters)
            throws IOException {
        return super.doPost(url, parameters);
    }

    /**
     * Query the resource located at the specified String URL, returning an {@link HttpResponse}.
     *
     * @param url The String URL of the resource.
     * @return an {@link HttpResponse}
     * @throws IOException in case of an I/O error.
     * @see #doGet(String)
     * @see HttpResponse
     */
    @Override
    public HttpResponse get(final String url) throws IOException {
        return super.get(url);
    }

    /**
     * Query the resource located at the specified String URL, posting form <code>parameters</code>.
     *
     * @param url        The String URL of the resource.
     * @param parameters optional form parameters.
     * @return an {@link HttpResponse}
     * @throws IOException in case of an I/O error.
     * @see NameValuePairIntf
     * @see #doPost(String, NameValuePairIntf...)
     */
    @Override
    public HttpResponse post(final String url,
            final NameValuePairIntf... parameters)
            throws IOException {
        return super.post(url, parameters);
    }
}
