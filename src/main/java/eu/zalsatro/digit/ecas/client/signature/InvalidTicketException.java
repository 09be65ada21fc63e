package eu.zalsatro.digit.ecas.client.signature;

/**
 * Thrown when the ECAS Server rejects the ticket of a signature request.
 */
public class InvalidTicketException extends SignatureException {

    private static final long serialVersionUID = 1L;

    public InvalidTicketException(final String message) {
        super(message);
    }
}
