package eu.zalsatro.digit.ecas.client.j2ee.weblogic;

import eu.zalsatro.digit.ecas.client.EcasUtil;
import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.logging.weblogic.Log4jExtensionClassLoaderLift;
import eu.zalsatro.digit.ecas.client.logging.weblogic.WebLogic9LoggerFactory;
import eu.zalsatro.digit.ecas.client.resolver.logging.LoggerFactory;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import weblogic.security.shared.LoggerWrapper;
import weblogic.servlet.internal.EventsManager;
import weblogic.servlet.internal.WebAppServletContext;

/**
 * This is an ECAS Filter that delegates the authentication to an
 * EcasServletAuthenticationFilter.
 * <p>
 * The delegated filter is created and initialised by a context listener
 * registered as the last listener of the web application; if it has not been
 * created when a request arrives, a fallback delegated filter is created.
 * Web applications whose context-path is excluded are not filtered.
 */
public final class EcasContextClassLoaderServletAuthenticationFilter
	implements Filter {
    /** The Logger. */
    private static LoggerWrapper LOGGER = LoggerWrapper
	    .getInstance("SecurityAtn");
    /**
     * Every message is written both to the WebLogic security logger and to this logger.
     */
    private static Logger WEBLOGIC_LOG = WebLogic9LoggerFactory.getInstance()
	    .getLogger(EcasContextClassLoaderServletAuthenticationFilter.class);
    /** The instance of the real EcasServletAuthenticationFilter to delegate to. */
    private EcasServletAuthenticationFilter ecasServletAuthenticationFilter;
    private EcasServletAuthenticationFilter ecasServletAuthenticationFilterFallback;
    /**
     * Guards only the fallback filter, which concurrent requests may try to create.
     */
    private final ReentrantReadWriteLock fallbackLock = new ReentrantReadWriteLock();
    private final ReentrantReadWriteLock.ReadLock fallbackReadLock = fallbackLock.readLock();
    private final ReentrantReadWriteLock.WriteLock fallbackWriteLock = fallbackLock.writeLock();
    
    /**
     * This will be needed to create an instance of the delegated
     * EcasServletAuthenticationFilter and init() it.
     */
    private FilterConfig filterConfig;
    /**
     * Set only during init(); when true every request bypasses ECAS authentication.
     */
    private boolean excluded;

    /**
     * Called by the web container to indicate to a filter that it is being
     * placed into service.
     * <p>
     * Checks whether the context-path is excluded and, if not, registers a
     * context listener that creates an instance of
     * EcasServletAuthenticationFilter and calls its init() method.
     * 
     * @param filterConfig
     *            a <code>FilterConfig</code> object containing the filter's
     *            configuration and initialization parameters.
     * @exception ServletException
     *                thrown if the initialisation fails
     */
    public void init(final FilterConfig filterConfig) throws ServletException {
		// Kept for the delayed creation of the delegated filter and for destroy() logging.
		this.filterConfig = filterConfig;
		final WebAppServletContext webAppServletContext = (WebAppServletContext) filterConfig.getServletContext();
		final String contextPath = webAppServletContext.getContextPath();
		if (LOGGER.isDebugEnabled()) {
		    LOGGER.debug("init(context: \"" + webAppServletContext + "\" - path: \"" + contextPath + "\", " + filterConfig + ")");
		}
		if (WEBLOGIC_LOG.isDebugEnabled()) {
		    WEBLOGIC_LOG.debug("init(context: \"" + webAppServletContext + "\" - path: \"" + contextPath+ "\", " + filterConfig + ")");
		}
		final String[] excludedContextPaths;
		final String configFileReloadingCheckIntervalMillis;
		// Any failure reading the provider MBean aborts filter initialization.
		try {
		    final ProviderMBeanAccessorHelper providerMBeanAccessorHelper = ProviderMBeanAccessorHelper.getInstance();
		    excludedContextPaths = (String[]) 
		    	providerMBeanAccessorHelper.getAttributeValue("excludedContextPaths");
		    configFileReloadingCheckIntervalMillis = (String) 
		    	providerMBeanAccessorHelper.getAttributeValue("configFileReloadingCheckIntervalMillis");
		} catch (Exception ex) {
		    LOGGER.severe("Unable to retrieve IdentityAsserter MBean: " + ex.toString(), ex);
		    if (WEBLOGIC_LOG.isFatalEnabled()) {
			WEBLOGIC_LOG.fatal("Unable to retrieve IdentityAsserter MBean: " + ex.toString(), ex);
		    }
		    throw new ServletException(ex);
		}
		// Only the presence of the setting is checked; the interval logged comes from EcasUtil.
		if (null != configFileReloadingCheckIntervalMillis) {
		    final long checkIntervalMillis =  EcasUtil.getConfigFileReloadingCheckIntervalMillis();
		    final String message = "context: \"" + webAppServletContext + "\" - path: \"" + contextPath
				    + "\" configFileReloadingCheckIntervalMillis: \"" + checkIntervalMillis + "\"";
		    LOGGER.info(message);
		    if (WEBLOGIC_LOG.isInfoEnabled()) {
		        WEBLOGIC_LOG.info(message);
		    }
		}
		/*
		 * Check if excluded
		 */
		if (null != excludedContextPaths && excludedContextPaths.length > 0) {
		    if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Excluded context-paths: " + Arrays.asList(excludedContextPaths));
		    }
		    if (WEBLOGIC_LOG.isDebugEnabled()) {
				WEBLOGIC_LOG.debug("Excluded context-paths: " + Arrays.asList(excludedContextPaths));
		    }
		    for (int i = 0; i < excludedContextPaths.length; i++) {
				// Exact, case-sensitive match on the context path.
				if (contextPath.equals(excludedContextPaths[i])) {
				    // do not filter excluded web applications
				    excluded = true;
				    LOGGER.info("context: \"" + webAppServletContext + "\" - path: \"" + contextPath + "\" is excluded from ECAS authentication");
				    if (WEBLOGIC_LOG.isInfoEnabled()) {
				    	WEBLOGIC_LOG.info("context: \"" + webAppServletContext + "\" - path: \"" + contextPath + "\" is excluded from ECAS authentication");
				    }
				    break;
				}
		    }
		}
		if (!excluded) {
			/* Makes the log4j extension visible to the servlets' ClassLoader.
			 */
			final ClassLoader servletClassLoader = webAppServletContext.getServletClassLoader();
			// Skipped when the context has no servlet class loader.
			if (null != servletClassLoader) {
			    Log4jExtensionClassLoaderLift.ensureLog4jExtensionVisibility(servletClassLoader);
			}
			// Replaces the events manager's private listener list so the delayed listener stays
			// last and the delegated filter is created after the application's own listeners have
			// run. Any reflection failure aborts init().
			try {
			    final Field eventsManagerField = WebAppServletContext.class.getDeclaredField("eventsManager");
			    eventsManagerField.setAccessible(true);
			    final EventsManager eventsManager = (EventsManager) eventsManagerField.get(webAppServletContext);
			    final Field ctxListenersField = EventsManager.class.getDeclaredField("ctxListeners");
			    ctxListenersField.setAccessible(true);
			    @SuppressWarnings("unchecked")
			    final List<ServletContextListener> ctxListeners = (List<ServletContextListener>) ctxListenersField.get(eventsManager);
			    final ServletContextListener delayedInitializationListener = new ServletContextListener() {
					public void contextDestroyed(ServletContextEvent sce) {
					    // nop
					}
					public void contextInitialized(ServletContextEvent sce) {
					    // Runs when the context is initialized; if creation throws, the field
					    // stays null and requests use the fallback.
					    ecasServletAuthenticationFilter = createAndInitRealFilter(filterConfig);
					}
			    };
		    	// keeps the listener as the last of the context listeners
			    final List<ServletContextListener> fixedLastElementList = new FixedLastElementList<ServletContextListener>(ctxListeners, delayedInitializationListener);
				ctxListenersField.set(eventsManager, fixedLastElementList);
			} catch (Exception ex) {
			    throw new IllegalStateException("Unable to register the configuration event into WebLogic WebAppServletContext: " + ex, ex);
			}
		}
    }
    /**
     * Any failure is logged and rethrown as IllegalStateException, so no half-initialized filter
     * is returned.
     */
    private EcasServletAuthenticationFilter createAndInitRealFilter(final FilterConfig filterConfig) {
		try {
		    final WebAppServletContext webAppServletContext = (WebAppServletContext) filterConfig.getServletContext();
		    final EcasServletAuthenticationFilter ecasServletAuthenticationFilter = 
			    	new EcasServletAuthenticationFilter();
		    final Logger log = LoggerFactory.getInstance().getLogger(EcasContextClassLoaderServletAuthenticationFilter.class);
		    if (log.isDebugEnabled()) {
		    	log.debug("doFilter creating new EcasServletAuthenticationFilter for context \"" + webAppServletContext + "\" - path: \""
			    			+ webAppServletContext.getContextPath() + "\" using filterConfig \"" + filterConfig + "\"");
		    }
		    // Initialize the delegated filter
		    ecasServletAuthenticationFilter.init(filterConfig);
		    return ecasServletAuthenticationFilter;
		} catch (Exception ex) {
		    final String message = "Unable to configure the ECAS Client: " + ex;
		    LOGGER.severe(message, ex);
		    if (WEBLOGIC_LOG.isFatalEnabled()) {
		        WEBLOGIC_LOG.fatal(message, ex);
		    }
		    throw new IllegalStateException(message, ex);
		}
    }
    /**
     * Passes the request to the delegated filter, or directly to the next
     * filter when the web application is excluded.
     */
    public void doFilter(final ServletRequest servletRequest, final ServletResponse servletResponse, final FilterChain filterChain) throws IOException, ServletException {
		if (excluded) {
		    // excluded web applications go straight to the next filter
		    filterChain.doFilter(servletRequest, servletResponse);
		    return;
		}
		// Read once into a local so the null check and the call use the same value.
		EcasServletAuthenticationFilter ecasFilter = ecasServletAuthenticationFilter;
		if (null == ecasFilter) {
		    // the context listener has not created the delegated filter: creates a fallback filter
		    fallbackReadLock.lock();
		    try {
				if (null == ecasServletAuthenticationFilterFallback) {
				    // A ReentrantReadWriteLock cannot upgrade a read lock to a write lock; the
				    // read lock must be released first or the thread deadlocks.
				    fallbackReadLock.unlock();
				    fallbackWriteLock.lock();
				    try {
						// Checked again because another thread may have created the fallback while
						// no lock was held.
						if (null == ecasServletAuthenticationFilterFallback) {
						    // If creation throws, the field stays null and the next request tries
						    // again.
						    ecasServletAuthenticationFilterFallback = createAndInitRealFilter(filterConfig);
						}
				    } finally {
				    	// Downgrades by taking the read lock before releasing the write lock, so
				    	// the outer finally still has a read lock to release.
				    	fallbackReadLock.lock();
				    	fallbackWriteLock.unlock();
				    }
				}
				ecasFilter = ecasServletAuthenticationFilterFallback;
		    } finally {
		    	fallbackReadLock.unlock();
		    }
		}
		// The read lock is released before this call, so requests are not serialized on it.
		ecasFilter.doFilter(servletRequest, servletResponse, filterChain);
    }

    /**
     * Called by the web container to indicate to a filter that it is being
     * taken out of service.
     */
    public synchronized void destroy() {
	// Only one filter is destroyed: the fallback is checked only when the listener-created filter
	// is absent.
	if (null != ecasServletAuthenticationFilter) {
	    ecasServletAuthenticationFilter.destroy();
	    this.ecasServletAuthenticationFilter = null;
	} else {
		// The write lock waits for any fallback creation in progress.
		fallbackWriteLock.lock();
		try {
		    if (null != ecasServletAuthenticationFilterFallback) {
		    	ecasServletAuthenticationFilterFallback.destroy();
		    	ecasServletAuthenticationFilterFallback = null;
		    }
		} finally {
			fallbackWriteLock.unlock();
		}
	}
	if (LOGGER.isDebugEnabled()) {
	    // filterConfig is set by init(), so this logging relies on init() having run.
	    final WebAppServletContext webAppServletContext = (WebAppServletContext) filterConfig.getServletContext();
	    LOGGER.debug("destroy(context: \"" + webAppServletContext + "\" - path: \"" + webAppServletContext.getContextPath() + "\", " + filterConfig + ")");
	}
	if (WEBLOGIC_LOG.isDebugEnabled()) {
	    final WebAppServletContext webAppServletContext = (WebAppServletContext) filterConfig.getServletContext();
	    WEBLOGIC_LOG.debug("destroy(context: \"" + webAppServletContext + "\" - path: \"" + webAppServletContext.getContextPath() + "\", " + filterConfig + ")");
	}
    }

}
