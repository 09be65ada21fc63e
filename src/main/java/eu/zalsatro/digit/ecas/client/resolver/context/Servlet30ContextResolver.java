package eu.zalsatro.digit.ecas.client.resolver.context;

import java.io.ObjectStreamException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * The Servlet30ContextResolver will resolve the ServletContext and its contextPath using the Servlet 3.0 API
 *  
 */
public final class Servlet30ContextResolver implements ServletContextResolverIntf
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
        private static final Servlet30ContextResolver INSTANCE = new Servlet30ContextResolver();
    }

    /**
     * Returns the single Servlet30ContextResolver instance for the application.
     *
     * @return the Servlet30ContextResolver instance.
     */
    public static Servlet30ContextResolver getInstance()
    {
        return Instance.INSTANCE;
    }

    /**
     * Creates a new Servlet30ContextResolver instance. Private singleton constructor.
     */
    private Servlet30ContextResolver() {}

    /**
     * @see ServletContextResolverIntf#getServletContext(HttpServletRequest)
     */
    public ServletContext getServletContext(HttpServletRequest request)
    {
        // Servlet 3.0 exposes the context on the request itself, so unlike the 2.5 resolvers no
        // session is looked up or created.
        return request.getServletContext();
    }

    /**
     * @see ServletContextResolverIntf#getContextPath(ServletContext)
     */
    public String getContextPath(ServletContext servletContext)
    {
        // Called directly, since ServletContext.getContextPath is part of this API level.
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
