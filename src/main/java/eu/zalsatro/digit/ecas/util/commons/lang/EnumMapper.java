package eu.zalsatro.digit.ecas.util.commons.lang;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps keys to enumeration constants, thread safely; each constant gives its key through a {@link KeyAccessor}
 * and keys are compared in their canonical form.
 *
 * @param <K> the key type.
 * @param <E> the enumeration type.
 */
public class EnumMapper<K, E extends Enum<E>> {

    private final Canonicalizer<K> canonicalizer;

    private final Map<K, E> fromKeys;

    /**
     * @param keyAccessor   gives the key of each constant.
     * @param canonicalizer the optional key canonicalizer. If null, IdemCanonicalizer is assumed.
     * @param values        the enumeration values.
     * @throws AssertionError if two constants are bound to the same key.
     */
    public EnumMapper(final KeyAccessor<K, E> keyAccessor, final Canonicalizer<K> canonicalizer, final E[] values) {
        this.canonicalizer = null == canonicalizer ? IdemCanonicalizer.<K>idemCanonicalizer() : canonicalizer;
        final Map<K, E> map = new HashMap<K, E>();
        for (E value : values) {
            final E previous = map.put(this.canonicalizer.canonicalize(keyAccessor.getKey(value)), value);
            if (null != previous) {
                throw new AssertionError("Duplicate key \"" + keyAccessor.getKey(value) + "\" for enum constant \""
                        + previous.name() + "\" and enum constant \"" + value.name() + "\"");
            }
        }
        this.fromKeys = Collections.unmodifiableMap(map);
    }

    /**
     * @return the constant bound to the key, else {@code null}.
     */
    public E fromKey(final K key) {
        return fromKeys.get(canonicalizer.canonicalize(key));
    }

    /**
     * Same as {@link #fromKey(Object)}.
     */
    public E getEnum(final K key) {
        return fromKey(key);
    }
}
