package eu.zalsatro.digit.ecas.client.event;

import eu.zalsatro.digit.ecas.client.jaas.InvalidLoginDateException;
import eu.zalsatro.digit.ecas.client.resolver.HttpServletRequestHolder;

/**
 * This event notifies about the fact that the login dates
 * of the user are limited and the current date is not within
 * the allowed range.
 */
public final class InvalidLoginDateEvent
        extends LoginExceptionEvent
        implements InvalidLoginDateEventIntf {

    /**
     * Sole constructor.
     *
     * @param  source       The source of this notification event
     * @param  ex  The login exception that caused
     *                      the failure
     * @throws IllegalArgumentException  If the source specified is
     *                                   <code>null</code>.
     */
    public InvalidLoginDateEvent(HttpServletRequestHolder source,
                                      InvalidLoginDateException ex) {
        // The superclass keeps this as a plain Exception. This constructor's parameter type is
        // what keeps the getter's cast valid.
        super(source, ex);
    }

    /**
     * Returns the login exception that caused the failure.
     *
     * @return  The login exception that caused the failure.
     */
    public InvalidLoginDateException getInvalidLoginDateException() {
        // The cast cannot fail, because the constructor accepts only this type. Returns null if
        // null was passed.
        return (InvalidLoginDateException)getException();
    }
}
