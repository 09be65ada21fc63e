package eu.zalsatro.digit.ecas.util.httpclient.protocol.bouncycastle;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * This class maps enums implementing {@link JsseMapping} between JSSE names and enums, and between enums and their values.
 * 
 * @param <T> Value type.
 * @param <J> Enum type.
 */
@SuppressWarnings("restriction")
final class JsseMapper<T, J extends Enum<J> & JsseMapping<T>> {
	/**
	 * Box a primitive array; {@code null} stays {@code null}.
	 */
	static Short[] box(short[] array) {
		if (null == array) {
			return null;
		}
		final Short[] result = new Short[array.length];
		for (int i = 0; i < array.length; ++i) {
			result[i] = Short.valueOf(array[i]);
		}
		return result;
	}

	/**
	 * Box a primitive array; {@code null} stays {@code null}.
	 */
	static Integer[] box(int[] array) {
		if (null == array) {
			return null;
		}
		final Integer[] result = new Integer[array.length];
		for (int i = 0; i < array.length; ++i) {
			result[i] = Integer.valueOf(array[i]);
		}
		return result;
	}

	/**
	 * Get the constant names and corresponding values of the fields declared in the specified class.
	 * 
	 * @param clazz Class.
	 * @param fieldType Field type.
	 * @param <K> Class field type.
	 * @return Map of constant values and names.
	 */
	static <K> Map<K, String> createMapping(@NotNull final Class<?> clazz, @NotNull final Class<K> fieldType) {
		// Runs privileged because setAccessible on non-public fields may otherwise be refused
		// under a security manager.
		final PrivilegedAction<Map<K, String>> action = new PrivilegedAction<Map<K, String>>() {
			@Override
			public Map<K, String> run() {
				try {
					final Map<K, String> mapping = new HashMap<K, String>();
					for (final Field field : clazz.getDeclaredFields()) {
						// Only static fields whose declared type fieldType can hold are taken. A
						// primitive field matches only when fieldType is the primitive class, such
						// as int.class, and its value then comes back boxed.
						if (Modifier.isStatic(field.getModifiers()) && fieldType.isAssignableFrom(field.getType())) {
							field.setAccessible(true);
							// The argument is ignored for static fields. If two fields hold equal
							// values, the field that getDeclaredFields returns last wins, and that
							// order is not specified.
							mapping.put((K)field.get(clazz), field.getName());
						}
					}
					return mapping;
				} catch (final IllegalAccessException iae) {
					throw new IllegalStateException(iae);
				}
			}
		};
		return AccessController.doPrivileged(action);
	}

	/**
	 * Convert JSSE mapping objects to a set of their associated JSSE names.
	 * 
	 * @param jsseMappings Collection of JSSE mapping objects.
	 * @param <J> JSSE mapping enum.
	 * @return Set of JSSE names.
	 */
	static <J extends JsseMapping> Set<String> toJsseNameSet(final Collection<J> jsseMappings) {
		// All four collection converters reject null or empty input, and null elements, with
		// IllegalArgumentException.
		if (null == jsseMappings || jsseMappings.size() == 0) {
			throw new IllegalArgumentException("jsseMappings cannot be null or empty");
		}
		// Keeps the input's iteration order and drops repeated names.
		final Set<String> jsseNames = new LinkedHashSet<String>(jsseMappings.size());
		for (final J jsseMapping : jsseMappings) {
			if (null == jsseMapping) {
				throw new IllegalArgumentException("jsseMappings cannot contain a null object");
			}
			jsseNames.add(jsseMapping.getJsseName());
		}
		return Collections.unmodifiableSet(jsseNames);
	}

	/**
	 * Convert JSSE mapping objects to an array of their associated JSSE names.
	 * 
	 * @param jsseMappings Collection of JSSE mapping objects.
	 * @param <J> JSSE mapping enum.
	 * @return Array of JSSE names.
	 */
	static <J extends JsseMapping> String[] toJsseNames(final Collection<J> jsseMappings) {
		if (null == jsseMappings || jsseMappings.size() == 0) {
			throw new IllegalArgumentException("jsseMappings cannot be null or empty");
		}
		// Unlike toJsseNameSet, the array keeps duplicates, with one slot per element.
		final String[] jsseNames = new String[jsseMappings.size()];
		int i = 0;
		for (final J jsseMapping : jsseMappings) {
			if (null == jsseMapping) {
				throw new IllegalArgumentException("jsseMappings cannot contain a null object");
			}
			jsseNames[i++] = jsseMapping.getJsseName();
		}
		return jsseNames;
	}

	/**
	 * Convert JSSE mapping objects to a set of their associated values.
	 * 
	 * @param jsseMappings Collection of JSSE mapping objects.
	 * @param <J> JSSE mapping enum.
	 * @return Set of values.
	 */
	static <T, J extends JsseMapping<T>> Set<T> toValueSet(final Collection<J> jsseMappings) {
		if (null == jsseMappings || jsseMappings.size() == 0) {
			throw new IllegalArgumentException("jsseMappings cannot be null or empty");
		}
		final Set<T> values = new LinkedHashSet<T>(jsseMappings.size());
		for (final J jsseMapping : jsseMappings) {
			if (null == jsseMapping) {
				throw new IllegalArgumentException("jsseMappings cannot contain a null object");
			}
			// Equal values collapse, so the MAC constants MD5 and HMAC_MD5 together yield the
			// single value 1.
			values.add(jsseMapping.getValue());
		}
		return Collections.unmodifiableSet(values);
	}

	/**
	 * Convert JSSE mapping objects to an array of their associated values.
	 * 
	 * @param jsseMappings Collection of JSSE mapping objects.
	 * @param <J> JSSE mapping enum.
	 * @return Array of values.
	 */
	@SuppressWarnings({"unchecked"})
	static <T, J extends JsseMapping<T>> T[] toValues(final Collection<J> jsseMappings) {
		if (null == jsseMappings || jsseMappings.size() == 0) {
			throw new IllegalArgumentException("jsseMappings cannot be null or empty");
		}
		final int size = jsseMappings.size();
		T[] array = null;
		int i = 0;
		for (final J jsseMapping : jsseMappings) {
			if (null == jsseMapping) {
				throw new IllegalArgumentException("jsseMappings cannot contain a null object");
			}
			// The component type comes from the first element's runtime class, e.g. Integer[]
			// rather than Object[], so callers can cast the result. This needs a non-null value
			// from the first element.
			if (null == array) {
				final T value = jsseMapping.getValue();
				array = (T[])Array.newInstance(value.getClass(), size);
			}
			array[i++] = jsseMapping.getValue();
		}
		return array;
	}

	/**
	 * Unbox an array; {@code null} stays {@code null}, {@code null} elements are rejected.
	 */
	static short[] unbox(Short[] array) {
		if (null == array) {
			return null;
		}
		final short[] result = new short[array.length];
		for (int i = 0; i < array.length; ++i) {
			// Checked explicitly so that a null element gives IllegalArgumentException instead of
			// a NullPointerException from unboxing.
			if (null == array[i]) {
				throw new IllegalArgumentException("array cannot contain null objects");
			}
			result[i] = array[i].shortValue();
		}
		return result;
	}

	/**
	 * Unbox an array; {@code null} stays {@code null}, {@code null} elements are rejected.
	 */
	static int[] unbox(Integer[] array) {
		if (null == array) {
			return null;
		}
		final int[] result = new int[array.length];
		for (int i = 0; i < array.length; ++i) {
			if (null == array[i]) {
				throw new IllegalArgumentException("array cannot contain null objects");
			}
			result[i] = array[i].intValue();
		}
		return result;
	}

	/**
	 * This is the map of JSSE names to enums.
	 */
	private final Map<String, J> fromNames;

	/**
	 * This is the map of enum values to enums.
	 */
	private final Map<T, J> fromValues;

	/**
	 * Constructor.
	 * 
	 * @param values Values.
	 */
	JsseMapper(final J[] values) {
		final Map<String, J> fromNames = new HashMap<String, J>();
		final Map<T, J> fromValues = new HashMap<T, J>();
		// When a name or value repeats, the later constant overwrites the earlier one.
		for (final J value : values) {
			fromNames.put(value.getJsseName(), value);
			fromValues.put(value.getValue(), value);
		}
		// Read-only after construction, so one instance can be shared through each enum's static
		// MAPPER.
		this.fromNames = Collections.unmodifiableMap(fromNames);
		this.fromValues = Collections.unmodifiableMap(fromValues);
	}

	/**
	 * Convert JSSE names to values.
	 * 
	 * @param names JSSE names.
	 * @return Array of values.
	 */
	@SuppressWarnings({"unchecked"})
	T[] arrayMap(final String... names) {
		if (null == names || names.length == 0) {
			throw new IllegalArgumentException("names cannot be null or empty");
		}
		// Unlike map(String...), the result keeps input order and duplicates: for the hash mapper,
		// {"SHA256", "SHA256"} gives a Short[] of {4, 4}.
		T[] values = null;
		for (int i = 0; i < names.length; ++i) {
			final String name = names[i];
			if (null == name) {
				throw new IllegalArgumentException("names cannot contain a null name");
			}
			final J value = fromName(name);
			if (null == value) {
				throw new IllegalArgumentException("names contain unknown JSSE name \"" + name + "\"");
			}
			final T mapped = value.getValue();
			if (null == values) {
				// The component type is taken from the first mapped value, as in toValues.
				values = (T[])Array.newInstance(mapped.getClass(), names.length);
			}
			values[i] = mapped;
		}
		return values;
	}

	/**
	 * Convert values to their JSSE names.
	 * 
	 * @param values Enum values.
	 * @return Array of JSSE names.
	 */
	String[] arrayMap(final T... values) {
		if (null == values || values.length == 0) {
			throw new IllegalArgumentException("values cannot be null or empty");
		}
		final String[] names = new String[values.length];
		for (int i = 0; i < values.length; ++i) {
			final T value = values[i];
			if (null == value) {
				throw new IllegalArgumentException("values cannot contain a null value");
			}
			final J en = fromValue(value);
			if (null == en) {
				throw new IllegalArgumentException("values contain unknown value \"" + value + "\"");
			}
			names[i] = en.getJsseName();
		}
		return names;
	}

	/**
	 * Map name to constant.
	 * <p/>
	 * Does not check {@code name} since, this is a sub-method of methods that already check.
	 * 
	 * @param name Name.
	 * @return Constant or {@code null} if not found.
	 */
	J fromName(final String name) {
		// Returns null for an unknown name. A null name also gives null, since HashMap accepts
		// null keys.
		return fromNames.get(name);
	}

	/**
	 * Map names to constants.
	 * 
	 * @param names Names.
	 * @return Set of constants.
	 */
	@SuppressWarnings("unchecked")
	Set<J> fromNames(final String... names) {
		if (null == names || names.length == 0) {
			throw new IllegalArgumentException("names cannot be null or empty");
		}
		// Repeated names collapse to one constant, kept at its first position.
		final LinkedHashSet<J> jsseMappings = new LinkedHashSet<J>(names.length);
		for (final String name : names) {
			if (null == name) {
				throw new IllegalArgumentException("names cannot contain a null name");
			}
			final J jsseMapping = fromName(name);
			if (null == jsseMapping) {
				throw new IllegalArgumentException("names contain unknown JSSE name \"" + name + "\"");
			}
			jsseMappings.add(jsseMapping);
		}
		return Collections.unmodifiableSet(jsseMappings);
	}

	/**
	 * Map value to constant.
	 * <p/>
	 * Does not check {@code value} since, this is a sub-method of methods that already check.
	 * 
	 * @param value Value.
	 * @return Constant or {@code null} if not found.
	 */
	J fromValue(final T value) {
		// The key must have the exact boxed type of the enum's values: a Short key finds nothing
		// in an Integer-valued mapper.
		return fromValues.get(value);
	}

	/**
	 * Map values to constants.
	 * 
	 * @param values Values.
	 * @return Set of constants.
	 */
	@SuppressWarnings("unchecked")
	Set<J> fromValues(final T... values) {
		if (null == values || values.length == 0) {
			throw new IllegalArgumentException("values cannot be null or empty");
		}
		final LinkedHashSet<J> jsseMappings = new LinkedHashSet<J>(values.length);
		for (final T value : values) {
			if (null == value) {
				throw new IllegalArgumentException("values cannot contain a null value");
			}
			final J jsseMapping = fromValue(value);
			if (null == jsseMapping) {
				throw new IllegalArgumentException("values contain unknown value \"" + value + "\"");
			}
			jsseMappings.add(jsseMapping);
		}
		return Collections.unmodifiableSet(jsseMappings);
	}

	/**
	 * Convert JSSE names to values.
	 * 
	 * @param names JSSE names.
	 * @return Set of values.
	 */
	Set<T> map(final String... names) {
		if (null == names || names.length == 0) {
			throw new IllegalArgumentException("names cannot be null or empty");
		}
		// Names that map to the same value give one entry, in order of first occurrence.
		final LinkedHashSet<T> values = new LinkedHashSet<T>(names.length);
		for (final String name : names) {
			if (null == name) {
				throw new IllegalArgumentException("names cannot contain a null name");
			}
			final J value = fromName(name);
			if (null == value) {
				throw new IllegalArgumentException("names contain unknown JSSE name \"" + name + "\"");
			}
			values.add(value.getValue());
		}
		return Collections.unmodifiableSet(values);
	}

	/**
	 * Convert values to their JSSE names.
	 * 
	 * @param values Enum values.
	 * @return Set of JSSE names.
	 */
	Set<String> map(final T... values) {
		if (null == values || values.length == 0) {
			throw new IllegalArgumentException("values cannot be null or empty");
		}
		// Order follows the first occurrence of each value.
		final LinkedHashSet<String> names = new LinkedHashSet<String>(values.length);
		for (final T value : values) {
			if (null == value) {
				throw new IllegalArgumentException("values cannot contain a null value");
			}
			final J en = fromValue(value);
			if (null == en) {
				throw new IllegalArgumentException("values contain unknown value \"" + value + "\"");
			}
			names.add(en.getJsseName());
		}
		return Collections.unmodifiableSet(names);
	}

	/**
	 * Convert JSSE names to values.
	 * 
	 * @param names JSSE names.
	 * @return Set of values.
	 */
	Set<T> mapNames(final Collection<String> names) {
		if (null == names || names.size() == 0) {
			throw new IllegalArgumentException("names cannot be null or empty");
		}
		final LinkedHashSet<T> values = new LinkedHashSet<T>(names.size());
		for (final String name : names) {
			if (null == name) {
				throw new IllegalArgumentException("names cannot contain a null name");
			}
			final J value = fromName(name);
			if (null == value) {
				throw new IllegalArgumentException("names contain unknown JSSE name \"" + name + "\"");
			}
			values.add(value.getValue());
		}
		return Collections.unmodifiableSet(values);
	}

	/**
	 * Convert values to their JSSE names.
	 * 
	 * @param values Enum values.
	 * @return Set of JSSE names.
	 */
	Set<String> mapValues(final Collection<T> values) {
		if (null == values || values.size() == 0) {
			throw new IllegalArgumentException("values cannot be null or empty");
		}
		final LinkedHashSet<String> names = new LinkedHashSet<String>(values.size());
		// Unlike the other converters, unknown values are gathered instead of throwing at the
		// first one, so the message lists all of them, e.g. [99, 100]. A null value still fails at
		// once.
		final LinkedHashSet<T> unknownValues = new LinkedHashSet<T>(values.size());
		for (final T value : values) {
			if (null == value) {
				throw new IllegalArgumentException("values cannot contain a null value");
			}
			final J en = fromValue(value);
			if (null == en) {
				unknownValues.add(value);
				continue;
			}
			names.add(en.getJsseName());
		}
		if (!unknownValues.isEmpty()) {
			throw new IllegalArgumentException("values contain unknown constant(s): " + unknownValues);
		}
		return Collections.unmodifiableSet(names);
	}
}
