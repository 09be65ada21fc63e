/*
 * Provider base for implementation classes referenced directly as Class objects. Its final
 * newInstance builds them through Class.newInstance, which needs a no-argument constructor the
 * caller may access.
 */
package eu.zalsatro.digit.ecas.client.resolver.provider;

/**
 * Abstract support for subclasses that want to implement {@link CoexistingImplementationProvider}.
 *
 */
abstract class AbstractPublicImplementationProvider extends AbstractCoexistingImplementationProvider {

    private final Class implementationClass;

    /**
     * A given class that implements that strategy
     *
     * @param implementedStrategy the type that this provider implements.
     * @param priority the priority with which this provider should be used.
     * @param implementationClass the class implementing this strategy type.
     */
    protected AbstractPublicImplementationProvider(final Class implementedStrategy, final int priority,
            final Class implementationClass) {
        super(implementedStrategy, priority);
        this.implementationClass = implementationClass;
    }

    /**
     * Do not implement!
     *
     * @return A new instance of the implementation class
     */
    public final Object newInstance() {
        // Unlike the name-based variant, no private constructor is made accessible here. An
        // InstantiationException or IllegalAccessException becomes an IllegalStateException.
        return ClassLoaderHelper.newPublicInstance(implementationClass);
    }
}
