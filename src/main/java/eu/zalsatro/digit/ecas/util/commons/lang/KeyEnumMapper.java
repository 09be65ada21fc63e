package eu.zalsatro.digit.ecas.util.commons.lang;

/**
 * {@link EnumMapper} of an enumeration whose constants give their own key ({@link KeyMapping}).
 *
 * @param <K> the key type.
 * @param <E> the enumeration type.
 */
public final class KeyEnumMapper<K, E extends Enum<E> & KeyMapping<K>> extends EnumMapper<K, E> {

    public KeyEnumMapper(final Canonicalizer<K> canonicalizer, final E[] values) {
        super(new KeyAccessor<K, E>() {
            public K getKey(final E constant) {
                return constant.getKey();
            }
        }, canonicalizer, values);
    }
}
