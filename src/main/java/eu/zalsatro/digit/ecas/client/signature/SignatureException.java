package eu.zalsatro.digit.ecas.client.signature;

/**
 * Thrown when a signature or message authentication cannot be obtained from the ECAS Server.
 */
public class SignatureException extends Exception {

    private static final long serialVersionUID = 1L;

    public SignatureException(final String message) {
        super(message);
    }

    public SignatureException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
