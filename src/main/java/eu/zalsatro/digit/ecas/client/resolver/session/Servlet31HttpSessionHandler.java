/*
 * Handles the request's HTTP session through the Servlet 3.1 request API: lookup without creation,
 * creation on demand, and renewing the session identifier in place.
 */
package eu.zalsatro.digit.ecas.client.resolver.session;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * This {@link HttpSessionHandler} implementation uses the Servlet 3.1 API.
 */
public final class Servlet31HttpSessionHandler extends AbstractHttpSessionHandler
                                                  implements HttpSessionHandler, Serializable {

    private static final long serialVersionUID = -3237492849176057056L;

    @Override
    public HttpSession getExistingSession(HttpServletRequest request) {
        return request.getSession(false);
    }

    @Override
    public HttpSession getOrCreateSession(HttpServletRequest request) throws IllegalStateException {
        return request.getSession(true);
    }

    @Override
    public HttpSession renewSession(HttpServletRequest request, HttpSession existingSession) {
        // A session created during this request already has a fresh identifier, so it is kept as
        // is.
        if (existingSession.isNew()) { //already new
            return existingSession;
        }
        //renew session with Servlet 3.1 API: request#changeSessionId
        request.changeSessionId();
        // changeSessionId assigned a new identifier while keeping the attributes, so the session
        // is read back from the request.
        return getExistingSession(request);
    }
}
