/*
 * Extends the ECDHE key exchange from the repackaged Bouncy Castle TLS classes so that, after
 * reading the server key exchange message, the client can print which elliptic curve group the
 * server chose. Both constructors forward their arguments unchanged. The debug output is the only
 * added behaviour.
 */
package eu.zalsatro.digit.ecas.util.httpclient.protocol.bouncycastle;

import eu.zalsatro.digit.ecas.org.bouncycastle.crypto.tls.NamedGroup;
import eu.zalsatro.digit.ecas.org.bouncycastle.crypto.tls.TlsECConfigVerifier;
import eu.zalsatro.digit.ecas.org.bouncycastle.crypto.tls.TlsECDHEKeyExchange;
import eu.zalsatro.digit.ecas.org.bouncycastle.crypto.tls.crypto.TlsECConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

final class ExposedTlsECDHEKeyExchange extends TlsECDHEKeyExchange {

    /**
     * Forwards the verifier and both point format lists to the superclass without checking them.
     */
    ExposedTlsECDHEKeyExchange(final int keyExchange,
                               final Vector supportedSignatureAlgorithms,
                               final TlsECConfigVerifier ecConfigVerifier,
                               final short[] clientECPointFormats,
                               final short[] serverECPointFormats) {
        super(keyExchange, supportedSignatureAlgorithms, ecConfigVerifier, clientECPointFormats, serverECPointFormats);
    }

    ExposedTlsECDHEKeyExchange(final int keyExchange,
                               final Vector supportedSignatureAlgorithms,
                               final TlsECConfig ecConfig,
                               final short[] serverECPointFormats) {
        super(keyExchange, supportedSignatureAlgorithms, ecConfig, serverECPointFormats);
    }

    @Override
    public void processServerKeyExchange(final InputStream input) throws IOException {
        super.processServerKeyExchange(input);
        // Printing comes after the superclass call, so nothing is written if processing throws.
        // Output goes to standard out only when JSSE debug is enabled.
        if (JsseUtil.isJsseDebugEnabled()) {
            System.out.println("TLS client received from server selected Elliptic Curve group: " + NamedGroup.getName(ecConfig.getNamedGroup()));
        }
    }
}
