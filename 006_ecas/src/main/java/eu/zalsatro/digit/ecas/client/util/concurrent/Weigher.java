package eu.zalsatro.digit.ecas.client.util.concurrent;

/**
 * Calculates the weight of cache entries.
 *
 */
@ThreadSafe
public interface Weigher<V> {
  /**
   * Implementations may be called concurrently, as the ThreadSafe marker on this interface states.
   */
  int weightOf(V value);
}
