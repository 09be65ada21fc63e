package eu.zalsatro.digit.ecas.util.httpclient.protocol.bouncycastle;

import org.bouncycastle.tls.HashAlgorithm;

/**
 * The JSSE name and value of an hash algorithm.
 */
public enum JsseHashAlgorithm implements JsseMapping<Short> {
    // Constants
    NONE("NONE", HashAlgorithm.none, true),
    MD5("MD5", HashAlgorithm.md5, true),
    SHA1("SHA1", HashAlgorithm.sha1, true),
    SHA224("SHA224", HashAlgorithm.sha224, true),
    SHA256("SHA256", HashAlgorithm.sha256, true),
    SHA384("SHA384", HashAlgorithm.sha384, true),
    SHA512("SHA512", HashAlgorithm.sha512, true),
    // Not implemented
    INTRINSIC("INTRINSIC", (short) 8, false),
    // Special Apple Hash
    APPLE_HASH_237("APPLE_HASH_237", (short) 237, false),
    APPLE_HASH_238("APPLE_HASH_238", (short) 238, false),
    APPLE_HASH_239("APPLE_HASH_239", (short) 239, false),
    // End Special Apple Hash
    ;


    /**
     * Covers every constant, including those not implemented, so any value received can still be
     * given a name.
     */
    static final JsseMapper<Short, JsseHashAlgorithm> MAPPER = new JsseMapper<Short, JsseHashAlgorithm>(values());

    /**
     * This list is kept separately from the implemented flag. Adding or changing an implemented
     * constant needs both updated.
     */
    private static final JsseHashAlgorithm[] IMPLEMENTED_VALUES = new JsseHashAlgorithm[] {
        NONE,
        MD5,
        SHA1,
        SHA224,
        SHA256,
        SHA384,
        SHA512,
    };

    /**
     * All implemented algorithms
     *
     * @return a copy of the implemented algorithms
     */
    public static JsseHashAlgorithm[] implementedValues() {
        // Returns a copy, so callers cannot change the shared array.
        return IMPLEMENTED_VALUES.clone();
    }

    /**
     * Gets the list of all {@link JsseHashAlgorithm} values in preferred order
     *
     * @return list of all {@link JsseHashAlgorithm} values in preferred order
     */
    public static JsseHashAlgorithm[] getAllHashAlgorithmsInPreferredOrder() {
        // Strongest first, and only SHA-512, SHA-384 and SHA-256. NONE, MD5, SHA1 and SHA224 are
        // implemented but are never offered here. A new array is built on every call.
        return new JsseHashAlgorithm[] {
                SHA512,
                SHA384,
                SHA256,
        };
    }

    private final transient String name;
    private final transient Short value;

    private final transient boolean implemented;

    /**
     * The short constants are autoboxed to Short to match JsseMapping<Short>.
     */
    JsseHashAlgorithm(final String name, final Short value, final boolean implemented) {
        this.name = name;
        this.value = value;
        this.implemented = implemented;
    }

    @Override
    public String getJsseName() {
        return name;
    }

    @Override
    public Short getValue() {
        return value;
    }

    /**
     * Checks whether this algorithm is implemented.
     *
     * @return true if implemented, false otherwise
     */
    public boolean isImplemented() {
        return implemented;
    }

    @Override
    public String toString() {
        return getJsseName();
    }

}
