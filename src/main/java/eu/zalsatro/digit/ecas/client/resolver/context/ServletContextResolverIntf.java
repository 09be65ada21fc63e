package eu.zalsatro.digit.ecas.client.resolver.context;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * The ServletContextResolverIntf interface must be implemented to provide a strategy for resolving the ServletContext
 * and its contextPath.
 *
 */
public interface ServletContextResolverIntf
{
    /**
     * This method will resolve the ServletContext and return it to the caller.
     *
     * @param request the current HttpServletRequest.
     *
     * @return the ServletContext
     */
    public ServletContext getServletContext(HttpServletRequest request);

    /**
     * Returns the contextPath of the given ServletContext.
     *
     * @param servletContext the ServletContext.
     * @return the ServletContext's contextPath or null if the contextPath cannot be obtained.
     */
    public String getContextPath(ServletContext servletContext);
}
