package eu.zalsatro.digit.ecas.client.signature.verify;

/**
 * Thrown when no signature can be found in a signed message.
 */
public class SignatureNotFoundException extends VerificationException {

    public SignatureNotFoundException(final Throwable cause) {
        super(cause);
    }
}
