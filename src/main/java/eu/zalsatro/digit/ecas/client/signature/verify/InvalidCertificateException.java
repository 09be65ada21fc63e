package eu.zalsatro.digit.ecas.client.signature.verify;

/**
 * Thrown when the certificate of a signature is not valid or cannot be read.
 */
public class InvalidCertificateException extends VerificationException {

    public InvalidCertificateException(final String message) {
        super(message);
    }

    public InvalidCertificateException(final Throwable cause) {
        super(cause);
    }
}
