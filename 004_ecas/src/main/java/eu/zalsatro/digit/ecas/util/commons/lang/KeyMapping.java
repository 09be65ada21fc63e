package eu.zalsatro.digit.ecas.util.commons.lang;

/**
 * Defines a mapping of key (of type {@link K}).
 *
 * @param <K>
 *      the key type
 */
public interface KeyMapping<K> {
    /**
     * Unlike KeyAccessor, this contract states no nullness for the key.
     */
    K getKey();
}
