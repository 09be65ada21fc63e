package eu.zalsatro.digit.ecas.client.resolver.context;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.CommonStrategyName;
import eu.zalsatro.digit.ecas.client.resolver.CommonVersionResolver;
import eu.zalsatro.digit.ecas.client.resolver.logging.LoggerFactory;

import java.io.ObjectStreamException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * The ServletContextStrategy will provide an abstract strategy for resolving the ServletContext and it contextPath.
 *  
 */
public final class ServletContextStrategy implements ServletContextResolverIntf
{
    /**
     * The logger is keyed by this class, whose Class object is looked up by name once and cached
     * in the static field below.
     */
    private static final Logger LOG = LoggerFactory.getInstance().getLogger(ServletContextStrategy.servletContextStrategyClass == null ? (ServletContextStrategy.servletContextStrategyClass = loadClass("eu.zalsatro.digit.ecas.client.resolver.context.ServletContextStrategy")) : ServletContextStrategy.servletContextStrategyClass);

    /**
     * Set once in the constructor and never changed; every interface method delegates to it.
     */
    private ServletContextResolverIntf resolver;

    /**
     * The thread-safe singleton instance and returned only as the interface abstraction.
     */
    private static class Instance
    {
        private static final ServletContextStrategy INSTANCE = new ServletContextStrategy();
    }

    /**
     * Returns a single ServletContextStrategy instance for the application.
     *
     * @return the ServletContextStrategy instance.
     */
    public static ServletContextStrategy getInstance()
    {
        // The holder is initialized on the first call, which resolves the delegate strategy at
        // that moment.
        return Instance.INSTANCE;
    }

    /**
     * Creates a new ServletContextStrategy instance. Private singleton constructor.
     */
    private ServletContextStrategy()
    {
        try
        {
            // The single shared strategy for CommonStrategyName.SERVLET_CONTEXT is loaded through
            // this class's own loader.
            resolver = (ServletContextResolverIntf)
                    CommonVersionResolver.getInstance().getSingleStrategyInstance(CommonStrategyName.SERVLET_CONTEXT,
                                                                                  getClass().getClassLoader());
        }
        catch (IllegalArgumentException iae)
        {
            // The failure is logged and rethrown. Because this runs inside the holder's
            // initializer, the first getInstance fails with ExceptionInInitializerError and later
            // calls fail with NoClassDefFoundError.
            if (LOG.isFatalEnabled())
                LOG.fatal("Unable to instantiate ServletContextResolver mechanism: " + iae, iae);
            throw iae;
        }
    }

    /**
     * @see ServletContextResolverIntf#getServletContext(HttpServletRequest)
     */
    public ServletContext getServletContext(HttpServletRequest request)
    {
        // The request is passed straight through. Whether a session is created depends on which
        // resolver was chosen.
        return resolver.getServletContext(request);
    }

    /**
     * @see ServletContextResolverIntf#getContextPath(ServletContext)
     */
    public String getContextPath(ServletContext servletContext)
    {
        return resolver.getContextPath(servletContext);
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

    static Class servletContextStrategyClass;

    /**
     * Loads the {@linkplain Class class} with the given name at runtime.
     *
     * @param className The name of the {@linkplain Class class} to load.
     * @return the loaded {@linkplain Class class}.
     * @throws NoClassDefFoundError If the {@linkplain Class class} could not be loaded.
     */
    static Class loadClass(String className)
    {
        try
        {
            // A missing class is rethrown as NoClassDefFoundError, so static initializers need no
            // checked handling.
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
