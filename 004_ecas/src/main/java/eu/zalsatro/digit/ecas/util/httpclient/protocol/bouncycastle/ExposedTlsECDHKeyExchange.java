/*
 * Adds the same debug hook as the ECDHE variant, here on the ECDH key exchange from the
 * org.bouncycastle TLS package. The inherited processing runs first, then the group name from the
 * inherited ecConfig is printed when JSSE debug is enabled.
 */
package eu.zalsatro.digit.ecas.util.httpclient.protocol.bouncycastle;

import org.bouncycastle.tls.NamedGroup;
import org.bouncycastle.tls.TlsECConfigVerifier;
import org.bouncycastle.tls.TlsECDHKeyExchange;
import org.bouncycastle.tls.crypto.TlsECConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

final class ExposedTlsECDHKeyExchange extends TlsECDHKeyExchange {

    ExposedTlsECDHKeyExchange(final int keyExchange,
                              final Vector supportedSignatureAlgorithms,
                              final TlsECConfigVerifier ecConfigVerifier,
                              final short[] clientECPointFormats,
                              final short[] serverECPointFormats) {
        super(keyExchange, supportedSignatureAlgorithms, ecConfigVerifier, clientECPointFormats, serverECPointFormats);
    }

    /**
     * Takes an already fixed curve configuration instead of a verifier and client point formats.
     */
    ExposedTlsECDHKeyExchange(final int keyExchange,
                              final Vector supportedSignatureAlgorithms,
                              final TlsECConfig ecConfig,
                              final short[] serverECPointFormats) {
        super(keyExchange, supportedSignatureAlgorithms, ecConfig, serverECPointFormats);
    }

    @Override
    public void processServerKeyExchange(final InputStream input) throws IOException {
        super.processServerKeyExchange(input);
        // This is skipped when the superclass throws, because the print follows the call.
        if (JsseUtil.isJsseDebugEnabled()) {
            System.out.println("TLS client received from server selected Elliptic Curve group: " + NamedGroup.getName(ecConfig.getNamedGroup()));
        }
    }
}
