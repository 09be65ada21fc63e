package eu.zalsatro.digit.ecas.client.event;

import eu.zalsatro.digit.ecas.client.jaas.FailedTicketValidationException;
import eu.zalsatro.digit.ecas.client.resolver.HttpServletRequestHolder;

/**
 * This event notifies about the fact that a ticket
 * was not valid.
 */
public final class FailedTicketValidationEvent
        extends LoginExceptionEvent
        implements FailedTicketValidationEventIntf {

    /**
     * Sole constructor.
     *
     * @param  source       The source of this notification event
     * @param  ex  The login exception that caused
     *                      the failure
     * @throws IllegalArgumentException  If the source specified is
     *                                   <code>null</code>.
     */
    public FailedTicketValidationEvent(HttpServletRequestHolder source,
                                      FailedTicketValidationException ex) {
        // The superclass keeps this as a plain Exception. This constructor's parameter type is
        // what keeps the getter's cast valid.
        super(source, ex);
    }

    /**
     * Returns the login exception that caused the failure.
     *
     * @return  The login exception that caused the failure.
     */
    public FailedTicketValidationException getFailedTicketValidationException() {
        // The cast cannot fail, because the constructor accepts only this type. Returns null if
        // null was passed.
        return (FailedTicketValidationException)getException();
    }
}
