/*
 * Copies collections, maps and enumerations into fresh lists, sets and maps, most of them wrapped
 * read-only. The elements are shared, not cloned, so only the container is independent of the
 * input. Empty input gives the shared empty constants in the unmodifiable methods, and only the
 * list and map ones accept null.
 */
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
 * Additional Collections utils.
 *
 */
public final class Collections4 {


    /**
     * Always returns a new mutable ArrayList, even when the input is empty; original must not be
     * null, since isEmpty is called on it.
     */
    public static List copyAsList( Collection original ) {
        if ( original.isEmpty() ) {
            return new ArrayList<Object>();
        }
        final List copy = new ArrayList<Object>( original.size() );
        copy.addAll( original );
        return copy;
    }

    /**
     * Drains the enumeration, so afterwards it has no more elements and a second call on it gives
     * an empty list.
     */
    public static ArrayList list( final Enumeration e ) {
        ArrayList arrayList = new ArrayList();
        while ( e.hasMoreElements() ) {
            arrayList.add( e.nextElement() );
        }
        return arrayList;
    }

    public static List unmodifiableCopyAsList( Collection original ) {
        if ( null == original || original.isEmpty() ) {
            return Collections.EMPTY_LIST;
        }
        final List copy = new ArrayList( original.size() );
        copy.addAll( original );
        return Collections.unmodifiableList( copy );
    }

    /**
     * Values must be collections, since each one is cast. Null keys, null or empty value
     * collections and null elements are dropped, and repeats are kept once in first-seen order:
     * {a=[x, null, x, y], b=[]} gives {a=[x, y]}. A collection holding only nulls still keeps its
     * key with an empty list, because emptiness is tested before filtering.
     */
    public static Map unmodifiableCopyAsMap( Map original ) {
        if ( null == original || original.isEmpty() ) {
            return Collections.EMPTY_MAP;
        }
        final Map map = new HashMap();
        final Iterator i = original.entrySet().iterator();
        while ( i.hasNext() ) {
            final Map.Entry entry = (Map.Entry)i.next();
            final Object key = entry.getKey();
            if ( null == key ) continue;
            final Collection values = (Collection)entry.getValue();
            if ( null == values || values.isEmpty() ) continue;
            final int size = values.size();
            final List copy = new ArrayList( size );
            final Set duplicateChecker = new HashSet( size );
            final Iterator j = values.iterator();
            while ( j.hasNext() ) {
                final Object value = j.next();
                if ( null == value ) continue;
                if ( duplicateChecker.add( value ) ) {
                    copy.add( value );
                }
            }
            map.put( key, Collections.unmodifiableList( copy ) );
        }
        return Collections.unmodifiableMap( map );
    }

    /**
     * original must not be null; equal elements collapse, so [a, a, b] yields a set of two.
     */
    public static Set unmodifiableCopyAsSet( Collection original ) {
        if ( original.isEmpty() ) {
            return Collections.EMPTY_SET;
        }
        final Set copy = new HashSet( original.size() );
        copy.addAll( original );
        return Collections.unmodifiableSet( copy );
    }

    // Non-instantiable
    private Collections4() {}


}
