package eu.zalsatro.digit.ecas.client.event;

import eu.zalsatro.digit.ecas.client.resolver.HttpServletRequestHolder;

import javax.security.auth.Subject;

/**
 * This event notifies about the successful authentication
 * of a principal.
 */
public interface AuthenticatedEventIntf extends AuthenticationEvent {
    HttpServletRequestHolder getHttpServletRequestHolder();

    /**
     * Null when the service attribute was absent when the event was built.
     */
    String getService();

    Subject getSubject();
}
