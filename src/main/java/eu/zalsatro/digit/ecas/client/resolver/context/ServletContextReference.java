package eu.zalsatro.digit.ecas.client.resolver.context;

import java.lang.ref.WeakReference;

import javax.servlet.ServletContext;

/**
 * This class holds a private WeakReference to the pseudo container ServletContext so that the ServletContext can
 * still be Garbage Collected.
 *
 */
public final class ServletContextReference
{
    /**
     * This field is null after removeReference, and getServletContext then returns null.
     */
    private WeakReference servletContextRef;

    /**
     * Creates a new ServletContextReference instance with a WeakReference to the pseudo container ServletContext.
     *
     * @param servletContext the pseudo container ServletContext.
     */
    public ServletContextReference(ServletContext servletContext)
    {
        if (null == servletContext)
        {
            throw new IllegalArgumentException("servletContext cannot be null");
        }

        // A weak reference, so holding this object never keeps the context alive.
        this.servletContextRef = new WeakReference(servletContext);
    }

    /**
     * Returns the pseudo container ServletContext.
     *
     * @return the pseudo container ServletContext.
     */
    public ServletContext getServletContext()
    {
        // This returns null either after removeReference or once the context has been collected.
        return null == servletContextRef ? null : (ServletContext) servletContextRef.get();
    }

    /**
     * Removes the WeakReference to the ServletContext
     */
    public void removeReference()
    {
        if (null != servletContextRef)
        {
            // The referent is cleared before the field is dropped. A second call does nothing.
            servletContextRef.clear();
        }
        servletContextRef = null;
    }
}
