/*
 * Caps how many instances of an unbounded pool can be out at once by guarding it with a Semaphore
 * of maximalCapacity permits. borrow first takes a permit, waiting up to the configured timeout or
 * without limit, then delegates to the underlying pool, and gives the permit back if that call
 * throws. release hands the instance back and frees one permit in a finally block, so each
 * successful borrow must be matched by exactly one release. The nested classes fix the checked
 * exception types to none, one or two and build the matching UnboundedPool variant from the same
 * settings.
 */
package eu.zalsatro.digit.ecas.client.util.concurrent;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.jetbrains.annotations.NotNull;

/**
 * BoundedPool.
 *
 * @param <E> the type of elements held in this pool
 * @param <B1> the first type of exceptions that can be thrown by the underlying pool
 * @param <B2> the second type of exceptions that can be thrown by the underlying pool
 */
abstract class BoundedPool<E, B1 extends Exception, B2 extends Exception> {

    static final class ThrowingNone<E> extends BoundedPool<E, RuntimeException, RuntimeException> implements Pool.ThrowingNone<E> {

        ThrowingNone(@NotNull final PoolableFactory.ThrowingNone<E> factory, final boolean testOnCreate, final boolean testOnBorrow,
                final boolean testOnRelease, final int initialCapacity, final int maximalCapacity, final int concurrencyLevel, final boolean fair,
                final long timeout, final TimeUnit timeoutUnit) {
            // concurrencyLevel and the test flags go only to the unbounded pool, while
            // maximalCapacity, fair and the timeout configure the permits here; initialCapacity is
            // passed to both.
            super(new UnboundedPool.ThrowingNone<>(factory, testOnCreate, testOnBorrow, testOnRelease, initialCapacity, concurrencyLevel), initialCapacity,
                    maximalCapacity, fair, timeout, timeoutUnit);
        }
    }

    static final class ThrowingOne<E, B1 extends Exception> extends BoundedPool<E, B1, B1> implements Pool.ThrowingOne<E, B1> {

        ThrowingOne(@NotNull final PoolableFactory.ThrowingOne<E, B1> factory, final boolean testOnCreate, final boolean testOnBorrow,
                final boolean testOnRelease, final int initialCapacity, final int maximalCapacity, final int concurrencyLevel, final boolean fair,
                final long timeout, final TimeUnit timeoutUnit) {
            super(new UnboundedPool.ThrowingOne<>(factory, testOnCreate, testOnBorrow, testOnRelease, initialCapacity, concurrencyLevel), initialCapacity,
                    maximalCapacity, fair, timeout, timeoutUnit);
        }
    }

    static final class ThrowingTwo<E, B1 extends Exception, B2 extends Exception> extends BoundedPool<E, B1, B2> implements Pool.ThrowingTwo<E, B1, B2> {

        ThrowingTwo(@NotNull final PoolableFactory.ThrowingTwo<E, B1, B2> factory, final boolean testOnCreate, final boolean testOnBorrow,
                final boolean testOnRelease, final int initialCapacity, final int maximalCapacity, final int concurrencyLevel, final boolean fair,
                final long timeout, final TimeUnit timeoutUnit) {
            super(new UnboundedPool.ThrowingTwo<>(factory, testOnCreate, testOnBorrow, testOnRelease, initialCapacity, concurrencyLevel), initialCapacity,
                    maximalCapacity, fair, timeout, timeoutUnit);
        }
    }

    @NotNull
    private final UnboundedPool<E, B1, B2> pool;

    @NotNull
    private final Semaphore semaphore;

    /**
     * Maximum number of instances that can be borrowed at the same time.
     */
    private final int maximalCapacity;

    /**
     * Borrow timeout in nanoseconds, or {@code -1} to wait indefinitely.
     */
    private final long timeoutNanos;

    /**
     * The constructor of this bounded object pool delegating all the management to the pool instances it containing.
     *
     * @param pool the underlying pool to delegate to
     * @param initialCapacity the number of objects to be created in a new instance, negative values are treated as
     *            {@code 0}
     * @param maximalCapacity the maximum number of instances that can be created
     * @param fair if fair or not used, see the corresponding javadoc of {@link Semaphore#Semaphore(int, boolean)}
     * @param timeout a positive value for a bounded wait, {@code 0} or a negative value for an infinite wait
     * @param timeoutUnit the unit to use for computing the delay
     *
     * @throws IllegalArgumentException if {@code initialCapacity} is higher than {@code maximalCapacity}, if
     *             {@code maximalCapacity} is a not a positive integer, or if {@code timeout} is greater than {@code 0}
     *             and {@code timeoutUnit} is null
     */
    BoundedPool(@NotNull final UnboundedPool<E, B1, B2> pool, int initialCapacity, final int maximalCapacity, final boolean fair, final long timeout,
                final TimeUnit timeoutUnit) {

        // A negative initialCapacity becomes 0 before the checks, so -5 with maximalCapacity 3
        // passes, while 5 with maximalCapacity 3 throws.
        if (initialCapacity < 0) {
            initialCapacity = 0;
        }

        if (maximalCapacity <= 0) {
            throw new IllegalArgumentException("maximalCapacity must be positive (got " + maximalCapacity + ")");
        }

        if (initialCapacity > maximalCapacity) {
            throw new IllegalArgumentException("initialCapacity cannot be higher than maximalCapacity");
        }

        // A unit is needed only for a bounded wait; with a timeout of 0 or below, the unit is
        // ignored and may be null.
        if ((timeout > 0) && (null == timeoutUnit)) {
            throw new IllegalArgumentException("timeoutUnit cannot be null");
        }

        this.maximalCapacity = maximalCapacity;

        this.pool = pool;

        this.semaphore = new Semaphore(maximalCapacity, fair);

        // For example, a timeout of 2 in SECONDS gives 2,000,000,000 nanoseconds; any timeout of 0
        // or below is stored as -1, which borrow treats as waiting without limit.
        if (timeout > 0) {
            this.timeoutNanos = timeoutUnit.toNanos(timeout);
        } else {
            this.timeoutNanos = -1;
        }
    }

    /**
     * Free permits, which is how many more borrows can start without waiting.
     */
    public int availableSize() {
        return this.semaphore.availablePermits();
    }

    /**
     * Borrows an instance, waiting for a free permit first.
     *
     * @return the borrowed instance
     */
    @NotNull
    public final E borrow() throws B1, B2 {
        try {
            if (this.timeoutNanos > 0L) {
                // A timed-out wait and an interrupted wait both surface as IllegalStateException,
                // wrapping a TimeoutException or the InterruptedException, so the permit step
                // throws no checked exception.
                if (!this.semaphore.tryAcquire(this.timeoutNanos, TimeUnit.NANOSECONDS)) {
                    throw new IllegalStateException(new TimeoutException("Unable to borrow an instance in " + this.timeoutNanos + " nanoseconds"));
                }
            } else {
                this.semaphore.acquire();
            }
        } catch (final InterruptedException ie) {
            throw new IllegalStateException(ie);
        }

        // The permit is kept only if the underlying borrow returns; if it throws one of the pool's
        // exceptions or a runtime exception, the finally block frees the permit so failed borrows
        // do not shrink capacity.
        boolean failed = true;
        try {
            final E e = this.pool.borrow();
            failed = false;
            return e;
        } finally {
            if (failed) {
                this.semaphore.release();
            }
        }
    }

    /** Closes the underlying pool. */
    public void close() {
        this.pool.close();
    }

    /**
     * Returns the count of active instances currently borrowed from this pool.
     *
     * @return the count
     */
    public int getActiveCount() {
        // Counts permits in use, for example maximalCapacity 10 with 3 permits free gives 7; a
        // thread holding a permit but still inside the underlying borrow is counted as well.
        return this.maximalCapacity - this.semaphore.availablePermits();
    }

    /**
     * Returns the count of idle instances held by the underlying pool.
     *
     * @return the count
     */
    public int getIdleCount() {
        // Same value as size(), read from the underlying pool.
        return this.size();
    }

    /** @return whether instances are tested on borrow */
    public boolean isTestOnBorrow() {
        return this.pool.isTestOnBorrow();
    }

    /** @return whether instances are tested on creation */
    public boolean isTestOnCreate() {
        return this.pool.isTestOnCreate();
    }

    /** @return whether instances are tested on release */
    public boolean isTestOnRelease() {
        return this.pool.isTestOnRelease();
    }

    /**
     * Returns an instance to the underlying pool and frees its permit.
     *
     * @param e the instance to release
     */
    public final void release(@NotNull final E e) {
        try {
            this.pool.release(e);
        } finally {
            // Runs even if the underlying release throws, so the permit always comes back; each
            // call adds one permit, so calling it for an instance not borrowed here lets more than
            // maximalCapacity be borrowed later.
            this.semaphore.release();
        }
    }

    /**
     * @see Pool#size()
     */
    public int size() {
        return this.pool.size();
    }
}
