package eu.zalsatro.digit.ecas.client.filter;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.ConventionalNameProxy;
import eu.zalsatro.digit.ecas.client.resolver.logging.ClientFactory;
import eu.zalsatro.digit.ecas.util.Line;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * This class is written to be used as a meta Filter that wraps another servlet filter.
 * <br>
 * The <i>eu.zalsatro.digit.ecas.client.filter</i> package is contained in the EcasClient Library.
 *
 * You can specify that another "wrapped" filter should only be applied to requests
 * matching servlet-style url patterns.<br>
 * This servlet filter has the following Init Parameters:
 * <ul>
 * <li>eu.zalsatro.digit.ecas.client.filter.wrapped-filter-class: A mandatory init-param for the class name
 * of the wrapped servlet filter.</li>
 * <li>eu.zalsatro.digit.ecas.client.filter.url-pattern-include, eu.zalsatro.digit.ecas.client.filter.url-pattern-exclude:
 * accept exact paths, URL patterns of the form <pre>/a/b/*</pre> or <pre>*.ext</pre>, or <pre>/</pre>.<br>
 * If an include pattern is declared first, only pages matching an include pattern and no exclude pattern
 * are filtered.<br>
 * Otherwise, pages are filtered unless they match an exclude pattern and no include pattern.<br>
 * By default, both lists are empty and all urls are matched.</li>
 * <li>eu.zalsatro.digit.ecas.client.filter.cacheStrategy: ALL, SOFT, LRU (default) or NONE.</li>
 * <li>eu.zalsatro.digit.ecas.client.filter.cacheSize: the size of the decision cache.</li>
 * <li>eu.zalsatro.digit.ecas.client.filter.resolveIncludedResources: whether included resources are matched
 * against their own URI (default true).</li>
 * <li>eu.zalsatro.digit.ecas.client.filter.oncePerRequest: prevents the wrapped filter from being applied
 * again to a request it is already processing.</li>
 * </ul>
 */
public class MetaFilter implements Filter {

    /**
     * The wrapped filter must be specified in the Filter InitParams.
     */
    private static final String WRAPPED_FILTER_CLASS_PARAM = "eu.zalsatro.digit.ecas.client.filter.wrapped-filter-class";
    /**
     * Prefix of the init parameters holding the patterns of the pages to filter.
     */
    private static final String INCLUDE_PARAM = "eu.zalsatro.digit.ecas.client.filter.url-pattern-include";
    /**
     * Prefix of the init parameters holding the patterns of the pages not to filter.
     */
    private static final String EXCLUDE_PARAM = "eu.zalsatro.digit.ecas.client.filter.url-pattern-exclude";
    /**
     * Choose a caching strategy.
     */
    private static final String CACHE_STRATEGY_PARAM = "eu.zalsatro.digit.ecas.client.filter.cacheStrategy";
    /**
     * Cache every decision for pages that were requested before.
     */
    private static final String CACHE_STRATEGY_ALL = "ALL";
    /**
     * Use a SoftCache for previously requested pages.
     */
    private static final String CACHE_STRATEGY_SOFT = "SOFT";
    /**
     * Use an LRU cache.
     */
    private static final String CACHE_STRATEGY_LRU = "LRU";
    /**
     * No caching at all.
     */
    private static final String CACHE_STRATEGY_NONE = "NONE";
    /**
     * The cache size parameter.
     */
    private static final String CACHE_SIZE_PARAM = "eu.zalsatro.digit.ecas.client.filter.cacheSize";
    /**
     * Default cache size.
     */
    private static final int MAX_CACHED_DECISIONS = 200;
    /**
     * Whether included resources are matched against their own URI rather than
     * the URI of the including page.
     */
    private static final String RESOLVE_INCLUDED_RESOURCES_PARAM = "eu.zalsatro.digit.ecas.client.filter.resolveIncludedResources";
    /**
     * Apply the wrapped filter once per request.
     */
    private static final String ONCE_PER_REQUEST_PARAM = "eu.zalsatro.digit.ecas.client.filter.oncePerRequest";
    /**
     * Request Attribute prefix for marking a filter that was already applied
     * to the current request.<br>
     * The rest of the key will indicate the wrapped filter class.
     */
    private static final String ONCE_PER_REQUEST_PREFIX = "eu.zalsatro.digit.ecas.client.filter.Meta-";
    /**
     * Request attribute names set by the container on included requests.
     */
    private static final String JAVAX_SERVLET_INCLUDE_REQUEST_URI = "javax.servlet.include.request_uri";
    private static final String JAVAX_SERVLET_INCLUDE_CONTEXT_PATH = "javax.servlet.include.context_path";
    private static final String JAVAX_SERVLET_INCLUDE_SERVLET_PATH = "javax.servlet.include.servlet_path";
    private static final String JAVAX_SERVLET_INCLUDE_PATH_INFO = "javax.servlet.include.path_info";
    private static final String JAVAX_SERVLET_INCLUDE_QUERY_STRING = "javax.servlet.include.query_string";
    /**
     * Logger instance for logging
     */
    private Logger log;
    /**
     * Whether debug logging is enabled.
     */
    private boolean debugEnabled;
    /**
     * The required FilterConfig (web.xml).
     */
    private FilterConfig filterConfig;
    /**
     * Our real wrapped filter.
     */
    private Filter wrappedFilter;
    /**
     * The parsed preferences.
     */
    private Map includePatterns;
    private Map excludePatterns;
    private boolean includeFirst;
    /**
     * A cache for the decisions.
     */
    private CacheStrategy cacheStrategy;
    /**
     * Filter only once per request.
     */
    private boolean oncePerRequest;
    private String oncePerRequestAttribute;

    /**
     * Whether included resources are matched against their own URI rather than
     * the URI of the including page.
     */
    private boolean resolveIncludedResources = true;

    static Class metaFilterClass;

    static Class servletFilterClass;

    /**
     * Initializes the filter based on Init Parameters.
     *
     * @param config the FilterConfig from the application.
     * @throws ServletException if the filter could not be contructed properly.
     */
    public void init(FilterConfig config) throws ServletException {
        // The config is stored before anything can throw, so getFilterConfig returns it even when
        // init fails further down.
        this.filterConfig = config;
        // The logger class is looked up once and kept in the static field metaFilterClass for
        // later instances.
        this.log = ClientFactory.getInstance().getLogger(metaFilterClass == null ? (metaFilterClass = loadClass("eu.zalsatro.digit.ecas.client.filter.MetaFilter")) : metaFilterClass);
        this.debugEnabled = this.log.isDebugEnabled();
        String filterClassName = null;
        this.includePatterns = new HashMap();
        this.excludePatterns = new HashMap();
        String cachingStrategy = CACHE_STRATEGY_LRU;
        int cacheSize = MAX_CACHED_DECISIONS;
        // Becomes true at the first include or exclude parameter met in the container's
        // enumeration order; that first parameter alone decides includeFirst.
        boolean orderFound = false;
        // get params
        for (Enumeration initParameterNames = config.getInitParameterNames(); initParameterNames.hasMoreElements(); /* NOP */) {
            String initParameterName = (String) initParameterNames.nextElement();
            if (WRAPPED_FILTER_CLASS_PARAM.equals(initParameterName)) {
                // get init-param
                filterClassName = config.getInitParameter(initParameterName);
            } else if (initParameterName.startsWith(INCLUDE_PARAM)) {
                // insert filter patterns; the first kind of pattern found decides the order
                if (!orderFound) {
                    orderFound = true;
                    this.includeFirst = true;
                }
                // Map values are only presence markers, so the same pattern listed under two
                // parameter names is stored once.
                this.includePatterns.put(config.getInitParameter(initParameterName), Boolean.TRUE);
            } else if (initParameterName.startsWith(EXCLUDE_PARAM)) {
                // exclude filter patterns
                if (!orderFound) {
                    orderFound = true;
                }
                this.excludePatterns.put(config.getInitParameter(initParameterName), Boolean.TRUE);
            } else if (CACHE_SIZE_PARAM.equals(initParameterName)) {
                try {
                    // A value that does not parse ends init with a ServletException; a value of
                    // zero or less is rejected below for every strategy except NONE.
                    cacheSize = Integer.parseInt(config.getInitParameter(initParameterName));
                } catch (NumberFormatException nfe) {
                    throw new ServletException(new StringBuffer().append("The value (").append(config.getInitParameter(initParameterName)).append(") for \"").append(CACHE_SIZE_PARAM).append("\" must be an int").toString());
                }
            } else if (CACHE_STRATEGY_PARAM.equals(initParameterName)) {
                cachingStrategy = config.getInitParameter(initParameterName);
            } else if (ONCE_PER_REQUEST_PARAM.equals(initParameterName)) {
                this.oncePerRequest = Boolean.valueOf(config.getInitParameter(initParameterName)).booleanValue();
            } else if (RESOLVE_INCLUDED_RESOURCES_PARAM.equals(initParameterName)) {
                this.resolveIncludedResources = Boolean.valueOf(config.getInitParameter(initParameterName)).booleanValue();
            }
        }
        // instantiate the Filter
        if (null == filterClassName) {
            throw new ServletException(new StringBuffer().append("A \"").append(WRAPPED_FILTER_CLASS_PARAM).append("\" init-param is mandatory in web.xml for ").append(getClass().getName()).toString());
        }
        try {
            // The wrapped filter is created before the cache strategy is chosen, but its init runs
            // only after that choice, so a bad cache setting fails before the wrapped filter is
            // initialized.
            this.wrappedFilter = newInstance(filterClassName);
        } catch (Exception ex) {
            throw new ServletException(new StringBuffer().append("Could not instantiate the specified \"").append(WRAPPED_FILTER_CLASS_PARAM).append("\" init-param class: \"").append(filterClassName).append("\" because of ").append(ex).toString(), ex);
        }
        if (CACHE_STRATEGY_ALL.equals(cachingStrategy)) {
            if (cacheSize <= 0) {
                throw new ServletException(new StringBuffer().append("The value for \"").append(CACHE_SIZE_PARAM).append("\" must be > 0").toString());
            }
            try {
                // Loaded by name so this class still works when ConcurrentCacheStrategy is absent;
                // its constructor must take a single int.
                Class cacheClass = Class.forName("eu.zalsatro.digit.ecas.client.filter.ConcurrentCacheStrategy");
                this.cacheStrategy = (CacheStrategy) cacheClass.getConstructor(new Class[]{int.class}).newInstance(new Object[]{new Integer(cacheSize)});
            } catch (ClassNotFoundException cnfe) {
                // fall back to the synchronized HashMap strategy
                this.cacheStrategy = new AllCacheStrategy(cacheSize);
            } catch (Exception ex) {
                // properly configured code is not supposed to fail
                throw new ServletException(ex);
            }
        } else if (CACHE_STRATEGY_SOFT.equals(cachingStrategy)) {
            if (cacheSize <= 0) {
                throw new ServletException(new StringBuffer().append("The value for \"").append(CACHE_SIZE_PARAM).append("\" must be > 0").toString());
            }
            this.cacheStrategy = new SoftCacheStrategy(cacheSize);
        } else if (CACHE_STRATEGY_LRU.equals(cachingStrategy)) {
            if (cacheSize <= 0) {
                throw new ServletException(new StringBuffer().append("The value for \"").append(CACHE_SIZE_PARAM).append("\" must be > 0").toString());
            }
            this.cacheStrategy = new LRUCacheStrategy(cacheSize);
        } else if (CACHE_STRATEGY_NONE.equals(cachingStrategy)) {
            // NONE ignores cacheSize, so a zero or negative size is accepted here.
            this.cacheStrategy = NoCacheStrategy.INSTANCE;
        } else {
            throw new ServletException(new StringBuffer().append("Unknown cache strategy: \"").append(cachingStrategy).append("\" for ").append(getClass().getName()).toString());
        }
        // The wrapped filter receives this MetaFilter's own FilterConfig, including the MetaFilter
        // parameters.
        this.wrappedFilter.init(config);
        if (this.oncePerRequest) {
            // The identity hash code is appended so that two MetaFilters wrapping the same class
            // get different attribute keys, for example "...Meta-<class name>@1b6d3586".
            this.oncePerRequestAttribute = new StringBuffer().append(ONCE_PER_REQUEST_PREFIX).append(filterClassName).append('@').append(Integer.toHexString(System.identityHashCode(this.wrappedFilter))).toString();
        }
        // log debug messages
        if (this.debugEnabled) {
            this.log.debug(new StringBuffer().append("MetaFilter (").append(config.getServletContext()).append(") configured as follows: ").append(Line.EOL).append("wrapped-filter-class: ").append(getWrappedFilterClassName()).append(Line.EOL).append(this.includeFirst ? new StringBuffer().append("url-pattern-include: ").append(this.includePatterns).append(Line.EOL).append("url-pattern-exclude: ").append(this.excludePatterns).toString() : new StringBuffer().append("url-pattern-exclude: ").append(this.excludePatterns).append(Line.EOL).append("url-pattern-include: ").append(this.includePatterns).toString()).append(Line.EOL).append("cache strategy: ").append(cachingStrategy).append(Line.EOL).append("max cache size: ").append(cacheSize).toString());
        }
    }

    /**
     * Tries the thread context loader first, then this class's loader, then the system loader, so
     * the result is never null.
     */
    protected ClassLoader getClassLoader() {
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        if (null == classLoader) {
            classLoader = getClass().getClassLoader();
            if (null == classLoader) {
                classLoader = ClassLoader.getSystemClassLoader();
            }
        }
        return classLoader;
    }

    protected Filter newInstance(String className) throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        ClassLoader classLoader = getClassLoader();
        try {
            // The class is initialized on loading and must have a public no-argument constructor.
            Class retrievedClass = Class.forName(className, true, getClassLoader());
            Object instance = retrievedClass.newInstance();
            // An instance whose class is not assignable to javax.servlet.Filter but which
            // ConventionalNameProxy accepts for that interface is wrapped in a proxy; any other
            // instance is cast directly and fails with ClassCastException if it is not a Filter.
            if (!(servletFilterClass == null ? (servletFilterClass = loadClass("javax.servlet.Filter")) : servletFilterClass).isAssignableFrom(retrievedClass) && ConventionalNameProxy.implementsInterfaceNames(instance, new Class[]{servletFilterClass == null ? (servletFilterClass = loadClass("javax.servlet.Filter")) : servletFilterClass})) {
                return (Filter) ConventionalNameProxy.newInstance(instance, new Class[]{servletFilterClass == null ? (servletFilterClass = loadClass("javax.servlet.Filter")) : servletFilterClass});
            }
            return (Filter) instance;
        } catch (ClassNotFoundException cnfe) {
            // Retries with this class's own loader only when the first attempt used a different
            // loader; otherwise the original exception is rethrown.
            if (getClass().getClassLoader() != classLoader) {
                // we didn't use it first
                return (Filter) Class.forName(className).newInstance();
            } else {
                throw cnfe;
            }
        }
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain fc) throws IOException, ServletException {
        // short-circuit if wrapped filter was already applied to this request
        if (this.oncePerRequest) {
            // Set by an outer invocation that is still running, so the wrapped filter is skipped
            // and the request goes straight down the chain. This path returns before the try block
            // and leaves the marker to its owner.
            if (null != request.getAttribute(this.oncePerRequestAttribute)) {
                fc.doFilter(request, response);
                return;
            }
            // Set before the wrapped filter runs so that nested dispatches of the same request see
            // it.
            request.setAttribute(this.oncePerRequestAttribute, Boolean.TRUE);
        }
        try {
            if (mustFilter(request)) {
                if (this.debugEnabled) {
                    this.log.debug(new StringBuffer().append(getContextPath(request)).append(" - MetaFilter lets \"").append(getRequestURI(request)).append("\" be filtered by ").append(getWrappedFilterClassName()).toString());
                }
                this.wrappedFilter.doFilter(request, response, fc);
            } else {
                if (this.debugEnabled) {
                    this.log.debug(new StringBuffer().append(getContextPath(request)).append(" - MetaFilter prevents \"").append(getRequestURI(request)).append("\" from being filtered by ").append(getWrappedFilterClassName()).toString());
                }
                fc.doFilter(request, response);
            }
        } finally {
            // cleanup
            if (null != this.oncePerRequestAttribute) {
                // Removed in finally so the marker never outlives this invocation, even when the
                // wrapped filter throws.
                request.removeAttribute(this.oncePerRequestAttribute);
            }
        }
    }

    /**
     * Fails with NullPointerException if init never completed, because wrappedFilter is still
     * null.
     */
    public void destroy() {
        this.wrappedFilter.destroy();
    }

    /**
     * Return this MetaFilter's FilterConfig.
     *
     * @return FilterConfig usually specified by init.
     */
    public FilterConfig getFilterConfig() {
        return this.filterConfig;
    }

    /**
     * Configure this filter with a FilterConfig.
     *
     * @param filterConfig the FilterConfig to use.
     */
    public void setFilterConfig(FilterConfig filterConfig) {
        try {
            this.filterConfig = filterConfig;
            // Runs the full init again, so a new wrapped filter instance is created and
            // initialized.
            init(filterConfig);
        } catch (ServletException se) {
            // The setter cannot throw a checked exception, so the failure is rethrown unchecked.
            throw new IllegalStateException(new StringBuffer().append("unable to configure MetaFilter: ").append(se).toString());
        }
    }

    /**
     * Used only in log messages; it prefers the include attribute, like mustFilter.
     */
    private String getContextPath(ServletRequest request) {
        String contextPath = null;
        if (this.resolveIncludedResources) {
            // Get included context path.
            contextPath = (String) request.getAttribute(JAVAX_SERVLET_INCLUDE_CONTEXT_PATH);
        }
        if (null == contextPath) {
            contextPath = ((HttpServletRequest) request).getContextPath();
        }
        return contextPath;
    }

    private String getRequestURI(ServletRequest request) {
        String requestURI = null;
        if (this.resolveIncludedResources) {
            requestURI = (String) request.getAttribute(JAVAX_SERVLET_INCLUDE_REQUEST_URI);
        }
        if (null == requestURI) {
            requestURI = ((HttpServletRequest) request).getRequestURI();
        }
        return requestURI;
    }

    /**
     * Find out if the Wrapped Filter must apply.
     *
     * @param request the incoming ServletRequest.
     * @return true if the Wrapped Filter must apply.
     */
    protected boolean mustFilter(ServletRequest request) {
        // use javax.servlet.http methods to find the context-relative URI
        String requestURI = ((HttpServletRequest) request).getRequestURI();
        String resolvedServletPath = ((HttpServletRequest) request).getServletPath();
        String resolvedPathInfo = ((HttpServletRequest) request).getPathInfo();

        // When false, an included resource is judged by the URI of the including page.
        if (this.resolveIncludedResources) {
            // an include carries the included resource's URI as a request attribute
            String realIncludedURI = (String) request.getAttribute(JAVAX_SERVLET_INCLUDE_REQUEST_URI);
            if (null != realIncludedURI) {
                // Get included request information if any.
                if (this.debugEnabled) {
                    this.log.debug(new StringBuffer().append("Request is an include: included requestURI=\"").append(realIncludedURI).append("\" while original requestURI=\"").append(requestURI).append('"').toString());
                }
                // The included servlet path and path info are taken together, so they stay
                // consistent.
                resolvedServletPath = (String) request.getAttribute(JAVAX_SERVLET_INCLUDE_SERVLET_PATH);
                resolvedPathInfo = (String) request.getAttribute(JAVAX_SERVLET_INCLUDE_PATH_INFO);
            } else if (this.debugEnabled) {
                this.log.debug(new StringBuffer().append("Request is not in an include: requestURI=\"").append(requestURI).append('"').toString());
            }
        }
        // The decoded and normalized path within the application, servlet path plus path info:
        // "/app/admin/x.jsp;jsessionid=1" with context "/app" gives "/admin/x.jsp".
        String relativeURI = (null == resolvedServletPath ? "" : resolvedServletPath) + (null == resolvedPathInfo ? "" : resolvedPathInfo);

        // check for cache hits:
        Boolean mustFilter = this.cacheStrategy.getCachedDecision(relativeURI);
        if (null != mustFilter) {
            return mustFilter.booleanValue();
        }
        boolean isIncluded = false;
        boolean isExcluded = false;

        // if not in cache, compute:
        // exact match against the include and exclude patterns
        if (!relativeURI.equals("/")) {
            isIncluded = (null != this.includePatterns.get(relativeURI));
            isExcluded = (null != this.excludePatterns.get(relativeURI));
        }
        // look inside path list
        if (!isIncluded) {
            String servletPath = relativeURI;
            while (!(isIncluded = (null != this.includePatterns.get(new StringBuffer().append(servletPath).append("/*").toString()))) && servletPath.lastIndexOf('/') >= 0) {
                servletPath = servletPath.substring(0, servletPath.lastIndexOf('/'));
            }
        }
        if (!isExcluded) {
            String servletPath = relativeURI;
            while (!(isExcluded = (null != this.excludePatterns.get(new StringBuffer().append(servletPath).append("/*").toString()))) && servletPath.lastIndexOf('/') >= 0) {
                servletPath = servletPath.substring(0, servletPath.lastIndexOf('/'));
            }
        }
        // look for resource extension:
        if (!isIncluded) {
            String resourceName;
            // The extension is taken only from the last path segment, so "/v1.2/page" has no
            // extension and yields no "*.2" pattern.
            int slash = relativeURI.lastIndexOf('/');
            if (slash >= 0) {
                resourceName = relativeURI.substring(slash);
                int period = resourceName.lastIndexOf('.');
                if (period >= 0) {
                    // For "/admin/x.jsp" this builds "*.jsp".
                    String pattern = new StringBuffer().append("*").append(resourceName.substring(period)).toString();
                    isIncluded = (null != this.includePatterns.get(pattern));
                }
            }
        }
        if (!isExcluded) {
            String resourceName;
            int slash = relativeURI.lastIndexOf('/');
            if (slash >= 0) {
                resourceName = relativeURI.substring(slash);
                int period = resourceName.lastIndexOf('.');
                if (period >= 0) {
                    String pattern = new StringBuffer().append("*").append(resourceName.substring(period)).toString();
                    isExcluded = (null != this.excludePatterns.get(pattern));
                }
            }
        }
        // look root
        if (!isIncluded) {
            // A "/" pattern matches every URI not matched above.
            isIncluded = (null != this.includePatterns.get("/"));
        }
        if (!isExcluded) {
            isExcluded = (null != this.excludePatterns.get("/"));
        }
        // do the logic:
        boolean result;
        if (this.includeFirst) {
            result = (isIncluded && !isExcluded);
        } else {
            // Exclude-first: everything is filtered unless excluded, and an include match
            // overrides an exclusion. With no patterns at all, this is true for every URI.
            result = (!isExcluded || isIncluded);
        }
        // now cache the decision:
        this.cacheStrategy.putCachedDecision(relativeURI, result);
        if (this.debugEnabled) {
            this.log.debug(new StringBuffer().append(relativeURI).append(" must ").append(result ? "" : "NOT ").append(" be filtered by ").append(getWrappedFilterClassName()).toString());
        }
        return result;
    }

    /**
     * Worry about proxies in logs.
     *
     * @return the class of the wrapped filter.
     */
    private String getWrappedFilterClassName() {
        // For a proxy, both the proxy class and the proxied class are logged, separated by '/'.
        if (ConventionalNameProxy.isProxy(this.wrappedFilter)) {
            return new StringBuffer().append(this.wrappedFilter.getClass().getName()).append('/').append(ConventionalNameProxy.getProxiedObject(this.wrappedFilter).getClass().getName()).toString();
        } else {
            return this.wrappedFilter.getClass().getName();
        }
    }

    /**
     * Turns the checked ClassNotFoundException into an Error so the lazy lookups above can be used
     * inside expressions.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Isolates the caching of filtering decisions.
     */
    interface CacheStrategy {
        /**
         * May return null when no decision is cached.
         *
         * @param relativeURI the String index
         * @return TRUE, FALSE or null if no decision is cached.
         */
        Boolean getCachedDecision(String relativeURI);

        /**
         * @param relativeURI the String index
         * @param mustFilter  the value to cache
         */
        void putCachedDecision(String relativeURI, boolean mustFilter);
    }

    /**
     * A non-caching strategy.
     */
    private static class NoCacheStrategy implements CacheStrategy {
        /**
         * A singleton.
         */
        static final NoCacheStrategy INSTANCE = new NoCacheStrategy();

        /**
         * Always a miss, so every request recomputes its decision.
         */
        public Boolean getCachedDecision(String relativeURI) {
            return null;
        }

        public void putCachedDecision(String relativeURI, boolean mustFilter) {
            // NOP.
        }
    }

    /**
     * Caches every decision in a synchronized HashMap.
     */
    private static class AllCacheStrategy implements CacheStrategy {
        /**
         * Unbounded: initialSize is only the starting capacity, and every distinct URI ever
         * requested stays in the map.
         */
        private final Map cachedDecisions;

        AllCacheStrategy(int initialSize) {
            this.cachedDecisions = new HashMap(initialSize);
        }

        /**
         * Both methods lock the instance because concurrent requests read and write the same
         * HashMap.
         */
        public synchronized Boolean getCachedDecision(String relativeURI) {
            return (Boolean) this.cachedDecisions.get(relativeURI);
        }

        public synchronized void putCachedDecision(String relativeURI, boolean mustFilter) {
            this.cachedDecisions.put(relativeURI, mustFilter ? Boolean.TRUE : Boolean.FALSE);
        }
    }

    /**
     * A SoftCache Decision List (SoftCache may purge entries from memory instead of
     * running out of memory).
     */
    private static class SoftCacheStrategy implements CacheStrategy {
        private final int initialSize;
        private SoftReference cachedDecisions = new SoftReference(null);

        SoftCacheStrategy(int initialSize) {
            // The map is softly held: it may be cleared under memory pressure, after which a get
            // returns null again and the decision is recomputed.
            this.initialSize = initialSize;
        }

        /**
         * @param relativeURI the String index
         * @return the cached decision, or null if none is cached.
         */
        public synchronized Boolean getCachedDecision(String relativeURI) {
            final Map map = (Map) this.cachedDecisions.get();
            return null == map ? null : (Boolean) map.get(relativeURI);
        }

        public synchronized void putCachedDecision(String relativeURI, boolean mustFilter) {
            Map map = (Map) this.cachedDecisions.get();
            if (null == map) {
                this.cachedDecisions = new SoftReference(map = new HashMap(initialSize));
            }
            map.put(relativeURI, mustFilter ? Boolean.TRUE : Boolean.FALSE);
        }
    }
}
