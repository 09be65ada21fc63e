/*
 * Servlet context listener that, at startup, builds the proxy-granting-ticket cache class named by
 * a context init parameter, or ProxyGrantingTicketCache if none is given. It hands the servlet
 * context to the cache through each context interface the cache implements, then stores the cache
 * as a context attribute. At shutdown it reads that attribute back and calls shutdown on it, so
 * contextDestroyed relies on contextInitialized having stored it first.
 */
package eu.zalsatro.digit.ecas.client.proxy;

import eu.zalsatro.digit.ecas.client.configuration.ServletContextAware;
import eu.zalsatro.digit.ecas.client.configuration.ServletContextDependent;
import eu.zalsatro.digit.ecas.client.constants.ContextConstant;
import eu.zalsatro.digit.ecas.client.resolver.ConventionalNameProxy;
import eu.zalsatro.digit.ecas.client.resolver.ExceptionVersion;
import eu.zalsatro.digit.ecas.client.resolver.context.ServletContextProxy;
import eu.zalsatro.digit.ecas.client.resolver.context.ServletContextReference;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class ProxyCacheInit implements ServletContextListener {

  /* (non-Javadoc)
   * @see javax.servlet.ServletContextListener#contextInitialized(javax.servlet.ServletContextEvent)
   */
  public void contextInitialized(ServletContextEvent sce) {
    ProxyGrantingTicketCacheIntf proxyGrantingTicketCache = null;
    final ServletContext app = sce.getServletContext();

    String pgtCacheClassString = app.getInitParameter(ContextConstant.PGT_CACHE_CLASS.toString());
    // A missing value and a blank or whitespace-only value both select the default cache class.
    if (null == pgtCacheClassString || pgtCacheClassString.trim().length() <= 0) {
      pgtCacheClassString = ProxyGrantingTicketCache.class.getName();
    }

    try {
      // The class is loaded through the thread's context class loader, so a class packaged with
      // the web application can be found.
      proxyGrantingTicketCache = (ProxyGrantingTicketCacheIntf)ConventionalNameProxy.newDirectOrProxiedInstance(pgtCacheClassString,
                                                                                           Thread.currentThread().getContextClassLoader(),
                                                                                           new Class[]{ProxyGrantingTicketCacheIntf.class},
                                                                                           new Class[]{ConfigurableByContext.class});
    } catch (final Exception ex) {
      // Any failure, including a failed cast, stops startup with an IllegalStateException that
      // keeps the original exception as its cause.
      final IllegalStateException ise = new IllegalStateException(ex.getMessage());
      ExceptionVersion.initCause(ise, ex);
      throw ise;
    }
    // The default ProxyGrantingTicketCache builds its internal map only in configure, so skipping
    // this call would leave that map null.
    if (proxyGrantingTicketCache instanceof ConfigurableByContext) {
      ((ConfigurableByContext)proxyGrantingTicketCache).configure(app);
    }
    if (proxyGrantingTicketCache instanceof ServletContextDependent) {
      ((ServletContextDependent)proxyGrantingTicketCache).setServletContextReference(new ServletContextReference(app));
    }
    if (proxyGrantingTicketCache instanceof ServletContextAware) {
      ((ServletContextAware)proxyGrantingTicketCache).setServletContext(ServletContextProxy.newProxyInstance(app));
    }

    app.setAttribute(ContextConstant.PGT_CACHE.toString(),
                     proxyGrantingTicketCache);
  }

  /* (non-Javadoc)
   * @see javax.servlet.ServletContextListener#contextDestroyed(javax.servlet.ServletContextEvent)
   */
  public void contextDestroyed(ServletContextEvent sce) {
    final ServletContext app = sce.getServletContext();

    final ProxyGrantingTicketCacheIntf pgtCache = (ProxyGrantingTicketCacheIntf)app.getAttribute(ContextConstant.PGT_CACHE.toString());
    // If no cache was stored under this key, pgtCache is null here.
    pgtCache.shutdown();
  }
}
