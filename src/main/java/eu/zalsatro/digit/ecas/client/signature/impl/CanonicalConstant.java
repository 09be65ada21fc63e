/*
 * Serializable constants for canonical XML signature values, a Unix line end and the UTF-8 charset
 * name, that stay singletons after deserialization by mapping a stored ordinal back to the
 * matching static instance.
 */
package eu.zalsatro.digit.ecas.client.signature.impl;

import eu.zalsatro.digit.ecas.client.signature.xml.AbstractXMLConstant;

import java.io.ObjectStreamException;

/**
 * This class provides references to canonical xml signature values.
 * <p>
 * @see eu.zalsatro.digit.ecas.client.signature.xml.AbstractXMLConstant
 */
public final class CanonicalConstant extends AbstractXMLConstant {

    private static final long serialVersionUID = 8945424122959400489L;

    // the "unix" EOL
    public static final CanonicalConstant END_OF_LINE = new CanonicalConstant("\n");
    // the UTF-8 chararacter set identifier
    public static final CanonicalConstant CHARSET = new CanonicalConstant("UTF-8");

    private CanonicalConstant(final String constant) { super(constant); }

    // value management for serialization

    private static int nextOrdinal = 0;

    /**
     * This instance field is serialized, so the ordinal survives the stream. The constants above
     * are built before nextOrdinal's initializer runs, so they count from its default value:
     * END_OF_LINE takes 0 and CHARSET takes 1, after which the counter is reset to 0.
     */
    private final int ordinal = nextOrdinal++;

    /**
     * Resolve to the singleton at deserialization time.
     * <p>
     * @return this instances's singleton.
     * @throws ObjectStreamException on any error.
     */
    Object readResolve() throws ObjectStreamException {
        return VALUES[ordinal];
    }

    /**
     * The array of values, indexed by ordinal.
     * <p>
     * Must list the constants in declaration order.
     */
    // IMPL NOTE: readResolve is the primary user.
    private static final CanonicalConstant[] VALUES = new CanonicalConstant[] {
        END_OF_LINE, CHARSET
    };

}
