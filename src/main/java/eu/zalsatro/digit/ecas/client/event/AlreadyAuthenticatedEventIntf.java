package eu.zalsatro.digit.ecas.client.event;

import eu.zalsatro.digit.ecas.client.resolver.HttpServletRequestHolder;

/**
 * This event notifies about an attempt to authenticate an already
 * authenticated principal.
 */
public interface AlreadyAuthenticatedEventIntf extends AuthenticationEvent {
    /**
     * This interface redeclares the inherited holder accessor so it is visible on its own.
     */
    HttpServletRequestHolder getHttpServletRequestHolder();

    String getAlreadyAuthUser();
}
