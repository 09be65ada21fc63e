package eu.zalsatro.digit.ecas.client.event;

import eu.zalsatro.digit.ecas.client.resolver.HttpServletRequestHolder;

/**
 * This event notifies about the fact that the login process
 * did not succeed.
 */
public interface LoginExceptionEventIntf extends AuthenticationEvent {
    HttpServletRequestHolder getHttpServletRequestHolder();

    /**
     * Subinterfaces add typed accessors that return this same object.
     */
    Exception getException();
}
