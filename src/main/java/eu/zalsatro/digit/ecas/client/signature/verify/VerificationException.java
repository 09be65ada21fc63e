package eu.zalsatro.digit.ecas.client.signature.verify;

/**
 * Thrown when a signed message cannot be verified. Base of the more specific verification
 * failures of this package.
 */
public class VerificationException extends Exception {

    public VerificationException(final String message) {
        super(message);
    }

    public VerificationException(final Throwable cause) {
        super(cause);
    }

    public VerificationException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
