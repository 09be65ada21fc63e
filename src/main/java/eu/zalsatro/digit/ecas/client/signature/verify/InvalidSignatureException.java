package eu.zalsatro.digit.ecas.client.signature.verify;

/**
 * Thrown when a signature does not match the signed content or is malformed.
 */
public class InvalidSignatureException extends VerificationException {

    public InvalidSignatureException(final String message) {
        super(message);
    }

    public InvalidSignatureException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
