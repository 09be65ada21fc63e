package eu.zalsatro.digit.ecas.client.resolver.session;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Abstraction layer to the logic that clears and renews HttpSessions.
 * <p>
 * See {@link DefaultHttpSessionHandler} for an implementation.
 */
public interface HttpSessionHandler {
  /**
   * Clear all data belonging to the HttpSession.
   * 
   * @param session the instance encapsulating the current HttpSession state.
   * @throws IllegalStateException if the specified session was already invalidated.
   */
  void clearSession(final HttpSession session) throws IllegalStateException;

  /**
   * Returns the existing session of the request, without creating one.
   * 
   * @param request the current request.
   * @return an HttpSession belonging to the specified HttpServletRequest, or null if none is
   *         available.
   */
  HttpSession getExistingSession(final HttpServletRequest request);

  /**
   * Returns the session of the request, creating one if needed.
   * 
   * @param request the current request.
   * @return an HttpSession belonging to the specified HttpServletRequest; never null.
   * @throws SessionCreationRuntimeException if the session cannot be created.
   */
  HttpSession getOrCreateSession(final HttpServletRequest request)
          throws IllegalStateException, SessionCreationRuntimeException;

  /**
   * Invalidate a session.
   * 
   * @param request the request whose session is to be invalidated.
   * @throws IllegalStateException if the specified session was already invalidated.
   */
  void invalidateSession(final HttpServletRequest request) throws IllegalStateException;

  /**
   * Invalidate a session.
   * 
   * @param session session to be invalidated.
   * @throws IllegalStateException if the specified session was already invalidated.
   */
  void invalidateSession(final HttpSession session) throws IllegalStateException;

  /**
   * Invalidates the specified session and creates a new one, filling it with the same attributes
   * the previous session had. If the specified session is already new, just does nothing and return
   * it unchanged.
   * 
   * @param request the current HttpServletRequest
   * @param existingSession the HttpSession to renew
   * @return the newly created session containing all data stored in the existing session, or the
   *         input existingSession in case it was new.
   * @throws IllegalStateException
   */
  HttpSession renewSession(final HttpServletRequest request, final HttpSession existingSession)
          throws IllegalStateException;

  /**
   * Gets the session identifier if the session is valid.
   * 
   * @param session the session to test.
   * @return the session identifier, or null if the session is null or has been invalidated.
   */
  String getValidSessionId(final HttpSession session);

  /**
   * Tells whether a session is still valid.
   * 
   * @param session the session to test.
   * @return false if the session is null or has been invalidated, true otherwise.
   */
  boolean isValid(final HttpSession session);

}
