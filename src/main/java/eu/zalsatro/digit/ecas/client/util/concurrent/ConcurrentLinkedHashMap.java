/*
 * Decorates a ConcurrentLinkedMapIntf (a concurrent map bounded by a weighted capacity, evicting
 * the least recently used entries) picked at run time by MapBuilders, and forwards every call to it.
 * Instances are made through the nested Builder (or newLinkedMapBuilder), whose settings forward to
 * the builder of the underlying map.
 */
package eu.zalsatro.digit.ecas.client.util.concurrent;

import eu.zalsatro.digit.ecas.client.util.concurrent.spi.ConcurrentLinkedMapIntf;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.concurrent.ThreadSafe;

import org.jetbrains.annotations.NotNull;

/**
 * ConcurrentLinkedHashMap decorates a {@link ConcurrentLinkedMapIntf}.
 *
 * @param <K> the type of keys maintained by this wrapper
 * @param <V> the type of mapped values
 */
@ThreadSafe
public class ConcurrentLinkedHashMap<K, V> implements ConcurrentLinkedMapIntf<K, V>, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The {@link ConcurrentLinkedMapIntf} delegator
     */
    @NotNull
    private final ConcurrentLinkedMapIntf<K, V> map;

    /**
     * Base of the builders: forwards the settings to the builder of the underlying map.
     */
    @SuppressWarnings("unchecked")
    public abstract static class AbstractBuilder<B extends AbstractBuilder<B, M, K, V>, M extends ConcurrentLinkedHashMap<K, V>, K, V>
            implements ConcurrentLinkedMapIntf.BuilderIntf<B, M, K, V> {

        /**
         * The builder of the underlying map; every setting is passed straight to it, so its checks
         * and defaults apply and this builder keeps no state of its own.
         */
        protected final ConcurrentLinkedMapIntf.BuilderIntf<?, ? extends Serializable, K, V> builder;

        protected AbstractBuilder(@NotNull final ConcurrentLinkedMapIntf.BuilderIntf<?, ? extends Serializable, K, V> builder) {
            this.builder = builder;
        }

        /**
         * @return a new map wrapping the one built by {@link #builder}
         */
        abstract M newInstance();

        /**
         * Each call makes a new map through newInstance; in Builder that wraps a fresh result of
         * the underlying builder's build.
         */
        @NotNull
        public M build() {
            return newInstance();
        }

        @NotNull
        public B catchup(final ScheduledExecutorService executor, final long period, final TimeUnit unit) {
            builder.catchup(executor, period, unit);
            // The unchecked cast holds because B is bound to the concrete builder subclass, so
            // chained calls keep that subclass type.
            return (B) this;
        }

        @NotNull
        public B concurrencyLevel(final int concurrencyLevel) {
            builder.concurrencyLevel(concurrencyLevel);
            return (B) this;
        }

        @NotNull
        public B initialCapacity(final int initialCapacity) {
            builder.initialCapacity(initialCapacity);
            return (B) this;
        }

        @NotNull
        public B listener(final EvictionListener<K, V> listener) {
            builder.listener(listener);
            return (B) this;
        }

        @Deprecated
        @NotNull
        public B maximumWeightedCapacity(final int maximumWeightedCapacity) {
            // The deprecated int form widens to long, so 1000 becomes 1000L and takes the same
            // path.
            return maximumWeightedCapacity((long) maximumWeightedCapacity);
        }

        @NotNull
        public B maximumWeightedCapacity(final long maximumWeightedCapacity) {
            builder.maximumWeightedCapacity(maximumWeightedCapacity);
            return (B) this;
        }

        @NotNull
        public B weigher(final Weigher<? super V> weigher) {
            builder.weigher(weigher);
            return (B) this;
        }

        @NotNull
        public B weigher(final EntryWeigher<? super K, ? super V> weigher) {
            builder.weigher(weigher);
            return (B) this;
        }
    }

    /**
     * Builder
     */
    public static final class Builder<K, V> extends AbstractBuilder<Builder<K, V>, ConcurrentLinkedHashMap<K, V>, K, V> {

        /**
         * MapBuilders supplies the underlying builder, so which implementation backs the map is
         * chosen there at run time.
         */
        public Builder() {
            super(MapBuilders.<K, V>newLinkedMapBuilder());
        }

        @Override
        ConcurrentLinkedHashMap<K, V> newInstance() {
            // The wrapper holds the built map as its only state.
            return new ConcurrentLinkedHashMap<>(builder.build());
        }
    }

    /**
     * @return a new linked map builder
     */
    public static <K, V> Builder<K, V> newLinkedMapBuilder() {
        // Same as new Builder, with the key and value types inferred at the call site.
        return new Builder<>();
    }

    /**
     * @param map underlying map
     */
    protected ConcurrentLinkedHashMap(@NotNull final ConcurrentLinkedMapIntf<K, V> map) {
        // Only builders or subclasses can wrap a map; the given map is held as the delegate.
        this.map = map;
    }

    /**
     * This and every method below forward to the wrapped map unchanged, so thread safety, null
     * handling, eviction and listener calls are all those of that map.
     */
    public long capacity() {
        return map.capacity();
    }

    @Deprecated
    public void setCapacity(final int capacity) {
        map.setCapacity(capacity);
    }

    public void setCapacity(final long capacity) {
        map.setCapacity(capacity);
    }

    public long weightedSize() {
        return map.weightedSize();
    }

    public int size() {
        return map.size();
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    public boolean containsKey(final Object key) {
        return map.containsKey(key);
    }

    public boolean containsValue(final Object value) {
        return map.containsValue(value);
    }

    public V get(final Object key) {
        return map.get(key);
    }

    public V put(final K key, final V value) {
        return map.put(key, value);
    }

    public V remove(final Object key) {
        return map.remove(key);
    }

    public void putAll(final Map<? extends K, ? extends V> m) {
        map.putAll(m);
    }

    public void clear() {
        map.clear();
    }

    public Set<K> keySet() {
        return map.keySet();
    }

    public Collection<V> values() {
        return map.values();
    }

    public Set<Map.Entry<K, V>> entrySet() {
        return map.entrySet();
    }

    public V putIfAbsent(final K key, final V value) {
        return map.putIfAbsent(key, value);
    }

    public boolean remove(final Object key, final Object value) {
        return map.remove(key, value);
    }

    public boolean replace(final K key, final V oldValue, final V newValue) {
        return map.replace(key, oldValue, newValue);
    }

    public V replace(final K key, final V value) {
        return map.replace(key, value);
    }

    public boolean equals(final Object o) {
        // Equal to itself, or else whatever the wrapped map decides, so a wrapper compares against
        // other maps through its contents.
        return this == o || map.equals(o);
    }

    public int hashCode() {
        // Taken from the wrapped map, matching equals, which also defers to it.
        return map.hashCode();
    }

    public String toString() {
        return map.toString();
    }
}
