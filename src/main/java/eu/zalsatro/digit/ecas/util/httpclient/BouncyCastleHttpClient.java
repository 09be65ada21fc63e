/*
 * A JavaNetHttpClient whose builder plugs in a BouncyCastle TLS socket factory and a user agent
 * naming the BouncyCastle flavour. The generic builder keeps those choices for subclasses while
 * letting each pick the client type its newInstance creates; Builder is the concrete one for this
 * class.
 */
package eu.zalsatro.digit.ecas.util.httpclient;

import eu.zalsatro.digit.ecas.util.httpclient.protocol.AbstractEmbeddedSSLSocketFactory;
import eu.zalsatro.digit.ecas.util.httpclient.protocol.EmbeddedBouncyCastleTlsSocketFactory;
import eu.zalsatro.digit.ecas.util.httpclient.protocol.SSLSocketFactoryWrapper;

class BouncyCastleHttpClient extends JavaNetHttpClient {

    static abstract class BouncyCastleBuilder<B extends BouncyCastleBuilder<B, T>, T extends BouncyCastleHttpClient>
        extends JavaNetHttpClient.JavaNetBuilder<B, T> {

        @Override
        protected final SSLSocketFactoryWrapper newSSLSocketFactory(final AbstractEmbeddedSSLSocketFactory embeddedSSLSocketFactory) {
            // Final, so every subclass of this builder wraps the embedded factory in the
            // BouncyCastle TLS factory and cannot swap the TLS layer.
            return new EmbeddedBouncyCastleTlsSocketFactory(embeddedSSLSocketFactory).getSSLSocketFactory();
        }

        @Override
        protected String getUserAgent(final AbstractEmbeddedSSLSocketFactory embeddedSSLSocketFactory) {
            // Combines product, flavour, and the embedded factory's local address and server
            // details into a single agent string.
            return Java5UserAgent.
                       getName(getUserAgentProduct(), getUserAgentFlavour(), embeddedSSLSocketFactory.getLocalAddress(), embeddedSSLSocketFactory.getServerDetails());
        }

        protected final String getUserAgentFlavour() {
            return BouncyCastleVersion.USER_AGENT_FLAVOUR;
        }

        protected String getUserAgentProduct() {
            return "EcasHttpClient";
        }
    }

    /**
     * Concrete builder: newInstance passes the configured builder to the client constructor.
     */
    static final class Builder extends BouncyCastleBuilder<Builder, BouncyCastleHttpClient> {
        @Override
        protected BouncyCastleHttpClient newInstance() {
            return new BouncyCastleHttpClient(this);
        }
    }


    BouncyCastleHttpClient(final BouncyCastleBuilder<?, ?> builder) {
        super(builder);
    }

}
