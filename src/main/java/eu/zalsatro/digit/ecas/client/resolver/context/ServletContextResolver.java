package eu.zalsatro.digit.ecas.client.resolver.context;

import eu.zalsatro.digit.ecas.client.resolver.ExceptionVersion;
import eu.zalsatro.digit.ecas.client.resolver.session.HttpSessionHandlerStrategy;
import eu.zalsatro.digit.ecas.client.resolver.session.SessionCreationRuntimeException;

import java.io.ObjectStreamException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The ServletContextResolver will resolve the ServletContext and its contextPath.
 *  
 */
public final class ServletContextResolver implements ServletContextResolverIntf
{
    /**
     * The thread-safe singleton instance and returned only as the interface abstraction.
     */
    private static final class Instance
    {
        private static final ServletContextResolver INSTANCE = new ServletContextResolver();
    }

    /**
     * Returns the single ServletContextResolver instance for the application.
     *
     * @return the ServletContextResolver instance.
     */
    public static ServletContextResolver getInstance()
    {
        return Instance.INSTANCE;
    }

    /**
     * Creates a new ServletContextResolver instance. Private singleton constructor.
     */
    private ServletContextResolver() {}

    /**
     * @see ServletContextResolverIntf#getServletContext(HttpServletRequest)
     */
    public ServletContext getServletContext(HttpServletRequest request) throws SessionCreationRuntimeException
    {
        // The context is taken from the session, which is created if none exists. This may throw
        // SessionCreationRuntimeException.
        final HttpSession session = HttpSessionHandlerStrategy.getInstance().getOrCreateSession(request);

        return session.getServletContext();
    }

    /**
     * @see ServletContextResolverIntf#getContextPath(ServletContext)
     */
    public String getContextPath(ServletContext servletContext)
    {
        try
        {
            // The method is looked up by reflection, so this works where ServletContext has no
            // getContextPath; getMethod finds public methods only. invoke can also fail with
            // IllegalAccessException when the context's class is not public.
            Method getContextPath = servletContext.getClass().getMethod("getContextPath");
            return (String)getContextPath.invoke(servletContext);
        }
        catch (NoSuchMethodException ignore)
        {
            // No such method means the path cannot be obtained. The interface defines null for
            // that case.
            return null;
        }
        catch (InvocationTargetException ite)
        {
            // An exception thrown by getContextPath itself is wrapped unchecked, and the original
            // is passed to ExceptionVersion.initCause.
            IllegalStateException ex = new IllegalStateException(ite.toString());
            ExceptionVersion.initCause(ex, ite);
            throw ex;
        }
        catch (IllegalAccessException iae)
        {
            IllegalStateException ex = new IllegalStateException(iae.toString());
            ExceptionVersion.initCause(ex, iae);
            throw ex;
        }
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
