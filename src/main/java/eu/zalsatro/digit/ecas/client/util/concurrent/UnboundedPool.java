/*
 * Pools instances without an upper limit by spreading idle ones over a power-of-two array of
 * lock-free queues, choosing a queue by masking the current thread's id. borrow polls that queue,
 * creates a new instance through the factory when it is empty, and activates and optionally
 * validates it. release validates if asked, passivates, and offers the instance to the releasing
 * thread's queue. The closed flag is shared by all three paths: close sets it once and destroys
 * queued instances, while borrow and release re-check it to destroy instances that race with
 * closing.
 */
package eu.zalsatro.digit.ecas.client.util.concurrent;

import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;

abstract class UnboundedPool<E, B1 extends Exception, B2 extends Exception> {

    /**
     * Used when the constructor receives a concurrency level of zero or less.
     */
    private static final int DEFAULT_CONCURRENCY_LEVEL = 16;

    /**
     * The largest number of queues.
     */
    private static final int MAXIMUM_CAPACITY = 65536;

    /**
     * Binds both exception types to RuntimeException so borrow declares no checked exceptions for
     * this flavour.
     */
    static final class ThrowingNone<E> extends UnboundedPool<E, RuntimeException, RuntimeException> implements Pool.ThrowingNone<E> {

        ThrowingNone(final @NotNull PoolableFactory.ThrowingNone<E> factory, boolean testOnCreate, boolean testOnBorrow, boolean testOnRelease, int initialCapacity, int concurrencyLevel) {
            super(factory, testOnCreate, testOnBorrow, testOnRelease, initialCapacity, concurrencyLevel);
        }

    }

    static final class ThrowingOne<E, B1 extends Exception> extends UnboundedPool<E, B1, B1> implements Pool.ThrowingOne<E, B1> {

        ThrowingOne(final @NotNull PoolableFactory.ThrowingOne<E, B1> factory, boolean testOnCreate, boolean testOnBorrow, boolean testOnRelease, int initialCapacity, int concurrencyLevel) {
            super(factory, testOnCreate, testOnBorrow, testOnRelease, initialCapacity, concurrencyLevel);
        }

    }

    static final class ThrowingTwo<E, B1 extends Exception, B2 extends Exception> extends UnboundedPool<E, B1, B2> implements Pool.ThrowingTwo<E, B1, B2> {

        ThrowingTwo(final @NotNull PoolableFactory.ThrowingTwo<E, B1, B2> factory, boolean testOnCreate, boolean testOnBorrow, boolean testOnRelease, int initialCapacity, int concurrencyLevel) {
            super(factory, testOnCreate, testOnBorrow, testOnRelease, initialCapacity, concurrencyLevel);
        }

    }


    /**
     * Returns a power of two size for the given target capacity.
     */
    private static int tableSizeFor(int c) {
        // Rounds c up to a power of two by copying the highest set bit of c-1 into every lower
        // bit: c=10 gives n=9 (1001), which smears to 15 (1111), so the result is 16. An exact
        // power such as c=16 stays 16.
        int n = c - 1;
        n |= n >>> 1;
        n |= n >>> 2;
        n |= n >>> 4;
        n |= n >>> 8;
        n |= n >>> 16;

        // Results are capped at 65536 queues; c=0 would give n=-1 and hence 1, though the
        // constructor never passes a value below 1.
        return (n < 0) ? 1 : (n >= MAXIMUM_CAPACITY) ? MAXIMUM_CAPACITY : n + 1;
    }

    @NotNull
    private final PoolableFactory<E, B1, B2> factory;
    @NotNull
    private final Queue<E>[] queues;
    private final int mask;
    private final boolean testOnCreate;
    private final boolean testOnBorrow;
    private final boolean testOnRelease;
    private final AtomicBoolean closed;

    UnboundedPool(final @NotNull PoolableFactory<E, B1, B2> factory, boolean testOnCreate, boolean testOnBorrow, boolean testOnRelease, int initialCapacity, int concurrencyLevel) {
        this.closed = new AtomicBoolean();
        if (concurrencyLevel <= 0) {
            concurrencyLevel = DEFAULT_CONCURRENCY_LEVEL;
        }
        // The queue count is a power of two, so mask (length-1) keeps only the low bits of the
        // thread id: with 16 queues, mask 15, thread id 37 maps to 37 & 15 = 5.
        this.queues = new Queue[tableSizeFor(concurrencyLevel)];
        this.mask = queues.length - 1;
        for (int i = 0; i < queues.length; i++) {
            queues[i] = new ConcurrentLinkedQueue<E>();
        }
        this.factory = factory;
        this.testOnCreate = testOnCreate;
        this.testOnBorrow = testOnBorrow;
        this.testOnRelease = testOnRelease;
        // All instances are borrowed first and released afterwards. Releasing each one at once
        // would let the next borrow poll the same instance back, so only one would ever be
        // created. Failed borrows are ignored, so fewer than initialCapacity instances may end up
        // pooled, and a negative initialCapacity makes the array allocation throw.
        final Object[] initialInstances = new Object[initialCapacity];
        for (int i = 0; i < initialCapacity; i++) {
            try {
                initialInstances[i] = borrow();
            } catch (Exception ignore) {
            }
        }
        for (int i = 0; i < initialCapacity; i++) {
            final E instance = (E) initialInstances[i];
            if (null != instance) {
                release(instance);
            }
        }
    }

    @NotNull
    public final E borrow() throws B1, B2 {
        final Queue<E> queue = currentThreadQueue();
        E e;
        for (; ; ) {
            // Re-checked each round so a pool closed while invalid instances are being discarded
            // stops retrying.
            checkClosed();
            e = queue.poll();
            final boolean mustBeValidated;
            // An empty queue means a fresh instance, validated only if testOnCreate is set; polled
            // instances are validated only if testOnBorrow is set.
            if (null == e) {
                e = factory.create();
                mustBeValidated = testOnCreate;
            } else {
                mustBeValidated = testOnBorrow;
            }
            factory.activate(e);
            if (!mustBeValidated || factory.validate(e)) {
                break;
            }
            // An instance failing validation is passivated and destroyed, then the loop retries
            // with the next queued or newly created instance.
            factory.passivate(e);
            factory.destroy(e);
        }
        // Covers a close that happened during create, activate or validate: the instance is
        // destroyed instead of handed out.
        if (isClosed()) {
            factory.passivate(e);
            factory.destroy(e);
            throw new IllegalStateException("Pool is closed");
        }
        return e;
    }

    private boolean isClosed() {
        return closed.get();
    }

    private void checkClosed() {
        if (isClosed()) {
            throw new IllegalStateException("Pool is closed");
        }
    }

    public void close() {
        while (!isClosed()) {
            // Only the thread winning compareAndSet drains the queues; others leave the loop once
            // they see the flag set.
            if (closed.compareAndSet(false, true)) {
                Exception exception = null;
                for (final Queue<E> queue : queues) {
                    final Iterator<E> i = queue.iterator();
                    while (i.hasNext()) {
                        final E e = i.next();
                        // remove returns false when a concurrent borrow already polled the
                        // instance, so it is skipped rather than destroyed while in use.
                        if (!queue.remove(e)) {
                            continue;
                        }
                        try {
                            factory.passivate(e);
                            factory.destroy(e);
                        } catch (Exception ex) {
                            if (null == exception) {
                                exception = ex;
                            }
                        }
                    }
                    queue.clear();
                }
                // Only the first destroy failure is rethrown, wrapped, after all queues are
                // drained; later failures are dropped.
                if (null != exception) {
                    throw new IllegalStateException(exception);
                }
                return;
            }
        }
    }

    private Queue<E> currentThreadQueue() {
        final long id = Thread.currentThread().getId(); // eliminate leftmost bits
        return queues[(int) (id & mask)];
    }

    public boolean isTestOnBorrow() {
        return testOnBorrow;
    }

    public boolean isTestOnCreate() {
        return testOnCreate;
    }

    public boolean isTestOnRelease() {
        return testOnRelease;
    }

    public final void release(final @NotNull E e) {
        // An instance failing release validation is destroyed and never returns to any queue.
        if (testOnRelease) {
            if (!factory.validate(e)) {
                factory.passivate(e);
                factory.destroy(e);
                return;
            }
        }
        factory.passivate(e);
        // The queue is chosen by the releasing thread, which may differ from the one that
        // borrowed.
        final Queue<E> queue = currentThreadQueue();
        boolean offered = false;
        if (!isClosed()) {
            offered = queue.offer(e);
        }
        // Destroys the instance if it was never offered because the pool was already closed, or if
        // close began after the offer and the instance is still queued. If close's drain removed
        // it first, remove fails and close destroys it instead.
        if (!offered || (isClosed() && queue.remove(e))) {
            factory.destroy(e);
        }
    }

    public int size() {
        long size = 0;
        if (isClosed()) {
            return 0;
        }
        // Sums as a long before narrowing to int; concurrent borrows and releases can change the
        // count while it is being summed.
        for (final Queue<E> queue : queues) {
            size += queue.size();
        }
        return (int) size;
    }

}
