/*
 * Concrete client whose builder fills the JavaNetBuilder hooks: it uses the embedded factory's own
 * SSLSocketFactoryWrapper unchanged and builds the user agent from the embedded factory's local
 * address and server details. Construction goes only through Builder.build(), which ends in
 * newInstance() and the private constructor.
 */
package eu.zalsatro.digit.ecas.util.httpclient;

import eu.zalsatro.digit.ecas.util.httpclient.protocol.AbstractEmbeddedSSLSocketFactory;
import eu.zalsatro.digit.ecas.util.httpclient.protocol.SSLSocketFactoryWrapper;

/**
 * <p>
 * HTTPS client using the embedded SSL socket factory as is and a
 * "sun.net.www" based user agent.</p>
 */
final class Java5HttpClient extends JavaNetHttpClient {

    static final class Builder extends JavaNetHttpClient.JavaNetBuilder<Builder, Java5HttpClient> {
        @Override
        protected SSLSocketFactoryWrapper newSSLSocketFactory(final AbstractEmbeddedSSLSocketFactory embeddedSSLSocketFactory) {
            // The wrapper is returned as is, so whatever fallback chain it carries is the one
            // connectWithFallback will walk.
            return embeddedSSLSocketFactory.getSSLSocketFactory();
        }

        @Override
        protected String getUserAgent(final AbstractEmbeddedSSLSocketFactory embeddedSSLSocketFactory) {
            return Java5UserAgent.getName("EcasHttpClient", "sun.net.www", embeddedSSLSocketFactory.getLocalAddress(),
                embeddedSSLSocketFactory.getServerDetails());
        }

        @Override
        protected Java5HttpClient newInstance() {
            return new Java5HttpClient(this);
        }
    }

    /**
     * Constructor.
     */
    private Java5HttpClient(final Builder builder) {
        super(builder);
    }

}
