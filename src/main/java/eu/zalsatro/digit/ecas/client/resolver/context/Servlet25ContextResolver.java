package eu.zalsatro.digit.ecas.client.resolver.context;

import eu.zalsatro.digit.ecas.client.resolver.session.HttpSessionHandlerStrategy;
import eu.zalsatro.digit.ecas.client.resolver.session.SessionCreationRuntimeException;

import java.io.ObjectStreamException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The Servlet25ContextResolver will resolve the ServletContext and its contextPath using the Servlet 2.5 API
 *  
 */
public final class Servlet25ContextResolver implements ServletContextResolverIntf
{
    /**
     * The thread-safe singleton instance and returned only as the interface abstraction.
     */
    private static final class Instance
    {
        /**
         * The holder is initialized on the first getInstance call; class initialization makes the
         * single instance thread-safe.
         */
        private static final Servlet25ContextResolver INSTANCE = new Servlet25ContextResolver();
    }

    /**
     * Returns the single Servlet25ContextResolver instance for the application.
     *
     * @return the Servlet25ContextResolver instance.
     */
    public static Servlet25ContextResolver getInstance()
    {
        return Instance.INSTANCE;
    }

    /**
     * Creates a new Servlet25ContextResolver instance. Private singleton constructor.
     */
    private Servlet25ContextResolver() {}

    /**
     * @see ServletContextResolverIntf#getServletContext(HttpServletRequest)
     */
    public ServletContext getServletContext(HttpServletRequest request) throws SessionCreationRuntimeException
    {
        // The Servlet 2.5 request has no getServletContext, so the context is taken from the
        // session. This creates a session if none exists and may throw
        // SessionCreationRuntimeException.
        final HttpSession session = HttpSessionHandlerStrategy.getInstance().getOrCreateSession(request);
        
        return session.getServletContext();
    }

    /**
     * @see ServletContextResolverIntf#getContextPath(ServletContext)
     */
    public String getContextPath(ServletContext servletContext)
    {
        // ServletContext.getContextPath is available from Servlet 2.5, so it is called directly.
        return servletContext.getContextPath();
    }

    /**
     * Required readResolve() method for Singleton cloning issue.
     *
     * @return this singleton instance.
     *
     * @throws ObjectStreamException If unable to resolve to a singleton instance.
     */
    private Object readResolve() throws ObjectStreamException
    {
        return getInstance();
    }
}
