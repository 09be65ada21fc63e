package eu.zalsatro.digit.ecas.client.filter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Concurrent {@link eu.zalsatro.digit.ecas.client.filter.MetaFilter.CacheStrategy}
 * implementation.
 *
 */
final class ConcurrentCacheStrategy implements MetaFilter.CacheStrategy {

   //
   // private members --------------------------------------------------------
   //

   /**
    * Hash map of cached decisions.
    */
   private final Map<String, Boolean> cachedDecisions =
      new ConcurrentHashMap<>();

   //
   // ctors ------------------------------------------------------------------
   //

   /**
    * Creates a new empty {@code ConcurrentCacheStrategy} instance.
    *
    * @param maxSize the desired cache size; currently not enforced
    */
   public ConcurrentCacheStrategy(int maxSize) {
      // maxSize is not used: the cache is unbounded
   }

   //
   // public methods ---------------------------------------------------------
   //

   /*
    * (non-Javadoc)
    * @see eu.zalsatro.digit.ecas.client.filter.MetaFilter.CacheStrategy#getCachedDecision(java.lang.String)
    */
   public Boolean getCachedDecision(String relativeURI) {
      // Null means no decision is cached for this URI. ConcurrentHashMap rejects null keys, so a
      // null relativeURI throws NullPointerException.
      return cachedDecisions.get(relativeURI);
   }

   /*
    * (non-Javadoc)
    * @see eu.zalsatro.digit.ecas.client.filter.MetaFilter.CacheStrategy#putCachedDecision(java.lang.String, boolean)
    */
   public void putCachedDecision(String relativeURI, boolean mustFilter) {
      // The last write for a URI wins. Nothing is ever evicted, so the map grows with each
      // distinct URI.
      cachedDecisions.put(relativeURI, mustFilter ? Boolean.TRUE : Boolean.FALSE);
   }
}
