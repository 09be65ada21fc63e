/*
 * A LoginException subtype with no fields. Its four constructors pass the message and root cause
 * straight to LoginException, so a catch of LoginException also handles it.
 */
package eu.zalsatro.digit.ecas.client.jaas;

public class InvalidCallbackException
        extends LoginException {
    public InvalidCallbackException() {
        super();
    }

    public InvalidCallbackException(String s) {
        super(s);
    }

    public InvalidCallbackException(Throwable rootCause) {
        super(rootCause);
    }

    public InvalidCallbackException(String s, Throwable rootCause) {
        super(s, rootCause);
    }
}
