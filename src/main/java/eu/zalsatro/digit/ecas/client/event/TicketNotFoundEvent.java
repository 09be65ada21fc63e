package eu.zalsatro.digit.ecas.client.event;

import eu.zalsatro.digit.ecas.client.resolver.HttpServletRequestHolder;

/**
 * This event notifies about the fact that the ticket
 * was not found in the session or request.
 */
public final class TicketNotFoundEvent
        extends AbstractAuthenticationEvent
        implements TicketNotFoundEventIntf {

    /**
     * Sole constructor.
     *
     * @param  source       The source of this notification event
     * @throws IllegalArgumentException  If the source specified is
     *                                   <code>null</code>.
     */
    public TicketNotFoundEvent(HttpServletRequestHolder source) {
        // Carries no data beyond the request. The statistics listener counts it as a requested
        // authentication.
        super(source);
    }
}
