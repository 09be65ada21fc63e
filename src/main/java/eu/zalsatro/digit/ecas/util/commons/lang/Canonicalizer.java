/*
 * Maps a value to its canonical form; both the argument and the result may be null.
 */
package eu.zalsatro.digit.ecas.util.commons.lang;

import org.jetbrains.annotations.Nullable;

/**
 * Quick and dirty generic canonicalizer interface.
 *
 */
public interface Canonicalizer<T> {

    @Nullable
    T canonicalize( @Nullable T value );
}
