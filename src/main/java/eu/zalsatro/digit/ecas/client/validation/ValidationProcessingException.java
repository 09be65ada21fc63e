/*
 * Base of the checked exceptions raised while processing a validation result (e.g. fetching extra groups).
 */
package eu.zalsatro.digit.ecas.client.validation;

public class ValidationProcessingException extends eu.zalsatro.digit.ecas.client.jaas.LoginException {

    private static final long serialVersionUID = 1L;

    public ValidationProcessingException() {
        super();
    }

    public ValidationProcessingException(final String message) {
        super(message);
    }

    public ValidationProcessingException(final Throwable cause) {
        super(cause);
    }

    public ValidationProcessingException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
