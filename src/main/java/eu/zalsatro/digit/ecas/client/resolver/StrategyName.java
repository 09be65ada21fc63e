package eu.zalsatro.digit.ecas.client.resolver;

/**
 * A tag interface to define the names of strategies that can be resolved.
 * 
 */
public interface StrategyName {
    /**
     * Names such as "authentication" match key prefixes in the strategy mappings.
     */
    public String getName();
}
