/*
 * Extends the linked map contract with expiration-interval and time-to-live settings, which can be
 * read and changed after construction, and adds a builder that sets them before build.
 */
package eu.zalsatro.digit.ecas.client.util.concurrent.spi;

import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

public interface ConcurrentExpiringMapIntf<K, V> extends ConcurrentLinkedMapIntf<K, V> {

	int getExpirationInterval();

	int getTimeToLive();

	void setExpirationInterval(int expirationInterval);

	void setTimeToLive(int timeToLive);

	/**
	 * B is the builder's own type, so each option returns the concrete builder and calls can
	 * chain.
	 */
	interface BuilderIntf<B extends BuilderIntf<B, T, K, V>, T extends ConcurrentExpiringMapIntf<K, V>, K, V> extends ConcurrentLinkedMapIntf.BuilderIntf<B, T, K, V> {

		@NotNull
		B expirationInterval(long duration, @NotNull TimeUnit unit);

		@NotNull
		B timeToLive(long duration, @NotNull TimeUnit unit);

		@NotNull
		B softValues();

		@NotNull
		B weakKeys();

		@NotNull
		B weakValues();

	}
}
