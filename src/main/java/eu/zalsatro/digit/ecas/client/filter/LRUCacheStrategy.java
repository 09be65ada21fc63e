/*
 * Remembers, per relative URI, whether the filter must apply, in a size-bounded concurrent map
 * that request threads share for lookups and stores.
 */
package eu.zalsatro.digit.ecas.client.filter;

import eu.zalsatro.digit.ecas.client.util.concurrent.ConcurrentLinkedHashMap;

import java.util.Map;

/**
 * Caches filtering decisions per relative URI in a simple LRU cache without maintaining statistics.
 * 
 */
final class LRUCacheStrategy implements MetaFilter.CacheStrategy {
	
	private final Map<String, Boolean> cachedDecisions;

	LRUCacheStrategy(final int maxSize) {
        cachedDecisions = new ConcurrentLinkedHashMap.Builder<String, Boolean>().maximumWeightedCapacity(maxSize).build();
	}


	/**
	 * Returns null when the URI was never cached or has been evicted, so callers must treat null
	 * as unknown, not false.
	 */
	public Boolean getCachedDecision(final String relativeURI) {
		return cachedDecisions.get(relativeURI);
	}

	public void putCachedDecision(final String relativeURI, final boolean mustFilter) {
		cachedDecisions.put(relativeURI, ((mustFilter) ? Boolean.TRUE : Boolean.FALSE));
	}

}
