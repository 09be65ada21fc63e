package eu.zalsatro.digit.ecas.client.util.concurrent;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Calculates the weights of values.
 */
@ThreadSafe
public interface Weigher<V> {
    /**
     * Returns a weight for {@code value}.
     */
    int weightOf(V value);
}
