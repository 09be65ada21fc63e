package eu.zalsatro.digit.ecas.client.util.concurrent;

/**
 * Per the ThreadSafe marker, implementations may be invoked from several threads at once.
 */
@ThreadSafe
public interface EvictionListener<K, V> {

  /**
   * Invoked when an entry is evicted.
   */
  void onEviction(K key, V value);
}
