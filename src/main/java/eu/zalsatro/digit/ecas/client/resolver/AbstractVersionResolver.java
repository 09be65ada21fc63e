package eu.zalsatro.digit.ecas.client.resolver;

import java.lang.reflect.InvocationTargetException;

/**
 * Resolves versions and instantiates strategies for a version/app.
 *
 */
public abstract class AbstractVersionResolver extends AbstractOptionResolver
{
    /**
     * Keys have the form name.version, e.g. "logging.v1", falling back to "logging.default".
     */
    private static final char PROPERTY_SEPARATOR = '.';
    private static final String DEFAULT_SUFFIX = "default";
    /** Holds the appropriate version String */
    private final String version = getVersion();

    /** Construct a new VersionResolver and load its properties. */
    protected AbstractVersionResolver() {
        // super() loads the properties before the version field initializer calls getVersion().
        // getVersion() may therefore use the properties, but it runs before the concrete
        // subclass's fields are set.
        super();
    }

    /**
     * Obtain the version reference.
     * @return The version reference.
     */
    public abstract String getVersion();

    /**
     * Obtain a Strategy class from the version file.
     * @param strategy The Strategy required
     * @return The class.
     */
    protected String getStrategyClass(final StrategyName strategy) {
        // the key is the strategy's name, followed by '.', followed by the version
        // (or 'default' as fallback).
        return getOption(strategy.getName() + PROPERTY_SEPARATOR + version,
                        strategy.getName() + PROPERTY_SEPARATOR + DEFAULT_SUFFIX);
    }

    /**
     * Obtain a Strategy class from the version file.
     * @param strategyName The Strategy name required
     * @return The class.
     */
    protected String getStrategyClass(final String strategyName) {
        // the key is the strategy's name, followed by '.', followed by the version
        // (or 'default' as fallback).
        return getOption(strategyName + PROPERTY_SEPARATOR + version,
                        strategyName + PROPERTY_SEPARATOR + DEFAULT_SUFFIX);
    }

    /**
     * Obtain the single occurrence Strategy for a strategy/version.
     * @param strategy The Strategy required.
     * @param classLoader The classloader to instantiate the Strategy.
     * @return The Strategy instance.
     */
    public Object getSingleStrategyInstance(final StrategyName strategy, final ClassLoader classLoader) {
        // The resulting instance is whatever the strategy class's static getInstance() returns;
        // uniqueness depends on that class.
        return obtainStrategyInstance(strategy, classLoader, GetInstanceInstantiator.INSTANCE);
    }

    /**
     * Obtain the single occurrence Strategy for a strategy/version.
     * @param option The Strategy required.
     * @param classLoader The classloader to instantiate the Strategy.
     * @return The Strategy instance.
     */
    public Object getSingleStrategyInstance(final String option, final ClassLoader classLoader) {
        return obtainStrategyInstance(option, classLoader, GetInstanceInstantiator.INSTANCE);
    }

    /**
     * Obtain a new occurrence of a strategy for a strategy/version. Only applicable if the strategy
     * supports a noargs constructor.
     * @param strategy The Strategy required.
     * @param classLoader The classloader to instantiate the Strategy.
     * @return The Strategy instance.
     */
    public Object getNewStrategyInstance(final StrategyName strategy, final ClassLoader classLoader) {
        // Creates a new object on every call. It needs an accessible no-argument constructor.
        return obtainStrategyInstance(strategy, classLoader, NewInstanceInstantiator.INSTANCE);
    }

    /**
     * Obtain a new occurrence of a strategy for a strategy/version. Only applicable if the strategy
     * supports a noargs constructor.
     * @param option The Strategy required.
     * @param classLoader The classloader to instantiate the Strategy.
     * @return The Strategy instance.
     */
    public Object getNewStrategyInstance(final String option, final ClassLoader classLoader) {
        return obtainStrategyInstance(option, classLoader, NewInstanceInstantiator.INSTANCE);
    }

    /** <code>Instantiator</code> definition. */
    private interface Instantiator {

        /**
         * Instantiates a class.
         * @param className The name of the class to instantiate
         * @param classLoader The ClassLoader to use.
         * @return An instance of the named class.
         * @throws ClassNotFoundException
         * @throws IllegalAccessException
         * @throws InvocationTargetException
         * @throws NoSuchMethodException
         * @throws InstantiationException
         */
        Object instantiate(String className, ClassLoader classLoader)
                throws ClassNotFoundException, IllegalAccessException,
                        InvocationTargetException, NoSuchMethodException,
                        InstantiationException;
    }

    /** <code>Instantiator</code> implementation which uses <code>newInstance()</code>. */
    private static class NewInstanceInstantiator implements Instantiator {

        /** The <code>NewInstanceInstantiator</code> instance. */
        private static final NewInstanceInstantiator INSTANCE = new NewInstanceInstantiator();

        public Object instantiate(final String className,
                                  final ClassLoader classLoader)
                throws ClassNotFoundException, IllegalAccessException,
                        InvocationTargetException, NoSuchMethodException,
                        InstantiationException {
            // Passing true runs static initializers on loading. Class.newInstance passes on any
            // exception the constructor throws, including checked ones, which the Throwable catch
            // then handles.
            return Class.forName(className, true, classLoader).newInstance();
        }

    }

    /** <code>Instantiator</code> implementation which uses <code>getInstance()</code>. */
    private static class GetInstanceInstantiator implements Instantiator {

        /** The <code>GetInstanceInstantiator</code> instance. */
        private static final GetInstanceInstantiator INSTANCE = new GetInstanceInstantiator();

        public Object instantiate(final String className,
                                  final ClassLoader classLoader)
                throws ClassNotFoundException, IllegalAccessException,
                        InvocationTargetException, NoSuchMethodException,
                        InstantiationException {
            final Class strategyClass = Class.forName(className, true, classLoader);
            // This needs a public no-argument getInstance. The receiver is ignored for a static
            // method. Exceptions thrown inside getInstance arrive wrapped in
            // InvocationTargetException.
            return strategyClass.getMethod("getInstance", (Class[]) null).invoke(strategyClass, (Object[]) null);
        }
    }

    /*
     * Implementation helper which obtains a named strategy using the named instantiator.
     */
    private Object obtainStrategyInstance(final StrategyName strategy,
                                          final ClassLoader classLoader,
                                          final Instantiator instantiator) {
        final String strategyClass = getStrategyClass(strategy);

        // Null when neither the versioned key nor the default key is present in the option file.
        if (null == strategyClass) {
            throw new IllegalStrategyException("Strategy '" + strategy +
                                               "' for \"" + getVersion() + "\" is not supported or " +
                                               "the application server is not recognised or configured");
        }

        try {
            return instantiator.instantiate(strategyClass, classLoader);
        } catch (InvocationTargetException ite) {
            // Unwrapped so that the message and cause show the strategy's own exception rather
            // than the reflection wrapper.
            throw new IllegalStrategyException("Unable to instantiate Strategy '" + strategy +
                    "' for '" + getVersion() + "' using the configured implementation: \"" +
                    strategyClass + "\": " + ite.getTargetException(),
                                               ite.getTargetException());
        } catch (Throwable th) {
            // output something about this useful exception.
            th.printStackTrace();
            // This also catches Errors such as ExceptionInInitializerError or
            // NoClassDefFoundError. All of them become IllegalStrategyException after the stack
            // trace is printed.
            throw new IllegalStrategyException("Unable to instantiate Strategy '" + strategy +
                "' for '" + getVersion() + "' using the configured implementation: \"" +
                    strategyClass + "\": " + th,
                                               th);
        }
    }

    /*
     * Implementation helper which obtains a named strategy using the named instantiator.
     */
    private Object obtainStrategyInstance(final String strategyName,
                                          final ClassLoader classLoader,
                                          final Instantiator instantiator) {
        // This repeats the StrategyName variant for plain string names; the two must stay in step.
        final String strategyClass = getStrategyClass(strategyName);

        if (null == strategyClass) {
            throw new IllegalStrategyException("Strategy '" + strategyName +
                                               "' for \"" + getVersion() + "\" is not supported or " +
                                               "the application server is not recognised or configured");
        }

        try {
            return instantiator.instantiate(strategyClass, classLoader);
        } catch (InvocationTargetException ite) {
            throw new IllegalStrategyException("Unable to instantiate Strategy '" + strategyName +
                    "' for '" + getVersion() + "' using the configured implementation: \"" +
                    strategyClass + "\": " + ite.getTargetException(),
                                               ite.getTargetException());
        } catch (Throwable th) {
            // output something about this useful exception.
            th.printStackTrace();
            throw new IllegalStrategyException("Unable to instantiate Strategy '" + strategyName +
                "' for '" + getVersion() + "' using the configured implementation: \"" +
                    strategyClass + "\": " + th,
                                               th);
        }
    }

}
