/*
 * Key exchange factory that returns the logging DHE and ECDHE subclasses for the client side,
 * while every other kind of key exchange comes unchanged from DefaultTlsKeyExchangeFactory.
 */
package eu.zalsatro.digit.ecas.util.httpclient.protocol.bouncycastle;

import org.bouncycastle.tls.DefaultTlsKeyExchangeFactory;
import org.bouncycastle.tls.TlsDHGroupVerifier;
import org.bouncycastle.tls.TlsKeyExchange;

import java.io.IOException;

final class ExposedTlsKeyExchangeFactory extends DefaultTlsKeyExchangeFactory {

    @Override
    public TlsKeyExchange createDHEKeyExchangeClient(final int keyExchange, final TlsDHGroupVerifier dhGroupVerifier)
            throws IOException {
        // The group verifier passed in still decides whether a server group is acceptable; only
        // the debug printing is added here.
        return new ExposedTlsDHEKeyExchange(keyExchange, dhGroupVerifier);
    }

    @Override
    public TlsKeyExchange createECDHEKeyExchangeClient(final int keyExchange) throws IOException {
        return new ExposedTlsECDHEKeyExchange(keyExchange);
    }
}
