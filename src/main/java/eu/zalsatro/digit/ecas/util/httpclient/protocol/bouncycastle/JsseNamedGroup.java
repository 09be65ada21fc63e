package eu.zalsatro.digit.ecas.util.httpclient.protocol.bouncycastle;

/**
 * Tag numbers for Named Group types, which include Named Groups for the purposes of
 * {@link JsseNamedCurve#values() Named Curves}, and Named Groups for the purposes of Finite Field Parameters.
 */
public enum JsseNamedGroup implements JsseMapping<Integer> {
    // Supported Named Groups Extension for the purposes of Named Groups (or, previously, Named Curves)
    SECT163K1("sect163k1", 1),
    SECT163R1("sect163r1", 2),
    SECT163R2("sect163r2", 3),
    SECT193R1("sect193r1", 4),
    SECT193R2("sect193r2", 5),
    SECT233K1("sect233k1", 6),
    SECT233R1("sect233r1", 7),
    SECT239K1("sect239k1", 8),
    SECT283K1("sect283k1", 9),
    SECT283R1("sect283r1", 10),
    SECT409K1("sect409k1", 11),
    SECT409R1("sect409r1", 12),
    SECT571K1("sect571k1", 13),
    SECT571R1("sect571r1", 14),
    SECP160K1("secp160k1", 15),
    SECP160R1("secp160r1", 16),
    SECP160R2("secp160r2", 17),
    SECP192K1("secp192k1", 18),
    SECP192R1("secp192r1", 19),
    SECP224K1("secp224k1", 20),
    SECP224R1("secp224r1", 21),
    SECP256K1("secp256k1", 22),
    SECP256R1("secp256r1", 23),
    SECP384R1("secp384r1", 24),
    SECP521R1("secp521r1", 25),

    // From RFC 7027
    BRAINPOOLP256R1("brainpoolP256r1", 26),
    BRAINPOOLP384R1("brainpoolP384r1", 27),
    BRAINPOOLP512R1("brainpoolP512r1", 28),

    // From RFC8446
    X25519("x25519", 29),
    X448("x448", 30),

    // Supported Named Groups for the purposes of TLS 1.3 (and earlier) Finite Field Parameters
    FFDHE2048("ffdhe2048", 0x0100),
    FFDHE3072("ffdhe3072", 0x0101),
    FFDHE4096("ffdhe4096", 0x0102),
    FFDHE6144("ffdhe6144", 0x0103),
    FFDHE8192("ffdhe8192", 0x0104),

    // Reserved Code Points
    ARBITRARY_EXPLICIT_PRIME_CURVES("arbitrary_explicit_prime_curves", 0xFF01),
    ARBITRARY_EXPLICIT_CHAR2_CURVES("arbitrary_explicit_char2_curves", 0xFF02);

    /**
     * Covers every constant, including the finite field groups and the arbitrary curve code
     * points.
     */
    static final JsseMapper<Integer, JsseNamedGroup> MAPPER = new JsseMapper<>(values());

    /**
     * Every group except the two arbitrary code points: the curves in value order, then the finite
     * fields.
     */
    public static JsseNamedGroup[] getAllNamedGroups() {
        return new JsseNamedGroup[] { SECT163K1, SECT163R1, SECT163R2, SECT193R1, SECT193R2, SECT233K1, SECT233R1,
                SECT239K1, SECT283K1, SECT283R1, SECT409K1, SECT409R1, SECT571K1, SECT571R1, SECP160K1, SECP160R1,
                SECP160R2, SECP192K1, SECP192R1, SECP224K1, SECP224R1, SECP256K1, SECP256R1, SECP384R1, SECP521R1,
                BRAINPOOLP256R1, BRAINPOOLP384R1, BRAINPOOLP512R1, X25519, X448, FFDHE2048, FFDHE3072, FFDHE4096,
                FFDHE6144, FFDHE8192 };
    }

    /**
     * The same curves in the same order as JsseNamedCurve.getAllNamedCurves(), with no finite
     * field groups.
     */
    public static JsseNamedGroup[] getAllNamedCurves() {
        /*
         * The arbitrary curve types are omitted from this set.
         */
        return new JsseNamedGroup[] { SECT163K1, SECT163R1, SECT163R2, SECT193R1, SECT193R2, SECT233K1, SECT233R1,
                SECT239K1, SECT283K1, SECT283R1, SECT409K1, SECT409R1, SECT571K1, SECT571R1, SECP160K1, SECP160R1,
                SECP160R2, SECP192K1, SECP192R1, SECP224K1, SECP224R1, SECP256K1, SECP256R1, SECP384R1, SECP521R1,
                BRAINPOOLP256R1, BRAINPOOLP384R1, BRAINPOOLP512R1, X25519, X448 };
    }

    public static JsseNamedGroup[] getAllFiniteFields() {
        return new JsseNamedGroup[] { FFDHE2048, FFDHE3072, FFDHE4096, FFDHE6144, FFDHE8192 };
    }

    /**
     * This is not the same set as JsseNamedCurve.getFipsApprovedNamedCurves(). It also holds
     * SECP224K1, SECP224R1 and SECP256K1, and lists them in ascending value order.
     */
    public static JsseNamedGroup[] getFipsApprovedNamedCurves() {
        /*
         * The arbitrary curve types are omitted from this set.
         */
        return new JsseNamedGroup[] { SECP224K1, SECP224R1, SECP256K1, SECP256R1, SECP384R1, SECP521R1,
                BRAINPOOLP256R1, BRAINPOOLP384R1, BRAINPOOLP512R1, X25519, X448 };
    }

    private final transient String jsseName;
	private final transient Integer namedGroup;

    /**
     * The int is boxed once here, so getValue() always returns the same Integer instance for a
     * constant.
     */
    JsseNamedGroup(final String jsseName, final int namedGroup) {
        this.jsseName = jsseName;
        this.namedGroup = namedGroup;
    }


    
    public String getJsseName() { return jsseName; }


    
    public Integer getValue() { return namedGroup; }

    @Override
    public String toString() {
        return getJsseName();
    }
}
