package eu.zalsatro.digit.ecas.client.resolver.provider;

/**
 * An abstract <code>ImplementationProvider</code> for which the underlying implementation is public and available
 * cross-packages.
 */
abstract class AbstractPublicImplementationProvider extends AbstractCoexistingImplementationProvider {

    /**
     * Held as a Class, so the implementation is linked with this provider and must be loadable
     * wherever the provider is.
     */
    private final Class implementationClass;

    /**
     * Creates an implementation provider with the <code>Class</code> of the implementation class.
     *
     * @param implementedStrategy the <code>Strategy</code> this <code>ImplementationProvider</code> implements.
     * @param priority the priority of the <code>ImplementationProvider</code>; the higher, the better.
     * @param implementationClass the <code>java.lang.Class</code> instance of the underlying implementation
     */
    protected AbstractPublicImplementationProvider(
            Class implementedStrategy, int priority, Class implementationClass) {
        super(implementedStrategy, priority);

        this.implementationClass = implementationClass;
    }

    /**
     * Creates a new instance of an implementation for the underlying strategy when it is available.
     *
     * @return a new instance of the underlying implementation of the strategy.
     * @see AbstractCoexistingImplementationProvider#newInstance()
     */
    public final Object newInstance() {
        // Bypasses the interface check in ClassLoaderHelper.create; Class.newInstance needs an
        // accessible no-argument constructor.
        return ClassLoaderHelper.newPublicInstance(implementationClass);
    }
}
