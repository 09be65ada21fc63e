package eu.zalsatro.digit.ecas.client.logging.log4j;

import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.log4j.Hierarchy;
import org.apache.log4j.Level;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.helpers.OptionConverter;
import org.apache.log4j.spi.Configurator;
import org.apache.log4j.spi.LoggerRepository;
import org.apache.log4j.spi.RepositorySelector;
import org.apache.log4j.spi.RootCategory;
import org.apache.log4j.spi.RootLogger;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * Selects a configured log4j hierarchy per classloader, sharing the hierarchy
 * of the classloader that provides the log4j configuration resource.
 */
public final class ContextualRepositorySelector implements RepositorySelector {
    /**
     * The default xml configuration file name.
     */
    static final String DEFAULT_XML_CONFIGURATION_FILE = "log4j.xml";

    /**
     * Weak keys let an undeployed classloader's entry disappear. Soft values let a hierarchy be
     * reclaimed under memory pressure and rebuilt on the next lookup.
     */
    private Map hierarchies = new WeakHashMap();

    /**
     * Determine the <tt>ClassLoader<tt> that matches the Hierarchy to provide.
     * 
     * @return a matching hierarchy for the ClassLoader of the caller
     */
    public LoggerRepository getLoggerRepository() {
        // Resolved outside the lock, because it only reads thread and class state.
        ClassLoader classLoader = ClassLoaderHelper.getClassLoader(this);
        Hierarchy hierarchy = null;
        // Lookup and creation share one lock, so two threads never build separate hierarchies for
        // the same loader.
        synchronized (this) {
            SoftReference softReference = (SoftReference) hierarchies
                    .get(classLoader);
            if (null != softReference) {
                hierarchy = (Hierarchy) softReference.get();
            }
            if (hierarchy == null){
                // If system specific configuration is required then it
                // should be deployed higher in the classloading chain than
                // the application. If no application specific configuration
                // is available then we could find a parent configuration and
                // associate that with the child.
                ClassLoader loadingClassLoader = findLoadingClassLoader();
                // When the configuration resource comes from another loader, both loaders share
                // the hierarchy cached under that loader.
                if (null != loadingClassLoader && !loadingClassLoader.equals(classLoader)){
                    // This classloader does not have control it is just being used to find loadingClassLoader, go with a loading classloader instead.
                    // check hierarchy cache.
                    softReference = (SoftReference) hierarchies
                        .get(loadingClassLoader);
                    if (null != softReference) {
                        hierarchy = (Hierarchy) softReference.get();
                    }
                    if (hierarchy == null){
                        // construct and configure
                        hierarchy = newConfiguredHierarchy(
                            loadingClassLoader);
                        softReference = new SoftReference(
                            hierarchy);
                        // cache
                        hierarchies.put(loadingClassLoader, softReference);
                        // Both keys map to one SoftReference, so clearing it invalidates both
                        // entries together.
                        hierarchies.put(classLoader, softReference);                        
                    }
                }
                else {
                    // Config is private or parent CL, use this CL.
                    hierarchy = newConfiguredHierarchy(classLoader);
                    // Overwrites any entry whose SoftReference was already cleared.
                    softReference = new SoftReference(hierarchy);
                    // The entry may exist already.
                    hierarchies.put(classLoader,softReference);
                }
            }
        }
        return hierarchy;
    }

    /**
     * Constructs and configures a new hierarchy.
     * @param classLoader to construct the hierarchy with to enable
     * feature evaluation with original classloader.
     * @return the new hierarchy.
     */
    private Hierarchy newConfiguredHierarchy(ClassLoader classLoader) {
        Hierarchy hierarchy;
        try {
            // If RootLogger is created then it should be constructed with this classloader to enable further class access.
            Class.forName("org.apache.log4j.spi.RootLogger", true, classLoader);
            hierarchy = new Hierarchy(new RootLogger(Level.DEBUG));
        } catch (ClassNotFoundException cnfe) {
            hierarchy = new Hierarchy(new RootCategory(Level.DEBUG));
        }
        // Called while the selector lock is held, so configuration never runs twice at once for
        // one selector.
        configureHierarchy(hierarchy);
        return hierarchy;
    }

    /**
     * Determine the classloader from which a resolved URL has been loaded.
     * 
     * @param resource
     *            to find the original source.
     * @param resolvedURL
     *            produced using the resource to find a classloader.
     * 
     * @return the loading classloader or <code>null</code>.
     */
    private ClassLoader findLoadingClassLoader(String resource, URL resolvedURL) {
        // A loader matches only if its lookup of the resource yields exactly resolvedURL.
        ClassLoader classLoader = null;
        URL url = null;
        try {
            // Try the context location first.
            classLoader = ClassLoaderHelper.getClassLoader(this);
            if (classLoader != null) {
                url = classLoader.getResource(resource);
                if (url != null && url.equals(resolvedURL)) {
                    return ancestorOrSelf(classLoader, resource, resolvedURL);
                }
            }

            // Then the classloader that loaded log4j's Loader.
            classLoader = (loaderClass == null ? (loaderClass = classForName("org.apache.log4j.helpers.Loader")) : loaderClass).getClassLoader();
            // Second candidate is the loader of log4j's Loader class.
            if (classLoader != null) {
                url = classLoader.getResource(resource);
                if (url != null && url.equals(resolvedURL)) {
                    return ancestorOrSelf(classLoader, resource, resolvedURL);
                }
            }
        } catch (Throwable t) {
            // Any Throwable, including NoClassDefFoundError from classForName, is only logged, and
            // the system classloader is still tried.
            org.apache.log4j.helpers.LogLog.warn("findClassLoaderLoadingConfiguration issue: " + t, t);
        }
        // default to system classloader
        url = ClassLoader.getSystemResource(resource);
        if (url != null && url.equals(resolvedURL)) {
            return ancestorOrSelf(ClassLoader.getSystemClassLoader(),
                resource, resolvedURL);
        }
        return null;
    }

    /**
     * Determine the ClassLoader selecting to be the original, or closest
     * ancestor to use that has visibility to Logging.
     * @param classLoader to return if has visibility or closest ansentor with API and loaders the same URL
     * @param resource to find the original source.
     * @param resolvedURL produced using the resource to find a classloader.
     * @return the selected ClassLoader or null.
     */
    private ClassLoader ancestorOrSelf(ClassLoader classLoader, String resource, URL resolvedURL){
        // Builds the chain root-first. For loaders A -> B -> C (C's parent is null), the list is
        // [C, B, A].
        List classLoaderHierachy = new LinkedList();
        ClassLoader parent = classLoader;
        while (null != parent){
            classLoaderHierachy.add(0, parent);
            parent = parent.getParent();
        }
        Iterator i = classLoaderHierachy.iterator();
        while (i.hasNext()) {
            ClassLoader ancestorOrSelf = (ClassLoader) i.next();
            URL url = ancestorOrSelf.getResource(resource);
            // The topmost loader that both yields the same URL and sees log4j wins, so the
            // hierarchy is shared as high up as possible.
            if (null != url && url.equals(resolvedURL) && isLog4jVisible(ancestorOrSelf)){
                return ancestorOrSelf; 
            }
        }
        return null;
    }
    /** Does the class loader have the Logging API on the CL Path. */
    private boolean isLog4jVisible(ClassLoader classLoader) {
        try {
            // Loads and initialises log4j's Logger through the candidate loader. A
            // ClassNotFoundException means log4j is not visible there.
            Class.forName("org.apache.log4j.Logger", true, classLoader);
            return true;
        } catch (ClassNotFoundException cnfe) {
            return false;
        }
    }

    /**
     * Determine the <tt>ClassLoader<tt> that can provide the known config
     * resource or <code>null</code>. Attempts to find the log4j configuration
     * file used for the {@link #configureHierarchy configure} operation
     * assuming that calling is the same process as is used in the
     * configuration operation.
     * <p/>
     * 
     * @return the Classloader that can load the configuraiton resource.
     */
    private ClassLoader findLoadingClassLoader() {
        ClassLoader result = null;
        URL url = null;
        // get the resource specified by the user or the default config file.
        String configurationOptionStr = OptionConverter.getSystemProperty(
                "log4j.configuration", null);

        // if configuration option is not specified, then search xml file
        // if xml file is not found, then search the properties file
        if (configurationOptionStr == null) {
            // Must follow the same lookup order as configureHierarchy, so the loader found here is
            // the one that supplied the configuration it uses.
            url = ClassLoaderHelper.getResource(DEFAULT_XML_CONFIGURATION_FILE);
            if (url == null) {
                url = ClassLoaderHelper.getResource("log4j.properties");
                if (null != url) {
                    result = findLoadingClassLoader(
                            "log4j.properties", url);
                }
            } else {
                result = findLoadingClassLoader(DEFAULT_XML_CONFIGURATION_FILE,
                        url);
            }
        } else {
            // if the configuration key is specified, then use it.
            try {
                // A value that parses as a URL leaves result null, so getLoggerRepository
                // configures a hierarchy for the caller's own loader.
                url = new URL(configurationOptionStr);
            } catch (MalformedURLException ex) {
                // so, resource is not a URL:
                // attempt to get the resource from the class
                // path.
                url = ClassLoaderHelper.getResource(configurationOptionStr);
                if (null != url) {
                    result = findLoadingClassLoader(configurationOptionStr, url);
                }
            }
        }
        return result;
    }

    /**
     * Configures the given hierarchy from the log4j configuration resource,
     * unless default initialization is overridden.
     * 
     * @param hierarchy
     *            to configure.
     */
    private void configureHierarchy(Hierarchy hierarchy) {
        // Any value other than "false" (case-insensitive) skips configuration, leaving only the
        // DEBUG root logger.
        String override = OptionConverter.getSystemProperty(
                "log4j.defaultInitOverride", null);
        if (override == null || "false".equalsIgnoreCase(override)) {
            URL url = null;
            // if there is no default init override, then get the resource
            // specified by the user or the default config file.
            String configurationOptionStr = OptionConverter.getSystemProperty(
                    "log4j.configuration", null);
            String configuratorClassName = OptionConverter.getSystemProperty(
                    "log4j.configuratorClass", null);

            // if configuration option is not specified, then search xml file
            // if xml file is not found, then search the properties file
            if (configurationOptionStr == null) {
                // The xml file takes precedence; log4j.properties is used only when log4j.xml is
                // not found.
                url = ClassLoaderHelper
                        .getResource(DEFAULT_XML_CONFIGURATION_FILE);
                if (url == null) {
                    url = ClassLoaderHelper
                            .getResource("log4j.properties");
                }
            } else {
                // if the configuration key is specified, then use it.
                try {
                    url = new URL(configurationOptionStr);
                } catch (MalformedURLException ex) {
                    // so, resource is not a URL:
                    // attempt to get the resource from the class
                    // path.
                    url = ClassLoaderHelper.getResource(configurationOptionStr);
                }
            }

            // If we have a non-null url, then delegate the rest of the
            // configuration to the local selectAndConfigure method.
            if (url != null) {
                LogLog.debug("Using URL [" + url
                        + "] for automatic log4j configuration.");
                try {
                    // Configure the given hierarchy rather than the default repository.
                    selectAndConfigure(url, configuratorClassName, hierarchy);
                } catch (NoClassDefFoundError e) {
                    // Missing configurator dependencies leave the hierarchy unconfigured instead
                    // of failing the repository lookup.
                    LogLog.warn("Error during default initialization", e);
                }
            } else {
                LogLog.debug("Could not find resource: ["
                        + configurationOptionStr + "].");
            }
        }
    }

    /**
     * Removes the cached hierarchy of the given classloader.
     */
    public synchronized void remove(ClassLoader classLoader) {
        // Removes only this key; another key sharing the same SoftReference keeps the hierarchy
        // reachable.
        this.hierarchies.remove(classLoader);
    }

    void selectAndConfigure(URL url, String clazz, LoggerRepository hierarchy) {

        Configurator configurator = null;
        // getFile includes any query string, so "x.xml?v=1" does not end in ".xml" and gets the
        // properties configurator.
        String filename = url.getFile();

        if (clazz != null) {
            LogLog.debug("Preferred configurator class: " + clazz);
            // The named class must implement Configurator. If it cannot be instantiated, null is
            // returned, and the hierarchy stays unconfigured.
            configurator = (Configurator) OptionConverter.instantiateByClassName(clazz, configuratorClass == null ? (configuratorClass = classForName("org.apache.log4j.spi.Configurator")): configuratorClass, null);
            if (configurator == null) {
                LogLog.error("Could not instantiate configurator [" + clazz + "].");
                return;
            }
        } else if (filename != null && filename.endsWith(".xml")) {
            configurator = new DOMConfigurator();
        } else {
            configurator = new PropertyConfigurator();
        }

        // Configures the given hierarchy, not log4j's default repository.
        configurator.doConfigure(url, hierarchy);
    }

    /**
     *  Lazily resolved class references.
     */
    static Class loaderClass;
    /**
     * Filled lazily without locking. A repeated resolution yields the same Class, so a race only
     * costs an extra lookup.
     */
    static Class configuratorClass;

    /**
     * Turns a missing class into an Error, so the lazy initialisers need no checked exception
     * handling.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
