package eu.zalsatro.digit.ecas.client.event;

import eu.zalsatro.digit.ecas.client.jaas.InvalidProxyException;
import eu.zalsatro.digit.ecas.client.resolver.HttpServletRequestHolder;

/**
 * The proxy exception that killed the login.
 */
public final class InvalidProxyEvent
        extends LoginExceptionEvent
        implements InvalidProxyEventIntf {

    /**
     * Sole constructor.
     *
     * @param  source       The source of this notification event
     * @param  ex  The login exception that caused
     *                      the failure
     * @throws IllegalArgumentException  If the source specified is
     *                                   <code>null</code>.
     */
    public InvalidProxyEvent(HttpServletRequestHolder source,
                             InvalidProxyException ex) {
        // The superclass keeps this as a plain Exception. This constructor's parameter type is
        // what keeps the getter's cast valid.
        super(source, ex);
    }

    /**
     * Returns the proxy exception that caused the failure.
     *
     * @return  the proxy exception that caused the failure.
     */
    public InvalidProxyException getInvalidProxyException() {
        // The cast cannot fail, because the constructor accepts only this type. Returns null if
        // null was passed.
        return (InvalidProxyException)getException();
    }
}
