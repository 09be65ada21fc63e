package eu.zalsatro.digit.ecas.client.signature.verify;

/**
 * Thrown when the key of a signature cannot be resolved.
 */
public class UnresolvableKeyException extends VerificationException {

    public UnresolvableKeyException(final String message) {
        super(message);
    }
}
