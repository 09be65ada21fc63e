package eu.zalsatro.digit.ecas.util.commons.lang;

import org.jetbrains.annotations.Nullable;

/**
 * Defines the canonicalization operation.
 *
 */
public interface Canonicalizer<T> {

    /**
     * Canonicalizes the specified canonicalizable object
     *
     * @param object
     *          the object to canonicalize (may be null)
     *
     * @return <code>object</code>'s canonical image or <b>null</b> if the specified object was null, or is not
     * canonicalizable.
     */
    @Nullable
    T canonicalize(@Nullable final T object);
}
