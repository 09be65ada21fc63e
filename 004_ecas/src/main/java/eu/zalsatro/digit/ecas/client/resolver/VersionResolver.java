/*
 * Resolves and instantiates Application Server specific strategy implementations. The server
 * version is read once per instance from a version properties file, and strategy class names are
 * looked up under keys of the form "<strategy>.<version>" and "<strategy>.default". A lookup
 * yields a class name, which one of two instantiators turns into an object: either through a
 * public no-argument constructor or through a static no-argument getInstance method. Strategy is a
 * serializable typesafe enum whose deserialized copies are mapped back to the shared constants by
 * ordinal. A single shared resolver is created lazily through a holder class.
 */
package eu.zalsatro.digit.ecas.client.resolver;

import eu.zalsatro.digit.ecas.util.ArraysUtil;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;

/**
 * Provides access to the strategies that are specific to an Application Server.
 */
public final class VersionResolver extends OptionResolver {

    /**
     * Key read from the version file; its value becomes the suffix of every version-specific
     * lookup key.
     */
    private static final String VERSION_KEY = "version";

    /**
     * Suffix of the key passed alongside the version-specific key, e.g. "logging.default".
     */
    private static final String DEFAULT_SUFFIX = "default";

    /**
     * Classpath resource read by VersionFetcher; it is separate from the strategy option file this
     * resolver reads.
     */
    private static final String VERSION_FILE = "eu/zalsatro/digit/ecas/client/version.properties";

    private static final char PROPERTY_SEPARATOR = '.';

    /**
     * Holds whatever the version file returns, possibly null, in which case lookup keys end in
     * ".null".
     */
    private String version = null;

    {
        // Instance initializer: runs after the OptionResolver constructor and before the
        // constructor body. Its first use loads VersionFetcher and thereby reads the version file.
        this.version = VersionResolver.VersionFetcher.INSTANCE.getOption(VERSION_KEY);
    }

    /**
     * i.e. logging, authentication.
     */
    public static class Strategy implements Serializable {

        /**
         * Only the ordinal is written when serialized, because name is transient; readResolve
         * restores the shared constant from it.
         */
        private static final long serialVersionUID = -7911897838483022681L;

        /**
         * Constants must stay in the same order as VALUES, because each takes the next ordinal as
         * it is created.
         */
        public static final Strategy LOGGING = new Strategy("logging");

        public static final Strategy WEB_APP_LOGGING = new Strategy("webAppLogging");

        public static final Strategy AUTHENTICATION = new Strategy("authentication");

        public static final Strategy SERVLET_CONTEXT = new Strategy("context");

        public static final Strategy SERVER_PORT = new Strategy("port");

        public static final Strategy CONTAINER_CONFIG = new Strategy("containerConfig");

        /**
         * The name is used when looking-up configuration.
         */
        private final transient String name;

        /**
         * Cannot instantiate from outside this class.
         *
         * @param name
         */
        protected Strategy( final String name ) {

            this.name = name;
        }

        /**
         * Package-private: used by VersionResolver to build lookup keys.
         */
        final String getName() {

            return this.name;
        }

        /**
         * Typesafe enums never need overriding of these methods.
         *
         * @param that the object to test for equals()
         * @return TRUE if the object is equal to this Strategy, otherwise FALSE
         */
        public final boolean equals( final Object that ) {

            // Object identity: two Strategy values are equal only if they are the same constant,
            // which readResolve preserves across serialization.
            return super.equals( that );
        }

        /**
         * Identity hash, consistent with the identity-based equals.
         */
        public final int hashCode() {

            return super.hashCode();
        }

        /**
         * @return a string representation of the object.
         */
        public String toString() {

            // Also appears in the error messages built by obtainStrategyInstance.
            return this.name;
        }

        /**
         * Indicates the order in which the Enum values are declared.
         */
        private static int nextOrdinal = 0;

        /**
         * The six constants are created before the "nextOrdinal = 0" initializer runs, so they
         * count up from the default 0 to get ordinals 0 to 5. The later reset to 0 does not change
         * them.
         */
        private final int ordinal = nextOrdinal++;

        /**
         * Must list the constants in declaration order: readResolve indexes this array by ordinal,
         * e.g. ordinal 2 gives AUTHENTICATION.
         */
        private static final Strategy[] VALUES = {
                LOGGING
                , WEB_APP_LOGGING
                , AUTHENTICATION
                , SERVLET_CONTEXT
                , SERVER_PORT
                , CONTAINER_CONFIG
        };

        /**
         * This method enables a Strategy to be serialized while preserving its
         * Enum requirements.
         *
         * @return the Strategy to be serialized.
         * @throws ObjectStreamException Serialization Error
         */
        Object readResolve() throws ObjectStreamException {

            // Replaces the freshly deserialized object with the shared constant, so == and equals
            // keep working after a round trip.
            return VALUES[ this.ordinal ];
        }

    }

    /**
     * Holder idiom: the JVM creates INSTANCE only when getInstance first touches this class, and
     * class initialization makes that creation happen once.
     */
    private static class Instance {

        private static final VersionResolver INSTANCE = new VersionResolver();
    }

    /**
     * Reads the version value from VERSION_FILE through the OptionResolver lookup machinery. Its
     * own INSTANCE is created on first use from VersionResolver's initializer.
     */
    private static class VersionFetcher extends OptionResolver {

        private static final VersionFetcher INSTANCE = new VersionFetcher();

        protected String getOptionFile() {

            return VersionResolver.VERSION_FILE;
        }
    }

    /**
     * Constructor.
     */
    private VersionResolver() {

        super();
    }

    public static VersionResolver getInstance() {
        return VersionResolver.Instance.INSTANCE;
    }

    /**
     * Builds both keys from the strategy's name, e.g. AUTHENTICATION with version "weblogic9"
     * gives "authentication.weblogic9" and "authentication.default". It returns whatever getOption
     * resolves for them, which may be null.
     */
    String getStrategyClass( final Strategy strategy ) {
        final String strategyOption = strategy.getName() + PROPERTY_SEPARATOR
                + this.version;
        final String defaultOption = strategy.getName() + PROPERTY_SEPARATOR
                + DEFAULT_SUFFIX;
        return getOption( strategyOption, defaultOption );
    }

    /**
     * Same key scheme for strategies named by a plain string rather than a Strategy constant.
     */
    String getStrategyClass( final String strategy ) {

        final String strategyOption = strategy + PROPERTY_SEPARATOR + this.version;
        final String defaultOption = strategy + PROPERTY_SEPARATOR
                + DEFAULT_SUFFIX;
        return getOption( strategyOption, defaultOption );
    }

    /**
     * Get the implementation of a particular Strategy.
     *
     * @param strategy    The Strategy you want the implementation for. This is a particular requirement that can be fulfilled in a variety of
     *                    ways depending upon the Application Server environment.
     * @param classLoader The ClassLoader for loading the appropriate implementation.
     * @return a strategy implementation.
     * @throws IllegalArgumentException if no implementation is configured or it cannot be instantiated.
     */
    public Object getSingleStrategyInstance( final Strategy strategy,
            final ClassLoader classLoader ) {
        // Calls the implementation's static getInstance(), so the class decides whether the result
        // is shared.
        return obtainStrategyInstance( strategy, classLoader,
                GetInstanceInstatiator.INSTANCE );
    }

    public Object getSingleStrategyInstance( final String option, final ClassLoader classLoader ) {
        return obtainStrategyInstance( option, classLoader,
                GetInstanceInstatiator.INSTANCE );
    }

    /**
     * Creates a fresh object with the implementation's public no-argument constructor on each
     * call.
     */
    public Object getNewStrategyInstance( final Strategy strategy,
            final ClassLoader classLoader ) {
        return obtainStrategyInstance( strategy, classLoader,
                NewInstanceInstatiator.INSTANCE );
    }

    public Object getNewStrategyInstance( final String option, final ClassLoader classLoader ) {
        return obtainStrategyInstance( option, classLoader,
                NewInstanceInstatiator.INSTANCE );
    }

    /**
     * May be null if the version file has no version entry.
     */
    public String getVersion() {
        return this.version;
    }

    private static class NewInstanceInstatiator implements Instantiator {

        private static final NewInstanceInstatiator INSTANCE = new NewInstanceInstatiator();

        public Object instantiate( final String strategyClass,
                final ClassLoader classLoader ) throws ClassNotFoundException,
                IllegalAccessException, InvocationTargetException,
                NoSuchMethodException, InstantiationException {
            // Loads and initializes the class through the given loader, then calls its no-argument
            // constructor.
            return Class.forName( strategyClass, true, classLoader ).newInstance();
        }

    }

    private static class GetInstanceInstatiator implements Instantiator {

        private static final GetInstanceInstatiator INSTANCE = new GetInstanceInstatiator();

        public Object instantiate( final String strategyClass,
                final ClassLoader classLoader ) throws ClassNotFoundException,
                IllegalAccessException, InvocationTargetException,
                NoSuchMethodException, InstantiationException {
            // Initializing the class here runs its static initializers before getInstance is
            // looked up.
            final Class implementationClass = Class.forName( strategyClass, true, classLoader );
            // Looks up a public getInstance() taking no arguments. It is static, so the
            // implementationClass target passed to invoke is ignored.
            return implementationClass.getMethod( "getInstance", ArraysUtil.EMPTY_CLASS_ARRAY ).invoke(
                    implementationClass, ArraysUtil.EMPTY_OBJECT_ARRAY );
        }
    }

    private Object obtainStrategyInstance( final Strategy strategy,
            final ClassLoader classLoader, final Instantiator instantiator ) {

        // Resolved before any class loading, so an unconfigured strategy fails with a clear
        // message rather than a loader error.
        final String strategyClass = getStrategyClass( strategy );

        if (null == strategyClass) {
            throw new IllegalArgumentException( "Strategy '" + strategy
                    + "' for \"" + getVersion()
                    + "\" is not supported or the application server is not recognised or configured" );
        }
        try {
            // Every failure below is rethrown as IllegalArgumentException, so callers only ever
            // see that unchecked type.
            return instantiator.instantiate( strategyClass, classLoader );
        } catch ( final InvocationTargetException ite ) {
            // The stack trace goes to standard error as well as into the rethrown message.
            ite.printStackTrace();
            // Reports the exception thrown inside the constructor or getInstance rather than the
            // reflective wrapper.
            throw new IllegalArgumentException( "Unable to instantiate Strategy '"
                    + strategy + "' for '"
                    + getVersion()
                    + "' using the configured implementation: \"" + strategyClass
                    + "\": " + ite.getTargetException() );
        } catch ( final Throwable th ) {
            th.printStackTrace();
            throw new IllegalArgumentException( "Unable to instantiate Strategy '"
                    + strategy + "' for '"
                    + getVersion()
                    + "' using the configured implementation: \"" + strategyClass
                    + "\": " + th );
        }
    }

    /**
     * Duplicates the Strategy overload for plain string names; the strategy keys and messages are
     * built the same way.
     */
    private Object obtainStrategyInstance( final String strategy,
            final ClassLoader classLoader, final Instantiator instantiator ) {

        final String strategyClass = getStrategyClass( strategy );

        if (null == strategyClass) {
            throw new IllegalArgumentException( "Strategy '" + strategy
                    + "' for \"" + getVersion()
                    + "\" is not supported or the application server is not recognised or configured" );
        }
        try {
            return instantiator.instantiate( strategyClass, classLoader );
        } catch ( final InvocationTargetException ite ) {
            ite.printStackTrace();
            throw new IllegalArgumentException( "Unable to instantiate Strategy '"
                    + strategy + "' for '"
                    + getVersion()
                    + "' using the configured implementation: \"" + strategyClass
                    + "\": " + ite.getTargetException() );
        } catch ( final Throwable th ) {
            th.printStackTrace();
            throw new IllegalArgumentException( "Unable to instantiate Strategy '"
                    + strategy + "' for '"
                    + getVersion()
                    + "' using the configured implementation: \"" + strategyClass
                    + "\": " + th );
        }
    }

    /**
     * Keeps the singleton instance when deserialized.
     *
     * @return the singleton instance.
     * @throws ObjectStreamException Serialization Error
     */
    private Object readResolve() throws ObjectStreamException {

        // Returns the holder's instance rather than the deserialized copy.
        return getInstance();
    }

    /**
     * Loading step chosen by the public get methods: a new instance or the class's own getInstance
     * result.
     */
    private interface Instantiator {

        public Object instantiate( final String strategyClass,
                final ClassLoader classLoader ) throws ClassNotFoundException,
                IllegalAccessException, InvocationTargetException,
                NoSuchMethodException, InstantiationException;
    }
}
