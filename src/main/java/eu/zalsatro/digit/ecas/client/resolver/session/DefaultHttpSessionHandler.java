package eu.zalsatro.digit.ecas.client.resolver.session;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.LoggerFactory;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * HttpSessionHandler implementation that forwards all call to the same methods in
 * HttpServletRequest.
 * 
 */
public final class DefaultHttpSessionHandler extends AbstractHttpSessionHandler implements
        HttpSessionHandler, Serializable {

  private static final long serialVersionUID = -1680168364852650375L;

  private static final Logger LOG = LoggerFactory.getInstance().getLogger(DefaultHttpSessionHandler.class);

  /**
   * Getter method. Forwards to request.getSession(false).
   * {@inheritDoc}
   */
  public HttpSession getExistingSession(final HttpServletRequest request) {
    // Returns null when the request has no session; one is never created here.
    return request.getSession(false);
  }

  /**
   * Getter method. Forwards to request.getSession(true).
   * {@inheritDoc}
   */
  public HttpSession getOrCreateSession(final HttpServletRequest request)
          throws IllegalStateException {
    // Creating a session after the response is committed throws IllegalStateException.
    return request.getSession(true); /* cannot return null */
  }

}
