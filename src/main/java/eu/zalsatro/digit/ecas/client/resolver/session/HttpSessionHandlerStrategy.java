/*
 * Lazily creates one shared session handler and forwards every HttpSessionHandler call to it. The
 * holder class Instance builds the object on the first getInstance call. The constructor then asks
 * CommonVersionResolver for a new HTTP_SESSION_HANDLER strategy instance, loaded with this class's
 * class loader. Each public method passes its arguments unchanged to that handler and returns its
 * result, so exceptions from the handler reach callers untouched. The class is Serializable so
 * that deserialization can hand back the singleton. The handler field itself is transient.
 */
package eu.zalsatro.digit.ecas.client.resolver.session;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.CommonStrategyName;
import eu.zalsatro.digit.ecas.client.resolver.CommonVersionResolver;
import eu.zalsatro.digit.ecas.client.resolver.logging.LoggerFactory;

import java.io.ObjectStreamException;
import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Singleton giving access to the {@link HttpSessionHandler} of the current container, chosen by
 * the {@link CommonVersionResolver} (strategy {@link CommonStrategyName#HTTP_SESSION_HANDLER}).
 */
public final class HttpSessionHandlerStrategy implements HttpSessionHandler, Serializable {

  private static final long serialVersionUID = 1L;

  private static final Logger LOG = LoggerFactory.getInstance().getLogger(HttpSessionHandlerStrategy.class);

  /** Set once in the constructor; every method delegates to it. */
  private final transient HttpSessionHandler handler;

  private static class Instance {
    /**
     * Built on the first getInstance call. By then the outer class's static LOG is already set,
     * which the constructor's error path relies on.
     */
    private static final HttpSessionHandlerStrategy INSTANCE = new HttpSessionHandlerStrategy();
  }

  /**
   * @return the single HttpSessionHandlerStrategy instance.
   */
  public static HttpSessionHandlerStrategy getInstance() {
    return Instance.INSTANCE;
  }

  private HttpSessionHandlerStrategy() {
    try {
      // An IllegalArgumentException from the resolver is logged at fatal level and rethrown. That
      // aborts the holder's initialisation, so getInstance throws ExceptionInInitializerError, and
      // later calls in the same class loader get NoClassDefFoundError.
      handler = (HttpSessionHandler) CommonVersionResolver.getInstance().getNewStrategyInstance(
              CommonStrategyName.HTTP_SESSION_HANDLER, getClass().getClassLoader());
    } catch (IllegalArgumentException iae) {
      if (LOG.isFatalEnabled()) {
        LOG.fatal("Unable to instantiate HttpSessionHandler mechanism: " + iae, iae);
      }
      throw iae;
    }
  }

  public void clearSession(final HttpSession session) throws IllegalStateException {
    handler.clearSession(session);
  }

  public HttpSession getExistingSession(final HttpServletRequest request) {
    return handler.getExistingSession(request);
  }

  public HttpSession getOrCreateSession(final HttpServletRequest request)
          throws IllegalStateException, SessionCreationRuntimeException {
    return handler.getOrCreateSession(request);
  }

  public void invalidateSession(final HttpServletRequest request) throws IllegalStateException {
    handler.invalidateSession(request);
  }

  public void invalidateSession(final HttpSession session) throws IllegalStateException {
    handler.invalidateSession(session);
  }

  public HttpSession renewSession(final HttpServletRequest request, final HttpSession existingSession)
          throws IllegalStateException {
    return handler.renewSession(request, existingSession);
  }

  public String getValidSessionId(final HttpSession session) {
    return handler.getValidSessionId(session);
  }

  public boolean isValid(final HttpSession session) {
    return handler.isValid(session);
  }

  /**
   * Resolves to the singleton instance.
   */
  private Object readResolve() throws ObjectStreamException {
    // The transient handler is not serialized, so a deserialized copy would hold null. Returning
    // the singleton means callers never see that copy.
    return getInstance();
  }
}
