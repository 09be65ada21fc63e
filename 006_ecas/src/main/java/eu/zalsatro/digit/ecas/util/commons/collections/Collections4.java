package eu.zalsatro.digit.ecas.util.commons.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * This class contains various methods for copying collections into lists and complements the JDK
 * {@link Collections} class.
 */
public final class Collections4 {

    /**
     * Copie une collection originale dans une liste nouvelle
     * @param original la collection original
     * @return une liste nouvelle
     */
    public static List copyAsList(final Collection original) {
        // original must not be null. An empty original still yields a new, modifiable list rather
        // than a shared instance.
        if (original.isEmpty()) {
            return new ArrayList();
        }

        final ArrayList copy = new ArrayList(original.size());
        copy.addAll(original);
        return copy;
    }

    /**
     * Copie une collection originale dans une liste non modifiable nouvelle
     * @param original la collection original
     * @return une liste non modifiable nouvelle.
     */
    public static List unmodifiableCopyAsList(final Collection original) {
        // Null and empty both return the single shared immutable EMPTY_LIST, so no new object is
        // created for them.
        if (null == original || original.isEmpty()) {
            return Collections.EMPTY_LIST;
        }

        final ArrayList copy = new ArrayList(original.size());
        copy.addAll(original);
        // The read-only view wraps a private copy, so later changes to original do not show
        // through it.
        return Collections.unmodifiableList(copy);
    }

    /**
     * Transforme l'énumération en liste.
     */
    public static ArrayList list(final Enumeration e) {
        final ArrayList al = new ArrayList();
        // This consumes e; an already exhausted enumeration gives an empty list.
        while (e.hasMoreElements()) {
            al.add(e.nextElement());
        }
        return al;
    }

    private Collections4() {
    }
}
