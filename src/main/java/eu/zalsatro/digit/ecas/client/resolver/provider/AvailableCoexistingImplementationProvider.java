/*
 * Provider base whose isAvailable is final and always true, so among providers of the same
 * strategy these are chosen by priority alone. Subclasses only supply the strategy interface and
 * the priority.
 */
package eu.zalsatro.digit.ecas.client.resolver.provider;

/**
 * Abstract support for providers that come with the basic ECAS client JAR. These will always be
 * found and are used depending only on their priority.
 *
 */
public abstract class AvailableCoexistingImplementationProvider extends AbstractCoexistingImplementationProvider {

    /**
     * Creates a provider that is always available.
     *
     * @param implementedStrategy the type that this provider implements.
     * @param priority the priority with which this provider should be used.
     */
    protected AvailableCoexistingImplementationProvider(final Class implementedStrategy, final int priority) {
        super(implementedStrategy, priority);
    }

    /**
     * Implementations in this subpackage will be available at runtime.
     *
     * @return <code>true</code> always
     */
    public final boolean isAvailable() {
        return true;
    }
}
