/*
 * Defines four shared instances that are built once in declaration order, can be looked up from
 * text and stay unique across serialization. The static initializers run top to bottom. The
 * constants are created first, and each takes the next ordinal. VALUES and the lower-cased lookup
 * map are then built from those constants, so they must stay declared after them. valueOf and
 * fromString both normalise the input and read that map. readResolve uses the serialized ordinal
 * as an index into VALUES to swap a deserialized copy for the matching shared instance.
 */
package eu.zalsatro.digit.ecas.client.constants;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * This enumeration represents the values used in Configuration Chain.
 *
 */
public final class ConfigurationChainConstant extends AbstractConstant implements Constant, Serializable {

    /**
     * Serialization version identifier
     */
    private static final long serialVersionUID = -3269126163849507221L;

    /**
     * Indicates that the mBean configuration will be called.
     */
    public static final ConfigurationChainConstant MBEAN = new ConfigurationChainConstant("mbean");

    /**
     * Indicates that the block file configuration will be called.
     */
    public static final ConfigurationChainConstant FILE = new ConfigurationChainConstant("file");

    /**
     * Indicates that the block descriptor configuration will be called.
     */
    public static final ConfigurationChainConstant DESCRIPTOR = new ConfigurationChainConstant("descriptor");

    /**
     * Indicates that the block DI configuration will be called.
     */
    public static final ConfigurationChainConstant DEPENDENCY_INJECTION = new ConfigurationChainConstant("dependencyInjection");

    /**
     * Make this contructor private to prevent outside classes instantiating this enum.
     */
    private ConfigurationChainConstant(final String name) {
        // The ordinal field initializer runs right after this call returns, so ordinals follow the
        // order in which the constants above are constructed.
        super(name);
    }

    /**
     * The ordinal value for this instance (according to its declaration position)
     */
    private static int nextOrdinal = 0;

    /**
     * The constants are built before the static initializer of nextOrdinal runs, so they count up
     * from its default of zero: MBEAN 0, FILE 1, DESCRIPTOR 2, DEPENDENCY_INJECTION 3. This value
     * is serialized and must equal the constant's index in VALUES.
     */
    private final int ordinal = nextOrdinal++;

    /**
     * The array of all possible values of this enumerated type
     */
    private static final ConfigurationChainConstant[] VALUES = {MBEAN,
            FILE,
            DESCRIPTOR,
            DEPENDENCY_INJECTION
    };

    /**
     * Map of all instances of known enums keyed by lower-case name.
     */
    private static final Map FROM_STRING;
    static {
        // Populate the immediately initialised map of all enum instances.
        final Map values = new HashMap(VALUES.length);
        // Keys are lower-cased with Locale.ENGLISH so that lookups do not depend on the default
        // locale's case rules, and valueOf lower-cases its input the same way.
        values.put(MBEAN.toString().toLowerCase(Locale.ENGLISH), MBEAN);
        values.put(FILE.toString().toLowerCase(Locale.ENGLISH), FILE);
        values.put(DESCRIPTOR.toString().toLowerCase(Locale.ENGLISH), DESCRIPTOR);
        values.put(DEPENDENCY_INJECTION.toString().toLowerCase(Locale.ENGLISH), DEPENDENCY_INJECTION);

        // The map is published only when full and as an unmodifiable view, so no lookup sees it
        // partly built or changed.
        FROM_STRING = Collections.unmodifiableMap(values);
    }

    /**
     * Method for deserialization to return the instance of this enum class corresponding to the deserialized object.
     */
    Object readResolve() throws ObjectStreamException {
        // A stream carrying ordinal 2 resolves to VALUES[2], DESCRIPTOR, so == comparisons keep
        // working after deserialization.
        return VALUES[ordinal]; // Canonicalize
    }

    /**
     * This method converts an known enum value from a string to an instance. It is associated to {@link #valueOf(String)}.
     * 
     * @param value
     *            the string representation of a known enum instance
     * 
     * @return a ConfigurationChainConstant that matches the string representation
     */
    public static ConfigurationChainConstant fromString(final String value) {
        // Same lookup and same IllegalArgumentException on unknown input as valueOf.
        return valueOf(value);
    }

    /**
     * This method converts an known enum value from a string to an instance. It is associated to {@link #fromString(String)}.
     * 
     * @param value
     *            the string representation of a known enum instance
     * 
     * @return a ConfigurationChainConstant that matches the string representation
     * 
     * @throws IllegalArgumentException
     *             if the value does not match a known enum instance
     */
    public static ConfigurationChainConstant valueOf(final String value) {
        // Input " File " is trimmed and lower-cased to "file" before the map lookup; a null value
        // throws NullPointerException here instead of IllegalArgumentException.
        final ConfigurationChainConstant result = (ConfigurationChainConstant) FROM_STRING.get(value.trim().toLowerCase(Locale.ENGLISH));
        if (null != result) {
            return result;
        }

        // The message quotes the rejected input and lists every accepted key.
        throw new IllegalArgumentException("\"" + value + "\" is not a legal ConfigurationChain value -- legal values are: "
                + FROM_STRING.keySet());
    }
}
