package eu.zalsatro.digit.ecas.client.event;

import eu.zalsatro.digit.ecas.client.jaas.InvalidTicketException;
import eu.zalsatro.digit.ecas.client.resolver.HttpServletRequestHolder;

/**
 * This event notifies about the fact that a ticket
 * was not valid.
 */
public final class InvalidTicketEvent
        extends LoginExceptionEvent
        implements InvalidTicketEventIntf {

    /**
     * Sole constructor.
     *
     * @param  source  The source of this notification
     *                 event
     * @param  ex      The invalid ticket exception
     *                 that caused the failure
     * @throws IllegalArgumentException  If the source specified is
     *                                   <code>null</code>.
     */
    public InvalidTicketEvent(HttpServletRequestHolder source,
                              InvalidTicketException ex) {
        // The superclass keeps this as a plain Exception. This constructor's parameter type is
        // what keeps the getter's cast valid.
        super(source, ex);
    }

    /**
     * Returns the invalid ticket exception that caused
     * the failure.
     *
     * @return  the invalid ticket exception that caused
     *          the failure.
     */
    public InvalidTicketException getInvalidTicketException() {
        // The cast cannot fail, because the constructor accepts only this type. Returns null if
        // null was passed.
        return (InvalidTicketException)getException();
    }
}
