package eu.zalsatro.digit.ecas.client.event;

import eu.zalsatro.digit.ecas.client.resolver.HttpServletRequestHolder;

import javax.security.auth.Subject;

/**
 * This event notifies about the successful authentication
 * of a principal.
 */
public final class AuthenticatedEvent
        extends AbstractAuthenticationEvent
        implements AuthenticatedEventIntf {

    /**
     * Sole constructor.
     *
     * @param  source       The source of this notification event
     * @param  subject      The authenticated subject
     *
     * @throws IllegalArgumentException  If the source specified is
     *                                   <code>null</code>.
     */
    public AuthenticatedEvent(HttpServletRequestHolder source,
                              Subject subject) {
        super(source);
        // The reference is stored as given. StatsEventListener iterates its principals, so a null
        // subject fails there.
        this.subject = subject;
    }

    /**
     * Returns the authenticated subject.
     *
     * @return  subject The authenticated subject
     */
    public Subject getSubject() {
        // Returns the same Subject passed to the constructor.
        return subject;
    }

// fields -------------------------------------------------------

    /**
     * The authenticated subject.
     */
    private final Subject subject;
}
