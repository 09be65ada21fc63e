package eu.zalsatro.digit.ecas.client.resolver;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * This class uses the version to determine which logger class to instantiate.
 *
 *
 */
public final class VersionResolver
        extends OptionResolver {
    // the properties bundles key for the version
    private static final String VERSION_KEY = "version";

    // the default suffix for all lookups
    private static final String DEFAULT_SUFFIX = "default";

    private static final String VERSION_FILE =
            "eu/zalsatro/digit/ecas/client/version.properties";

    private static final char PROPERTY_SEPARATOR = '.';

    // the version
    private String version;

    /**
     * A typesafe enum class that encapsulates the strategy types here
     */
    public static class Strategy implements Serializable {
        /**
         * Changing this value stops previously serialised constants from deserialising.
         */
        private static final long serialVersionUID = -7911897838483022681L;

        // our strategies
        public static final Strategy LOGGING =
            new Strategy("logging");
        public static final Strategy WEB_APP_LOGGING =
                new Strategy("webAppLogging");
        public static final Strategy AUTHENTICATION =
                new Strategy("authentication");
        public static final Strategy SERVLET_CONTEXT =
            new Strategy("context");
        public static final Strategy SERVER_PORT =
                new Strategy("port");
        public static final Strategy CONTAINER_CONFIG =
                new Strategy("containerConfig");


        // the name of the strategy
        private final transient String name;

        /**
         * Creates a new instance of the strategy with the specific name.
         *
         * @param name the name of the strategy.
         */
        protected Strategy(final String name) {
            this.name = name;
        }

        /**
         * Gets the name of the strategy.
         * @return the name as a <code>String</code>.
         */
        final String getName() {
            return name;
        }

        /**
         * @see Object#equals(Object)
         */
        public final boolean equals(final Object that) {
            // Equality is reference identity. It stays valid across serialisation only because
            // readResolve returns the canonical constant.
            return super.equals(that);
        }

        /**
         * @see Object#hashCode()
         */
        public final int hashCode() {
            return super.hashCode();
        }

        /**
         * Gets a description of this strategy.
         *
         * @return the description as a string.
         */
        public String toString() {
          return name;
        }


// serialization support

        // nothing reaches inside the constructor, its safe to do this:
        private static int nextOrdinal = 0;
        /**
         * Each constant takes the next ordinal in declaration order (LOGGING 0 through
         * CONTAINER_CONFIG 5). VALUES must list them in the same order, so a new constant is
         * appended in both places.
         */
        private final int ordinal = nextOrdinal++;

        // we bypass the constructor
        private static final Strategy[] VALUES = {LOGGING, WEB_APP_LOGGING, AUTHENTICATION, SERVLET_CONTEXT, SERVER_PORT, CONTAINER_CONFIG};

        /**
         * The name is transient and is lost, but the serialised ordinal selects the canonical
         * constant, so identity comparisons keep working.
         */
        Object readResolve() throws ObjectStreamException {
          return VALUES[ordinal];
        }

    }

    //
// Instance Accessor.
//
    /**
     * Utility class to abstract out instance creation.
     */
    private static class Instance {
        /**
         * Holder class: the singleton is built on the first getInstance call, and JVM class
         * initialisation creates it exactly once.
         */
        private static final VersionResolver INSTANCE =
                new VersionResolver();
    }

    /**
     * This Fetcher simply pulls the version out of the appropriate properties
     * file.
     */
    private static class VersionFetcher extends OptionResolver {
        /**
         * Its getOptionFile override is already in effect during the OptionResolver constructor.
         * This works because VERSION_FILE is a compile-time constant.
         */
        private static final VersionFetcher INSTANCE = new VersionFetcher();

        /**
         * @see OptionResolver#getOptionFile()
         */
        protected String getOptionFile() {
            return VERSION_FILE;
        }
    }

    /**
     * Private constructor to prevent instantiation.
     */
    private VersionResolver() {
        super();

        // With no version key, version is null, and lookups try keys like "logging.null" before
        // "logging.default".
        this.version = VersionFetcher.INSTANCE.getOption(VERSION_KEY);
    }

    /**
     * Constructs the singleton instance
     *
     * @return the single instance of this class.
     */
    public static VersionResolver getInstance() {
        return Instance.INSTANCE;
    }

    /**
     * Gets the appropriate strategy class for the specified strategy. If no match for
     * the current version can be found then the default strategy is returned.
     *
     * @param strategy the known strategy type.
     * @return the name of the class to instantiate.
     */
    String getStrategyClass(final Strategy strategy) {
        // Example: for version V, LOGGING tries "logging.V" and then "logging.default". The result
        // is null if neither key is mapped.
        return getOption(strategy.getName() + PROPERTY_SEPARATOR + version,
                         strategy.getName() + PROPERTY_SEPARATOR + DEFAULT_SUFFIX);
    }

    /**
     * Gets the appropriate string-based strategy class for the specified
     * strategy. If no match for the current version can be found then the
     * default strategy is returned.
     *
     * @param strategy the known strategy type.
     * @return the name of the class to instantiate.
     */
    String getStrategyClass(final String strategy) {
        // Same lookup, with the caller supplying the key prefix, e.g. "cookiePreserver".
        return getOption(strategy + PROPERTY_SEPARATOR + version,
                         strategy + PROPERTY_SEPARATOR + DEFAULT_SUFFIX);
    }

    /**
     * Creates an instance of the strategy by invoking the <code>getInstance</code> method.
     *
     * @param strategy the species of strategy.
     * @param classLoader the classloader to use.
     * @return an instance of the Object.
     *
     * @throws IllegalArgumentException if the strategy could not be instantiated.
     */
    public Object getSingleStrategyInstance(final Strategy strategy,
                                            final ClassLoader classLoader) {
        // Calls the class's static getInstance, so repeated calls return whatever that method
        // shares.
        return obtainStrategyInstance(strategy, classLoader,
                                      GetInstanceInstatiator.INSTANCE);
    }

    /**
     * Creates an instance of the strategy by invoking the <code>getInstance</code> method.
     *
     * @param strategy the species of strategy.
     * @param classLoader the classloader to use.
     * @return an instance of the Object.
     *
     * @throws IllegalArgumentException if the strategy could not be instantiated.
     */
    public Object getSingleStrategyInstance(final String strategy,
                                            final ClassLoader classLoader) {
        return obtainStrategyInstance(strategy, classLoader,
                                      GetInstanceInstatiator.INSTANCE);
    }

    /**
     * Creates a new instance of the strategy via <code>Class.newInstance()</code>.
     *
     * @param strategy the species of strategy.
     * @param classLoader the classloader to use.
     * @return an instance of the Object.
     *
     * @throws IllegalArgumentException if the strategy could not be instantiated.
     */
    public Object getNewStrategyInstance(final Strategy strategy,
                                            final ClassLoader classLoader) {
        // Builds a fresh object through the no-argument constructor on every call.
        return obtainStrategyInstance(strategy, classLoader,
                                      NewInstanceInstatiator.INSTANCE);
    }

    /**
     * Creates a new instance of the strategy via <code>Class.newInstance()</code>.
     *
     * @param strategy the species of strategy.
     * @param classLoader the classloader to use.
     * @return an instance of the Object.
     *
     * @throws IllegalArgumentException if the strategy could not be instantiated.
     */
    public Object getNewStrategyInstance(final String strategy,
                                            final ClassLoader classLoader) {
        return obtainStrategyInstance(strategy, classLoader,
                                      NewInstanceInstatiator.INSTANCE);
    }

    /**
     * Gets the loaded version of this class.
     *
     * @return the version as a plain string.
     */
    public String getVersion() {
        return version;
    }

    /**
     * A simple strategy for instantiation.
     */
    private interface Instantiator {
        public Object instantiate(final String className,
                                     final ClassLoader classLoader)
                throws ClassNotFoundException, IllegalAccessException,
                       InvocationTargetException, NoSuchMethodException, 
                       InstantiationException;
    }

    /**
     * Instantiator that creates an instance by invoking the newInstance() method directly on the class.
     */
    private static class NewInstanceInstatiator implements Instantiator {
        private static final NewInstanceInstatiator INSTANCE = new NewInstanceInstatiator();

        /**
         * @see Instantiator#instantiate(String, ClassLoader)
         */
        public Object instantiate(final String className,
                                     final ClassLoader classLoader)
                throws ClassNotFoundException, IllegalAccessException,
                       InvocationTargetException, NoSuchMethodException, 
                       InstantiationException {

            // Initialises the class and resolves it through the caller's loader, so classes
            // visible only to that loader can be found.
            Class strategyClass = Class.forName(className, true, classLoader);
            // Requires an accessible no-argument constructor.
            return strategyClass.newInstance();
        }
    }

    /**
     * Instantiator that creates an instance by invoking the static getInstance() method of the class.
     */
    private static class GetInstanceInstatiator implements Instantiator {
        private static final GetInstanceInstatiator INSTANCE = new GetInstanceInstatiator();

        /**
         * @see Instantiator#instantiate(String, ClassLoader)
         */
        public Object instantiate(final String className,
                                     final ClassLoader classLoader)
                throws ClassNotFoundException, IllegalAccessException,
                       InvocationTargetException, NoSuchMethodException,
                       InstantiationException {

            Class strategyClass = Class.forName(className, true, classLoader);
            // Only public methods are found, inherited ones included. The null array means no
            // parameters.
            Method getInstanceMethod = strategyClass.getMethod("getInstance", (Class[]) null);

            // The method is static, so the target argument is ignored.
            return getInstanceMethod.invoke(strategyClass, (Object[]) null);
        }
    }

    /**
     * Obtains a logger with the specified resolution strategy.
     *
     * @param strategy the name of the class that can resolve loggers.
     * @param classLoader the classloader to use during the creation of the class.
     * @param instantiator the instantiator to create the class via the <code>Instantiator</code> pattern.
     */
    private Object obtainStrategyInstance(final Strategy strategy,
                                          final ClassLoader classLoader,
                                          final Instantiator instantiator) {
        String strategyClass = getStrategyClass(strategy);
        // No version-specific or default mapping exists for this strategy.
        if (null == strategyClass) {
            throw new IllegalArgumentException("Strategy '" + strategy + "' for \"" + getVersion() +
                                               "\" is not supported or the application server is not recognised or configured");
        }
        try {
            // Exceptions thrown inside getInstance arrive wrapped, and the message reports the
            // underlying one. Any other failure, Errors included, also becomes
            // IllegalArgumentException.
            return instantiator.instantiate(strategyClass, classLoader);
        } catch (InvocationTargetException ite) {
            ite.printStackTrace();
            throw new IllegalArgumentException("Unable to instantiate Strategy '" + strategy +
                                               "' for '" + getVersion() +
                                               "' using the configured implementation: \"" + strategyClass + "\": " +
                                               ite.getTargetException());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            throw new IllegalArgumentException("Unable to instantiate Strategy '" + strategy +
                                               "' for '" + getVersion() +
                                               "' using the configured implementation: \"" + strategyClass + "\": " +
                                               throwable);
        }
    }


    /**
     * Obtains a logger with the specified resolution strategy.
     *
     * @param strategy the name of the class that can resolve loggers.
     * @param classLoader the classloader to use during the creation of the class.
     * @param instantiator the instantiator to create the class via the <code>Instantiator</code> pattern.
     */
    private Object obtainStrategyInstance(final String strategy,
                                          final ClassLoader classLoader,
                                          final Instantiator instantiator) {
        // Same contract as the Strategy overload, keyed by a plain string prefix.
        String strategyClass = getStrategyClass(strategy);
        if (null == strategyClass) {
            throw new IllegalArgumentException("Strategy '" + strategy + "' for \"" + getVersion() +
                                               "\" is not supported or the application server is not recognised or configured");
        }
        try {
            return instantiator.instantiate(strategyClass, classLoader);
        } catch (InvocationTargetException ite) {
            ite.printStackTrace();
            throw new IllegalArgumentException("Unable to instantiate Strategy '" + strategy +
                                               "' for '" + getVersion() +
                                               "' using the configured implementation: \"" + strategyClass + "\": " +
                                               ite.getTargetException());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            throw new IllegalArgumentException("Unable to instantiate Strategy '" + strategy +
                                               "' for '" + getVersion() +
                                               "' using the configured implementation: \"" + strategyClass + "\": " +
                                               throwable);
        }
    }


    private Object readResolve() throws ObjectStreamException {
      // always hand back the singleton instance
      return getInstance();
    }
}
