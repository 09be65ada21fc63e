package eu.zalsatro.digit.ecas.client.resolver.provider;

/**
 * An <code>AvailableCoexistingImplementationProvider</code> always reports that it is available. It should be used
 * sparingly and when the underlying implementation can never abnormally fail. Indeed, the underlying
 * implementation always appears to be available.
 *
 * @see AbstractCoexistingImplementationProvider
 */
public abstract class AvailableCoexistingImplementationProvider extends AbstractCoexistingImplementationProvider {

    /**
     * Creates an always available provider for a given strategy. Note that this provider
     * reports that its implementation is available even if it is not. Make sure <code>newInstance()</code>
     * never fails in that case.
     *
     * @param implementedStrategy the <code>Strategy</code> this <code>ImplementationProvider</code> implements.
     * @param priority the priority of the <code>ImplementationProvider</code>; the higher, the better.
     */
    protected AvailableCoexistingImplementationProvider(Class implementedStrategy, int priority) {
        super(implementedStrategy, priority);
    }

    /**
     * Whether this implementation provider is available in the Runtime.
     *
     * @see CoexistingImplementationProvider#isAvailable()
     */
    public final boolean isAvailable() {
        // No class or version check is made, so any missing dependency surfaces only when
        // newInstance is called.
        return true;
    }
}
