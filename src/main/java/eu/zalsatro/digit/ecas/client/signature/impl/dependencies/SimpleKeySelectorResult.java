package eu.zalsatro.digit.ecas.client.signature.impl.dependencies;

import java.security.Key;
import java.security.PublicKey;

import javax.xml.crypto.KeySelectorResult;

/**
 * A {@link KeySelectorResult} holding the public key selected by {@link X509KeySelector}.
 */
final class SimpleKeySelectorResult implements KeySelectorResult {

    private final PublicKey publicKey;

    SimpleKeySelectorResult(final PublicKey publicKey) {
        this.publicKey = publicKey;
    }

    public Key getKey() {
        return this.publicKey;
    }
}
