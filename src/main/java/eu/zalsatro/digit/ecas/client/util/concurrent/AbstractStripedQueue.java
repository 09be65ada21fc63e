/*
 * Implements a queue split into stripes: a table of sub-queues made by the subclass's create
 * method, indexed by the calling thread's ThreadLocalRandom probe masked by the table length.
 * offer tries the thread's own stripe directly and falls back to expandOrRetry. That method lazily
 * creates a one-slot table, fills empty slots, moves the thread to another stripe after a failed
 * offer, and doubles the table after repeated failures, up to MAXIMUM_TABLE_SIZE. Creating,
 * filling and resizing the table are serialized by the tableBusy spinlock, taken with a CAS and
 * always cleared in a finally block. peek and poll read only the thread's stripe, while size and
 * iteration walk every sub-queue.
 */
package eu.zalsatro.digit.ecas.client.util.concurrent;

import com.github.benmanes.caffeine.base.UnsafeAccess;

import java.util.AbstractQueue;
import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Queue;
import java.util.concurrent.ThreadLocalRandom;

/**
 * AbstractStripedQueue.
 *
 * @param <E> the type of elements held in this queue
 */
abstract class AbstractStripedQueue<E> extends AbstractQueue<E> {

    /** Maximum number of attempts made to enqueue an element before giving up. */
    static final int ATTEMPTS = 10_000;

    /** Number of CPUS, for sizing. */
    static final int NCPU = Runtime.getRuntime().availableProcessors();

    /** Maximum number of sub-queues in the table. */
    static final int MAXIMUM_TABLE_SIZE = 4 * ceilingNextPowerOfTwo(NCPU);

    /**
     * Offset of the thread's probe field, read and written directly so stripe choice reuses the
     * per-thread hash kept for ThreadLocalRandom; a value of 0 means it is not initialized yet.
     */
    static final long PROBE = UnsafeAccess.objectFieldOffset(Thread.class, "threadLocalRandomProbe");

    static final long TABLE_BUSY = UnsafeAccess.objectFieldOffset(AbstractStripedQueue.class, "tableBusy");

    /**
     * Sub-queues, one per stripe.
     *
     */
    transient volatile Queue<E>[] table;

    /**
     * Spinlock (locked via CAS) used when resizing and/or creating queues.
     *
     */
    transient volatile int tableBusy;

    /**
     * Pseudo-randomly advances and records the given probe value for the given thread.
     * 
     * @param probe the probe of the thread to advance
     * @return the new probe value
     */
    static final int advanceProbe(int probe) {
        // Each xorshift step is invertible, so a nonzero probe stays nonzero and never falls back
        // to the uninitialized 0; storing the result in the current thread makes its next offer
        // use the new stripe too.
        probe ^= probe << 13; // xorshift
        probe ^= probe >>> 17;
        probe ^= probe << 5;
        UnsafeAccess.UNSAFE.putInt(Thread.currentThread(), PROBE, probe);
        return probe;
    }

    /**
     * Returns the smallest power of two greater than or equal to specified value.
     *
     * @param value the value
     * @return the corresponding power
     */
    static int ceilingNextPowerOfTwo(final int value) {
        // For example, value 6 gives 5, which has 29 leading zeros, and 1 << 3 = 8; value 8 gives
        // 7, again 3, so 8 itself; value 1 gives 0, with 32 leading zeros, and 1 << 0 = 1.
        return 1 << (32 - Integer.numberOfLeadingZeros(value - 1));
    }

    /**
     * Returns the current thread's {@code ThreadLocalRandom} probe value.
     *
     * @return the probe value, or {@code 0} if not yet initialized
     */
    static final int getProbe() {
        return UnsafeAccess.UNSAFE.getInt(Thread.currentThread(), PROBE);
    }

    /**
     * CASes the tableBusy field from 0 to 1 to acquire lock.
     *
     * @return {@code true} if the lock has been acquired
     */
    final boolean casTableBusy() {
        return UnsafeAccess.UNSAFE.compareAndSwapInt(this, TABLE_BUSY, 0, 1);
    }

    /**
     * Creates a new instance sub-queue and returns this new instance.
     *
     * @param value the initial value to insert into the new queue
     * @return the new instance
     */
    protected abstract Queue<E> create(E value);

    private Queue<E> currentQueue() {
        Queue<E>[] queues = table;
        int mask;
        if (null != queues && (mask = queues.length - 1) >= 0) {
            Queue<E> queue;
            // If no queue is stored for the current thread's stripe, return the first one found
            if ((queue = queues[getProbe() & mask]) == null) {
                for (Queue<E> q : queues) {
                    if (null != q) {
                        return q;
                    }
                }
            }
            // A queue that exists in the thread's slot is returned even when it is empty, so peek
            // and poll can give null while another stripe still holds elements.
            return queue;
        }
        return null;
    }

    /**
     * Handle table initialization and resizing. Invoked in cases where the table might be uninitialized or
     * every element of the table is busy with a collision. May create or expand the table as well as add
     * a new instance.
     * 
     * @param e value to enqueue
     * @param wasUncontended indicate if the current stripe for thread is uncontended
     * @return {@code true} if the value has been enqueued within {@link #ATTEMPTS} attempts
     */
    @SuppressWarnings("unchecked")
    final boolean expandOrRetry(final E e, boolean wasUncontended) {
        int n;
        int mask;
        int h = getProbe();
        if (h == 0) {
            ThreadLocalRandom.current(); // force initialization
            // Current thread not yet initialized
            h = getProbe();

            wasUncontended = true;
        }
        boolean collide = false; // True if last slot nonempty

        for (int attempt = 0; attempt < ATTEMPTS; attempt++) {
            Queue<E>[] queues;
            Queue<E> queue;

            // n - 1 & h parses as (n - 1) & h; n is always a power of two because the table starts
            // at length 1 and only doubles, so for n = 4 and h = 13 the slot is 13 & 3 = 1.
            if ((queues = table) != null && (n = queues.length) > 0) {
                if ((queue = queues[mask = n - 1 & h]) == null) {
                    if (tableBusy == 0) { // Try to attach new queue
                        boolean created = false;

                        if (casTableBusy()) {
                            try { // Recheck under lock

                                // The table and slot are read again under the lock because another
                                // thread may have replaced the table or filled the slot between
                                // the unlocked read and the CAS.
                                if ((queues = table) != null && (n = queues.length) > 0 && (queue = queues[mask = n - 1 & h]) == null) {
                                    queues[mask = n - 1 & h] = queue = create(e);

                                    created = true;
                                }
                            } finally {
                                tableBusy = 0;
                            }
                            if (created) {
                                return true;
                            }
                            continue; // Slot is now non-empty
                        }
                    }
                    collide = false;
                } else if (!wasUncontended) { // CAS already known to fail
                    wasUncontended = true; // Continue after rehash
                } else if (queue.offer(e)) {
                    return true;
                }
                // Slot is non-empty but either the table is at its limit or the offer failed
                else if (n >= MAXIMUM_TABLE_SIZE || table != queues) {
                    collide = false; // At max size or stale
                } else if (!collide) {
                    // The first failed offer on a filled slot only marks a collision and rehashes;
                    // the table doubles only if the offer fails again on the next stripe, so one
                    // transient refusal does not grow it.
                    collide = true;
                } else if (tableBusy == 0 && casTableBusy()) {
                    try {
                        // Arrays.copyOf keeps the existing sub-queues in the low half and leaves
                        // the new high half null, so a table of 2 becomes 4 with slots 2 and 3
                        // filled lazily by later offers.
                        if (table == queues) {
                            // Expand table unless stale
                            table = Arrays.copyOf(queues, n << 1);
                        }
                    } finally {
                        tableBusy = 0;
                    }
                    collide = false;
                    continue; // Retry with expanded table
                }
                h = advanceProbe(h);
            }
            // Table not yet initialized
            else if (tableBusy == 0 && table == queues && casTableBusy()) {
                boolean init = false;

                try {
                    if (table == queues) {
                        queues = (Queue<E>[]) new Queue<?>[1];
                        queues[0] = create(e);

                        table = queues;
                        init = true;
                    }
                } finally {
                    tableBusy = 0;
                }
                if (init) {
                    return true;
                }
            }
        }
        // All 10,000 attempts failed, so offer reports false and the element is not stored
        // anywhere.
        return false;
    }

    @Override
    public Iterator<E> iterator() {
        // Captures the table once, so slots filled later in a resized table are not visited;
        // elements added to already captured sub-queues may still appear through their own
        // iterators.
        final Queue<E>[] _table = table;
        return new Iterator<E>() {

            /** The index of the current queue. */
            private int index = 0;

            private Iterator<E> it;

            private final Queue<E>[] queues = _table;

            @Override
            public boolean hasNext() {
                if (null == queues || queues.length == 0) {
                    return false;
                }
                // move forward through the queues until one still has elements
                while (index != queues.length) {
                    if (null != queues[index]) {
                        if (null == it) {
                            it = queues[index].iterator();
                        }

                        if (it.hasNext()) {
                            return true;
                        }
                        it = null;
                    }
                    index++;
                }
                return false;
            }

            @Override
            public E next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                return it.next();
            }
        };
    }

    @Override
    public boolean offer(final E e) {
        boolean uncontended = true;
        Queue<E>[] queues = table;
        int mask;
        Queue<E> queue;

        // The fast path needs a table with a queue in the thread's slot; a missing table, an empty
        // slot or a refused offer goes to expandOrRetry, and uncontended is false only after a
        // refused offer.
        if (queues == null || (mask = queues.length - 1) < 0 || (queue = queues[getProbe() & mask]) == null
                || !(uncontended = queue.offer(e))) {
            return expandOrRetry(e, uncontended);
        }
        return uncontended;
    }

    @Override
    public E peek() {
        final Queue<E> queue = currentQueue();
        if (queue == null) {
            return null;
        }
        return queue.peek();
    }

    @Override
    public E poll() {
        final Queue<E> queue = currentQueue();
        if (queue == null) {
            return null;
        }
        return queue.poll();
    }

    @Override
    public int size() {
        // Sums the sub-queues one by one without taking tableBusy, so under concurrent offers or
        // polls the total need not match any single moment.
        final Queue<E>[] queues = table;
        if (queues == null) {
            return 0;
        }
        int size = 0;
        for (Queue<E> queue : queues) {
            if (null == queue) {
                continue;
            }
            size += queue.size();
        }
        return size;
    }
}
