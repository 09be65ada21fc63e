/*
 * Extends ConcurrentLinkedHashMap with expiration settings: an expiring map is handed to the
 * superclass constructor and also kept here, and the expiration-interval and time-to-live getters
 * and setters forward to it. Instances are made only through the nested Builder returned by
 * newExpiringMapBuilder. Its configuration calls forward to an expiring-map builder from
 * MapBuilders and return the same Builder for chaining, and newInstance wraps the map that builder
 * produces.
 */
package eu.zalsatro.digit.ecas.client.util.concurrent;

import eu.zalsatro.digit.ecas.client.util.concurrent.spi.ConcurrentExpiringMapIntf;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

import javax.annotation.concurrent.ThreadSafe;

import org.jetbrains.annotations.NotNull;

/**
 * ConcurrentLinkedExpiringMap decorates {@link ConcurrentLinkedHashMap}
 * by implementing {@link ConcurrentExpiringMapIntf}.
 *
 * @param <K> the type of keys maintained by this wrapper
 * @param <V> the type of mapped values
 */
@ThreadSafe
public final class ConcurrentLinkedExpiringMap<K, V>
        extends ConcurrentLinkedHashMap<K, V>
        implements ConcurrentExpiringMapIntf<K, V>, Serializable {
    private static final long serialVersionUID = -1583940375275042539L;

    /**
     * The {@link ConcurrentExpiringMapIntf} delegator
     */
    @NotNull
    private final ConcurrentExpiringMapIntf<K, V> map;

    /**
     * Builder
     *
     */
    @SuppressWarnings("HiddenField")
    public static final class Builder<K, V>
            extends ConcurrentLinkedHashMap.AbstractBuilder<Builder<K, V>, ConcurrentLinkedExpiringMap<K, V>, K, V>
            implements ConcurrentExpiringMapIntf.BuilderIntf<Builder<K, V>, ConcurrentLinkedExpiringMap<K, V>, K, V> {

        /**
         * Field initializers run after the superclass constructor returns, so this reads whatever
         * builder that constructor stored; the cast throws ClassCastException if that builder does
         * not implement the expiring-builder interface.
         */
        private final ConcurrentExpiringMapIntf.BuilderIntf<?, ? extends Serializable, K, V> builder = (ConcurrentExpiringMapIntf.BuilderIntf<?, ? extends Serializable, K, V>) super.builder;

        public Builder() {
            super(MapBuilders.newExpiringMapBuilder());
        }

        @Override
        public Builder<K, V> expirationInterval(long expirationInterval, TimeUnit timeUnit) {
            // Each setter forwards to the inner builder and returns this, so settings accumulate
            // until newInstance builds the map.
            builder.expirationInterval(expirationInterval, timeUnit);
            return this;
        }

        @Override
        @SuppressWarnings("synthetic-access")
        ConcurrentLinkedExpiringMap<K, V> newInstance() {
            // Wraps whatever the inner builder produces from the settings forwarded so far; the
            // cast throws ClassCastException if the built object does not implement
            // ConcurrentExpiringMapIntf.
            return new ConcurrentLinkedExpiringMap<>((ConcurrentExpiringMapIntf<K, V>) builder.build());
        }

        @SuppressWarnings("synthetic-access")
        @Override
        @NotNull
        public Builder<K, V> timeToLive(final long timeToLive, final TimeUnit timeUnit) {
            builder.timeToLive(timeToLive, timeUnit);
            return this;
        }

        @SuppressWarnings("synthetic-access")
        @Override
        @NotNull
        public Builder<K, V> softValues() {
            builder.softValues();
            return this;
        }

        @SuppressWarnings("synthetic-access")
        @Override
        @NotNull
        public Builder<K, V> weakKeys() {
            builder.weakKeys();
            return this;
        }

        @SuppressWarnings("synthetic-access")
        @Override
        @NotNull
        public Builder<K, V> weakValues() {
            builder.weakValues();
            return this;
        }
    }

    /**
     * @return a new expiring map builder
     */
    public static <K, V> Builder<K, V> newExpiringMapBuilder() {
        return new Builder<>();
    }

    /**
     * @param map underlying expiring map
     */
    private ConcurrentLinkedExpiringMap(@NotNull final ConcurrentExpiringMapIntf<K, V> map) {
        super(map);
        // The same object is also passed to the superclass constructor; this typed reference is
        // the one the expiration getters and setters below use.
        this.map = map;
    }

    /**
     * @return the expiration interval of the underlying map
     */
    public int getExpirationInterval() {
        return map.getExpirationInterval();
    }

    /**
     * @return the time to live of the underlying map
     */
    public int getTimeToLive() {
        return map.getTimeToLive();
    }

    /**
     * @param expirationInterval the expiration interval to set
     */
    @SuppressWarnings("hiding")
    public void setExpirationInterval(final int expirationInterval) {
        map.setExpirationInterval(expirationInterval);
    }

    /**
     * @param timeToLive the time to live to set
     */
    @SuppressWarnings("hiding")
    public void setTimeToLive(final int timeToLive) {
        map.setTimeToLive(timeToLive);
    }
}
