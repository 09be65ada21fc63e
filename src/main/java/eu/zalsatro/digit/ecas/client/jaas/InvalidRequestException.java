/*
 * A FailedTicketValidationException subtype with no fields. Each constructor forwards its message
 * and root cause to the superclass unchanged.
 */
package eu.zalsatro.digit.ecas.client.jaas;

public class InvalidRequestException
        extends FailedTicketValidationException {
    private static final long serialVersionUID = -8672578888131667590L;

    public InvalidRequestException() {
        super();
    }

    public InvalidRequestException(Throwable rootCause) {
        super(rootCause);
    }

    public InvalidRequestException(String s) {
        super(s);
    }

    public InvalidRequestException(String s, Throwable rootCause) {
        super(s, rootCause);
    }
}
