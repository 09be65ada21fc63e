package eu.zalsatro.digit.ecas.client.resolver.provider;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.LoggerFactory;
import eu.zalsatro.digit.ecas.util.Line;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Locates based on convention the various providers for each coexisting relationship.
 *
 * For all classes that are found in the auto scanned packages and that are providers you can used the API getSelectedProvider to obtain the
 * selected provider for any strategy class : getSelectedProvider ((Class) Class) and cast it in the provider interface. ex:
 * <pre>
 *    Object currentImpl = CoexistingImplementationProviderLocator.getSelectedProvider (A.class);  // where A is a strategy class
 * </pre>
 *
 */
public final class CoexistingImplementationProviderLocator {

    /**
     * Providers are found by file name alone: a nested class called CoexistingProvider compiles to
     * "Outer$CoexistingProvider.class", and only names ending this way are picked up.
     */
    private static final String CONVENTIONAL_SUFFIX = "$CoexistingProvider.class";

    private static final Logger LOG = LoggerFactory.getInstance().getLogger(CoexistingImplementationProviderLocator.class);

    /**
     * Derived from SCANNED_PACKAGES in the static block below, so both arrays share the same index
     * order.
     */
    private static final String[] SCANNED_FOLDERS;
    /**
     * Packages that are scanned for coexisting implementation providers.
     */
    private static final String[] SCANNED_PACKAGES = {
        "eu.zalsatro.digit.ecas.client.session",
        "eu.zalsatro.digit.ecas.client.util.reflect"
    };

    static {
        // build the folders
        SCANNED_FOLDERS = new String[SCANNED_PACKAGES.length];
        for (int i = 0; i < SCANNED_PACKAGES.length; i++) {
            // Example: "eu.zalsatro.digit.ecas.client.session" becomes
            // "eu/zalsatro/digit/ecas/client/session/". The trailing slash stops a prefix match on a
            // sibling such as "session2/".
            SCANNED_FOLDERS[i] = SCANNED_PACKAGES[i].replace('.', '/') + '/';
        }
    }

    /**
     * Returns the provider object selected at runtime for given strategy.
     *
     * @param strategyClass Strategy implemented by the provider.
     * @return Instance of the provider interface or null if no provider is registered.
     */
    public static CoexistingImplementationProvider getSelectedProvider(final Class strategyClass) {
        // The first call loads ProviderMap, which runs the one-time scan. The JVM runs that
        // initialization once, even across threads. If the scan throws, this call fails with an
        // initialization error. Returns null for a strategy with no available provider.
        return (CoexistingImplementationProvider) ProviderMap.INSTANCE.get(strategyClass);
    }

    /**
     * Converts a class file name into the corresponding fully qualified name. Replaces the slashes by dots and cuts the .class extension.
     * Example : my/org/Dummy.class becomes my.org.Dummy
     *
     * @param fileName Java class file name.
     * @return The corresponding fully qualified class name.
     */
    private static String toClassName(final String fileName) {
        // Example: "a/b/Foo$CoexistingProvider.class" becomes "a.b.Foo$CoexistingProvider". The
        // '$' is kept so Class.forName can load the nested class.
        return fileName.substring(0, fileName.length() - ".class".length()).replace('/', '.');
    }

    /**
     * Forbidden constructor.
     */
    private CoexistingImplementationProviderLocator() {
        super();
    }

    /**
     * Returns true if the specified name indicates a coexisting provider.
     *
     * @param name Jar entry name to check
     * @return True if the specified name indicates a coexisting provider
     */
    private boolean isProviderEntry(final String name) {
        // Jar entry names always use '/', whatever the platform. Subfolders of a scanned folder
        // also match the prefix.
        if (name.endsWith(CONVENTIONAL_SUFFIX)) {

            for (int i = 0; i < SCANNED_FOLDERS.length; i++) {
                if (name.startsWith(SCANNED_FOLDERS[i])) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Registers all the available providers.
     *
     * @param providerClasses List of provider class names.
     * @return The map of strategy-provider pairs.
     */
    private Map registerProviders(final List providerClasses) {
        final Map strategyProviderMap = new HashMap();
        final boolean debugEnabled = LOG.isDebugEnabled();

        // List order does not pick the winner; priority does. An equal-priority clash throws
        // whichever provider came first.
        for (int imax = providerClasses.size(), i = 0; i < imax; i++) {
            final String providerClassName = (String) providerClasses.get(i);
            // The provider interface class is looked up once and cached in providerClass.
            final CoexistingImplementationProvider strategyProvider = (CoexistingImplementationProvider) ClassLoaderHelper
                .create(providerClass == null ? (providerClass = classForName
                        ("eu.zalsatro.digit.ecas.client.resolver.provider.CoexistingImplementationProvider")) : providerClass, providerClassName);
            // Unavailable providers are skipped entirely, so they can neither win nor cause a
            // priority clash.
            if (strategyProvider.isAvailable()) {
                final Class providedStrategy = strategyProvider.getImplementedStrategy();
                final CoexistingImplementationProvider previousProvider = (CoexistingImplementationProvider) strategyProviderMap
                    .get(providedStrategy);
                // A strictly higher priority replaces the current entry. With 1 then 3, or 3 then
                // 1, the priority-3 provider is kept.
                if (null == previousProvider || previousProvider.getPriority() < strategyProvider.getPriority()) {
                    // no previous provider or better priority
                    strategyProviderMap.put(providedStrategy, strategyProvider);
                    if (debugEnabled) {
                        LOG.debug("CoexistingProviderLocator is mapping strategy \"" + providedStrategy.getName() + "\" to provider class: \""
                            + providerClassName + "\" with priority " + strategyProvider.getPriority()
                            + (null != previousProvider
                                ? " (overwriting previous provider class \"" + previousProvider.getClass().getName() + "\" with priority "
                                    + previousProvider.getPriority() + ")"
                                : ""));
                    }
                } else if (previousProvider.getPriority() == strategyProvider.getPriority()) {
                    // 2 providers cannot have the same priority as this would lead to non deterministic behaviour
                    final IllegalStateException exception = new IllegalStateException(
                        "2 providers cannot have the same priority as this would lead to non deterministic behaviour: provider 1: \""
                            + previousProvider.getClass().getName() + "\"" + " - provider 2: \"" + providerClassName + "\"" + " - priority: "
                            + previousProvider.getPriority());
                    // Throwing here aborts the whole scan, so no partial map is ever published.
                    if (LOG.isFatalEnabled()) {
                        LOG.fatal(exception.getMessage(), exception);
                    }
                    throw exception;
                }
                // else: the previous provider has a higher priority, we don't overwrite it.
            }
        }
        // Both return values are read-only, so callers cannot alter the shared mapping.
        if (strategyProviderMap.isEmpty()) {
            return Collections.EMPTY_MAP;
        }
        return Collections.unmodifiableMap(strategyProviderMap);
    }

    /**
     * Scans the provided directory for coexisting implementation providers.
     *
     * @param directory Directory to scan into for coexisting implementation providers.
     */
    private List scanDirectory(final File directory) {
        final boolean debugEnabled = LOG.isDebugEnabled();
        final List providers = new ArrayList();
        for (int i = 0; i < SCANNED_FOLDERS.length; i++) {

            // select a scanned folder (ex: coexisting/ in <jar>/coexisting/)
            final String scannedFolder = SCANNED_FOLDERS[i];
            // Only this folder's direct children are listed; subfolders are not scanned here,
            // unlike the jar scan.
            final File packageFolder = new File(directory, scannedFolder);

            // check
            if (packageFolder.exists() && packageFolder.isDirectory()) {

                // scan
                final File[] entries = packageFolder.listFiles();
                for (int j = 0; j < entries.length; j++) {

                    // check
                    final String entryName = entries[j].getName();
                    // File names here carry no package path, so the qualified name is rebuilt from
                    // the package. Example: "Foo$CoexistingProvider.class" becomes
                    // "eu.zalsatro.digit.ecas.client.session.Foo$CoexistingProvider".
                    if (entryName.endsWith(CONVENTIONAL_SUFFIX)) {
                        String qualifiedName = SCANNED_PACKAGES[i] + "." + entryName.substring(0, entryName.length() - ".class".length());
                        providers.add(qualifiedName);
                        if (debugEnabled) {
                            LOG.debug("CoexistingProviderLocator registered provider class: \"" + qualifiedName + "\" from directory: \""
                                + directory + "\"");
                        }
                    }
                }
            }
        }
        return providers;
    }

    /**
     * Scans the ECAS client archive to detect and register the available coexisting providers.
     *
     * @return The map of strategy-provider pairs.
     */
    Map scanEcasJarForCoexistingProviders() {
        final boolean debugEnabled = LOG.isDebugEnabled();
        if (debugEnabled) {
            LOG.debug("CoexistingProviderLocator building strategy-to-provider mapping");
        }
        final Map result;
        try {
            // get provider class names
            final List providerClassNames = scanProviderClassNames();

            // create provider instances and register them
            result = registerProviders(providerClassNames);
        } catch (final IOException e) {
            final String msg = "CoexistingProviderLocator cannot process the ECAS client archive: " + e;
            // The cause is logged here because the thrown exception keeps only the message, not
            // the IOException.
            if (debugEnabled || LOG.isFatalEnabled()) {
                LOG.fatal(msg, e);
            }
            // Called from the ProviderMap initializer, so this makes every later lookup fail.
            throw new IllegalStateException(msg);
        }

        if (debugEnabled) {
            LOG.debug("CoexistingProviderLocator building strategy-to-provider mapping done: " + result);
        } else if (LOG.isInfoEnabled()) {
            // The summary is only built when info is on and debug is off; debug prints the raw map
            // instead.
            final StringBuffer formatter = new StringBuffer(200);
            formatter.append("CoexistingProviderLocator selected the following providers:").append(Line.EOL);
            for (final Iterator iter = result.entrySet().iterator(); iter.hasNext();) {
                final Map.Entry entry = (Map.Entry) iter.next();
                // Keys are the strategies reported by the providers. A key with no interfaces
                // beyond the four excluded ones is printed as is.
                final Class strategyClass = extractStrategy((Class) entry.getKey());
                final CoexistingImplementationProvider provider = (CoexistingImplementationProvider) entry.getValue();
                formatter.append("\t-strategy: \"").append(strategyClass.getName()).append("\" is provided by \"").append(provider)
                    .append("\"").append(Line.EOL);
            }
            LOG.info(formatter);
        }
        return result;
    }

    /**
     * Extracts the strategy from the given class. The class may also implement the coexisting and maybe the serializable interface
     * (or clonable...) We need to avoid those interfaces to get the real strategy.
     *
     * @param providerClass The class to extract strategy from.
     * @return The implemented strategy class.
     */
    private Class extractStrategy(final Class providerClass) {
        // Returns the first interface, in declared order, that is not Coexisting, Serializable,
        // Cloneable or Comparable. If none remains, the class itself is returned.
        final Class[] interfaces = providerClass.getInterfaces();
        if (interfaces.length > 0) {
            for (int i = 0; i < interfaces.length; i++) {
                if ((interfaces[i] != (coexistingClass == null ? (coexistingClass = classForName
                        ("eu.zalsatro.digit.ecas.client.resolver.provider.Coexisting")) : coexistingClass))
                    &&
                    (interfaces[i] != (serializableClass == null ? (serializableClass = classForName("java.io.Serializable")) : serializableClass))
                    &&
                    (interfaces[i] != (cloneableClass == null ? (cloneableClass = classForName("java.lang.Cloneable")) : cloneableClass))
                    &&
                    (interfaces[i] != (comparableClass == null ? (comparableClass = classForName("java.lang.Comparable")) : comparableClass))) {
                    return interfaces[i];
                }
            }
            return providerClass;
        } else {
            return providerClass;
        }

    }

    /**
     * Scans the jar file for coexisting implementation providers.
     *
     * @param jarFile Jar file to scan into for coexisting implementation providers.
     */
    private List scanJarFile(final JarFile jarFile) {
        final boolean debugEnabled = LOG.isDebugEnabled();
        final List providers = new ArrayList();
        try {
            final Enumeration entries = jarFile.entries();

            while (entries.hasMoreElements()) {
                boolean candidateFound = false;
                JarEntry entry = (JarEntry) entries.nextElement();
                String entryName = entry.getName();

                // Directory entries can carry the same prefix, so they are excluded before the
                // name test.
                if (!entry.isDirectory() && isProviderEntry(entryName)) {
                    candidateFound = true;
                }
                if (candidateFound) {
                    final String qualifiedName = toClassName(entryName);
                    providers.add(qualifiedName);
                    if (debugEnabled) {
                        LOG.debug("CoexistingProviderLocator registered provider class: \"" + qualifiedName + "\" from jar: \""
                            + jarFile.getName() + "\"");
                    }
                }
            }
            return providers;
        } finally {
            // The jar is closed on every path, whether it came from a file or a URL connection; a
            // close failure does not hide the result.
            try {
                jarFile.close();
            } catch (final IOException ignore) {
                // ignore
            }
        }
    }

    /**
     * Reads the ECAS client artefact and finds out the classnames of the coexisting providers.
     *
     * @return The list of providers.
     * @throws IOException If the ECAS client artefact cannot be accessed.
     */
    private List scanProviderClassNames() throws IOException {
        // The code source location is either a classes directory or the archive holding this
        // class.
        final URL ecasClientUrl = (locatorClass == null ? (locatorClass = classForName
                ("eu.zalsatro.digit.ecas.client.resolver.provider.CoexistingImplementationProviderLocator")) : locatorClass).getProtectionDomain()
            .getCodeSource().getLocation();

        if ("file".equals(ecasClientUrl.getProtocol())) {
            // replaces the '/' by the file separator
            String filePath = ecasClientUrl.getFile();
            try {
                // turns escapes such as %20 back into the real characters
                filePath = new URI(filePath).getPath();
            } catch (final URISyntaxException e) {
                // not an escaped path, use it as is
            }
            final String fileName = filePath.replace('/', File.separatorChar);
            final File file = new File(fileName);
            // An exploded classes directory, as seen when running from a build tree, is scanned as
            // plain files.
            if (file.isDirectory()) {
                return scanDirectory(file);
            } else {
                // Only entry names are read, so the jar is opened without signature verification.
                return scanJarFile(new JarFile(file, false));
            }
        } else {
            // Any non-file location must yield a jar connection; any other protocol is a fatal
            // configuration error.
            final URLConnection connection = ecasClientUrl.openConnection();
            if (connection instanceof JarURLConnection) {
                final JarURLConnection jarURLConnection = (JarURLConnection) connection;
                jarURLConnection.setUseCaches(false);
                final JarFile jarFile = jarURLConnection.getJarFile();
                return scanJarFile(jarFile);
            } else {
                final IllegalStateException exception = new IllegalStateException(
                    "Unknown protocol in the ECAS client archive URL: \"" + ecasClientUrl + "\"");
                if (LOG.isFatalEnabled()) {
                    LOG.fatal(exception.getMessage(), exception);
                }
                throw exception;
            }
        }
    }

    /**
     * Wraps the checked exception in an error so lookups can sit inside expressions without try
     * blocks.
     */
    static Class classForName(final String qualifiedName) {
        try {
            return Class.forName(qualifiedName);
        } catch (final ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Lazily filled caches with no synchronization. A race only repeats a lookup that yields the
     * same Class.
     */
    static Class
            providerClass,
            coexistingClass,
            serializableClass,
            cloneableClass,
            comparableClass;

    /**
     * The map that holds the various providers for each strategy. This holder is lazy loaded on first use.
     */
    static final class ProviderMap {
        /**
         * Holder idiom: the scan runs on the first access to INSTANCE, not when the locator class
         * loads.
         */
        static final Map INSTANCE = new CoexistingImplementationProviderLocator().scanEcasJarForCoexistingProviders();
    }

    /**
     * Cached class used to find where this archive was loaded from.
     */
    static Class locatorClass;

}
