package eu.zalsatro.digit.ecas.client.proxy;

import javax.servlet.ServletContext;

/**
 * An object that needs to configure its state from the servlet context
 * implements this interface and the cache gets configured from the servlet
 * context.
 * <p>
 * See the ProxyGrantingTicketCache for an example.
 * </p>
 */
public interface ConfigurableByContext
{
    /**
     * ProxyCacheInit calls this right after creating the cache and before storing it in the
     * servlet context.
     */
    void configure(ServletContext context);
}
