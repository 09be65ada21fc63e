package eu.zalsatro.digit.ecas.client.signature;

/**
 * Thrown when the ECAS Server rejects a signature request as invalid.
 */
public class InvalidRequestException extends SignatureException {

    private static final long serialVersionUID = 1L;

    public InvalidRequestException(final String message) {
        super(message);
    }
}
