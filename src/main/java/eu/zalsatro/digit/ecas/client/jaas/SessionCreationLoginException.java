/*
 * A final LoginException subtype with no fields. Its constructors pass the message and root cause
 * to LoginException unchanged, so a catch of LoginException also handles it.
 */
package eu.zalsatro.digit.ecas.client.jaas;

/**
 * Thrown to indicate a required web session could not be created.
 */
public final class SessionCreationLoginException
        extends LoginException {
    public SessionCreationLoginException() {
        super();
    }

    public SessionCreationLoginException(String message) {
        super(message);
    }

    public SessionCreationLoginException(Throwable rootCause) {
        super(rootCause);
    }

    public SessionCreationLoginException(String message,
                                         Throwable rootCause) {
        super(message, rootCause);
    }
}
