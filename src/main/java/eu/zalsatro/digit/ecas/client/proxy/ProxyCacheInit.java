package eu.zalsatro.digit.ecas.client.proxy;

import eu.zalsatro.digit.ecas.client.configuration.ServletContextAware;
import eu.zalsatro.digit.ecas.client.configuration.ServletContextReferenceAware;
import eu.zalsatro.digit.ecas.client.constants.ContextConstant;
import eu.zalsatro.digit.ecas.client.resolver.ConventionalNameProxy;
import eu.zalsatro.digit.ecas.client.resolver.ExceptionVersion;
import eu.zalsatro.digit.ecas.client.resolver.context.ServletContextProxy;
import eu.zalsatro.digit.ecas.client.resolver.context.ServletContextReference;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Initialize the PGT cache.  This object will attempt to load the PGT cache
 * object as specified in the following order:
 * (1) Via specific parameter to web app:
 *    - context init-param "ContextConstant.PGT_CACHE_CLASS";
 * (2) Default class is direct implementation
 * <p/>
 * Caching implementations are detected by the following interface implementations:
 * <ul>
 * <li>ProxyGrantingTicketCacheIntf - required</li>
 *<li>ConfigurableByContext - optional</li>
 *</ul>
 * 
 */
public class ProxyCacheInit implements ServletContextListener 
{
  public void contextInitialized(ServletContextEvent sce)  
  {
    // set the ProxyGrantingTicketManager
    final ProxyGrantingTicketCacheIntf proxyGrantingTicketCache;
    ServletContext app = sce.getServletContext();
    
    // see if there is a listener specified
    String pgtCacheClassString = app.getInitParameter(ContextConstant.PGT_CACHE_CLASS.toString()); 
    // A missing or whitespace-only init parameter falls back to the built-in cache class.
    if( null == pgtCacheClassString || pgtCacheClassString.trim().length() <= 0 )
    {
      // no params were set, so just use default
      pgtCacheClassString = "eu.zalsatro.digit.ecas.client.proxy.ProxyGrantingTicketCache";
    }
    // The context class loader is used so that a cache class packaged in the web application can
    // be found. The cache interface is required and ConfigurableByContext is optional.
    try
    {
      // load the class
      proxyGrantingTicketCache = (ProxyGrantingTicketCacheIntf) ConventionalNameProxy.newDirectOrProxiedInstance
      (
        pgtCacheClassString,
        Thread.currentThread().getContextClassLoader(),
        new Class[]{ProxyGrantingTicketCacheIntf.class},
        new Class[]{ConfigurableByContext.class}
      );
    } 
    catch (Exception ex)
    {
      // if it doesn't create, we need to fail
      IllegalStateException ise = new IllegalStateException(ex.getMessage());
      // Any creation failure becomes an IllegalStateException with the original cause attached, so
      // application start fails.
      ExceptionVersion.initCause(ise, ex);
      throw ise;
    }

    // Configuring starts the built-in cache's expiry thread, so it runs before the cache is handed
    // the context or published.
    if(proxyGrantingTicketCache instanceof ConfigurableByContext)
    {
      // then configure this with the context.
      ((ConfigurableByContext)proxyGrantingTicketCache).configure(app);
    }

    if(proxyGrantingTicketCache instanceof ServletContextReferenceAware)
    {
      // include a reference to the servlet context
      ((ServletContextReferenceAware)proxyGrantingTicketCache).setServletContextReference(new ServletContextReference(app));
    }

    if(proxyGrantingTicketCache instanceof ServletContextAware)
    {
      // include a reference to the servlet context
      ((ServletContextAware)proxyGrantingTicketCache).setServletContext(ServletContextProxy.newProxyInstance(app));
    }
    
    // finally store it in the app context.
    app.setAttribute(ContextConstant.PGT_CACHE.toString(), proxyGrantingTicketCache);
  }

  public void contextDestroyed(ServletContextEvent sce)
  {
      // then shutdown the cache
      ServletContext app = sce.getServletContext();
      ProxyGrantingTicketCacheIntf pgtCache = (ProxyGrantingTicketCacheIntf)app.getAttribute(ContextConstant.PGT_CACHE.toString());
      // Stops the cache's background work, such as the expiry thread of the built-in cache.
      pgtCache.shutdown();
  }
}
