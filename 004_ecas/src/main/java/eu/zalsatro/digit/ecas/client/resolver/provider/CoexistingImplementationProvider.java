package eu.zalsatro.digit.ecas.client.resolver.provider;

/**
 * The <code>CoexistingImplementationProvider</code> interface is aimed at making sure that the built-in strategy
 * selection is encapsulated together with its execution.
 */
public interface CoexistingImplementationProvider {

    /**
     * Returns the <code>ImplementationStrategy</code> that this <code>ImplementationProvider</code> provides.
     *
     * @return the <code>Class</code> that this <code>ImplementationProvider</code> provides.
     */
    public Class getImplementedStrategy();

    /**
     * Returns the priority of the implementation provider. The priority of an implementation provider expresses
     * its importance in the Dynamic lookup. When checking the Strategies, those considered more important (i.e.
     * with the higher priority when this method returns) are considered before those considered less important.
     */
    public int getPriority();

    /**
     * Returns the <code>ImplementationStrategy</code> instance implemented by this
     * <code>ImplementationProvider</code>.
     *
     * @see AbstractCoexistingImplementationProvider
     */
    public Object newInstance();

    /**
     * Indicates whether this provider handles a Strategy that is available in the Runtime.
     *
     * @see AbstractCoexistingImplementationProvider
     */
    public boolean isAvailable();
}
