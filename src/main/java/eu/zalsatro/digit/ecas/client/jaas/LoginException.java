/*
 * Extends the j2ee.jaas LoginException of the same simple name, with constructors for message,
 * cause, or both. InvalidCallbackException, InvalidLoginDateException and
 * SessionCreationLoginException derive from it.
 */
package eu.zalsatro.digit.ecas.client.jaas;

/**
 * Root of all LoginExceptions
 */
public class LoginException
        extends eu.zalsatro.digit.ecas.client.j2ee.jaas.LoginException {
    private static final long serialVersionUID = 4651961434658336964L;

    public LoginException() {
        super();
    }

    public LoginException(String message) {
        super(message);
    }

    public LoginException(Throwable rootCause) {
        super(rootCause);
    }

    public LoginException(String message,
                          Throwable rootCause) {
        super(message, rootCause);
    }
}
