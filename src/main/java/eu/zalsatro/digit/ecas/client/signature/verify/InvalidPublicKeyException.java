package eu.zalsatro.digit.ecas.client.signature.verify;

/**
 * Thrown by a {@link PublicKeyValidator} when a public key is not accepted.
 */
public class InvalidPublicKeyException extends VerificationException {

    public InvalidPublicKeyException(final String message) {
        super(message);
    }
}
