package eu.zalsatro.digit.ecas.util.commons.lang;

/**
 * Binds key and value to a java enumeration constant.
 *
 * @param <K> the key type.
 * @param <V> the value type.
 */
public interface KeyValueMapping<K, V> extends KeyMapping<K> {

    /**
     * Getter.
     *
     * @return the value bound to this enumeration constant.
     */
    V getValue();
}
