package eu.zalsatro.digit.ecas.util.commons.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Contains convenience Collection operations.
 *
 * Note that the {@link Collections4#unmodifiableCopyAsList(java.util.Collection)} methods return <b>new lists</b>.
 *
 */
public final class Collections4 {

    private Collections4() {
    }

    /**
     * Returns a new List instance with a copy of the elements from the specified collection, or a new empty list if
     * the specified Collection is empty.
     *
     * The order of the returned list is the iteration order from the specified collection.
     *
     * @param c
     *          the collection to copy
     *
     * @return a new modifiable List instance.
     */
    public static List copyAsList(final Collection c) {
        // A null collection throws NullPointerException here, unlike unmodifiableCopyAsList. An
        // empty input still yields a fresh modifiable list that the caller may add to.
        if (c.isEmpty()) {
            return new ArrayList();
        } else {
            // Sizing to c.size() avoids regrowth during addAll, which keeps the collection's
            // iteration order.
            final List copy = new ArrayList(c.size());
            copy.addAll(c);
            return copy;
        }
    }

    /**
     * Drains the enumeration, so it is exhausted afterwards. Elements keep their enumeration
     * order, and null elements are kept.
     */
    public static ArrayList list(final Enumeration enumeration) {
        final ArrayList elements = new ArrayList();
        while (enumeration.hasMoreElements()) {
            elements.add(enumeration.nextElement());
        }
        return elements;
    }

    /**
     * Returns a new un-modifiable List instance with a copy of the elements from the specified collection, or an empty
     * (and un-modifiable) list if the specified collection is {@code null} or empty.
     *
     * The order of the returned list is the iteration order from the specified collection.
     *
     * @param c the collection to wrap as an un-modifiable list
     *
     * @return a new List instance, un-modifiable if the specified <code>collection</code> is <em>not</em> empty,
     *         <code>Collections.EMPTY_LIST</code> otherwise.
     */
    public static List unmodifiableCopyAsList(final Collection c) {
        if (null == c || c.isEmpty()) {
            // Every null or empty input gets the same shared immutable constant, so the class note
            // about new lists holds only for non-empty input.
            return Collections.EMPTY_LIST;
        } else {
            final List copy = new ArrayList(c.size());
            copy.addAll(c);
            // Only the wrapper leaves this method, so later changes to c are never reflected in
            // the result.
            return Collections.unmodifiableList(copy);
        }
    }

    /**
     * Returns a new un-modifiable Map instance with a copy of the entries from the specified map, or an empty (and
     * un-modifiable) map if the specified source map is {@code null} or empty.
     *
     * Entries with a {@code null} key or a {@code null} or empty value collection are skipped. Each value collection
     * is copied into an un-modifiable list without {@code null} or duplicate elements.
     *
     * Note that this method does a shallow copy of the original entries. Changes in the return map are not reflected in
     * the original map, however, changes in the keys affect the return map.
     *
     * @param map
     *          the map to wrap as an un-modifiable map
     *
     * @return a new Map instance, un-modifiable if the specified map is <em>not</em> empty,
     *          <code>Collections.EMPTY_MAP</code> otherwise.
     */
    public static Map unmodifiableCopyAsMap(final Map map) {
        if (null == map || map.isEmpty()) {
            return Collections.EMPTY_MAP;
        } else {
            final Map result = new HashMap();
            final Iterator iter = map.entrySet().iterator();
            while (iter.hasNext()) {
                final Map.Entry entry = (Map.Entry) iter.next();
                final Object key = entry.getKey();
                if (null == key) {
                    continue; // ignore mapping with null keys.
                }

                // Every value must be a Collection; any other value type fails here with
                // ClassCastException.
                final Collection values = (Collection) entry.getValue();
                if (null != values && !values.isEmpty()) {
                    final List copy = new ArrayList(values.size());
                    // The first occurrence wins and order of first appearance is kept by
                    // equals/hashCode, e.g. [a, null, b, a] becomes [a, b].
                    final Set duplicateChecker = new HashSet(values.size());
                    final Iterator iter2 = values.iterator();
                    while (iter2.hasNext()) {
                        final Object value = iter2.next();
                        if (null != value && duplicateChecker.add(value)) {
                            copy.add(value);
                        }
                    }

                    // The emptiness check runs before filtering, so a collection holding only
                    // nulls still produces an entry with an empty list.
                    result.put(key, Collections.unmodifiableList(copy));
                }
            }
            // If every entry was skipped, this is an empty wrapped HashMap, not
            // Collections.EMPTY_MAP.
            return Collections.unmodifiableMap(result);
        }
    }

    /**
     * Returns a new un-modifiable Set instance with a copy of the elements from the specified collection, or an empty
     * (and un-modifiable) set if the specified collection is empty.
     *
     * This methods does <em>not</em> continue to references any dynamic source.
     *
     * @param collection the collection to wrap as an un-modifiable set
     *
     * @return a new Set instance, un-modifiable if the specified set is <em>not</em> empty,
     *         <code>Collections.EMPTY_SET</code> otherwise.
     */
    public static Set unmodifiableCopyAsSet(final Collection collection) {
        // A null collection throws NullPointerException here, unlike the list and map variants.
        if (collection.isEmpty()) {
            return Collections.EMPTY_SET;
        } else {
            // Duplicates collapse, so the set can be smaller than collection.size(), and no
            // iteration order is kept.
            final Set result = new HashSet(collection.size());
            result.addAll(collection);
            return Collections.unmodifiableSet(result);
        }
    }

}
