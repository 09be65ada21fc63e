/*
 * A FailedTicketValidationException subtype with no state of its own. Each constructor hands its
 * message and root cause unchanged to the superclass, so a catch of
 * FailedTicketValidationException also receives this error.
 */
package eu.zalsatro.digit.ecas.client.jaas;

/**
 * Exception thrown by ECAS server when an internal error occurs.
 */
public class InternalEcasServerException
        extends FailedTicketValidationException {
    private static final long serialVersionUID = 6972829128631093906L;

    public InternalEcasServerException() {
        super();
    }

    public InternalEcasServerException(final Throwable rootCause) {
        super(rootCause);
    }

    public InternalEcasServerException(final String s) {
        super(s);
    }

    public InternalEcasServerException(final String s, final Throwable rootCause) {
        super(s, rootCause);
    }
}
