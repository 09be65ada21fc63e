package eu.zalsatro.digit.ecas.client.configuration;

import eu.zalsatro.digit.ecas.client.constants.SystemProperty;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.Map;

/** Collect hit/miss statistics for cached configuration objects.  Determine if the cache is warranted
 * hit ratio == # hits / ( # hits + # misses) >= hit-ratio-target
 * The hit ratio target is a percent.
 *
 * cache is given a minimum number of samples so that initial cache misses do not result in disabling
 * cache usage.
 *
 *
 */

final class SelfEvaluatingConfigurationCache {

  /** Configuration system property to disable configuration adapter caching
   *
   */
  private static boolean isCachingEnabled() {
    return ((Boolean)AccessController.doPrivileged(
      new PrivilegedAction() {
        public Object run() {
		  final String configAdapterCaching = System.getProperty(SystemProperty.CONFIG_ADAPTER_CACHING.toString());
		  // Only "false" in any case, with whitespace trimmed, disables caching. If the property
		  // is absent or has any other value, caching stays enabled.
		  if (null != configAdapterCaching && "false".equalsIgnoreCase(configAdapterCaching.trim()))
		    return Boolean.FALSE;
		  return Boolean.TRUE;
        }
    })).booleanValue();

  }

  private final Map cache = new HashMap();

  private boolean cachingDisabled;

  private final ConfigurationCacheLoader configurationCacheLoader;

  private final int hitRatioGoal;

  private final long minSamples;

  private final int maxSize;

  private long hits;

  private long misses;

  private int size;

  /**
   * Both counters stop at this value, so hits + misses is at most 2^63 - 2 and never overflows a
   * long.
   */
  private static final long MAX_VALUE = 4611686018427387903L;  // (1 << 62) - 1



  /**
   * @param minSamples the global minimum count of cache hits and misses before the SelfEvaluatingCache
   * takes action (e.g. disabling caching for the helper)
   * @param goal the goal percentage (the hit ratio must reach this percentage)
   *
   */
  SelfEvaluatingConfigurationCache(final ConfigurationCacheLoader l,
		                           final int goal,
		                           long minSamples,
		                           int maxSize) {
    this.configurationCacheLoader = l;
	this.hitRatioGoal = goal;
	this.minSamples = minSamples;
	this.maxSize = maxSize;

	this.cachingDisabled = !isCachingEnabled();
  }

  /**  Return the cached Object denoted by key or the result of loading the configuration based
   *   on the key.
   * @param key configuration source criteria
   * @return cached configuration or a freshly loaded one
   * @throws ConfigurationException
   */

  Object get(Object key) throws ConfigurationException  {
	synchronized (this) {
	  if (!cachingDisabled) {
	    // Disabling is permanent for this cache and drops all stored entries. On that call the key
	    // is not looked up; it is loaded below.
	    if (!isEfficient()) {
		  cachingDisabled = true;
	      cache.clear();
		  size = 0;
	    } else {
	      Object object = cache.get(key);
	      if (null != object) {
		    incrementHits();
	        return object;
	      }

	      incrementMisses();

	      // When the cache is full the miss is still counted, but the object is loaded outside the
	      // lock and not stored. A stored load runs under the lock, so other callers wait for it.
	      if (size < this.maxSize) {
	        object = configurationCacheLoader.load(key);
	        cache.put(key, object);
	        ++size;
	        return object;
	      }
	    }
	  }
	}
	// caching disabled, not efficient or cache full: load outside the lock
	return configurationCacheLoader.load(key);
  }

  /**
   * @return measured hit ratio
   */
  int hitRatio() {
	synchronized (this) {
	  final long hits = this.hits;
	  final long misses = this.misses;
	  // With no samples this is 0/0, which is NaN, and the cast turns it into 0.
	  return (int)(((double)hits / (hits + misses)) * 100D);
	}
  }

  /**
   * @return hits
   */
  synchronized long hits() {
	return hits;
  }

  /**
   * @param hit true if hit, false otherwise
   */
  private void increment(final boolean hit) {
	synchronized (this) {
	  final long hits = this.hits;
	  final long misses = this.misses;
	  // Once either counter reaches the cap, neither changes again, so the ratio freezes.
	  if (hits == MAX_VALUE || misses == MAX_VALUE)
		return;

	  if (hit)
		this.hits = hits + 1;
	  else
		this.misses = misses + 1;
	}
  }

  /**
   * increment the hit count
   */
  void incrementHits() {
	increment(true);
  }

  /**
   * increment the miss count
   */
  void incrementMisses() {
    increment(false);
  }

  /**
   * @return caching is disabled for this helper
   */
  boolean isCachingDisabled() {
	return cachingDisabled;
  }

  /**
   * @return cache is effective (not enough samples collected or hit % reaches goal)
   */
  boolean isEfficient() {
	final long hits;
	final long misses;
	synchronized (this) {
	  hits = this.hits;
	  misses = this.misses;
	}
    final long count = hits + misses;
    // Until minSamples lookups have been counted, the cache counts as efficient, so early misses
    // cannot disable it.
    if (count < minSamples)
   	  return true;

	// Truncated percent: 2 hits in 3 lookups gives 66, which fails a goal of 67.
	int ratio = (int)(((double)hits / count) * 100D);
	return (ratio >= hitRatioGoal);
  }

  /** Get the miss count
   * @return miss count
   */
  synchronized long misses() {
	return misses;
  }

  /**
   * @return cache size
   */
  synchronized int size() {
	return size;
  }

  /** Get the number of factory calls (hits + misses)
   * @return factory call count
   */
  long total() {
	synchronized (this) {
	  final long hits = this.hits;
	  final long misses = this.misses;
	  return hits + misses;
	}
  }

}
