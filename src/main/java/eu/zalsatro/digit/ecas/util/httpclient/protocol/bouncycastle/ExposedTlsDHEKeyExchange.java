/*
 * Diffie-Hellman ephemeral key exchange that, when JSSE debugging is on, prints the group
 * configuration the server chose.
 */
package eu.zalsatro.digit.ecas.util.httpclient.protocol.bouncycastle;

import org.bouncycastle.tls.TlsDHEKeyExchange;
import org.bouncycastle.tls.TlsDHGroupVerifier;
import org.bouncycastle.tls.crypto.TlsDHConfig;

import java.io.IOException;
import java.io.InputStream;

public final class ExposedTlsDHEKeyExchange extends TlsDHEKeyExchange {

    public ExposedTlsDHEKeyExchange(final int keyExchange, final TlsDHGroupVerifier dhGroupVerifier) {
        super(keyExchange, dhGroupVerifier);
    }

    public ExposedTlsDHEKeyExchange(final int keyExchange, final TlsDHConfig dhConfig) {
        super(keyExchange, dhConfig);
    }

    @Override
    public void processServerKeyExchange(final InputStream input) throws IOException {
        // The superclass parses the server's message and sets dhConfig, so the printing must come
        // after this call.
        super.processServerKeyExchange(input);
        if (JsseUtil.isJsseDebugEnabled()) {
            System.out.println("TLS client received from server selected Diffie-Hellman Ephemeral config: " + dhConfig);
        }
    }
}
