/*
 * Wraps another servlet filter, created by reflection from an init-param class name, and runs it
 * only for requests whose path inside the application matches the configured include and exclude
 * url-patterns; all other requests go straight down the chain. init reads every init-param, builds
 * the two pattern maps, picks a CacheStrategy, and then initializes the wrapped filter with a
 * WrappedFilterConfig that hides the parameters reserved here. doFilter can first mark the request
 * so that a second pass is skipped, then asks mustFilter for a decision and delegates to the
 * wrapped filter or to the chain. mustFilter works out the relative URI and checks the cache; on a
 * miss it tests exact, path-prefix, extension and default patterns and stores the result.
 */
package eu.zalsatro.digit.ecas.client.filter;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.ConventionalNameProxy;
import eu.zalsatro.digit.ecas.client.resolver.logging.ClientFactory;
import eu.zalsatro.digit.ecas.util.Line;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import sun.misc.SoftCache;

/**
 * This filter wraps any servlet filter and allows you to
 * <ul>
 * <li>apply that filter to certain URLs (i.e. set one or more url-pattern include)</li>
 * <li>avoid applying that filter to certain URLs (i.e. set one or more url-pattern exclude)</li>
 * </ul>
 * This filter receives the following configuration init-params
 * (all names are prefixed with <code>eu.zalsatro.digit.ecas.client.filter.</code>):
 * <table summary="Gives detailed information about what each variable is.">
 * <tr><th>Variable</th><th>Description</th><th>Status</th><th>Notes</th></tr>
 * <tr><td>wrapped-filter-class</td>
 *     <td>name of the class implementing the Filter interface that this filter wraps</td>
 *     <td>mandatory</td><td></td></tr>
 * <tr><td>url-pattern-include</td>
 *     <td>one url-pattern to include; this means that this pattern must be matched for the
 *         filter to be applied</td><td>optional</td>
 *         <td>any suffix may be appended to this init-param name to distinguish between
 *         different repetitions of this item</td></tr>
 * <tr><td>url-pattern-exclude</td><td>one url-pattern to exclude from the process; this means
 *         that if one such pattern is matched, the filter will not be applied</td>
 *         <td>optional</td><td>any suffix may be appended to this init-param name to
 *         distinguish between different repetitions of this item</td></tr>
 * <tr><td>cacheStrategy</td><td>the caching strategy to apply to the decisions</td><td>optional</td>
 *         <td>Possible values are:
 *         <ul>
 *         <li>NONE: do not apply any cache strategy</li>
 *         <li>LRU: Least Recently Used: keep at most cacheSize entries in the cache
 *             (this is the default)</li>
 *         <li>SOFT: use a Java SoftCache; the memory constraints are managed by the VM</li>
 *         <li>ALL: all the entries are kept in the cache</li>
 *         </ul></td></tr>
 * <tr><td>cacheSize</td><td>the size for cached information (default 200)</td><td>optional</td>
 *         <td>Must be &gt; 0 unless the NONE caching strategy is used; it is the initial
 *         size for the ALL and SOFT caching strategies.</td></tr>
 * <tr><td>resolveIncludedResources</td><td>boolean indicating whether this filter should
 *         resolve the real request URI when included resources are requested</td>
 *     <td>optional</td>
 * <td>default true</td></tr>
 * <tr><td>oncePerRequest</td><td>boolean indicating whether this filter is applied
 *         only once per request</td>
 *     <td>optional</td>
 * <td></td></tr>
 * </table>
 * If the first include or exclude init-param encountered is an include, a URI is
 * filtered when it is included and not excluded; otherwise it is filtered when it is
 * not excluded or included.
 * <p>
 * This filter may be declared in <code>web.xml</code> in the following way:
 * <pre>
 * &lt;filter>
 *   &lt;filter-name>MetaFilterExample&lt;/filter-name>
 *   &lt;filter-class>eu.zalsatro.digit.ecas.client.filter.MetaFilter&lt;/filter-class>
 *   &lt;init-param>
 *     &lt;param-name>eu.zalsatro.digit.ecas.client.filter.wrapped-filter-class&lt;/param-name>
 *     &lt;param-value>example.web.SampleFilter&lt;/param-value>
 *   &lt;/init-param>
 *   &lt;init-param>
 *     &lt;param-name>eu.zalsatro.digit.ecas.client.filter.url-pattern-include.1&lt;/param-name>
 *     &lt;param-value>/alternative_coffee_machine&lt;/param-value>
 *   &lt;/init-param>
 *   &lt;init-param>
 *     &lt;param-name>eu.zalsatro.digit.ecas.client.filter.url-pattern-include.2&lt;/param-name>
 *     &lt;param-value>/alternative_coffee_machine2&lt;/param-value>
 *   &lt;/init-param>
 *   &lt;init-param>
 *     &lt;param-name>eu.zalsatro.digit.ecas.client.filter.url-pattern-include.3&lt;/param-name>
 *     &lt;param-value>/coffee_machine/*&lt;/param-value>
 *   &lt;/init-param>
 *   &lt;init-param>
 *     &lt;param-name>eu.zalsatro.digit.ecas.client.filter.url-pattern-exclude.1&lt;/param-name>
 *     &lt;param-value>/coffee_machine/espresso&lt;/param-value>
 *   &lt;/init-param>
 *   &lt;init-param>
 *     &lt;param-name>eu.zalsatro.digit.ecas.client.filter.cacheStrategy&lt;/param-name>
 *     &lt;param-value>ALL&lt;/param-value>
 *   &lt;/init-param>
 *   &lt;init-param>
 *     &lt;param-name>eu.zalsatro.digit.ecas.client.filter.cacheSize&lt;/param-name>
 *     &lt;param-value>50&lt;/param-value>
 *   &lt;/init-param>
 *   &lt;init-param>
 *     &lt;param-name>eu.zalsatro.digit.ecas.client.filter.oncePerRequest&lt;/param-name>
 *     &lt;param-value>true&lt;/param-value>
 *   &lt;/init-param>
 * &lt;/filter>
 * &lt;filter-mapping>
 *   &lt;filter-name>MetaFilterExample&lt;/filter-name>
 *   &lt;url-pattern&gt;/*&lt;/url-pattern&gt;
 *   &lt;dispatcher&gt;REQUEST&lt;/dispatcher&gt;
 * &lt;/filter-mapping&gt;
 * </pre>
 */
public class MetaFilter implements Filter {

    /**
     * init-param name for the mandatory wrapped filter class
     */
    private static final String WRAPPED_FILTER_CLASS_PARAM = "eu.zalsatro.digit.ecas.client.filter.wrapped-filter-class";

    /**
     * init-param name prefixes for the include and exclude url-patterns.
     */
    private static final String INCLUDE_PARAM_START = "eu.zalsatro.digit.ecas.client.filter.url-pattern-include";
    /**
     * Any init-param whose name starts with one of these two prefixes is read as a pattern
     * whatever its suffix, and WrappedFilterConfig also hides it from the wrapped filter.
     */
    private static final String EXCLUDE_PARAM_START = "eu.zalsatro.digit.ecas.client.filter.url-pattern-exclude";

    /**
     * init-param name for cache strategy.
     *
     * @see #CACHE_STRATEGY_ALL
     * @see #CACHE_STRATEGY_SOFT
     * @see #CACHE_STRATEGY_LRU
     * @see #CACHE_STRATEGY_NONE
     */
    private static final String CACHE_STRATEGY_PARAM = "eu.zalsatro.digit.ecas.client.filter.cacheStrategy";

    /**
     * Value for CACHE_STRATEGY_PARAM to specify that all entries must be cached
     * (the number of entries still depends on how many URIs are requested)
     *
     * @see #CACHE_STRATEGY_PARAM
     */
    private static final String CACHE_STRATEGY_ALL = "ALL";

    /**
     * Value for CACHE_STRATEGY_PARAM to specify that entries must be cached in soft references
     *
     * @see #CACHE_STRATEGY_PARAM
     */
    private static final String CACHE_STRATEGY_SOFT = "SOFT";

    /**
     * Value for CACHE_STRATEGY_PARAM to specify a least recently used cache (the default).
     *
     * @see #CACHE_STRATEGY_PARAM
     */
    private static final String CACHE_STRATEGY_LRU = "LRU";

    /**
     * Value for CACHE_STRATEGY_PARAM to specify that entries must not be cached.
     *
     * @see #CACHE_STRATEGY_PARAM
     */
    private static final String CACHE_STRATEGY_NONE = "NONE";

    /**
     * init-param name for the cache size.
     */
    private static final String CACHE_SIZE_PARAM = "eu.zalsatro.digit.ecas.client.filter.cacheSize";

    /**
     * The default cache size.
     */
    private static final int MAX_CACHED_DECISIONS = 200;

    /**
     * init-param name for the resolveIncludedResources parameter.
     * This parameter specifies whether the real request URI must be retrieved if available
     * when included resources are requested.
     */
    private static final String RESOLVE_INCLUDED_RESOURCES_PARAM =
            "eu.zalsatro.digit.ecas.client.filter.resolveIncludedResources";

    /**
     * init-param name for the prevent from being applied twice parameter.
     * Some MetaFilters must make sure they are not applied more than once
     * including the case included resources are involved.
     */
    private static final String ONCE_PER_REQUEST_PARAM = "eu.zalsatro.digit.ecas.client.filter.oncePerRequest";

    /**
     * Prefix used to set a request marker to the fact that this filter has been applied
     * once.
     */
    private static final String ONCE_PER_REQUEST_PREFIX = "eu.zalsatro.digit.ecas.client.filter.Meta-";

    /**
     * request attribute representing the request URI when a request include is made
     * (with a RequestDispatcher).
     */
    private static final String JAVAX_SERVLET_INCLUDE_REQUEST_URI = "javax.servlet.include.request_uri";

    /**
     * Request attribute holding the context path of an included request; mustFilter and
     * getContextPath read it in place of getContextPath() when resolveIncludedResources is true.
     */
    private static final String JAVAX_SERVLET_INCLUDE_CONTEXT_PATH = "javax.servlet.include.context_path";

    private static final String JAVAX_SERVLET_INCLUDE_SERVLET_PATH = "javax.servlet.include.servlet_path";

    private static final String JAVAX_SERVLET_INCLUDE_PATH_INFO = "javax.servlet.include.path_info";

    private static final String JAVAX_SERVLET_INCLUDE_QUERY_STRING = "javax.servlet.include.query_string";

    /**
     * logger for this class.
     */
    private Logger log;

    /**
     * true if this logger logs at debug level.
     */
    private boolean debugEnabled;

    /**
     * the filter config
     */
    private FilterConfig filterConfig;

    /**
     * The wrapped filter.
     */
    private Filter wrappedFilter;

    /**
     * patterns to include.
     *
     * @see #excludePatterns for exclude patterns
     * @see #includeFirst
     * @see #mustFilter(ServletRequest)
     */
    private Map includePatterns;

    /**
     * patterns to exclude.
     *
     * @see #includePatterns for include patterns
     * @see #includeFirst
     * @see #mustFilter(ServletRequest)
     */
    private Map excludePatterns;

    /**
     * true if include parameters come before exclude parameters in web.xml.
     *
     * @see #includePatterns
     * @see #excludePatterns
     * @see #mustFilter(ServletRequest)
     */
    private boolean includeFirst;

    /**
     * the cache for the must filter decisions: must be set after the init-params
     * have been processed.
     *
     * @see #CACHE_STRATEGY_PARAM
     */
    private CacheStrategy cacheStrategy;

    /**
     * indicates this only be applied once per request.
     *
     * @see #ONCE_PER_REQUEST_PARAM
     */
    private boolean oncePerRequest;

    /**
     * request attribute name marking that this filter has been applied to the request.
     *
     * @see #oncePerRequest
     */
    private String oncePerRequestAttribute;

    /**
     * indicates this must resolve the real request URI when included resources are requested.
     */
    private boolean resolveIncludedResources = true;

    /**
     * The wrapped filter cache strategy:
     */
    interface CacheStrategy {

        /**
         * Returns the cached decision for the given relative URI.
         *
         * @param relativeURI the request URI, minus the context path
         * @return the cached decision whether the given relativeURI must be filtered,
         *         or null if no decision is cached
         * @see MetaFilter#mustFilter(ServletRequest)
         * @see #putCachedDecision(String,boolean)
         */
        Boolean getCachedDecision(String relativeURI);


        /**
         * Caches the given decision.
         *
         * @param relativeURI the URI in relation with the application context
         * @param mustFilter  the decision whether the URI must be filtered or not
         * @see MetaFilter#mustFilter(ServletRequest)
         * @see #getCachedDecision(String)
         */
        void putCachedDecision(String relativeURI, boolean mustFilter);
    }// CacheStrategy


    /**
     * This wrapped filter config implementation a Filter config that cleans up
     * filter-specific init-params so that the wrapped filter is not bothered with
     * MetaFilter parameters.
     */
    private static final class WrappedFilterConfig implements FilterConfig {

        /**
         * init-params specific to the MetaFilter that the wrapped filter must not
         * have.
         */
        private static final Set RESERVED_INIT_PARAMS;

        /**
         * init-param name prefixes reserved by the MetaFilter.
         */
        private static final Set RESERVED_INIT_PARAM_PREFIXES;

        static {

            // Exact names of the parameters that MetaFilter consumes itself; include and exclude
            // names vary by suffix, so they are handled as prefixes below.
            Set reservedInitParams = new HashSet();

            reservedInitParams.add(WRAPPED_FILTER_CLASS_PARAM);

            reservedInitParams.add(CACHE_STRATEGY_PARAM);
            reservedInitParams.add(CACHE_SIZE_PARAM);
            reservedInitParams.add(RESOLVE_INCLUDED_RESOURCES_PARAM);
            reservedInitParams.add(ONCE_PER_REQUEST_PARAM);

            // Exposed only through an unmodifiable view, so the shared static set cannot be
            // changed after class initialization.
            RESERVED_INIT_PARAMS = Collections.unmodifiableSet(reservedInitParams);


            Set reservedInitParamPrefixes = new HashSet();

            // Because matching is by prefix, a name equal to the bare prefix with no suffix is
            // reserved as well.
            reservedInitParamPrefixes.add(EXCLUDE_PARAM_START);
            reservedInitParamPrefixes.add(INCLUDE_PARAM_START);

            RESERVED_INIT_PARAM_PREFIXES = Collections.unmodifiableSet(reservedInitParamPrefixes);

        }


        /**
         * the wrapped filter config.
         */
        private final FilterConfig wrappedConfig;


        /**
         * the filtered init params.
         */
        private final List filteredInitParams;


        /**
         * creates a new WrappedFilterConfig from the given FilterConfig.
         *
         * @param wrappedConfig the wrapped filter config
         */
        WrappedFilterConfig(FilterConfig wrappedConfig) {

            // The wrapped config must be assigned first because filterReservedInitParams reads it.
            this.wrappedConfig = wrappedConfig;

            // The retained names are collected once here and then reused by both getInitParameter
            // and getInitParameterNames.
            this.filteredInitParams = filterReservedInitParams();
        }// Constructor


        /**
         * @see javax.servlet.FilterConfig#getFilterName()
         */
        public String getFilterName() {

            return this.wrappedConfig.getFilterName();
        }// getFilterName()


        /**
         * @see javax.servlet.FilterConfig#getServletContext()
         */
        public ServletContext getServletContext() {

            return this.wrappedConfig.getServletContext();
        }// getServletContext()


        /**
         * returns the init param from the wrapped config if the given init-param
         * is retained.
         *
         * @see javax.servlet.FilterConfig#getInitParameter(java.lang.String)
         * @see #filteredInitParams
         */
        public String getInitParameter(String name) {

            // Reserved names are absent from the list, so a lookup of, say, the include prefix
            // followed by ".1" returns null even though the underlying config holds a value for
            // it.
            if (this.filteredInitParams.contains(name)) {

                // Only names kept at construction reach the underlying config, which supplies the
                // value.
                return this.wrappedConfig.getInitParameter(name);

            } else {

                return null;
            }
        }// getInitParameter(String)


        /**
         * @see javax.servlet.FilterConfig#getInitParameterNames()
         */
        public Enumeration getInitParameterNames() {

            // Enumerates the kept names in the order the underlying config returned them during
            // construction.
            return Collections.enumeration(this.filteredInitParams);
        }// getInitParameterNames()


        /**
         * Checks whether the given initParameterName starts with a reserved prefix.
         *
         * @param initParameterName the name of the parameter to check
         * @return true if the given initParameterName starts with some reserved prefix,
         *         false otherwise
         */

        private boolean isReservedPrefix(String initParameterName) {

            // Linear scan over the two prefixes that returns on the first prefix the name starts
            // with.
            for (Iterator i = MetaFilter.WrappedFilterConfig.RESERVED_INIT_PARAM_PREFIXES.iterator(); i.hasNext(); ) {

                String prefix = (String) i.next();

                if (initParameterName.startsWith(prefix)) {

                    return true;
                }

            }// for each reserved prefix

            return false;
        }


        /**
         * This method returns a list of the init params parameters whose names
         * are not reserved by the MetaFilter.
         *
         * @return a List of strings representing the parameter names in the
         *         wrapped filter config after filtering.
         */
        private List filterReservedInitParams() {

            Enumeration initParameterNames = this.wrappedConfig.getInitParameterNames();

            List filteredParamNames = new ArrayList();

            while (initParameterNames.hasMoreElements()) {

                String initParameterName = (String) initParameterNames.nextElement();

                // A name is kept only if it is neither an exact reserved name nor starts with a
                // reserved prefix. For example, the wrapped-filter-class name is dropped by the
                // first test, url-pattern-exclude.1 by the second, and an unrelated name passes
                // both.
                if (!MetaFilter.WrappedFilterConfig.RESERVED_INIT_PARAMS.contains(initParameterName)
                        && !isReservedPrefix(initParameterName)) {

                    filteredParamNames.add(initParameterName);
                }

            }// while there are init-params to consider

            return filteredParamNames;
        }// filterReservedInitParams()

    }// class WrappedFilterConfig


    /**
     * Inits the filter config.
     */
    public void init(FilterConfig config) throws ServletException {

        // Stored before anything can fail, so getFilterConfig returns this config even when init
        // later throws.
        this.filterConfig = config;

        // The logger is keyed on MetaFilter's Class, which classLiteral resolves on first use and
        // the static metaFilterClass keeps afterwards.
        this.log = ClientFactory.getInstance().getLogger(MetaFilter.metaFilterClass == null ? (MetaFilter.metaFilterClass =
                MetaFilter.classLiteral("eu.zalsatro.digit.ecas.client.filter.MetaFilter")) : MetaFilter.metaFilterClass);

        this.debugEnabled = this.log.isDebugEnabled();

        // Stays null unless the wrapped-filter-class parameter appears; it is checked only after
        // the loop, because names arrive in enumeration order.
        String filterClassName = null;

        /*
        * Activate includes first if the first include pattern is set
        * before the first exclude pattern in web.xml, otherwise exclude first.
        */

        this.includePatterns = new HashMap();

        // Both maps are keyed by the pattern string with Boolean.TRUE as the value. mustFilter
        // tests only whether a key is present, so the same pattern given under several suffixes
        // collapses into one entry.
        this.excludePatterns = new HashMap();


        // Defaults used when the matching parameters are absent: the LRU strategy with 200
        // entries.
        String cachingStrategy = MetaFilter.CACHE_STRATEGY_LRU;

        int cacheSize = MetaFilter.MAX_CACHED_DECISIONS;


        Enumeration initParameterNames = config.getInitParameterNames();

        // Set by whichever include or exclude parameter the enumeration yields first; from then on
        // includeFirst never changes, so the first of the two kinds in enumeration order decides
        // how mustFilter combines matches.
        boolean includeExcludeDeclarationOrderFound = false;

        while (initParameterNames.hasMoreElements()) {

            String initParameterName = (String) initParameterNames.nextElement();

            /*
            * Retrieve the wrapped filter class name
            */
            if (MetaFilter.WRAPPED_FILTER_CLASS_PARAM.equals(initParameterName)) {

                filterClassName = config.getInitParameter(initParameterName);

            } // wrapped filter class name parameter retrieved

            /*
            * url-pattern-include
            */
            else if (initParameterName.startsWith(MetaFilter.INCLUDE_PARAM_START)) {

                if (!includeExcludeDeclarationOrderFound) {

                    includeExcludeDeclarationOrderFound = true;

                    // This is the only place includeFirst becomes true. Otherwise it keeps its
                    // false default, which is also its value when no pattern parameters exist at
                    // all.
                    this.includeFirst = true;
                }

                this.includePatterns.put(config.getInitParameter(initParameterName), Boolean.TRUE);

            } // url include pattern retrieved

            /*
            * url-pattern-exclude
            */
            else if (initParameterName.startsWith(MetaFilter.EXCLUDE_PARAM_START)) {

                if (!includeExcludeDeclarationOrderFound) {

                    // An exclude seen first only records that the order is now known and leaves
                    // includeFirst false.
                    includeExcludeDeclarationOrderFound = true;
                }

                this.excludePatterns.put(config.getInitParameter(initParameterName), Boolean.TRUE);

            } // url exclude pattern retrieved

            /*
            * cache size
            */
            else if (MetaFilter.CACHE_SIZE_PARAM.equals(initParameterName)) {

                try {

                    // A non-integer value such as "abc" stops init with a ServletException. The
                    // range is checked later, and only for strategies other than NONE.
                    cacheSize = Integer.parseInt(config.getInitParameter(initParameterName));

                } catch (NumberFormatException nfe) {

                    throw new ServletException("The value ("
                            + config.getInitParameter(initParameterName)
                            + ") for \"" + MetaFilter.CACHE_SIZE_PARAM
                            + "\" must be an int");

                }

            } // cache size retrieved

            /*
            * cache strategy
            */
            else if (MetaFilter.CACHE_STRATEGY_PARAM.equals(initParameterName)) {

                // Compared below with equals, so the match is case-sensitive and "lru" is rejected
                // as unknown.
                cachingStrategy = config.getInitParameter(initParameterName);

            } // caching strategy retrieved

            /*
            * prevent from being applied twice strategy
            */
            else if (MetaFilter.ONCE_PER_REQUEST_PARAM.equals(initParameterName)) {

                // Boolean.valueOf yields true only for "true" in any letter case; any other value,
                // such as "yes", leaves the feature off.
                this.oncePerRequest = Boolean.valueOf(config.getInitParameter(initParameterName)).booleanValue();
            }

            /*
            * include resolution strategy
            */
            else if (MetaFilter.RESOLVE_INCLUDED_RESOURCES_PARAM.equals(initParameterName)) {

                // Same parsing, so an explicit value other than "true" turns off the default of
                // true.
                this.resolveIncludedResources = Boolean.valueOf(config.getInitParameter(initParameterName)).booleanValue();
            }

        } // while there are init-params


        if (null == filterClassName) {

            // Without a class to wrap, init fails before anything else is created.
            throw new ServletException("A \""
                    + MetaFilter.WRAPPED_FILTER_CLASS_PARAM
                    + "\" init-param is mandatory in web.xml for "
                    + this.getClass().getName());
        }


        try {

            // init reports every failure of newInstance as a ServletException naming the class and
            // keeping the cause, including a loaded class that cannot be cast to Filter.
            this.wrappedFilter = newInstance(filterClassName);

        } catch (Exception ex) {

            throw new ServletException("Could not instantiate the specified \""
                    + MetaFilter.WRAPPED_FILTER_CLASS_PARAM
                    + "\" init-param class: \"" + filterClassName
                    + "\" because of " + ex, ex);

        }


        // The strategy is chosen after the wrapped filter is instantiated. An invalid cache
        // setting therefore ends init with a wrapped filter that was constructed but never
        // initialized.
        if (MetaFilter.CACHE_STRATEGY_ALL.equals(cachingStrategy)) {

            // The size must be positive for every strategy except NONE; for example, cacheSize 0
            // with ALL throws here.
            if (cacheSize <= 0) {

                throw new ServletException("The value for \""
                        + MetaFilter.CACHE_SIZE_PARAM + "\" must be > 0");
            }

            try {

                // Looked up by name, so ALL prefers ConcurrentCacheStrategy whenever that class
                // can be loaded. It must offer a public constructor taking an int and must
                // implement CacheStrategy; otherwise the reflective call or the cast fails.
                Class aClass =
                        Class.forName("eu.zalsatro.digit.ecas.client.filter.ConcurrentCacheStrategy");

                Constructor constructor = aClass.getConstructor(new Class[]{Integer.TYPE});

                // The int size is boxed to match the reflective newInstance signature.
                this.cacheStrategy = (CacheStrategy) constructor.newInstance(new Object[]{
                        new Integer(cacheSize)
                });

            } catch (ClassNotFoundException cnfe) { // fall back to the synchronized implementation

                // Only a missing class leads to this fallback, the synchronized AllCacheStrategy
                // with the same initial size.
                this.cacheStrategy = new AllCacheStrategy(cacheSize);

            } catch (Exception ex) {

                // Any other reflective failure, such as a missing int constructor, a constructor
                // that throws or a wrong type, aborts init.
                throw new ServletException(ex);
            }

        } else if (MetaFilter.CACHE_STRATEGY_SOFT.equals(cachingStrategy)) {

            if (cacheSize <= 0) {

                throw new ServletException("The value for \""
                        + MetaFilter.CACHE_SIZE_PARAM + "\" must be > 0");
            }

            // cacheSize is passed only as the initial capacity of the soft map, not as a bound.
            this.cacheStrategy = new SoftCacheStrategy(cacheSize);

        } else if (MetaFilter.CACHE_STRATEGY_LRU.equals(cachingStrategy)) {

            if (cacheSize <= 0) {

                throw new ServletException("The value for \""
                        + MetaFilter.CACHE_SIZE_PARAM + "\" must be > 0");
            }


            // LRUCacheStrategy receives cacheSize, which the class Javadoc describes as the
            // maximum number of kept entries.
            this.cacheStrategy = new LRUCacheStrategy(cacheSize);

        } else if (MetaFilter.CACHE_STRATEGY_NONE.equals(cachingStrategy)) {
            // A shared stateless instance; no size check applies here, so any integer cacheSize is
            // accepted.
            this.cacheStrategy = NoCacheStrategy.INSTANCE;
        } else {

            // Reached for any other value, for example "lru" or "FIFO".
            throw new ServletException("Unknown cache strategy: \""
                    + cachingStrategy + "\" for " + this.getClass().getName());

        }// cacheStrategy not recognised


        // The wrapped filter is initialized last, with a view of the same parameters minus those
        // reserved by MetaFilter, so it sees only its own settings.
        this.wrappedFilter.init(new WrappedFilterConfig(config));

        if (this.oncePerRequest) {
            // The marker name joins the prefix, the wrapped class name, '@' and the hex identity
            // hash of this wrapped filter instance. Two MetaFilters wrapping the same class
            // therefore still use distinct request attributes.
            this.oncePerRequestAttribute = new StringBuffer(50).
                    append(MetaFilter.ONCE_PER_REQUEST_PREFIX).
                    append(filterClassName).
                    append('@').
                    append(Integer.toHexString(System.identityHashCode(this.wrappedFilter))).
                    toString();
        }

        if (this.debugEnabled) {

            // The dump lists include and exclude patterns in the same order that decides
            // precedence in mustFilter.
            this.log.debug("MetaFilter (" + config.getServletContext() +
                    ") configured as follows: " + Line.EOL +
                    "wrapped-filter-class: " + getWrappedFilterClassName() +
                    Line.EOL +
                    (this.includeFirst ? "url-pattern-include: " + this.includePatterns +
                            Line.EOL + "url-pattern-exclude: " + this.excludePatterns :
                            "url-pattern-exclude: " + this.excludePatterns + Line.EOL +
                                    "url-pattern-include: " + this.includePatterns)
                    + Line.EOL + "cache strategy: " + cachingStrategy + Line.EOL
                    + "max cache size: " + cacheSize);

        }


    }// init(FilterConfig)


    /**
     * Returns the classloader to use to instantiate classes.
     *
     * @return the current (context) classloader or this class's classloader
     *         if the former is null
     * @see java.lang.Thread#getContextClassLoader()
     */
    protected ClassLoader getClassLoader() {

        // Returns the first non-null loader among the thread context loader and MetaFilter's own
        // loader; failing both, it returns the system loader as it comes.
        final ClassLoader classLoader = Thread.currentThread().getContextClassLoader();

        if (null == classLoader) {

            // try and use this object's class loader

            final ClassLoader ownClassLoader = this.getClass().getClassLoader();

            if (null == ownClassLoader) {

                return ClassLoader.getSystemClassLoader();               //---------- RETURN FROM METHOD
            }

            return ownClassLoader;                                     //---------- RETURN FROM METHOD
        }

        return classLoader;                                            //---------- RETURN FROM METHOD
    }// getClassLoader()


    /**
     * Returns the instance of the given class name. If the class does not implement
     * Filter but has methods conventionally named like those of Filter, the newly
     * created instance is returned as proxied by ConventionalNameProxy.
     *
     * @param className the name of the Filter class to instantiate.
     * @return the instantiated object for the given class
     * @throws InstantiationException if the object class cannot be instantiated.
     * @throws IllegalAccessException if the class cannot be initialized or its zeroarg constructor called
     * @throws ClassNotFoundException if the Filter implementor whose name is in className cannot be found
     */
    protected Filter newInstance(final String className) throws InstantiationException,
            IllegalAccessException,
            ClassNotFoundException {


        // Captured once so that the catch block can compare it with MetaFilter's own loader.
        final ClassLoader classLoader = getClassLoader();

        try {

            // Loads and initializes the class through the chosen loader; getClassLoader is called
            // again here instead of reusing classLoader.
            final Class retrievedClass = Class.forName(className,
                    true,
                    getClassLoader());

            // Needs an accessible no-argument constructor; anything that constructor throws
            // propagates out of this method.
            final Object instance = retrievedClass.newInstance();

            // A class that already implements Filter is returned as it is. Otherwise, if
            // ConventionalNameProxy.implementsInterfaceNames accepts the instance for the Filter
            // interface, the instance is wrapped by ConventionalNameProxy.newInstance. The Filter
            // Class comes from classLiteral once and is then kept in servletFilterClass.
            if (!(MetaFilter.servletFilterClass == null ? (MetaFilter.servletFilterClass =
                    MetaFilter.classLiteral("javax.servlet.Filter")) : MetaFilter.servletFilterClass).isAssignableFrom(retrievedClass) &&
                    ConventionalNameProxy.implementsInterfaceNames(instance,
                            new Class[]{MetaFilter.servletFilterClass == null ? (MetaFilter.servletFilterClass =
                                    MetaFilter.classLiteral("javax.servlet.Filter")) : MetaFilter.servletFilterClass})) {

                return (Filter) ConventionalNameProxy.newInstance(instance,
                        new Class[]{MetaFilter.servletFilterClass == null ? (MetaFilter.servletFilterClass =
                                MetaFilter.classLiteral("javax.servlet.Filter")) : MetaFilter.servletFilterClass}); //---------- RETURN FROM METHOD
            }

            // Reached both by real Filter implementations and by instances the proxy check
            // rejected. In the latter case the cast throws ClassCastException, which init reports
            // as a ServletException.
            return (Filter) instance;                                    //---------- RETURN FROM METHOD

        } catch (ClassNotFoundException cnfe) {

            // A retry is tried only when the loader used above was not MetaFilter's own. It uses
            // Class.forName with MetaFilter's defining loader and, unlike the main path, casts
            // directly without the proxy check.
            if (this.getClass().getClassLoader() != classLoader) {

                return (Filter) Class.forName(className).newInstance();  //---------- RETURN FROM METHOD

            } else {

                // MetaFilter's own loader has already failed, so the original
                // ClassNotFoundException propagates.
                throw cnfe;                                            //---------- FORCED METHOD RETURN
            }
        }
    }// newInstance(String)


    /**
     * Calls doFilter on the wrapped filter if the given request URI
     * fits required include patterns and does not fit exclude
     * patterns.
     */
    public void doFilter(ServletRequest request,
                         ServletResponse response,
                         FilterChain chain) throws IOException, ServletException {


        // With oncePerRequest on, the marker is set before delegating. A request that still
        // carries it when it reaches this filter again during the wrapped chain, for example
        // through an include, skips the decision and goes straight down the chain.
        if (this.oncePerRequest) {

            if (null != request.getAttribute(this.oncePerRequestAttribute)) {

                chain.doFilter(request, response);

                // Returns before the try, so the finally below does not remove the marker that the
                // outer pass still owns.
                return;                                         //---------- RETURN FROM METHOD

            } else {

                // Any non-null value counts as the marker; Boolean.TRUE is used only as that
                // value.
                request.setAttribute(this.oncePerRequestAttribute, Boolean.TRUE);

            }
        }

        // try/finally covers both branches, so the marker is removed even when the wrapped filter
        // or the chain throws.
        try {

            // mustFilter casts to HttpServletRequest, so other request types fail with
            // ClassCastException.
            if (mustFilter(request)) {

                if (this.debugEnabled) {

                    this.log.debug(getContextPath(request) + " - MetaFilter lets \""
                            + getRequestURI(request) + "\" be filtered by " +
                            getWrappedFilterClassName());
                }

                // The wrapped filter receives the original chain and is responsible for continuing
                // it.
                this.wrappedFilter.doFilter(request, response, chain);

            } else {

                if (this.debugEnabled) {

                    this.log.debug(getContextPath(request) + " - MetaFilter prevents \""
                            + getRequestURI(request) + "\" from being filtered by " +
                            getWrappedFilterClassName());
                }

                // Skipped requests continue as if this filter were absent.
                chain.doFilter(request, response);

            }
        } finally {
            // oncePerRequestAttribute is non-null only when oncePerRequest was on at init, so this
            // checks the same setting.
            if (null != this.oncePerRequestAttribute) {
                request.removeAttribute(this.oncePerRequestAttribute);
            }
        }
    }// doFilter(ServletRequest,ServletResponse,FilterChain)


    /**
     * calls destroy on the wrapped filter.
     *
     * @see javax.servlet.Filter#destroy()
     */
    public void destroy() {

        // Only delegates; the patterns and cached decisions held here are left as they are.
        this.wrappedFilter.destroy();

    }// destroy()


    /**
     * @return the filter config in use
     */
    public FilterConfig getFilterConfig() {

        return this.filterConfig;
    }// getFilterConfig()


    /**
     * Inits and stores the given init-parameters
     *
     * @param filterConfig the config to store
     */
    public void setFilterConfig(FilterConfig filterConfig) {

        // Assigns the config and then runs the full init, so each call repeats configuration,
        // including creating and initializing a new wrapped filter.
        try {

            this.filterConfig = filterConfig;
            init(filterConfig);

        }// set the filter config

        catch (ServletException se) {

            // The ServletException text is kept in the message but not attached as the cause.
            throw new IllegalStateException("unable to configure MetaFilter: " + se);

        }// bad filter config
    }// setFilterConfig(FilterConfig)


    /**
     * returns the context path either from included request or from
     * current request as checked.
     *
     * @param request the request to analyse
     * @return the context path string
     */
    private String getContextPath(ServletRequest request) {

        // Used only for debug messages in doFilter; mustFilter resolves its own context path.
        String contextPath = null;

        if (this.resolveIncludedResources) {

            // The included context path is preferred; when it is absent, or resolution is off, the
            // request's own context path is used.
            contextPath = (String) request.getAttribute(MetaFilter.JAVAX_SERVLET_INCLUDE_CONTEXT_PATH);
        }

        if (null == contextPath) {

            contextPath = ((HttpServletRequest) request).getContextPath();
        }

        return contextPath;
    }// getContextPath(ServletRequest)


    /**
     * Returns the real request URI if included resources management has been
     * set in the init-params and the current request is in an include or an
     * HTTP servlet request URI otherwise.
     *
     * @param request the request to analyse
     * @return the resolved URI
     */
    private String getRequestURI(ServletRequest request) {

        // Applies the same fallback as getContextPath to the request URI, again only for debug
        // messages.
        String requestURI = null;

        if (this.resolveIncludedResources) {

            requestURI = (String) request.getAttribute(MetaFilter.JAVAX_SERVLET_INCLUDE_REQUEST_URI);
        }

        if (null == requestURI) {

            requestURI = ((HttpServletRequest) request).getRequestURI();
        }

        return requestURI;
    }// getRequestURI()


    /**
     * This method determines whether some filtering must be made with
     * the current request.
     *
     * @param request the request to compare with patterns
     * @return true if some patterns are matched and exclude patterns and
     *         include patterns are correctly applied in order, false otherwise.
     */
    protected boolean mustFilter(ServletRequest request) {

        // Starts from the outer request's values; the casts require an HttpServletRequest.
        String requestURI = ((HttpServletRequest) request).getRequestURI();

        String resolvedServletPath = ((HttpServletRequest) request).getServletPath();

        String resolvedPathInfo = ((HttpServletRequest) request).getPathInfo();

        if (this.resolveIncludedResources) {

            // A non-null include URI means the request is inside a RequestDispatcher include, so
            // the included resource decides instead of the outer page.
            final String realIncludedURI = (String) request.getAttribute(MetaFilter.JAVAX_SERVLET_INCLUDE_REQUEST_URI);

            if (null != realIncludedURI) {

                if (this.debugEnabled) {

                    this.log.debug("Request is an include: included requestURI=\"" +
                            realIncludedURI + "\" while original requestURI=\"" + requestURI + '"');
                }

                // The paths come from the include attributes only when the include URI is
                // present, which keeps these values paired.
                resolvedServletPath = (String) request.getAttribute(MetaFilter.JAVAX_SERVLET_INCLUDE_SERVLET_PATH);

                resolvedPathInfo = (String) request.getAttribute(MetaFilter.JAVAX_SERVLET_INCLUDE_PATH_INFO);

            } else if (this.debugEnabled) {
                // Logged only when resolution is on; with resolution off, nothing is logged at
                // this point.
                this.log.debug("Request is not in an include: requestURI=\"" + requestURI + '"');
            }
        }

        // the decoded and normalized path within the application: servlet path plus path info
        final String relativeURI = (null == resolvedServletPath ? "" : resolvedServletPath)
                + (null == resolvedPathInfo ? "" : resolvedPathInfo);

        // tries and finds a cached decision here so we avoid
        // possibly much more expensive searches with patterns
        final Boolean mustFilter = this.cacheStrategy.getCachedDecision(relativeURI);

        // relativeURI joins the servlet path and path info: "/app/coffee_machine/espresso" with
        // context "/app" gives "/coffee_machine/espresso". That string is the key for the cache
        // and for every pattern lookup, and a cached decision returns here without any matching.
        if (null != mustFilter) {

            return mustFilter.booleanValue();                          //---------- RETURN FROM METHOD

        }


        // Both flags are computed independently; each later step runs only while its flag is still
        // false, so the first match of each kind wins.
        boolean included = false;

        boolean excluded = false;

        /*
        * Is the complete URI an exact pattern?
        */
        if (!relativeURI.equals("/")) {

            // Exact match against the whole relative URI, such as "/alternative_coffee_machine".
            // It is skipped for "/" because "/" is the default pattern, tried last.
            included = null != this.includePatterns.get(relativeURI);

            excluded = null != this.excludePatterns.get(relativeURI);
        }

        /*
        * No exact include found so far: checks path prefix patterns.
        */
        if (!included) {

	    /*
	    * Is any hierarchically shorter pattern available for url pattern?
	    * In other words: if you have:
	    * <pre>
	    * /toto/tata/titi/TOTO.txt
	    * </pre>
	    * then you match /toto/tata/titi/TOTO.txt/*, /toto/tata/titi/*,
	    * /toto/tata/*, /toto/* and then /*.
	    */
            for (String servletPath = relativeURI; !included; ) {

                included = null != this.includePatterns.get(servletPath + "/*");

                if (included) {
                    break;
                }

                // Each pass removes one segment; at the empty path lastIndexOf returns -1 and the
                // loop stops, so there is at most one lookup per slash plus one.
                final int slash = servletPath.lastIndexOf('/');

                if (slash >= 0) {

                    servletPath = servletPath.substring(0, slash);

                } else {
                    break;
                }
            }
        }


        if (!excluded) {

	    /*
	    * Same path prefix search as above, for exclude patterns.
	    */
            for (String servletPath = relativeURI; !excluded; ) {

                excluded = null != this.excludePatterns.get(servletPath + "/*");

                if (excluded) {
                    break;
                }

                final int slash = servletPath.lastIndexOf('/');

                if (slash >= 0) {

                    servletPath = servletPath.substring(0, slash);

                } else {
                    break;
                }
            }
        }


        // Extension patterns look only at the final segment: "/docs/report.pdf" gives last
        // "/report.pdf", period 7 and pattern "*.pdf". A dot in an earlier directory is ignored,
        // and a final segment without a dot gets no extension lookup.
        if (!included) { // no match so far: try the extension pattern *.xyz

            int slash = relativeURI.lastIndexOf('/');

            if (slash >= 0) {

                final String last = relativeURI.substring(slash);

                final int period = last.lastIndexOf('.');

                if (period >= 0) {

                    // Built from the last dot, so "/archive.tar.gz" gives "*.gz".
                    final String pattern = "*" + last.substring(period);

                    included = null != this.includePatterns.get(pattern);
                }
            }

        }// no inclusion found so far

        // Same extension lookup for exclude patterns.
        if (!excluded) { // no match so far: try the extension pattern *.xyz

            int slash = relativeURI.lastIndexOf('/');

            if (slash >= 0) {

                final String last = relativeURI.substring(slash);

                final int period = last.lastIndexOf('.');

                if (period >= 0) {

                    final String pattern = "*" + last.substring(period);

                    excluded = null != this.excludePatterns.get(pattern);
                }
            }

        }// no exclusion found so far


        // The default pattern "/" counts only when nothing more specific matched for this kind.
        if (!included) {

            // no mapping yet: try the default pattern "/"
            included = null != this.includePatterns.get("/");
        }


        if (!excluded) {

            // no mapping yet: try the default pattern "/"
            excluded = null != this.excludePatterns.get("/");
        }

	/*
	* If include is declared first in web.xml
	* then exclude supersedes; otherwise, include
	* does.
	*/
        final boolean mustFilterBoolean = this.includeFirst ? included && !excluded :
                !excluded || included;


        this.cacheStrategy.putCachedDecision(relativeURI, mustFilterBoolean);


        if (this.debugEnabled) {

            this.log.debug(relativeURI + " must " + (mustFilterBoolean ? "" : "NOT ") +
                    " be filtered by " + getWrappedFilterClassName());
        }


        // The same value was just cached, so the next request for this relativeURI gets it from
        // the strategy unless that strategy does not keep it.
        return mustFilterBoolean;
    }// mustFilter(ServletRequest)


    /**
     * Returns the wrapped filter's class name, unwrapping it if needed.
     *
     * @return the class name of the wrapped filter or its class name and its unproxied class name
     *         in the case of a proxy
     */
    private String getWrappedFilterClassName() {

        // For a proxied filter the name shows the proxy class and the proxied object's class
        // separated by '/', so debug output names the real filter.
        if (ConventionalNameProxy.isProxy(this.wrappedFilter)) {

            return this.wrappedFilter.getClass().getName() +
                    '/' + ConventionalNameProxy.getProxiedObject(this.wrappedFilter).getClass().getName();

        } else {

            return this.wrappedFilter.getClass().getName();
        }
    }// getWrappedFilterClassName()


    /**
     * This cache stores all the decisions ever made by this filter.
     * This implementation should only be used for a limited number of
     * request URIs, since it never evicts entries and may exhaust the heap.
     */
    private static final class AllCacheStrategy implements CacheStrategy {


        /**
         * The cache that stores decisions on the must filter property.
         *
         * @see #AllCacheStrategy(int)
         * @see #getCachedDecision(String)
         * @see #putCachedDecision(String, boolean)
         */
        private final Map cachedDecisions;


        /**
         * Creates a new cache strategy with the given initial capacity.
         *
         * @param initialSize the initial size of the Map in number of elements
         */
        AllCacheStrategy(int initialSize) {

            // initialSize is only a capacity; entries are never removed, so the map grows with
            // every distinct relative URI.
            this.cachedDecisions = new HashMap(initialSize);
        }// Constructor


        /**
         * returns the decision for the given relative URI,
         * if it is kept in cache.
         *
         * @param relativeURI the URI in relation to the application context
         * @return the must filter decision key if found, null otherwise
         * @see MetaFilter.CacheStrategy#getCachedDecision(String)
         */
        public synchronized Boolean getCachedDecision(final String relativeURI) {

            // Synchronized together with put because one plain HashMap is shared by concurrent
            // requests.
            return (Boolean) this.cachedDecisions.get(relativeURI);
        }// getCachedDecision(String)


        /**
         * Puts the given decision in cache.
         *
         * @param relativeURI the URI in relation to the application context
         * @param mustFilter  the decision whether the URI must be filtered or not
         * @see MetaFilter.CacheStrategy#putCachedDecision(String, boolean)
         */
        public synchronized void putCachedDecision(final String relativeURI,
                                                   final boolean mustFilter) {

            // Uses the Boolean constants instead of allocating; a repeated URI overwrites its
            // earlier decision.
            this.cachedDecisions.put(relativeURI, mustFilter ? Boolean.TRUE : Boolean.FALSE);
        }// putCachedDecision(String,boolean)


    }// class AllCacheStrategy


    /**
     * Soft reference cache strategy.
     */
    private static final class SoftCacheStrategy implements CacheStrategy {


        /**
         * The cache that stores decisions on the must filter property.
         *
         * @see #SoftCacheStrategy(int)
         * @see #getCachedDecision(String)
         * @see #putCachedDecision(String, boolean)
         */
        private final Map cachedDecisions;


        /**
         * Creates a new soft cache strategy with the given initial capacity.
         *
         * @param initialSize the initial size of the Map in number of elements
         */
        SoftCacheStrategy(final int initialSize) {

            // Backed by sun.misc.SoftCache, whose values are held softly, so cached decisions can
            // vanish under memory pressure and mustFilter then recomputes them.
            this.cachedDecisions = new SoftCache(initialSize);
        }// Constructor


        /**
         * returns the decision for the given relative URI,
         * if it is kept in cache.
         *
         * @param relativeURI the URI in relation to the application context
         * @return the must filter decision key if found, null otherwise
         * @see MetaFilter.CacheStrategy#getCachedDecision(String)
         */
        public synchronized Boolean getCachedDecision(final String relativeURI) {

            // Null means the decision was either never cached or already cleared by the collector;
            // mustFilter treats both cases the same.
            return (Boolean) this.cachedDecisions.get(relativeURI);
        }// getCachedDecision(String)


        /**
         * Puts the given decision in cache.
         *
         * @param relativeURI the URI in relation to the application context
         * @param mustFilter  the decision whether the URI must be filtered or not
         * @see MetaFilter.CacheStrategy#putCachedDecision(String, boolean)
         */
        public synchronized void putCachedDecision(final String relativeURI,
                                                   final boolean mustFilter) {

            // Synchronized together with get, so the shared map is never accessed by two requests
            // at once.
            this.cachedDecisions.put(relativeURI, mustFilter ? Boolean.TRUE : Boolean.FALSE);
        }// putCachedDecision(String,boolean)


    }// class SoftCacheStrategy


    /**
     * A stateless no-cache cache strategy to be used when caching has been
     * turned off.
     */
    private static final class NoCacheStrategy implements CacheStrategy {


        /**
         * The one and only NoCacheStrategy instance.
         */
        static final NoCacheStrategy INSTANCE = new NoCacheStrategy();


        /**
         * no caching is done: this method always returns null.
         *
         * @see MetaFilter.CacheStrategy#getCachedDecision(String)
         */
        public Boolean getCachedDecision(final String relativeURI) {

            // Always null, so mustFilter evaluates the patterns on every request.
            return null; // means no decision is cached
        }// getCachedDecision(String)


        /**
         * no caching is done.
         *
         * @see MetaFilter.CacheStrategy#putCachedDecision(String,boolean)
         */
        public void putCachedDecision(final String relativeURI, final boolean mustFilter) {

            // do nothing

        }// putCachedDecision(String,boolean)


    }// class NoCacheStrategy


    /**
     * Returns the given className Class literal.
     *
     * @param className the name of the class to retrieve
     * @return the class, if found
     */
    static Class classLiteral(final String className) {

        try {
            // Class.forName with one argument uses MetaFilter's defining loader.
            return Class.forName(className);                            //---------- RETURN FROM METHOD

        } catch (ClassNotFoundException cnfe) {

            // Turns the checked exception into an error so that the lazy static-field initializers
            // can call this inline.
            throw new NoClassDefFoundError(cnfe.getMessage());           //---------- FORCED METHOD RETURN
        }
    }// classLiteral(String)


    /**
     * class of this class, stored as a class literal and lazy initialised.
     *
     * @see #classLiteral(String)
     */
    static Class metaFilterClass;

    /**
     * class of the Filter interface, stored as a class literal and lazy initialised.
     *
     * @see #classLiteral(String)
     */
    static Class servletFilterClass;


}// class MetaFilter
