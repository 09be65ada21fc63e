package eu.zalsatro.digit.ecas.client.signature.verify;

/**
 * Thrown when a signature carries no certificate or public key to verify it with; a public key
 * that cannot be found cannot be accepted either.
 */
public class PublicKeyNotFoundException extends InvalidPublicKeyException {

    public PublicKeyNotFoundException(final String message) {
        super(message);
    }
}
