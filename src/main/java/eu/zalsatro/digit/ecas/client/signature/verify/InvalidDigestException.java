package eu.zalsatro.digit.ecas.client.signature.verify;

/**
 * Thrown when the digest of a signed reference does not match its content.
 */
public class InvalidDigestException extends VerificationException {

    public InvalidDigestException(final String message) {
        super(message);
    }
}
