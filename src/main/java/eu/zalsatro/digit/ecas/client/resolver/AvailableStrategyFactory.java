package eu.zalsatro.digit.ecas.client.resolver;

/**
 * Sometimes, some strategies are not available on all platforms/versions. Therefore a factory
 * strategy allowed to discover if it is consistent to return the strategy before this one is
 * instantiated.
 */
public interface AvailableStrategyFactory {

    /**
     * Returns the strategy instance
     */
    Object create();

    /**
     * Should not throw <code>ClassNotFoundException</code> or other similar error, but rather
     * return false.
     */
    boolean isAvailable();

}
