/*
 * Provider base that knows its implementation only by class name. The implementation class is
 * loaded only when newInstance runs, so it need not be present when the provider is loaded.
 */
package eu.zalsatro.digit.ecas.client.resolver.provider;

/**
 * Support for providers that may not be available in all runtime configurations. Result will be
 * based on the Java and/or servlet version chosen at runtime.
 *
 */
abstract class AbstractReflectionImplementationProvider extends AbstractCoexistingImplementationProvider {

    private final String implementationClassName;

    /**
     * A string that provides the class name that implements that strategy
     *
     * @param implementedStrategy the type that this provider implements.
     * @param priority the priority with which this provider should be used.
     * @param implementationClassName the implementation class name.
     */
    protected AbstractReflectionImplementationProvider(final Class implementedStrategy, final int priority,
            final String implementationClassName) {
        super(implementedStrategy, priority);
        this.implementationClassName = implementationClassName;
    }

    /**
     * Do not implement!
     *
     * @return A new instance of the implementation class
     */
    public final Object newInstance() {
        // Loads the named class, checks that it implements the strategy interface, and calls its
        // no-argument constructor even if it is private. A missing class ends in an
        // IllegalStateException.
        return ClassLoaderHelper.create(getImplementedStrategy(), implementationClassName);
    }
}
