package eu.zalsatro.digit.ecas.client.resolver.provider;

/**
 * An abstract <code>ImplementationProvider</code> for which the underlying implementation is private and available
 * only by reflection.
 */
abstract class AbstractReflectionImplementationProvider extends AbstractCoexistingImplementationProvider {

    /**
     * Held as a name rather than a Class, so the implementation is loaded only when newInstance
     * runs and this provider can exist without it.
     */
    private final String implementationClassName;

    /**
     * Creates an implementation provider wrapping an implementation by reflection.
     *
     * @param implementedStrategy the <code>Strategy</code> this <code>ImplementationProvider</code> implements.
     * @param priority the priority of the <code>ImplementationProvider</code>; the higher, the better.
     * @param implementationClassName the fully-qualified class name of the underlying implementation
     */
    protected AbstractReflectionImplementationProvider(
            Class implementedStrategy, int priority, String implementationClassName) {

        super(implementedStrategy, priority);

        this.implementationClassName = implementationClassName;
    }

    /**
     * Creates a new instance of an implementation for the underlying strategy when it is available.
     *
     * @return a new instance of the underlying implementation of the strategy.
     * @see AbstractCoexistingImplementationProvider#newInstance()
     */
    public final Object newInstance() {
        // Loads through ClassLoaderHelper's class loader, checks the class implements the
        // strategy, and may call a private no-argument constructor.
        return ClassLoaderHelper.create(getImplementedStrategy(), implementationClassName);
    }
}
