/*
 * Returns the non-null key for a constant of enum type E.
 */
package eu.zalsatro.digit.ecas.util.commons.lang;

import org.jetbrains.annotations.NotNull;

/**
 * Generic interface for keyed enums.
 *
 */
public interface KeyAccessor<K,E extends Enum<E>> {

    @NotNull K getKey( @NotNull E constant );

}
