package eu.zalsatro.digit.ecas.client.resolver.provider;

/**
 * The interface for a provider of coexisting classes.
 *
 */
public interface CoexistingImplementationProvider {

    /**
     * Supporting classes may call this at runtime to obtain a new private instance. <b>DO NOT
     * CALL</b> directly, use the resolver's <code>getNewStrategyInstance</code> instead!
     *
     * @return A concrete implementation instance, never <code>null.</code>
     */
    Object newInstance();

    /**
     * Returns the interface that this provider will instantiate. Two providers implementing the
     * same strategy interface can be used in an exclusive pattern, while providers for different
     * strategies will always operate independently.
     *
     * @return The implemented strategy interface
     */
    Class getImplementedStrategy();

    /**
     * Returns the priority number that this provider is configured with. These priority numbers
     * have an effect only if multiple providers are available that implement the same strategy.
     * Then, the providers are tested by the resolver in the order fulfilled by this priority. Note
     * that larger priority numbers are considered with "lower" priority. Providers can be grouped
     * in priorities together.
     *
     * @return The priority of this provider
     */
    int getPriority();

    /**
     * Checks the availability of this implementation at runtime.
     *
     * Note that for performance reasons, this method is expected to avoid creating instances. Also,
     * it is not expected to be "cached" at runtime, for instance creating a static boolean during
     * class load time.
     *
     * @return Whether this implementation is available at runtime and should take part in the
     * resolving process.
     */
    boolean isAvailable();
}
