package eu.zalsatro.digit.ecas.client.util.concurrent;

import javax.annotation.concurrent.ThreadSafe;

/**
 * A class that can determine the weight of an entry.
 *
 * @see java.util.concurrent.ConcurrentMap
 */
@ThreadSafe
public interface EntryWeigher<K, V> {

  /**
   * Measures an entry's weight.
   *
   * @param key   the key with which the specified value is to be associated
   * @param value the value to be weighed
   * @return the entry's weight
   */
  int weightOf(K key, V value);

}
