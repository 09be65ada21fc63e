package eu.zalsatro.digit.ecas.client.j2ee.weblogic;

import java.util.AbstractList;
import java.util.List;

/**
 * A view of a list followed by one fixed element: elements added to this list go into the
 * wrapped list, so the fixed element always stays the last one.
 */
final class FixedLastElementList<T> extends AbstractList<T> {
    private final List<T> list;
    private final T last;

    FixedLastElementList(final List<T> list, final T last) {
        this.list = list;
        this.last = last;
    }

    public T get(final int index) {
        return index == list.size() ? last : list.get(index);
    }

    public int size() {
        return list.size() + 1;
    }

    /** The fixed last element can be neither replaced nor removed. */
    public T set(final int index, final T element) {
        return list.set(index, element);
    }

    public void add(final int index, final T element) {
        list.add(Math.min(index, list.size()), element);
    }

    public T remove(final int index) {
        return list.remove(index);
    }

    public void clear() {
        list.clear();
    }
}
