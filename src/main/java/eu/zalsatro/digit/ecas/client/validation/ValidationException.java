package eu.zalsatro.digit.ecas.client.validation;

/**
 * Thrown when a ticket validation cannot be carried out (request not sent, response not
 * understood), as opposed to a validation answered by a failure.
 */
public class ValidationException extends Exception {

    private static final long serialVersionUID = 1L;

    public ValidationException(String message) {
        super(message);
    }

    public ValidationException(String message, Throwable cause) {
        super(message, cause);
    }
}
