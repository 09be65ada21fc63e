/*
 * Holds one non-null request and gives subclasses its HTTP session. getSession goes through
 * HttpSessionHandlerStrategy, so every call may create the session if none exists yet.
 */
package eu.zalsatro.digit.ecas.client.http;

import eu.zalsatro.digit.ecas.client.resolver.session.HttpSessionHandlerStrategy;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Providing Session access.
 * 
 */
abstract class AbstractHttpSessionAccessor {

    /**
     * The handled request.
     */
    private final HttpServletRequest request;

    /**
     * Internal constructor.
     * 
     * @param request the request object that cannot be null.
     */
    protected AbstractHttpSessionAccessor(final HttpServletRequest request) {
        // A null request fails here at construction time, so getSession can rely on the field.
        if (null == request) {
            throw new IllegalArgumentException("request cannot be null");
        }
        this.request = request;
    }

    /**
     * Obtains the session of the handled request, creating it if needed.
     * 
     * @return the existing or newly created session object.
     */
    protected HttpSession getSession() {
        // All session access goes through the shared strategy instance and not request.getSession
        // directly.
        return HttpSessionHandlerStrategy.getInstance().getOrCreateSession(this.request);
    }
}
