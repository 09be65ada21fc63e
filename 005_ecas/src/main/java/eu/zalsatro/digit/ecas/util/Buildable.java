package eu.zalsatro.digit.ecas.util;

import org.jetbrains.annotations.NotNull;

/**
 * Interface for builders to make them conformant to a pattern
 * @param <T> the type being built
 */
public interface Buildable<T> {

    /**
     * Build the instance
     *
     * @throws java.lang.IllegalArgumentException If the object can't be built. Typically for cases where requirement
     * dependencies between attributes are not met, or attributes are not allowed to have certain value(s)
     */
    @NotNull
    T build() throws IllegalArgumentException;

}
