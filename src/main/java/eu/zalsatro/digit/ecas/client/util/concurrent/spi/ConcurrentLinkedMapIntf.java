/*
 * Declares a ConcurrentMap contract bounded by a weighted capacity, with a self-typed fluent
 * builder that sets capacity, concurrency level, weighing, an eviction listener and catchup
 * scheduling on an executor before build returns the map.
 */
package eu.zalsatro.digit.ecas.client.util.concurrent.spi;

import eu.zalsatro.digit.ecas.client.util.concurrent.EntryWeigher;
import eu.zalsatro.digit.ecas.client.util.concurrent.EvictionListener;
import eu.zalsatro.digit.ecas.client.util.concurrent.Weigher;
import eu.zalsatro.digit.ecas.util.Buildable;

import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

public interface ConcurrentLinkedMapIntf<K, V> extends ConcurrentMap<K, V> {
	long capacity();

	/**
	 * Deprecated int form; the long overload below matches the long type that capacity returns.
	 */
	@Deprecated
	void setCapacity(int capacity);

	void setCapacity(long capacity);

	long weightedSize();

	interface BuilderIntf<B extends BuilderIntf<B, T, K, V>, T extends ConcurrentLinkedMapIntf<K, V>, K, V> extends Buildable<T> {

		@NotNull
		T build();

		@NotNull
		B catchup(ScheduledExecutorService executor, long period, TimeUnit unit);

		@NotNull
		B concurrencyLevel(int concurrencyLevel);

		@NotNull
		B initialCapacity(int initialCapacity);

		@NotNull
		B listener(EvictionListener<K, V> listener);

		@Deprecated
		@NotNull
		B maximumWeightedCapacity(int maximumWeightedCapacity);

		@NotNull
		B maximumWeightedCapacity(long maximumWeightedCapacity);

		/**
		 * Two weigher forms: this one sees only the value, while the next one sees both key and
		 * value.
		 */
		@NotNull
		B weigher(Weigher<? super V> weigher);

		@NotNull
		B weigher(EntryWeigher<? super K, ? super V> weigher);
	}

}
