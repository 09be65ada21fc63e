/*
 * Wraps a SerializableCallable that yields a collection, set or list in read-only Collection, Set
 * and List views whose only state is the callable (plus offsets for sublists), so each read
 * operation calls it again and delegates to whatever it returns. Every mutator throws
 * UnsupportedOperationException. A null result acts as an empty list, and any exception from the
 * callable is rethrown wrapped in a RuntimeException. Sublists hold offsets into the full list and
 * re-slice it on each read, while unmodifiableList calls the callable once up front to choose
 * between a RandomAccess and a plain list view.
 */
package eu.zalsatro.digit.ecas.client.util.reflect;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;
import java.util.Set;

/**
 * <p>
 * {@link SerializableCallableCollections} provides unmodifiable collection wrappers around a
 * {@link SerializableCallable} data source in such a way that the produced instances will be
 * serializable, assuming the callable is also serializable. Every read operation calls
 * {@link SerializableCallable#call()} again, so it is recommended that it returns consistent
 * results quickly.
 * </p>
 *
 * @param <E> The parameterized type of the collection component.
 */
public final class SerializableCallableCollections<E> {

    /**
     * Base view. Its one field is a SerializableCallable, so serializing the view writes only the
     * callable, not any collection it returned.
     */
    static class UnmodifiableCallableCollection<E>
        implements Collection<E>, Serializable {

        private final SerializableCallable<? extends Collection<? extends E>> callable;

        UnmodifiableCallableCollection(
            SerializableCallable<? extends Collection<? extends E>> callable) {
            // Rejecting null here means later reads can call the callable without a check;
            // unmodifiableCollection and unmodifiableSet depend on this check alone.
            if (callable == null) {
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
         * Single point through which every read goes, overridden by the list view. A checked
         * exception such as an IOException comes back as a RuntimeException whose cause is that
         * exception. A null result becomes an empty list, so contains gives false and size gives
         * 0.
         */
        Collection<? extends E> call() {
            final Collection<? extends E> collection;
            try {
                collection = callable.call();
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
            if (null == collection) {
                return Collections.emptyList();
            } else {
                return collection;
            }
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

                // Evaluated once when the iterator is created, so a whole iteration walks one
                // result instead of calling the callable for each element.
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
     * Set view whose equals and hashCode follow the current set's contents, as the Set contract
     * expects, instead of the identity inherited by the base view.
     */
    static class UnmodifiableCallableSet<E> extends UnmodifiableCallableCollection<E>
        implements Set<E>, Serializable {

        UnmodifiableCallableSet(SerializableCallable<? extends Set<? extends E>> callable) {
            super(callable);
        }

        @Override
        public boolean equals(Object o) {
            return o == this || call().equals(o);
        }

        @Override
        public int hashCode() {
            return call().hashCode();
        }
    }

    static class UnmodifiableCallableList<E> extends UnmodifiableCallableCollection<E>
        implements List<E> {

        /**
         * Kept again with a List type because the base field is typed as a Collection supplier and
         * call() here needs List.subList; it is also reused when building sublists.
         */
        final SerializableCallable<? extends List<? extends E>> callable;
        private final boolean subList;
        private final int fromIndex;
        private final int toIndex;

        UnmodifiableCallableList(SerializableCallable<? extends List<? extends E>> callable) {
            super(callable);
            this.callable = callable;
            // A root view has no slice; the -1 indices are never read while subList is false.
            subList = false;
            fromIndex = -1;
            toIndex = -1;
        }

        UnmodifiableCallableList(SerializableCallable<? extends List<? extends E>> callable,
            int fromIndex, int toIndex) {
            super(callable);
            this.callable = callable;
            subList = true;
            this.fromIndex = fromIndex;
            this.toIndex = toIndex;
        }

        public void add(int index, E element) {
            throw new UnsupportedOperationException();
        }

        public boolean addAll(int index, Collection<? extends E> c) {
            throw new UnsupportedOperationException();
        }

        /**
         * For a sublist the slice is taken again on every read, so if the list has shrunk below
         * toIndex, List.subList throws IndexOutOfBoundsException at read time.
         */
        @Override
        List<? extends E> call() {
            final List<? extends E> list;
            try {
                list = callable.call();
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
            /*
             * The callable may return null, in which case an empty list is used.
             */
            if (null == list) {
                return Collections.emptyList();
            } else {
                if (subList) {
                    return list.subList(fromIndex, toIndex);
                } else {
                    return list;
                }
            }
        }

        @Override
        public boolean equals(Object o) {
            return o == this || call().equals(o);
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

                // Captured once at creation, like the plain iterator, so the cursor moves through
                // a single list result starting at index.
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

        /**
         * New sublists are built against the root callable, not against this view, so this view's
         * start is added to both bounds. Example: a view of root indices [2,8) asked for
         * subList(1,3) yields root indices [3,5). Bounds are not checked here, only when a later
         * read slices the list.
         */
        public List<E> subList(int fromIndex, int toIndex) {
            int offset = this.subList ? this.fromIndex : 0;
            return new UnmodifiableCallableList<E>(callable, offset + fromIndex, offset + toIndex);
        }
    }

    /**
     * implementation of a {@link RandomAccess} version of {@link UnmodifiableCallableList}.
     */
    static class UnmodifiableRandomAccessCallableList<E> extends UnmodifiableCallableList<E>
        implements RandomAccess {

        UnmodifiableRandomAccessCallableList(
            SerializableCallable<? extends List<? extends E>> callable) {
            super(callable);
        }

        UnmodifiableRandomAccessCallableList(
            SerializableCallable<? extends List<? extends E>> callable, int fromIndex, int toIndex) {
            super(callable, fromIndex, toIndex);
        }

        /**
         * Same offset arithmetic as the parent, but the result is again a RandomAccess view so
         * callers keep index-based iteration.
         */
        @Override
        public List<E> subList(int fromIndex, int toIndex) {
            UnmodifiableCallableList<E> parent = this;
            int offset = parent.subList ? parent.fromIndex : 0;
            return new UnmodifiableRandomAccessCallableList<E>(callable, offset + fromIndex,
                offset + toIndex);
        }

    }

    public static <E> Collection<E> unmodifiableCollection(
        final SerializableCallable<? extends Collection<? extends E>> callable) {
        return new UnmodifiableCallableCollection<E>(callable);
    }

    public static <E> List<E> unmodifiableList(
        final SerializableCallable<? extends List<? extends E>> callable) {
        // Checked here as well because the eager call below would otherwise fail with a
        // NullPointerException before the constructor's own check runs.
        if (null == callable) {
            throw new IllegalArgumentException("callable cannot be null");
        }
        final List<? extends E> list;
        try {
            // Called once only to decide the view kind. A null result picks the plain view, and
            // the choice is fixed even if later results are lists of another kind.
            list = callable.call();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        return (list instanceof RandomAccess ? new UnmodifiableRandomAccessCallableList<E>(callable)
            : new UnmodifiableCallableList<E>(callable));
    }

    /**
     * Unlike unmodifiableList, no eager call is made, so the callable is first invoked on the
     * first read.
     */
    public static <E> Set<E> unmodifiableSet(
        final SerializableCallable<? extends Set<? extends E>> callable) {
        return new UnmodifiableCallableSet<E>(callable);
    }

    private SerializableCallableCollections() {
    }
}
