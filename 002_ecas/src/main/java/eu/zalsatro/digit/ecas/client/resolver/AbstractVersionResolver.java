/*
 * Resolves strategy implementations by looking up a class name under a '<strategy>.<version>' key
 * and creating it reflectively. The subclass supplies the version through getVersion, and it is
 * captured once at construction; the lookups go through the inherited getOption. The public entry
 * points differ only in how the object is made. The single variants call a static no-arg
 * getInstance, and the new variants call the no-arg constructor. The available variant walks a
 * comma-separated 'available.<strategy>' list of factory classes and returns what the first
 * available one creates. Every failure surfaces as an unchecked IllegalStrategyException.
 */
package eu.zalsatro.digit.ecas.client.resolver;

import eu.zalsatro.digit.ecas.util.ArraysUtil;
import eu.zalsatro.digit.ecas.util.Csv;

import java.lang.reflect.InvocationTargetException;

/**
 * Parent resolver for multiple versions and/or strategies.
 */
public abstract class AbstractVersionResolver extends AbstractOptionResolver {

    /**
     * Character used for splitting the property into version and group.
     */
    private static final char PROPERTY_SEPARATOR = '.';

    /**
     * Suffix of the second key passed to getOption in getStrategyClass, giving e.g.
     * 'logging.default' next to 'logging.weblogic9'.
     */
    private static final String DEFAULT_SUFFIX = "default";

    /**
     * Prefix of the key that lists factory candidates, so the 'secureURL' strategy would be read
     * from 'available.secureURL'.
     */
    private static final String AVAILABLE_PREFIX = "available";

    /**
     * Fixed for the resolver's lifetime; the error messages in createInstance call getVersion()
     * again instead of reading this field.
     */
    private final String version;

    /**
     * Calls the subclass's getVersion before the subclass constructor body has run, so an
     * implementation must not depend on state set in that body.
     */
    protected AbstractVersionResolver() {
        this.version = getVersion();
    }

    public abstract String getVersion();

    /**
     * For strategy 'port' and version 'tomcat', this asks getOption for 'port.tomcat' with
     * 'port.default' as the second key; createInstance reports a null result as unsupported.
     */
    protected String getStrategyClass(final StrategyName strategy) {
        return getOption(strategy.getName() + PROPERTY_SEPARATOR + version,
                strategy.getName() + PROPERTY_SEPARATOR + DEFAULT_SUFFIX);
    }

    /**
     * Gets the configured list of available strategy class names.
     *
     * @param strategy
     * @return the strategy class names, or <code>null</code> if no matching property can be found.
     */
    protected String[] getAvailableStrategyClasses(final StrategyName strategy) {
        String option = getOption(AVAILABLE_PREFIX + PROPERTY_SEPARATOR + strategy.getName());
        // A missing key gives null rather than an empty array; createAvailableStrategyInstance
        // rejects both in the same way.
        if (null == option) {
            return null;
        }
        return Csv.csvToArray(option, ",", false);
    }

    /**
     * Same lookup as the StrategyName overload, for callers that only hold the raw name such as
     * 'context'.
     */
    protected String getStrategyClass(final String strategyName) {
        return getOption(strategyName + PROPERTY_SEPARATOR + version,
                strategyName + PROPERTY_SEPARATOR + DEFAULT_SUFFIX);
    }

    /**
     * The configured class must expose a public static no-arg getInstance. Whatever that returns
     * is handed back, so any sharing of instances is decided by the class itself.
     */
    public Object getSingleStrategyInstance(final StrategyName strategy, final ClassLoader classLoader) {
        return obtainStrategyInstance(strategy, classLoader, GetInstanceInstantiator.INSTANCE);
    }

    public Object getSingleStrategyInstance(final String option, final ClassLoader classLoader) {

        return obtainStrategyInstance(option, classLoader, GetInstanceInstantiator.INSTANCE);
    }

    /**
     * Builds a fresh object through the class's no-arg constructor on every call.
     */
    public Object getNewStrategyInstance(final StrategyName strategy, final ClassLoader classLoader) {
        return obtainStrategyInstance(strategy, classLoader, NewInstanceInstantiator.INSTANCE);
    }

    /**
     * @see AvailableStrategyFactory#create()
     */
    public Object getAvailableStrategyInstance(final StrategyName strategy, final ClassLoader classLoader) {
        // The factory classes are always created with their constructor, and the caller receives
        // the factory's create() result, not the factory.
        return obtainAvailableStrategyInstance(strategy, classLoader, NewInstanceInstantiator.INSTANCE);
    }

    public Object getNewStrategyInstance(final String option, final ClassLoader classLoader) {
        return obtainStrategyInstance(option, classLoader, NewInstanceInstantiator.INSTANCE);
    }

    /**
     * Gets and instantiates a strategy instance using the configured strategy name.
     *
     * @see #getSingleStrategyInstance(StrategyName, ClassLoader)
     * @see #getNewStrategyInstance(StrategyName, ClassLoader)
     */
    private Object obtainStrategyInstance(final StrategyName strategy, final ClassLoader classLoader, final Instantiator instantiator) {

        // get strategy class name; createInstance throws IllegalStrategyException if it is missing
        String strategyClass = getStrategyClass(strategy);
        return createInstance(strategy.getName(), strategyClass, classLoader, instantiator);
    }

    private Object obtainAvailableStrategyInstance(final StrategyName strategy, final ClassLoader classLoader,
                                                   final Instantiator instantiator) {

        // get strategy class names; createAvailableStrategyInstance throws IllegalStrategyException if they are missing
        String[] strategyClasses = getAvailableStrategyClasses(strategy);
        return createAvailableStrategyInstance(strategy.getName(), strategyClasses, classLoader, instantiator);
    }

    /**
     * Gets and instantiates a strategy instance using a raw string configuration token.
     *
     * @see #getSingleStrategyInstance(String, ClassLoader)
     * @see #getNewStrategyInstance(String, ClassLoader)
     */
    private Object obtainStrategyInstance(final String strategyName, final ClassLoader classLoader, final Instantiator instantiator) {

        // get strategy class name; createInstance throws IllegalStrategyException if it is missing
        String strategyClass = getStrategyClass(strategyName);
        return createInstance(strategyName, strategyClass, classLoader, instantiator);
    }

    /**
     * Instantiates the given strategy class with the given instantiator.
     */
    private Object createInstance(final String strategyName, final String strategyClass, final ClassLoader classLoader,
                                  final Instantiator instantiator) {

        // Missing configuration is reported before any class loading is tried.
        if (null == strategyClass) {
            throw new IllegalStrategyException(
                    "Strategy '" + strategyName + "' for \"" + getVersion() + "\" is not supported or the application server is not recognised or configured");
        }
        try {
            // call the instantiator
            return instantiator.instantiate(strategyClass, classLoader);

        } catch (final InvocationTargetException ite) {
            // Unwraps the exception thrown inside getInstance or the constructor, so the message
            // and cause show the real failure rather than the reflection wrapper.
            throw new IllegalStrategyException(
                    "Unable to instantiate Strategy '" + strategyName + "' for '" + getVersion() + "' using the configured implementation: \"" +
                            strategyClass + "\": " + ite.getTargetException(), ite.getTargetException());

        } catch (final Throwable th) {
            // Covers ClassNotFoundException, NoSuchMethodException, access and instantiation
            // failures, and also Errors such as linkage problems; the trace is printed to standard
            // error before wrapping.
            th.printStackTrace();
            throw new IllegalStrategyException(
                    "Unable to instantiate Strategy '" + strategyName + "' for '" + getVersion() + "' using the configured implementation: \"" +
                            strategyClass + "\": " + th, th);
        }
    }

    /**
     * Returns the strategy created by the first available factory among the given classes.
     */
    private Object createAvailableStrategyInstance(final String strategyName, final String[] strategyClasses,
                                                   final ClassLoader classLoader, final Instantiator instantiator) {

        if (null == strategyClasses || strategyClasses.length == 0) {
            throw new IllegalStrategyException(
                    "Strategy '" + strategyName + "' for \"" + getVersion() + "\" is null or empty");
        }

        // List order is priority order: the first factory whose isAvailable() returns true wins,
        // and later entries are never loaded.
        for (int i = 0; i < strategyClasses.length; i++) {
            String strategyClassName = strategyClasses[i];

            try {
                // Loads and initialises the class only to test it; the instantiator then loads it
                // again through createInstance.
                Class strategyClass = Class.forName(strategyClassName, true, classLoader);
                // A class that loads but is not an AvailableStrategyFactory aborts the whole
                // search, because the loop does not catch IllegalStrategyException.
                if (!AvailableStrategyFactory.class.isAssignableFrom(strategyClass)) {
                    throw new IllegalStrategyException(
                            "Strategy '" + strategyName + "' for \"" + getVersion() + "\" is not a valid factory: \"" + strategyClassName + "\"");
                }

                // call the instantiator
                Object instance = createInstance(strategyName, strategyClassName, classLoader, instantiator);
                // The cast holds because the instantiator creates exactly the class whose
                // assignability was checked above.
                AvailableStrategyFactory availableStrategyFactory = (AvailableStrategyFactory) instance;

                if (availableStrategyFactory.isAvailable()) {
                    return availableStrategyFactory.create();
                }
            } catch (final ClassNotFoundException cnfe) {
                // ignore, is handled in outcome case
            }
        }

        // Reached when every candidate was missing from the class loader or reported itself
        // unavailable.
        throw new IllegalStrategyException(
                "Strategy '" + strategyName + "' for \"" + getVersion() + "\" is not available");

    }

    /**
     * Separates how a loaded class becomes an object, so all entry points share the lookup and
     * error handling.
     */
    private interface Instantiator {
        Object instantiate(final String className, final ClassLoader classLoader)
                throws ClassNotFoundException, IllegalAccessException, InvocationTargetException, NoSuchMethodException, InstantiationException;
    }

    private static class GetInstanceInstantiator implements Instantiator {

        /**
         * Stateless, so one shared instance serves all calls.
         */
        private static final GetInstanceInstantiator INSTANCE = new GetInstanceInstantiator();

        /**
         * Instantiates using: final Class clazz; clazz.getMethod("getInstance", null).invoke(clazz, null);
         *
         * @see AbstractVersionResolver.Instantiator#instantiate(java.lang.String,java.lang.ClassLoader)
         */
        public Object instantiate(final String className, final ClassLoader classLoader)
                throws ClassNotFoundException, IllegalAccessException, InvocationTargetException, NoSuchMethodException {

            final Class strategyClass = Class.forName(className, true, classLoader);
            // The class is passed as the receiver, which is ignored for a static method. getMethod
            // only finds a public getInstance; otherwise createInstance wraps the resulting
            // NoSuchMethodException.
            return strategyClass.getMethod("getInstance", ArraysUtil.EMPTY_CLASS_ARRAY)
                    .invoke(strategyClass, ArraysUtil.EMPTY_OBJECT_ARRAY);
        }
    }

    private static class NewInstanceInstantiator implements Instantiator {

        /**
         * Stateless, so one shared instance serves all calls.
         */
        private static final NewInstanceInstantiator INSTANCE = new NewInstanceInstantiator();

        /**
         * Instantiates using: Class.forName(x, true, classLoader).newInstance();
         */
        public Object instantiate(final String className, final ClassLoader classLoader)
                throws ClassNotFoundException, IllegalAccessException, InstantiationException {

            // Needs an accessible no-arg constructor. Exceptions thrown by that constructor
            // propagate unwrapped and land in the Throwable branch of createInstance.
            return Class.forName(className, true, classLoader).newInstance();
        }
    }
}
