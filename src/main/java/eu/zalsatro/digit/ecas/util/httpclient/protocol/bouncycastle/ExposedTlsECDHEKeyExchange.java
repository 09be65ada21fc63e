/*
 * Elliptic-curve Diffie-Hellman ephemeral key exchange that, when JSSE debugging is on, prints the
 * name of the curve group the server chose.
 */
package eu.zalsatro.digit.ecas.util.httpclient.protocol.bouncycastle;

import org.bouncycastle.tls.NamedGroup;
import org.bouncycastle.tls.TlsECDHEKeyExchange;
import org.bouncycastle.tls.crypto.TlsECConfig;

import java.io.IOException;
import java.io.InputStream;

final class ExposedTlsECDHEKeyExchange extends TlsECDHEKeyExchange {

    ExposedTlsECDHEKeyExchange(final int keyExchange) {
        super(keyExchange);
    }

    ExposedTlsECDHEKeyExchange(final int keyExchange, final TlsECConfig ecConfig) {
        super(keyExchange, ecConfig);
    }

    @Override
    public void processServerKeyExchange(final InputStream input) throws IOException {
        // The superclass reads the server's message and sets ecConfig, so the group name is only
        // available after this call.
        super.processServerKeyExchange(input);
        if (JsseUtil.isJsseDebugEnabled()) {
            System.out.println("TLS client received from server selected Elliptic Curve group: " + NamedGroup.getName(ecConfig.getNamedGroup()));
        }
    }
}
