package eu.zalsatro.digit.ecas.client.event;

import eu.zalsatro.digit.ecas.client.jaas.InvalidStrengthException;
import eu.zalsatro.digit.ecas.client.resolver.HttpServletRequestHolder;

/**
 * This event notifies about the fact that
 * the authentication method is not secured enough
 * for accessing a specific service.
 */
public final class InvalidStrengthEvent
        extends LoginExceptionEvent
        implements InvalidStrengthEventIntf {

    /**
     * Sole constructor.
     *
     * @param  source       The source of this notification event
     * @param  ex  The login exception that caused
     *                      the failure
     * @throws IllegalArgumentException  If the source specified is
     *                                   <code>null</code>.
     */
    public InvalidStrengthEvent(HttpServletRequestHolder source,
                             InvalidStrengthException ex) {
        // The superclass keeps this as a plain Exception. This constructor's parameter type is
        // what keeps the getter's cast valid.
        super(source, ex);
    }

    /**
     * Returns the login exception that caused the failure.
     *
     * @return  The login exception that caused the failure.
     */
    public InvalidStrengthException getInvalidStrengthException() {
        // The cast cannot fail, because the constructor accepts only this type. Returns null if
        // null was passed.
        return (InvalidStrengthException)getException();
    }
}
