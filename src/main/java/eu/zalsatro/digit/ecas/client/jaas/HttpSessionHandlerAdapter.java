package eu.zalsatro.digit.ecas.client.jaas;

import eu.zalsatro.digit.ecas.client.resolver.session.HttpSessionHandlerStrategy;
import eu.zalsatro.digit.ecas.client.resolver.session.SessionCreationRuntimeException;

import java.io.ObjectStreamException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Handles retrieving or creating the HTTP session for the current request.
 * <p/>
 * <p>Implements readResolve to preserve the singleton.</p>
 */
public final class HttpSessionHandlerAdapter
{
    /**
     * Thread-safe singleton holder.
     */
    private static class Instance
    {
        /**
         * The singleton instance.
         */
        private static final HttpSessionHandlerAdapter INSTANCE = new HttpSessionHandlerAdapter();
    }

    /**
     * Private constructor for singleton.
     */
    private HttpSessionHandlerAdapter()
    {
        super();
    }

    /**
     * Return the singleton instance of this class.
     */
    public static HttpSessionHandlerAdapter getInstance()
    {
        // The holder class is initialized on first call, so the instance is created lazily and
        // exactly once under the JVM's class-initialization locking.
        return Instance.INSTANCE;
    }

    /**
     * Returns the existing HTTP session, or creates a new one - depending on the current HTTP request.
     *
     * @param request The HTTP request to check (must be non-null)
     * @return The resulting HTTP session
     * @throws IllegalStateException
     * @throws SessionCreationLoginException
     */
    public HttpSession getOrCreateSession(final HttpServletRequest request) throws IllegalStateException,
            SessionCreationLoginException {

      try {
        // The strategy does the actual work; its runtime failure is turned into a checked login
        // exception here.
        return HttpSessionHandlerStrategy.getInstance().getOrCreateSession(request);
      } catch (SessionCreationRuntimeException sce) {
        // The underlying cause is passed when there is one, otherwise the runtime exception
        // itself, so a cause is never lost.
        throw new SessionCreationLoginException(sce.getMessage(),
                (sce.getCause() == null) ? sce : sce.getCause());
      }
    }

    /**
     * Replace the persistent instance with the singleton instance.
     */
    private Object readResolve() throws ObjectStreamException
    {
        return getInstance();
    }
}
