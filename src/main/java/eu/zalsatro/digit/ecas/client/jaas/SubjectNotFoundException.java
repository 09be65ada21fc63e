/*
 * LoginException subtype thrown when no current Subject, or no DetailedUser in it, is found; each
 * constructor only forwards to the superclass.
 */
package eu.zalsatro.digit.ecas.client.jaas;

public class SubjectNotFoundException
        extends LoginException {

    public SubjectNotFoundException() {
        super();
    }

    public SubjectNotFoundException(final String message) {
        super(message);
    }

    public SubjectNotFoundException(final Throwable rootCause) {
        super(rootCause);
    }

    public SubjectNotFoundException(final String message, final Throwable rootCause) {
        super(message, rootCause);
    }

}
