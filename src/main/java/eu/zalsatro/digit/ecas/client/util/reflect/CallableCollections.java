/*
 * Builds read-only Collection, Set and List views that hold a Callable instead of data and call it
 * again on every operation, so each read reflects whatever the Callable returns at that moment. A
 * null result is treated as an empty list. Any exception from the Callable is rethrown wrapped in
 * a RuntimeException. All mutators throw UnsupportedOperationException. List views carry optional
 * sub-list bounds that are applied to each fresh result. The list factory picks a view marked
 * RandomAccess when the current result is RandomAccess.
 */
package eu.zalsatro.digit.ecas.client.util.reflect;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;
import java.util.Set;
import java.util.concurrent.Callable;

public final class CallableCollections<E> {
    /**
     * Base view. It defines no equals or hashCode, so two such views compare by identity, unlike
     * the Set and List subclasses.
     */
    static class UnmodifiableCallableCollection<E> implements Collection<E> {
        private final Callable<? extends Collection<? extends E>> callable;
        UnmodifiableCallableCollection(Callable<? extends Collection<? extends E>> callable) {
            if(callable == null) {
                throw new IllegalArgumentException("callable cannot be null"); 
            }
            this.callable = callable;
        }
        public boolean add(E e) {
            throw new UnsupportedOperationException();
        }
        public boolean addAll(Collection<? extends E> coll) {
            throw new UnsupportedOperationException();
        }
        /**
         * Fetches a fresh collection for each delegating method; the List view overrides it to
         * also apply sub-list bounds. Consecutive calls, such as size() followed by toArray(), may
         * each see a different collection.
         */
        Collection<? extends E> call() {
            Collection<? extends E> collection=null;
            try {
                collection=callable.call();
            } catch(Exception ex) {
                throw new RuntimeException(ex); 
            }
            // A null from the Callable reads as empty, so size() gives 0 and iterator() yields
            // nothing instead of throwing NullPointerException.
            if(null==collection) {
                return Collections.emptyList();
            }
            return collection;
        }
        public void clear() {
            throw new UnsupportedOperationException();
        }
        public boolean contains(Object o) {
            return call().contains(o);
        }
        public boolean containsAll(Collection<?> coll) {
            return call().containsAll(coll);
        }
        public boolean isEmpty() {
            return call().isEmpty();
        }
        public Iterator<E> iterator() {
            return new Iterator<E>() {
                // The collection is fetched once, when the iterator is created, so a single
                // iteration walks one result even if later calls return another.
                Iterator<? extends E> i = call().iterator();
                public boolean hasNext() {
                    return i.hasNext();
                }
                public E next() {
                    return i.next();
                }
                public void remove() {
                    throw new UnsupportedOperationException();
                }
            };
        }
        public boolean remove(Object o) {
            throw new UnsupportedOperationException();
        }
        public boolean removeAll(Collection<?> coll) {
            throw new UnsupportedOperationException();
        }
        public boolean retainAll(Collection<?> coll) {
            throw new UnsupportedOperationException();
        }
        public int size() {
            return call().size();
        }
        public Object[] toArray() {
            return call().toArray();
        }
        public <T> T[] toArray(T[] a) {
            return call().toArray(a);
        }
        @Override
        public String toString() {
            return call().toString();
        }
    }
    /**
     * Set view whose equals and hashCode come from the Set the Callable currently returns.
     */
    static class UnmodifiableCallableSet<E> extends UnmodifiableCallableCollection<E> implements Set<E> {
        UnmodifiableCallableSet(Callable<? extends Set<? extends E>> callable) {
            super(callable);
        }
        @Override
        public boolean equals(Object o) {
            return o==this||call().equals(o);
        }
        @Override
        public int hashCode() {
            return call().hashCode(); 
        }
    }
    static class UnmodifiableCallableList<E> extends UnmodifiableCallableCollection<E> implements List<E> {
        /**
         * Kept separately and typed as List, because the base class's field is private and typed
         * only as Collection; subList passes it on to the new view.
         */
        final Callable<? extends List<? extends E>> callable;
        /**
         * When true, fromIndex and toIndex are reapplied to every fresh list; -1 marks an unused
         * bound on a full view.
         */
        private final boolean subList;
        private final int fromIndex;
        private final int toIndex;
        UnmodifiableCallableList(Callable<? extends List<? extends E>> callable) {
            super(callable);
            this.callable=callable;
            this.subList=false;
            this.fromIndex=-1;
            this.toIndex=-1;
        }
        UnmodifiableCallableList(Callable<? extends List<? extends E>> callable, int fromIndex, int toIndex) {
            super(callable);
            this.callable=callable;
            this.subList=true;
            this.fromIndex=fromIndex;
            this.toIndex=toIndex;
        }
        public void add(int index, E element) {
            throw new UnsupportedOperationException();
        }
        public boolean addAll(int index, Collection<? extends E> c) {
            throw new UnsupportedOperationException();
        }
        @Override
        List<? extends E> call() {
            List<? extends E> list=null;
            try {
                list=callable.call();
            } catch(Exception ex) {
                throw new RuntimeException(ex);
            }
            if(null==list) {
                return Collections.emptyList();
            }
            // List.subList checks the bounds on each call, not when the view is made. If the list
            // has shrunk below toIndex, every access throws IndexOutOfBoundsException.
            if(subList) {
                list = list.subList(fromIndex, toIndex);
            }
            return list;
        }
        @Override
        public boolean equals(Object o) {
            return o==this||call().equals(o);
        }
        public E get(int index) {
            return call().get(index);
        }
        @Override
        public int hashCode() {
            return call().hashCode();
        }
        public int indexOf(Object o) {
            return call().indexOf(o);
        }
        public int lastIndexOf(Object o) {
            return call().lastIndexOf(o);
        }
        public ListIterator<E> listIterator() {
            return listIterator(0); 
        }
        public ListIterator<E> listIterator(final int index) {
            return new ListIterator<E>() {
                // Like iterator(), this captures one fresh list when created, and that list's
                // listIterator checks index.
                ListIterator<? extends E> i = call().listIterator(index);
                public boolean hasNext() {
                    return i.hasNext();
                }
                public E next() {
                    return i.next();
                }
                public boolean hasPrevious() {
                    return i.hasPrevious();
                }
                public E previous() {
                    return i.previous();
                }
                public int nextIndex() {
                    return i.nextIndex();
                }
                public int previousIndex() {
                    return i.previousIndex();
                }
                public void remove() {
                    throw new UnsupportedOperationException();
                }
                public void set(E e) {
                    throw new UnsupportedOperationException();
                }
                public void add(E e) {
                    throw new UnsupportedOperationException();
                }
            };
        }
        public E remove(int index) {
            throw new UnsupportedOperationException();
        }
        public E set(int index, E element) {
            throw new UnsupportedOperationException();
        }
        public List<E> subList(int fromIndex, int toIndex) {
            // Bounds are stored relative to the full list. On a view over 2..5, subList(1, 3) uses
            // offset 2 and gives a new view over 3..5 of the Callable's list.
            int offset = subList ? this.fromIndex : 0;
            return new UnmodifiableCallableList<E>(callable, offset+fromIndex, offset+toIndex);
        }
    }
    /**
     * Same as the List view but also marked RandomAccess, so callers that test for the marker may
     * index directly; subList keeps the marker.
     */
    static class UnmodifiableRandomAccessCallableList<E> extends UnmodifiableCallableList<E> implements RandomAccess {
        UnmodifiableRandomAccessCallableList(Callable<? extends List<? extends E>> callable) {
            super(callable);
        }
        UnmodifiableRandomAccessCallableList(Callable<? extends List<? extends E>> callable, int fromIndex, int toIndex) {
            super(callable,fromIndex,toIndex);
        }
        @Override
        public List<E> subList(int fromIndex, int toIndex) {
            int offset = super.subList ? super.fromIndex : 0;
            return new UnmodifiableRandomAccessCallableList<E>(callable, offset+fromIndex, offset+toIndex);
        }
    }
    /**
     * The view's constructor rejects a null callable with IllegalArgumentException.
     */
    public static <E> Collection<E> unmodifiableCollection(Callable<? extends Collection<? extends E>> callable) {
        return new UnmodifiableCallableCollection<E>(callable);
    }
    @SuppressWarnings("unchecked")
    public static <E> List<E> unmodifiableList(Callable<? extends List<? extends E>> callable) {
        if(null==callable) {
            throw new IllegalArgumentException("callable cannot be null");
        }
        // The Callable is called once here only to test the current result for RandomAccess. That
        // result is then discarded, and a null result selects the plain List view.
        List<? extends E> list=null;
        try {
            list = callable.call();
        } catch(Exception ex) {
            throw new RuntimeException(ex);
        }
        return (list instanceof RandomAccess)
            ? new UnmodifiableRandomAccessCallableList<E>(callable)
            : new UnmodifiableCallableList<E>(callable);
    }
    /**
     * Nothing is called until the first operation on the returned Set view.
     */
    public static <E> Set<E> unmodifiableSet(Callable<? extends Set<? extends E>> callable) {
        return new UnmodifiableCallableSet<E>(callable);
    }
    
    private CallableCollections() { }
}
