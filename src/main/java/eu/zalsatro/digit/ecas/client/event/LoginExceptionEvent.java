package eu.zalsatro.digit.ecas.client.event;

import eu.zalsatro.digit.ecas.client.resolver.HttpServletRequestHolder;

/**
 * This event notifies about the fact that the login process
 * did not succeed.
 */
public class LoginExceptionEvent
        extends AbstractAuthenticationEvent
        implements LoginExceptionEventIntf {

    /**
     * Sole constructor.
     *
     * @param  source       The source of this notification event
     * @param  ex  The login exception that caused
     *                      the failure
     * @throws IllegalArgumentException  If the source specified is
     *                                   <code>null</code>.
     */
    public LoginExceptionEvent(HttpServletRequestHolder source,
                               Exception ex) {
        // The class is not final. Subclasses narrow the exception type through their constructors
        // and cast it back in their getters.
        super(source);
        // Stored as given, and null is accepted.
        exception = ex;
    }

    /**
     * Returns the login exception that caused the failure.
     *
     * @return  The login exception that caused the failure.
     */
    public Exception getException() {
        return exception;
    }

// fields -------------------------------------------------------

    private final Exception exception;

}
