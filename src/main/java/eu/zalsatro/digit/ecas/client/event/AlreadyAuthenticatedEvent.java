package eu.zalsatro.digit.ecas.client.event;

import eu.zalsatro.digit.ecas.client.resolver.HttpServletRequestHolder;

/**
 * This event notifies about an attempt to authenticate an already
 * authenticated principal.
 */
public final class AlreadyAuthenticatedEvent
        extends AbstractAuthenticationEvent
        implements AlreadyAuthenticatedEventIntf {

    /**
     * Sole constructor.
     *
     * @param  source            The source of this notification event
     * @param  alreadyAuthUser   The already authenticated user
     *
     * @throws IllegalArgumentException  If the source specified is
     *                                   <code>null</code>.
     */
    public AlreadyAuthenticatedEvent(HttpServletRequestHolder source,
                                     String alreadyAuthUser) {
        // A null source fails here, before the user field is assigned.
        super(source);
        // No check is made, so a null user is stored and returned as given.
        this.alreadyAuthUser = alreadyAuthUser;
    }

    /**
     * Returns the already authenticated user.
     *
     * @return  The already authenticated user.
     */
    public String getAlreadyAuthUser() {
        return alreadyAuthUser;
    }

// fields -------------------------------------------------------

    /**
     * The already authenticated user.
     */
    private final String alreadyAuthUser;
}
