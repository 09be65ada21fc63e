package eu.zalsatro.digit.ecas.util.httpclient.protocol.bouncycastle;

import eu.zalsatro.digit.ecas.org.bouncycastle.crypto.tls.DefaultTlsKeyExchangeFactory;
import eu.zalsatro.digit.ecas.org.bouncycastle.crypto.tls.TlsDHGroupVerifier;
import eu.zalsatro.digit.ecas.org.bouncycastle.crypto.tls.TlsKeyExchange;

import java.io.IOException;

/**
 * Makes the client use the logging DHE and ECDHE key exchanges; other key exchange types come from
 * the default factory.
 */
final class ExposedTlsKeyExchangeFactory extends DefaultTlsKeyExchangeFactory {

    @Override
    public TlsKeyExchange createDHEKeyExchangeClient(final int keyExchange, final TlsDHGroupVerifier dhGroupVerifier)
            throws IOException {
        return new ExposedTlsDHEKeyExchange(keyExchange, dhGroupVerifier);
    }

    @Override
    public TlsKeyExchange createECDHEKeyExchangeClient(final int keyExchange) throws IOException {
        return new ExposedTlsECDHEKeyExchange(keyExchange);
    }
}
