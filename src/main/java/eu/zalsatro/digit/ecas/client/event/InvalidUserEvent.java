package eu.zalsatro.digit.ecas.client.event;

import eu.zalsatro.digit.ecas.client.jaas.InvalidUserException;
import eu.zalsatro.digit.ecas.client.resolver.HttpServletRequestHolder;

/**
 * The user exception that killed the login.
 */
public final class InvalidUserEvent
        extends LoginExceptionEvent
        implements InvalidUserEventIntf {

    /**
     * Sole constructor.
     *
     * @param  source       The source of this notification event
     * @param  ex  The invalid user exception that caused
     *                      the failure
     * @throws IllegalArgumentException  If the source specified is
     *                                   <code>null</code>.
     */
    public InvalidUserEvent(HttpServletRequestHolder source,
                            InvalidUserException ex) {
        // The superclass keeps this as a plain Exception. This constructor's parameter type is
        // what keeps the getter's cast valid.
        super(source, ex);
    }

    /**
     * Returns the invalid user exception that caused
     * the failure.
     *
     * @return  the invalid user exception that caused
     *          the failure.
     */
    public InvalidUserException getInvalidUserException() {
        // The cast cannot fail, because the constructor accepts only this type. Returns null if
        // null was passed.
        return (InvalidUserException)getException();
    }
}
