/*
 * Declares a lookup that maps an enum constant to a key of type K.
 */
package eu.zalsatro.digit.ecas.util.commons.lang;

import org.jetbrains.annotations.NotNull;

public interface KeyAccessor<K, E extends Enum<E>> {

    /**
     * Both the constant and the returned key are annotated as non-null.
     */
    @NotNull
    K getKey(@NotNull final E constant);
}
