/*
 * Remembers live ServletContexts by an identifier taken from
 * SingleSignOutHttpSessionListener.getContextPathOrName without keeping them from being garbage
 * collected. Each context sits in a bounded map behind a WeakValueReference registered with a
 * shared ReferenceQueue, and every lookup, registration and removal first drains that queue to
 * drop entries whose context was collected. Removals and replacements are conditional on the exact
 * reference seen, so an entry added meanwhile under the same identifier survives.
 */
package eu.zalsatro.digit.ecas.client.session;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.ClientFactory;
import eu.zalsatro.digit.ecas.client.util.concurrent.ConcurrentLinkedHashMap;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentMap;

import javax.servlet.ServletContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps weak references to registered ServletContexts, keyed on their context path or name, in a bounded LRU map.
 */
final class ServletContextStore {

    /**
     * Keeps the map key next to the weak referent so that a reference pulled from the queue can
     * find and delete its own entry.
     */
    static final class WeakValueReference<K, V>
            extends WeakReference<V> {

        private final K key;

        WeakValueReference(@NotNull final K key, @Nullable final V referent, @Nullable final ReferenceQueue<V> queue) {
            super(referent, queue);
            this.key = key;
        }

        K getKey() {
            return key;
        }

        @Override
        public boolean equals(final Object o) {
            // Equal to itself or, by identity, to the context it still refers to; the conditional
            // removes here pass the reference itself, which the this == o test matches even after
            // the referent is cleared.
            return this == o || (null != o && get() == o);
        }

        @Override
        public int hashCode() {
            // Identity hash from Object, consistent with the identity-based equals.
            return super.hashCode();
        }

        @SuppressWarnings({"StringConcatenation", "StringContatenation"})
        @Override
        public String toString() {
            return "WeakValueReference{" +
                    "key=" + key +
                    ", value=" + get() +
                    '}';
        }
    }

    /**
     * Maximum number of servlet contexts kept in the store.
     */
    private static final int MAX_CONTEXTS = 1000;
    private static final Logger LOG = ClientFactory.getInstance().getLogger(ServletContextStore.class);

    /**
     * An LRU cache of ServletContexts, keyed on their identifier.
     */
    private final ConcurrentMap<String, WeakValueReference<String, ServletContext>> lruStore
            = ConcurrentLinkedHashMap.<String, WeakValueReference<String, ServletContext>>newLinkedMapBuilder().maximumWeightedCapacity(
            MAX_CONTEXTS
    ).build();

    private final ReferenceQueue<ServletContext> referenceQueue = new ReferenceQueue<>();

    /**
     * Returns null for an unknown identifier or a collected context; in the latter case the stale
     * entry is removed, but only if it is still the same reference.
     */
    ServletContext getServletContext(final String identifier) {
        pruneReferenceQueue();
        final WeakValueReference<String, ServletContext> servletContextRef = lruStore.get(identifier);
        if (null == servletContextRef) {
            return null;
        }
        final ServletContext servletContext = servletContextRef.get();
        if (null == servletContext) {
            lruStore.remove(identifier, servletContextRef);
        }
        return servletContext;
    }

    String getServletContextIdentifier(final ServletContext context) {
        return SingleSignOutHttpSessionListener.getContextPathOrName(context);
    }

    private void pruneReferenceQueue() {
        WeakValueReference<String, ServletContext> ref;
        while (null != (ref = (WeakValueReference<String, ServletContext>) referenceQueue.poll())) {
            final String key = ref.getKey();
            final WeakValueReference<String, ServletContext> valueReference = lruStore.get(key);
            // We're checking the referenced value AGAIN because another ServletContext with the same context path
            // could've been added to the cache in between when we processed the same ServletContext as what 'ref'
            // contains, and when we called referenceQueue.poll().
            // such a scenario is improbable, but possible
            if (null != valueReference && null == valueReference.get()) {
                lruStore.remove(key, valueReference);
            }
        }
    }

    /**
     * A null context only logs a warning, when warnings are enabled, and registers nothing.
     */
    void registerServletContext(final ServletContext context) {
        pruneReferenceQueue();
        if (null == context) {
            if (!LOG.isWarnEnabled()) {
                return;
            } else {
                LOG.warn("Trying to register a null ServletContext for the ServletContextStore.");
            }
        } else {
            final String identifier = getServletContextIdentifier(context);
            final WeakValueReference<String, ServletContext> newReference
                    = new WeakValueReference<>(identifier, context, referenceQueue);
            // putIfAbsent keeps a live earlier registration: if a second context with the same
            // identifier arrives while the first is alive, the first stays and the new reference
            // is never stored in the map.
            final WeakValueReference<String, ServletContext> previous = lruStore.putIfAbsent(identifier, newReference);
            // the existing ServletContext may have had already been garbage collected, so we check it and replace it
            // if necessary
            if (null != previous && null == previous.get()) {
                // replace succeeds only if the entry is still the cleared reference, so a
                // concurrent registration is not overwritten.
                lruStore.replace(identifier, previous, newReference);
            }
            if (LOG.isDebugEnabled()) {
                LOG.debug("Registering ServletContext \"" + identifier + "\"");
            }
        }
    }

    void unregisterServletContext(final ServletContext context) {
        pruneReferenceQueue();
        if (null == context) {
            if (!LOG.isWarnEnabled()) {
                return;
            } else {
                LOG.warn("Trying to remove a null ServletContext for the ServletContextStore.");
            }
        } else {
            final String identifier = getServletContextIdentifier(context);
            // Removes the entry only if it still refers to this context, so a different context
            // registered under the same identifier survives.
            final WeakValueReference<String, ServletContext> current = lruStore.get(identifier);
            if (null != current && current.get() == context) {
                lruStore.remove(identifier, current);
            }
            if (LOG.isDebugEnabled()) {
                LOG.debug("Unregistering ServletContext \"" + identifier + "\"");
            }
        }
    }

}
