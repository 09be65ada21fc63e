package eu.zalsatro.digit.ecas.client.util.reflect;

import eu.zalsatro.digit.ecas.client.resolver.provider.CoexistingImplementationProviderLocator;

/**
 * Simple class to provide the proper reflection access strategy for the
 * running Java version. The client of this class does not need to
 * check its own environment as this creation is done automatically for him.
 * -----------------------------------------------------------------------------
 *
 */
public final class ReflectionCoexistingStrategyFactory
{
    /**
     * Creation of {@link ReflectionCoexistingStrategy} strategy, lazily,
     * on first access to it.
     */
    static final class InstanceHolder
    {
        /**
         * Holder idiom: the JVM initializes this class once, thread-safely, on the first call to
         * strategy(). The strategy is chosen once. If selection or creation throws, class initialization fails
         * and every later call to strategy() fails as well.
         */
        static final ReflectionCoexistingStrategy REFLECTION_COEXISTING_STRATEGY =
            (ReflectionCoexistingStrategy) CoexistingImplementationProviderLocator.getSelectedProvider(ReflectionCoexistingStrategy.class).newInstance();
    }

    /**
     * Creation of {@link ReflectionCoexistingStrategy} strategy, on demand.
     */
    public static ReflectionCoexistingStrategy strategy()
    {
        return InstanceHolder.REFLECTION_COEXISTING_STRATEGY;
    }

    /**
     * Private constructor.
     */
    private ReflectionCoexistingStrategyFactory()
    {
    }
}
