package eu.zalsatro.digit.ecas.util.commons.lang;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Maps key values to values and conversely, thread safely, given a number of ordered pairs of key and value, bound in
 * an enumeration type, which implements the {@link KeyValueMapping} interface.
 *
 * @param <K> the key type.
 * @param <V> the value type.
 * @param <M> the {@link KeyValueMapping} enumeration type to bind with this mapper.
 */
public final class KeyValueEnumMapper<K, V, M extends Enum<M> & KeyValueMapping<K, V>> {

    /**
     * Factory for getting key sets from an aggregate of
     * {@link KeyValueMapping} instances.
     *
     * @param keyValueMappings aggregate of {@link KeyValueMapping}
     *                         instances.
     * @param <M>              the {@link KeyMapping} type.
     * @param <V>              the value type.
     * @param <K>              the key type.
     * @return the unmodifiable, fixed size set of keys.
     * @see #asKeys(Collection)
     * @see #asValueSet(Collection)
     * @see #asValues(Collection)
     */
    public static <K, V, M extends Enum<M> & KeyValueMapping<K, V>>
    Set<K> asKeySet(Collection<M> keyValueMappings) {
        // An empty input is rejected. This keeps all four factories consistent, and for the array
        // factories there would be no element to take the array type from.
        if (null == keyValueMappings || keyValueMappings.size() == 0) {
            throw new IllegalArgumentException("keyValueMappings cannot be null or empty");
        }

        // Initialize
        Set<K> keys = new LinkedHashSet<>(keyValueMappings.size());
        for (M keyValueMapping : keyValueMappings) {
            if (null == keyValueMapping) {
                throw new IllegalArgumentException("keyValueMappings cannot contain a null object");
            }
            // Keys are collected in iteration order. Mappings that share an equal key collapse
            // into one entry, so the set can be smaller than the input.
            keys.add(keyValueMapping.getKey());
        }

        // Return
        return Collections.unmodifiableSet(keys);
    }

    /**
     * Factory for getting keys from an aggregate of
     * {@link KeyValueMapping} instances.
     *
     * @param keyValueMappings aggregate of {@link KeyValueMapping}
     *                         instances.
     * @param <M>              the {@link KeyMapping} type.
     * @param <V>              the value type.
     * @param <K>              the key type.
     * @return the array of keys.
     * @see #asKeySet(Collection)
     * @see #asValueSet(Collection)
     * @see #asValues(Collection)
     */
    @SuppressWarnings("unchecked")
    public static <K, V, M extends Enum<M> & KeyValueMapping<K, V>>
    K[] asKeys(Collection<M> keyValueMappings) {
        if (null == keyValueMappings || keyValueMappings.size() == 0) {
            throw new IllegalArgumentException("keyValueMappings cannot be null or empty");
        }

        // Initialize
        int size = keyValueMappings.size();
        K[] keys = null;

        // Build keys
        int i = 0;
        for (M keyValueMapping : keyValueMappings) {
            if (null == keyValueMapping) {
                throw new IllegalArgumentException("keyValueMappings cannot contain a null object");
            }
            // The array is created inside the loop because the first element is the only place its
            // class can be taken from.
            if (null == keys) {
                K key = keyValueMapping.getKey();
                // The array's element type is the runtime class of the first key, because K is
                // erased and has no class of its own at run time. If the first key is an Integer,
                // the result is an Integer[]; a later key of another class, such as a Long, then
                // fails with ArrayStoreException. A null first key fails with
                // NullPointerException.
                keys = (K[]) Array.newInstance(key.getClass(), size);
            }
            keys[i++] = keyValueMapping.getKey();
        }

        // Return
        return keys;
    }

    /**
     * Factory for getting value sets from an aggregate of
     * {@link KeyValueMapping} instances.
     *
     * @param keyValueMappings aggregate of {@link KeyValueMapping}
     *                         instances.
     * @param <M>              the {@link KeyMapping} type.
     * @param <V>              the value type.
     * @param <K>              the key type.
     * @return the unmodifiable, fixed size set of values.
     * @see #asKeySet(Collection)
     * @see #asKeys(Collection)
     * @see #asValues(Collection)
     */
    public static <K, V, M extends Enum<M> & KeyValueMapping<K, V>>
    Set<V> asValueSet(Collection<M> keyValueMappings) {
        if (null == keyValueMappings || keyValueMappings.size() == 0) {
            throw new IllegalArgumentException("keyValueMappings cannot be null or empty");
        }

        // Initialize
        Set<V> values = new LinkedHashSet<>(keyValueMappings.size());
        for (M keyValueMapping : keyValueMappings) {
            if (null == keyValueMapping) {
                throw new IllegalArgumentException("keyValueMappings cannot contain a null object");
            }
            values.add(keyValueMapping.getValue());
        }

        // Return
        return Collections.unmodifiableSet(values);
    }

    /**
     * Factory for getting values from an aggregate of
     * {@link KeyValueMapping} instances.
     *
     * @param keyValueMappings aggregate of {@link KeyValueMapping}
     *                         instances.
     * @param <M>              the {@link KeyMapping} type.
     * @param <V>              the value type.
     * @param <K>              the key type.
     * @return the array of values.
     * @see #asKeySet(Collection)
     * @see #asKeys(Collection)
     * @see #asValueSet(Collection)
     */
    @SuppressWarnings("unchecked")
    public static <K, V, M extends Enum<M> & KeyValueMapping<K, V>>
    V[] asValues(Collection<M> keyValueMappings) {
        if (null == keyValueMappings || keyValueMappings.size() == 0) {
            throw new IllegalArgumentException("keyValueMappings cannot be null or empty");
        }

        // Initialize
        int size = keyValueMappings.size();
        V[] values = null;

        // Build values
        int i = 0;
        for (M keyValueMapping : keyValueMappings) {
            if (null == keyValueMapping) {
                throw new IllegalArgumentException("keyValueMappings cannot contain a null object");
            }
            if (null == values) {
                V value = keyValueMapping.getValue();
                // The array type comes from the first value's runtime class. The same
                // ArrayStoreException and NullPointerException rules apply as for keys.
                values = (V[]) Array.newInstance(value.getClass(), size);
            }
            values[i++] = keyValueMapping.getValue();
        }

        // Return
        return values;
    }

    /**
     * Boxes a primitive short array.
     *
     * @param array a primitive short array.
     * @return same array but boxing the primitives.
     */
    public static Short[] box(short[] array) {
        // Null input gives null, and an empty array gives an empty Short array.
        if (null == array) {
            return null;
        }

        // Initialize
        Short[] result = new Short[array.length];

        // Copy
        for (int i = 0; i < array.length; i++) {
            result[i] = array[i];
        }

        // return
        return result;
    }

    /**
     * Boxes a primitive integer array.
     *
     * @param array a primitive integer array.
     * @return same array but boxing the primitives.
     */
    public static Integer[] box(int[] array) {
        // Null input gives null, and an empty array gives an empty Integer array.
        if (null == array) {
            return null;
        }

        // Initialize
        Integer[] result = new Integer[array.length];

        // Copy
        for (int i = 0; i < array.length; i++) {
            result[i] = array[i];
        }

        // return
        return result;
    }

    /**
     * Gets an array of keys from an aggregate of {@link KeyValueMapping} items.
     *
     * @param keyValueMappings {@link KeyValueMapping} enums returned.
     * @param <K>              key type.
     * @param <V>              value type.
     * @param <M>              bound by the returned items, concrete {@link KeyValueMapping} type.
     * @return an array of keys from an aggregate of {@link KeyValueMapping} items.
     */
    @SuppressWarnings("unchecked")
    public static <K, V, M extends Enum<M> & KeyValueMapping<K, V>> K[]
    toKeys(M... keyValueMappings) {
        if (null == keyValueMappings || keyValueMappings.length == 0) {
            throw new IllegalArgumentException("keyValueMappings cannot be null or empty");
        }

        // Initialize
        int size = keyValueMappings.length;
        K[] keys = null;

        // Build keys
        int i = 0;
        for (M keyValueMapping : keyValueMappings) {
            if (null == keyValueMapping) {
                throw new IllegalArgumentException("keyValueMappings cannot contain a null object");
            }
            if (null == keys) {
                K key = keyValueMapping.getKey();
                // The array type is taken from the first key's runtime class, as in asKeys.
                keys = (K[]) Array.newInstance(key.getClass(), size);
            }
            keys[i++] = keyValueMapping.getKey();
        }

        // Return
        return keys;
    }

    /**
     * This mirrors the static toKeys for values. The array type comes from the first value's
     * runtime class, and its length equals the number of arguments.
     */
    @SuppressWarnings("unchecked")
    public static <K, V, M extends Enum<M> & KeyValueMapping<K, V>> V[]
    toValues(M... keyValueMappings) {
        if (null == keyValueMappings || keyValueMappings.length == 0) {
            throw new IllegalArgumentException("keyValueMappings cannot be null or empty");
        }

        // Initialize
        int size = keyValueMappings.length;
        V[] values = null;

        // Build values
        int i = 0;
        for (M keyValueMapping : keyValueMappings) {
            if (null == keyValueMapping) {
                throw new IllegalArgumentException("keyValueMappings cannot contain a null object");
            }
            if (null == values) {
                V value = keyValueMapping.getValue();
                // A later value of a different runtime class than the first fails with
                // ArrayStoreException.
                values = (V[]) Array.newInstance(value.getClass(), size);
            }
            values[i++] = keyValueMapping.getValue();
        }

        // Return
        return values;
    }

    /**
     * Turns from box to primitive a array of short numbers.
     *
     * @param array the array to unbox.
     * @return unboxed array.
     */
    public static short[] unbox(Short[] array) {
        if (null == array) {
            return null;
        }

        // Initialize
        short[] result = new short[array.length];

        // Copy
        for (int i = 0; i < array.length; i++) {
            // Unboxing a null element would throw NullPointerException. It is checked first so the
            // caller gets IllegalArgumentException with a message instead.
            if (null == array[i]) {
                throw new IllegalArgumentException("array cannot contain null objects");
            }
            result[i] = array[i];
        }

        // return
        return result;
    }

    /**
     * Turns from box to primitive a array of integer numbers.
     *
     * @param array the array to unbox.
     * @return unboxed array.
     */
    public static int[] unbox(Integer[] array) {
        if (null == array) {
            return null;
        }

        // Initialize
        int[] result = new int[array.length];

        // Copy
        for (int i = 0; i < array.length; i++) {
            // The null check runs before auto-unboxing for the same reason as in the short
            // variant.
            if (null == array[i]) {
                throw new IllegalArgumentException("array cannot contain null objects");
            }
            result[i] = array[i];
        }

        // return
        return result;
    }

    /**
     * These fields are final and hold unmodifiable maps that are filled only in the constructor.
     * No instance state changes after construction, which is what the class description relies on
     * for thread use.
     */
    private final Canonicalizer<K> keyCanonicalizer;
    private final Canonicalizer<V> valueCanonicalizer;
    /**
     * The map keys are canonical forms, never raw keys, so every lookup must pass through
     * keyCanonicalizer.
     */
    private final Map<K, M> fromKeys;
    private final Map<V, M> fromValues;

    /**
     * Initializes with identity transformer.
     *
     * @param values the {@link KeyValueMapping} enumeration values.
     * @throws AssertionError if an enumeration constant is bound to an already bound key or value.
     */
    public KeyValueEnumMapper(M[] values) {
        // Passing nulls selects IdemCanonicalizer for both keys and values.
        this(null, null, values);
    }

    /**
     * Initializes.
     *
     * @param keyCanonicalizer   the optional, canonicalize from the keys. If null, IdemCanonicalizer is assumed.
     * @param valueCanonicalizer the optional, canonicalize from the values. If null, IdemCanonicalizer is assumed.
     * @param values             the {@link KeyValueMapping} enumeration values.
     * @throws AssertionError if an enumeration constant is bound to an already bound key or value.
     */
    public KeyValueEnumMapper(Canonicalizer<K> keyCanonicalizer, Canonicalizer<V> valueCanonicalizer,
                              M[] values) {

        // Initialize transformer
        if (null == keyCanonicalizer) {
            // A null canonicalizer is replaced here, so the fields are never null and canonicalize
            // can be called without a check.
            keyCanonicalizer = IdemCanonicalizer.idemCanonicalizer();
        }
        this.keyCanonicalizer = keyCanonicalizer;

        if (null == valueCanonicalizer) {
            valueCanonicalizer = IdemCanonicalizer.idemCanonicalizer();
        }
        this.valueCanonicalizer = valueCanonicalizer;

        // Check values
        Map<K, M> fromKeysMap = new HashMap<>();
        Map<V, M> fromValuesMap = new HashMap<>();
        M previous;
        // A null values array fails with NullPointerException when the loop starts.
        for (M keyValueMapping : values) {
            // The map is keyed by the canonical form. Two constants whose keys canonicalize to
            // equal objects count as duplicates even when the raw keys differ. A null element of
            // the values array fails here on getKey().
            previous = fromKeysMap.put(keyCanonicalizer.canonicalize(keyValueMapping.getKey()), keyValueMapping);
            if (null != previous) {
                // The error is thrown explicitly, so it is raised whether or not assertions are
                // enabled.
                throw new AssertionError("Duplicate key \"" + keyValueMapping.getKey() + "\" for enum constant \"" +
                        previous.name() + "\" and enum constant \"" +
                        keyValueMapping.name() + "\"");
            }
            // Values are checked only after the key was accepted. A constant that repeats both a
            // key and a value is reported for the key.
            previous = fromValuesMap.put(valueCanonicalizer.canonicalize(keyValueMapping.getValue()), keyValueMapping);
            if (null != previous) {
                throw new AssertionError("Duplicate value \"" + keyValueMapping.getValue() + "\" for enum constant \"" +
                        previous.name() + "\" and enum constant \"" +
                        keyValueMapping.name() + "\"");
            }
        }

        // Initialize dependent
        this.fromKeys = Collections.unmodifiableMap(fromKeysMap);
        this.fromValues = Collections.unmodifiableMap(fromValuesMap);
    }

    /**
     * The map never holds null values, because each entry is an enum constant that already
     * answered getKey(). A null from fromKey therefore means only that the key is absent.
     */
    public boolean existsKey(K key) {
        return null != fromKey(key);
    }

    public boolean existsValue(V value) {
        return null != fromValue(value);
    }

    public M fromKey(K key) {
        // The argument is canonicalized the same way as at construction, so lookups match on
        // canonical form. The result is null for an unknown key.
        return fromKeys.get(keyCanonicalizer.canonicalize(key));
    }

    /**
     * Duplicate or equivalent keys collapse into one constant, and first occurrence sets the
     * order. For example, keys a, b, a give two constants. An unknown key throws instead of being
     * skipped.
     */
    public Set<M> fromKeys(K... keys) {
        if (null == keys || keys.length == 0) {
            throw new IllegalArgumentException("keys cannot be null or empty");
        }

        // Initialize
        LinkedHashSet<M> keyValueMappings = new LinkedHashSet<>(keys.length);
        for (K key : keys) {
            // Null is rejected before the lookup, so the canonicalizer never receives a null from
            // this method.
            if (null == key) {
                throw new IllegalArgumentException("keys cannot contain a null key");
            }
            M keyValueMapping = fromKey(key);
            if (null == keyValueMapping) {
                throw new IllegalArgumentException("keys contain unknown  key \"" + key + "\"");
            }
            keyValueMappings.add(keyValueMapping);
        }

        // Return
        return Collections.unmodifiableSet(keyValueMappings);
    }

    /**
     * This has the same rules as the varargs form. Iteration order of the collection sets the
     * order of the result.
     */
    public Set<M> fromKeys(Collection<K> keys) {
        if (null == keys || keys.size() == 0) {
            throw new IllegalArgumentException("keys cannot be null or empty");
        }

        // Initialize
        LinkedHashSet<M> keyValueMappings = new LinkedHashSet<>(keys.size());
        for (K key : keys) {
            if (null == key) {
                throw new IllegalArgumentException("keys cannot contain a null key");
            }
            M keyValueMapping = fromKey(key);
            if (null == keyValueMapping) {
                throw new IllegalArgumentException("keys contain unknown  key \"" + key + "\"");
            }
            keyValueMappings.add(keyValueMapping);
        }

        // Return
        return Collections.unmodifiableSet(keyValueMappings);
    }

    public M fromValue(V value) {
        // This returns null for an unknown value, which existsValue relies on.
        return fromValues.get(valueCanonicalizer.canonicalize(value));
    }

    /**
     * Values that resolve to the same constant collapse into one entry. An unknown value throws.
     */
    public Set<M> fromValues(V... values) {
        if (null == values || values.length == 0) {
            throw new IllegalArgumentException("values cannot be null or empty");
        }

        // Initialize
        LinkedHashSet<M> keyValueMappings = new LinkedHashSet<>(values.length);
        for (V value : values) {
            if (null == value) {
                throw new IllegalArgumentException("values cannot contain a null value");
            }
            M keyValueMapping = fromValue(value);
            if (null == keyValueMapping) {
                throw new IllegalArgumentException("values contain unknown value \"" + value + "\"");
            }
            keyValueMappings.add(keyValueMapping);
        }

        // Return
        return Collections.unmodifiableSet(keyValueMappings);
    }

    public Set<M> fromValues(Collection<V> values) {
        if (null == values || values.size() == 0) {
            throw new IllegalArgumentException("values cannot be null or empty");
        }

        // Initialize
        LinkedHashSet<M> keyValueMappings = new LinkedHashSet<>(values.size());
        for (V value : values) {
            if (null == value) {
                throw new IllegalArgumentException("values cannot contain a null value");
            }
            M keyValueMapping = fromValue(value);
            if (null == keyValueMapping) {
                throw new IllegalArgumentException("values contain unknown value \"" + value + "\"");
            }
            keyValueMappings.add(keyValueMapping);
        }

        // Return
        return Collections.unmodifiableSet(keyValueMappings);
    }

    /**
     * The result can be smaller than the input when several values resolve to the same constant.
     */
    public Set<K> toKeySet(V... values) {
        if (null == values || values.length == 0) {
            throw new IllegalArgumentException("values cannot be null or empty");
        }

        // Initialize
        LinkedHashSet<K> keys = new LinkedHashSet<>(values.length);
        for (V value : values) {
            if (null == value) {
                throw new IllegalArgumentException("values cannot contain a null value");
            }
            M keyValueMapping = fromValue(value);
            if (null == keyValueMapping) {
                throw new IllegalArgumentException("values contain unknown value \"" + value + "\"");
            }
            keys.add(keyValueMapping.getKey());
        }

        // Return
        return Collections.unmodifiableSet(keys);
    }

    public Set<K> toKeySet(Collection<V> values) {
        if (null == values || values.size() == 0) {
            throw new IllegalArgumentException("values cannot be null or empty");
        }

        // Initialize
        LinkedHashSet<K> keys = new LinkedHashSet<>(values.size());
        for (V value : values) {
            if (null == value) {
                throw new IllegalArgumentException("values cannot contain a null value");
            }
            M keyValueMapping = fromValue(value);
            if (null == keyValueMapping) {
                throw new IllegalArgumentException("values contain unknown value \"" + value + "\"");
            }
            keys.add(keyValueMapping.getKey());
        }

        // Return
        return Collections.unmodifiableSet(keys);
    }

    /**
     * Unlike toKeySet, duplicates are kept and keys[i] always corresponds to values[i]. The array
     * length equals the number of arguments.
     */
    @SuppressWarnings("unchecked")
    public K[] toKeys(V... values) {
        if (null == values || values.length == 0) {
            throw new IllegalArgumentException("values cannot be null or empty");
        }

        // Initialize
        int size = values.length;
        K[] keys = null;

        // Build keys
        for (int i = 0; i < values.length; i++) {
            V value = values[i];
            if (null == value) {
                throw new IllegalArgumentException("values cannot contain a null value");
            }
            M keyValueMapping = fromValue(value);
            if (null == keyValueMapping) {
                throw new IllegalArgumentException("values contain unknown value \"" + value + "\"");
            }
            K key = keyValueMapping.getKey();
            if (null == keys) {
                // The array type is the runtime class of the first resolved key. A later key of
                // another class fails with ArrayStoreException.
                keys = (K[]) Array.newInstance(key.getClass(), size);
            }
            keys[i] = key;
        }

        // Return
        return keys;
    }

    /**
     * Keys that resolve to the same constant give one value, in order of first occurrence.
     */
    public Set<V> toValueSet(K... keys) {
        if (null == keys || keys.length == 0) {
            throw new IllegalArgumentException("keys cannot be null or empty");
        }

        // Initialize
        LinkedHashSet<V> values = new LinkedHashSet<>(keys.length);
        for (K key : keys) {
            if (null == key) {
                throw new IllegalArgumentException("keys cannot contain a null key");
            }
            M keyValueMapping = fromKey(key);
            if (null == keyValueMapping) {
                throw new IllegalArgumentException("keys contain unknown  key \"" + key + "\"");
            }
            values.add(keyValueMapping.getValue());
        }

        // Return
        return Collections.unmodifiableSet(values);
    }

    public Set<V> toValueSet(Collection<K> keys) {
        if (null == keys || keys.size() == 0) {
            throw new IllegalArgumentException("keys cannot be null or empty");
        }

        // Initialize
        LinkedHashSet<V> values = new LinkedHashSet<>(keys.size());
        for (K key : keys) {
            if (null == key) {
                throw new IllegalArgumentException("keys cannot contain a null key");
            }
            M keyValueMapping = fromKey(key);
            if (null == keyValueMapping) {
                throw new IllegalArgumentException("keys contain unknown  key \"" + key + "\"");
            }
            values.add(keyValueMapping.getValue());
        }

        // Return
        return Collections.unmodifiableSet(values);
    }

    /**
     * Position i of the result holds the value bound to keys[i], and duplicates are kept.
     */
    @SuppressWarnings("unchecked")
    public V[] toValues(K... keys) {
        if (null == keys || keys.length == 0) {
            throw new IllegalArgumentException("keys cannot be null or empty");
        }

        // Initialize
        V[] values = null;

        // Build values
        for (int i = 0; i < keys.length; i++) {
            K key = keys[i];
            if (null == key) {
                throw new IllegalArgumentException("keys cannot contain a null key");
            }
            M keyValueMapping = fromKey(key);
            if (null == keyValueMapping) {
                throw new IllegalArgumentException("keys contain unknown  key \"" + key + "\"");
            }
            V value = keyValueMapping.getValue();
            if (null == values) {
                // The element type is taken from the first resolved value's runtime class.
                values = (V[]) Array.newInstance(value.getClass(), keys.length);
            }
            values[i] = value;
        }

        // return
        return values;
    }
}
