package eu.zalsatro.digit.ecas.client.util.concurrent;

import javax.annotation.concurrent.ThreadSafe;

/**
 * The listener is notified when an entry is evicted.
 *
 * @see java.util.concurrent.ConcurrentMap
 */
@ThreadSafe
public interface EvictionListener<K, V> {

  /**
   * Receives the key and value of an entry that has been evicted.
   */
  void onEviction(K key, V value);

}
