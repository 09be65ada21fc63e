package eu.zalsatro.digit.ecas.client.filter;

import eu.zalsatro.digit.ecas.client.util.concurrent.ConcurrentLinkedHashMap;

import java.util.Map;

/**
 * Represents a very simple LRU cache implementation, allowing to configure the max size.
 *
 */
final class LRUCacheStrategy implements MetaFilter.CacheStrategy {

    /** The actual cache by URI. */
    private final Map<String, Boolean> cachedDecisions;

    /**
     * Builds a new instance for this strategy.
     *
     * @param maxSize
     *            the max size that this cache can grow up to
     */
    LRUCacheStrategy(final int maxSize) {
        // Holds at most maxSize URIs; adding beyond that evicts older entries.
        cachedDecisions = ConcurrentLinkedHashMap.newLinkedMapBuilder(maxSize).build();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Boolean getCachedDecision(final String relativeURI) {
        // Null means no decision is cached for this URI.
        return cachedDecisions.get(relativeURI);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void putCachedDecision(final String relativeURI, final boolean mustFilter) {
        // Stores the shared Boolean constants rather than new boxed values.
        cachedDecisions.put(relativeURI, mustFilter ? Boolean.TRUE : Boolean.FALSE);
    }
}
