/*
 * Builds object pools by forwarding to the BoundedPool and UnboundedPool constructors, filling in
 * defaults for whatever the caller leaves out. Each creation method comes in three overloads, one
 * per PoolableFactory flavour: ThrowingNone, ThrowingOne or ThrowingTwo, by how many checked
 * exception types the factory declares. The pool returned has the same flavour. Short overloads
 * chain into longer ones until one calls a constructor. Default capacity and concurrency are
 * computed from the processor count on every call, and nothing is cached between calls.
 */
package eu.zalsatro.digit.ecas.client.util.concurrent;

import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

public final class Pools {

    /**
     * Floor for the default concurrency level, so machines reporting 16 or fewer processors still
     * get 16.
     */
    private static final int DEFAULT_CONCURRENCY_LEVEL = 16;

    /**
     * Passes no validation, an initial capacity of 0, unfair ordering and a timeout of -1
     * nanoseconds to the constructor. These are the same arguments the three-argument
     * newBoundedPool passes, except that one uses a timeout of 60 seconds.
     */
    public static <E> Pool.ThrowingNone<E> newBlockingBoundedPool(final @NotNull PoolableFactory.ThrowingNone<E> factory, int maximalCapacity, int concurrencyLevel) {
        return new BoundedPool.ThrowingNone<E>(factory, false, false, false, 0, maximalCapacity, concurrencyLevel, false, -1, TimeUnit.NANOSECONDS);
    }

    /**
     * Same argument set as the ThrowingNone overload, for a factory declaring one checked
     * exception type.
     */
    public static <E, B1 extends Exception> Pool.ThrowingOne<E, B1> newBlockingBoundedPool(final @NotNull PoolableFactory.ThrowingOne<E, B1> factory, int maximalCapacity, int concurrencyLevel) {
        return new BoundedPool.ThrowingOne<E, B1>(factory, false, false, false, 0, maximalCapacity, concurrencyLevel, false, -1, TimeUnit.NANOSECONDS);
    }

    /**
     * Same argument set again, for a factory declaring two checked exception types B1 and B2.
     */
    public static <E, B1 extends Exception, B2 extends Exception> Pool.ThrowingTwo<E, B1, B2> newBlockingBoundedPool(final @NotNull PoolableFactory.ThrowingTwo<E, B1, B2> factory, int maximalCapacity, int concurrencyLevel) {
        return new BoundedPool.ThrowingTwo<E, B1, B2>(factory, false, false, false, 0, maximalCapacity, concurrencyLevel, false, -1, TimeUnit.NANOSECONDS);
    }

    /**
     * Keeps the caller's validation flags, initial capacity and fairness, but fixes the timeout at
     * -1 nanoseconds. Overload resolution on the factory type picks the matching ten-argument
     * newBoundedPool.
     */
    public static <E> Pool.ThrowingNone<E> newBlockingBoundedPool(final @NotNull PoolableFactory.ThrowingNone<E> factory, boolean testOnCreate, boolean testOnBorrow, boolean testOnRelease, int initialCapacity, int maximalCapacity, int concurrencyLevel, boolean fair) {
        return newBoundedPool(factory, testOnCreate, testOnBorrow, testOnRelease, initialCapacity, maximalCapacity, concurrencyLevel, fair, -1, TimeUnit.NANOSECONDS);
    }

    /**
     * One-exception variant; the timeout is again fixed at -1 nanoseconds.
     */
    public static <E, B1 extends Exception> Pool.ThrowingOne<E, B1> newBlockingBoundedPool(final @NotNull PoolableFactory.ThrowingOne<E, B1> factory, boolean testOnCreate, boolean testOnBorrow, boolean testOnRelease, int initialCapacity, int maximalCapacity, int concurrencyLevel, boolean fair) {
        return newBoundedPool(factory, testOnCreate, testOnBorrow, testOnRelease, initialCapacity, maximalCapacity, concurrencyLevel, fair, -1, TimeUnit.NANOSECONDS);
    }

    /**
     * Two-exception variant; the timeout is again fixed at -1 nanoseconds.
     */
    public static <E, B1 extends Exception, B2 extends Exception> Pool.ThrowingTwo<E, B1, B2> newBlockingBoundedPool(final @NotNull PoolableFactory.ThrowingTwo<E, B1, B2> factory, boolean testOnCreate, boolean testOnBorrow, boolean testOnRelease, int initialCapacity, int maximalCapacity, int concurrencyLevel, boolean fair) {
        return newBoundedPool(factory, testOnCreate, testOnBorrow, testOnRelease, initialCapacity, maximalCapacity, concurrencyLevel, fair, -1, TimeUnit.NANOSECONDS);
    }

    /**
     * The maximal capacity is twice the default concurrency level: with 8 processors that is 16 *
     * 2 = 32, and with 24 processors it is 24 * 2 = 48.
     */
    public static <E> Pool.ThrowingNone<E> newBoundedPool(final @NotNull PoolableFactory.ThrowingNone<E> factory) {
        return newBoundedPool(factory, sensibleDefaultMaximalCapacity());
    }

    /**
     * Same default capacity chain as the ThrowingNone overload, for a one-exception factory.
     */
    public static <E, B1 extends Exception> Pool.ThrowingOne<E, B1> newBoundedPool(final @NotNull PoolableFactory.ThrowingOne<E, B1> factory) {
        return newBoundedPool(factory, sensibleDefaultMaximalCapacity());
    }

    /**
     * Same default capacity chain, for a two-exception factory.
     */
    public static <E, B1 extends Exception, B2 extends Exception> Pool.ThrowingTwo<E, B1, B2> newBoundedPool(final @NotNull PoolableFactory.ThrowingTwo<E, B1, B2> factory) {
        return newBoundedPool(factory, sensibleDefaultMaximalCapacity());
    }

    /**
     * Only the concurrency level is defaulted here; the caller's capacity passes through
     * unchanged.
     */
    public static <E> Pool.ThrowingNone<E> newBoundedPool(final @NotNull PoolableFactory.ThrowingNone<E> factory, int maximalCapacity) {
        return newBoundedPool(factory, maximalCapacity, sensibleDefaultConcurrencyLevel());
    }

    public static <E, B1 extends Exception> Pool.ThrowingOne<E, B1> newBoundedPool(final @NotNull PoolableFactory.ThrowingOne<E, B1> factory, int maximalCapacity) {
        return newBoundedPool(factory, maximalCapacity, sensibleDefaultConcurrencyLevel());
    }

    public static <E, B1 extends Exception, B2 extends Exception> Pool.ThrowingTwo<E, B1, B2> newBoundedPool(final @NotNull PoolableFactory.ThrowingTwo<E, B1, B2> factory, int maximalCapacity) {
        return newBoundedPool(factory, maximalCapacity, sensibleDefaultConcurrencyLevel());
    }

    /**
     * Fixes the remaining settings: no validation on create, borrow or release, nothing
     * pre-created, unfair ordering and a 60-second timeout.
     */
    public static <E> Pool.ThrowingNone<E> newBoundedPool(final @NotNull PoolableFactory.ThrowingNone<E> factory, int maximalCapacity, int concurrencyLevel) {
        return newBoundedPool(factory, false, false, false, 0, maximalCapacity, concurrencyLevel, false, 60, TimeUnit.SECONDS);
    }

    public static <E, B1 extends Exception> Pool.ThrowingOne<E, B1> newBoundedPool(final @NotNull PoolableFactory.ThrowingOne<E, B1> factory, int maximalCapacity, int concurrencyLevel) {
        return newBoundedPool(factory, false, false, false, 0, maximalCapacity, concurrencyLevel, false, 60, TimeUnit.SECONDS);
    }

    public static <E, B1 extends Exception, B2 extends Exception> Pool.ThrowingTwo<E, B1, B2> newBoundedPool(final @NotNull PoolableFactory.ThrowingTwo<E, B1, B2> factory, int maximalCapacity, int concurrencyLevel) {
        return newBoundedPool(factory, false, false, false, 0, maximalCapacity, concurrencyLevel, false, 60, TimeUnit.SECONDS);
    }

    /**
     * Terminal bounded overload: every newBoundedPool and newBlockingBoundedPool call reaches the
     * BoundedPool constructor with this argument order, either through here or by calling it
     * directly.
     */
    public static <E> Pool.ThrowingNone<E> newBoundedPool(final @NotNull PoolableFactory.ThrowingNone<E> factory, boolean testOnCreate, boolean testOnBorrow, boolean testOnRelease, int initialCapacity, int maximalCapacity, int concurrencyLevel, boolean fair, long timeout, TimeUnit timeoutUnit) {
        return new BoundedPool.ThrowingNone<E>(factory, testOnCreate, testOnBorrow, testOnRelease, initialCapacity, maximalCapacity, concurrencyLevel, fair, timeout, timeoutUnit);
    }

    public static <E, B1 extends Exception> Pool.ThrowingOne<E, B1> newBoundedPool(final @NotNull PoolableFactory.ThrowingOne<E, B1> factory, boolean testOnCreate, boolean testOnBorrow, boolean testOnRelease, int initialCapacity, int maximalCapacity, int concurrencyLevel, boolean fair, long timeout, TimeUnit timeoutUnit) {
        return new BoundedPool.ThrowingOne<E, B1>(factory, testOnCreate, testOnBorrow, testOnRelease, initialCapacity, maximalCapacity, concurrencyLevel, fair, timeout, timeoutUnit);
    }

    public static <E, B1 extends Exception, B2 extends Exception> Pool.ThrowingTwo<E, B1, B2> newBoundedPool(final @NotNull PoolableFactory.ThrowingTwo<E, B1, B2> factory, boolean testOnCreate, boolean testOnBorrow, boolean testOnRelease, int initialCapacity, int maximalCapacity, int concurrencyLevel, boolean fair, long timeout, TimeUnit timeoutUnit) {
        return new BoundedPool.ThrowingTwo<E, B1, B2>(factory, testOnCreate, testOnBorrow, testOnRelease, initialCapacity, maximalCapacity, concurrencyLevel, fair, timeout, timeoutUnit);
    }


    /**
     * Unbounded pools take no capacity limit or timeout, so only the concurrency level is
     * defaulted here.
     */
    public static <E> Pool.ThrowingNone<E> newUnboundedPool(final @NotNull PoolableFactory.ThrowingNone<E> factory) {
        return newUnboundedPool(factory, sensibleDefaultConcurrencyLevel());
    }

    public static <E, B1 extends Exception> Pool.ThrowingOne<E, B1> newUnboundedPool(final @NotNull PoolableFactory.ThrowingOne<E, B1> factory) {
        return newUnboundedPool(factory, sensibleDefaultConcurrencyLevel());
    }

    public static <E, B1 extends Exception, B2 extends Exception> Pool.ThrowingTwo<E, B1, B2> newUnboundedPool(final @NotNull PoolableFactory.ThrowingTwo<E, B1, B2> factory) {
        return newUnboundedPool(factory, sensibleDefaultConcurrencyLevel());
    }

    /**
     * Disables all three validation flags and pre-creates nothing.
     */
    public static <E> Pool.ThrowingNone<E> newUnboundedPool(final @NotNull PoolableFactory.ThrowingNone<E> factory, int concurrencyLevel) {
        return newUnboundedPool(factory, false, false, false, 0, concurrencyLevel);
    }

    public static <E, B1 extends Exception> Pool.ThrowingOne<E, B1> newUnboundedPool(final @NotNull PoolableFactory.ThrowingOne<E, B1> factory, int concurrencyLevel) {
        return newUnboundedPool(factory, false, false, false, 0, concurrencyLevel);
    }

    public static <E, B1 extends Exception, B2 extends Exception> Pool.ThrowingTwo<E, B1, B2> newUnboundedPool(final @NotNull PoolableFactory.ThrowingTwo<E, B1, B2> factory, int concurrencyLevel) {
        return newUnboundedPool(factory, false, false, false, 0, concurrencyLevel);
    }

    /**
     * Terminal unbounded overload; initialCapacity instances are created and pooled inside the
     * constructor, so factory failures during that step are swallowed there.
     */
    public static <E> Pool.ThrowingNone<E> newUnboundedPool(final @NotNull PoolableFactory.ThrowingNone<E> factory, boolean testOnCreate, boolean testOnBorrow, boolean testOnRelease, int initialCapacity, int concurrencyLevel) {
        return new UnboundedPool.ThrowingNone<E>(factory, testOnCreate, testOnBorrow, testOnRelease, initialCapacity, concurrencyLevel);
    }

    public static <E, B1 extends Exception> Pool.ThrowingOne<E, B1> newUnboundedPool(final @NotNull PoolableFactory.ThrowingOne<E, B1> factory, boolean testOnCreate, boolean testOnBorrow, boolean testOnRelease, int initialCapacity, int concurrencyLevel) {
        return new UnboundedPool.ThrowingOne<E, B1>(factory, testOnCreate, testOnBorrow, testOnRelease, initialCapacity, concurrencyLevel);
    }

    public static <E, B1 extends Exception, B2 extends Exception> Pool.ThrowingTwo<E, B1, B2> newUnboundedPool(final @NotNull PoolableFactory.ThrowingTwo<E, B1, B2> factory, boolean testOnCreate, boolean testOnBorrow, boolean testOnRelease, int initialCapacity, int concurrencyLevel) {
        return new UnboundedPool.ThrowingTwo<E, B1, B2>(factory, testOnCreate, testOnBorrow, testOnRelease, initialCapacity, concurrencyLevel);
    }

    /**
     * Returns whichever is larger, the processor count or 16: 8 processors give 16, and 32
     * processors give 32.
     */
    private static int sensibleDefaultConcurrencyLevel() {
        return Math.max(Runtime.getRuntime().availableProcessors(), DEFAULT_CONCURRENCY_LEVEL);
    }

    /**
     * Doubles the default concurrency level, so the bounded short forms allow two instances per
     * queue slot's worth of threads.
     */
    private static int sensibleDefaultMaximalCapacity() {
        return sensibleDefaultConcurrencyLevel() * 2;
    }


    /**
     * Private so the class only serves as a holder for static factory methods.
     */
    private Pools() {
    }

}
