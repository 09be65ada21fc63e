/*
 * Defines a single shared constant with no text lookup. Its only behaviour is keeping that
 * instance unique when serialized objects are read back.
 */
package eu.zalsatro.digit.ecas.client.constants;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * This enumeration represents general configuration constants.
 * 
 */
public final class ConfigurationConstant extends AbstractConstant implements Constant, Serializable {

    /**
     * Serialization version identifier
     */
    private static final long serialVersionUID = -1458839250597467577L;

    /**
     * Indicates the prefix of the ECAS client proxy configuration keys.
     */
    public static final ConfigurationConstant PROXY_PREFIX = new ConfigurationConstant("eu.zalsatro.digit.ecas.client.proxy");

    /**
     * Make this constructor private to prevent outside classes instantiating this enum.
     */
    private ConfigurationConstant(final String name) {
        super(name);
    }

    /**
     * The ordinal value for this instance (according to its declaration position)
     */
    private static int nextOrdinal = 0;

    /**
     * PROXY_PREFIX is the only constant, so this is 0, the one valid index into VALUES.
     */
    private final int ordinal = nextOrdinal++;

    /**
     * The array of all possible values of this enumerated type
     */
    private static final ConfigurationConstant[] VALUES = {
            PROXY_PREFIX
    };

    /**
     * Method for deserialization to return the instance of this enum class corresponding to the deserialized object.
     */
    Object readResolve() throws ObjectStreamException {
        // Replaces any deserialized copy with PROXY_PREFIX itself; any new constant must be listed
        // in VALUES in declaration order or this index picks the wrong one.
        return VALUES[ordinal]; // Canonicalize
    }
}
