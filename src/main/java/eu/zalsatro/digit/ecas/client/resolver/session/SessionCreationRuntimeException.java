package eu.zalsatro.digit.ecas.client.resolver.session;

/**
 * Thrown when the container fails to create an HTTP session.
 */
public class SessionCreationRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public SessionCreationRuntimeException(final Throwable cause) {
        super(cause);
    }
}
