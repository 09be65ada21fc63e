package eu.zalsatro.digit.ecas.util.commons.collections;

import java.util.HashMap;

/**
 * Holder of the map type used for the hashed branches of a {@link Trie}.
 */
final class RabinKarpMatcher {

    /**
     * Hash map of the trie branches, built with the capacity and load factor the trie asks for.
     */
    static final class CustomHashMap extends HashMap {

        private static final long serialVersionUID = 1L;

        CustomHashMap(final int initialCapacity, final float loadFactor) {
            super(initialCapacity, loadFactor);
        }
    }

    private RabinKarpMatcher() {
    }
}
