/*
 * Lists the TLS elliptic-curve codes, pairing each curve's JSSE name and integer code with the
 * JsseNamedGroup that has the same code, so a curve can be moved between the named-curve and
 * named-group views. MAPPER, a JsseMapper built over every constant, is the package-level lookup
 * from code to constant. The static helpers each return a fresh array of curves: all named curves
 * in code order, the same curves in preference order, and a smaller FIPS set. None of the three
 * includes the two reserved arbitrary-curve codes.
 */
package eu.zalsatro.digit.ecas.util.httpclient.protocol.bouncycastle;

/**
 * ECCurve types from RFC 4492.
 *
 */
public enum JsseNamedCurve implements JsseMapping<Integer> {
    /**
     * Each constant carries its JSSE name, the integer code used in TLS and the JsseNamedGroup
     * with the same code; codes run upward in declaration order, so values() is also code order
     * here.
     */
    SECT163K1("sect163k1", 1, JsseNamedGroup.SECT163K1),
    SECT163R1("sect163r1", 2, JsseNamedGroup.SECT163R1),
    SECT163R2("sect163r2", 3, JsseNamedGroup.SECT163R2),
    SECT193R1("sect193r1", 4, JsseNamedGroup.SECT193R1),
    SECT193R2("sect193r2", 5, JsseNamedGroup.SECT193R2),
    SECT233K1("sect233k1", 6, JsseNamedGroup.SECT233K1),
    SECT233R1("sect233r1", 7, JsseNamedGroup.SECT233R1),
    SECT239K1("sect239k1", 8, JsseNamedGroup.SECT239K1),
    SECT283K1("sect283k1", 9, JsseNamedGroup.SECT283K1),
    SECT283R1("sect283r1", 10, JsseNamedGroup.SECT283R1),
    SECT409K1("sect409k1", 11, JsseNamedGroup.SECT409K1),
    SECT409R1("sect409r1", 12, JsseNamedGroup.SECT409R1),
    SECT571K1("sect571k1", 13, JsseNamedGroup.SECT571K1),
    SECT571R1("sect571r1", 14, JsseNamedGroup.SECT571R1),
    SECP160K1("secp160k1", 15, JsseNamedGroup.SECP160K1),
    SECP160R1("secp160r1", 16, JsseNamedGroup.SECP160R1),
    SECP160R2("secp160r2", 17, JsseNamedGroup.SECP160R2),
    SECP192K1("secp192k1", 18, JsseNamedGroup.SECP192K1),
    SECP192R1("secp192r1", 19, JsseNamedGroup.SECP192R1),
    SECP224K1("secp224k1", 20, JsseNamedGroup.SECP224K1),
    SECP224R1("secp224r1", 21, JsseNamedGroup.SECP224R1),
    SECP256K1("secp256k1", 22, JsseNamedGroup.SECP256K1),
    SECP256R1("secp256r1", 23, JsseNamedGroup.SECP256R1),
    SECP384R1("secp384r1", 24, JsseNamedGroup.SECP384R1),
    SECP521R1("secp521r1", 25, JsseNamedGroup.SECP521R1),

    // From RFC 7027
    BRAINPOOLP256R1("brainpoolP256r1", 26, JsseNamedGroup.BRAINPOOLP256R1),
    BRAINPOOLP384R1("brainpoolP384r1", 27, JsseNamedGroup.BRAINPOOLP384R1),
    BRAINPOOLP512R1("brainpoolP512r1", 28, JsseNamedGroup.BRAINPOOLP512R1),
    
    // From RFC 8446
    X25519("x25519", 29, JsseNamedGroup.X25519),
    X448("x448", 30, JsseNamedGroup.X448),

    // Reserved Code Points
    ARBITRARY_EXPLICIT_PRIME_CURVES("arbitrary_explicit_prime_curves", 0xFF01, JsseNamedGroup.ARBITRARY_EXPLICIT_PRIME_CURVES),
    /**
     * The two reserved codes are in values() and so reachable through MAPPER, but every list
     * helper below leaves them out.
     */
    ARBITRARY_EXPLICIT_CHAR2_CURVES("arbitrary_explicit_char2_curves", 0xFF02, JsseNamedGroup.ARBITRARY_EXPLICIT_CHAR2_CURVES);

    /**
     * Built once from values() during class initialisation, so every declared constant, including
     * the reserved codes, is covered without further registration.
     */
    static final JsseMapper<Integer, JsseNamedCurve> MAPPER = new JsseMapper<>(values());

    /**
     * Returns a new array of the 30 named curves in ascending code order, which is values()
     * without its last two constants; callers may change their copy freely.
     */
    @Deprecated
    public static JsseNamedCurve[] getAllNamedCurves() {
        /*
         * The arbitrary curve types are omitted from this set.
         */
        return new JsseNamedCurve[] { SECT163K1, SECT163R1, SECT163R2, SECT193R1, SECT193R2, SECT233K1, SECT233R1,
            SECT239K1, SECT283K1, SECT283R1, SECT409K1, SECT409R1, SECT571K1, SECT571R1, SECP160K1, SECP160R1,
            SECP160R2, SECP192K1, SECP192R1, SECP224K1, SECP224R1, SECP256K1, SECP256R1, SECP384R1, SECP521R1,
            BRAINPOOLP256R1, BRAINPOOLP384R1, BRAINPOOLP512R1, X25519, X448 };
    }

    /**
     * The first element is the most preferred: X448 and X25519 lead, then secp521r1, secp384r1,
     * secp256r1 and the Brainpool curves, and the list ends with the 163-bit sect curves.
     */
    public static JsseNamedCurve[] getAllNamedCurvesInPreferredOrder()
    {
        /*
         * The arbitrary curve types are omitted from this set.
         */
        return new JsseNamedCurve[] { X448, X25519,
                // others
                SECP521R1, SECP384R1, SECP256R1, BRAINPOOLP512R1, BRAINPOOLP384R1, BRAINPOOLP256R1, SECP256K1,
                SECP224R1, SECP224K1, SECT571R1, SECT571K1, SECT409R1, SECT409K1, SECT283R1, SECT283K1, SECT239K1,
                SECT233R1, SECT233K1, SECP192R1, SECP192K1, SECP160R2, SECP160R1, SECP160K1, SECT193R2, SECT193R1,
                SECT163R2, SECT163R1, SECT163K1 };
    }

    /**
     * Returns only eight curves: X448, X25519, secp521r1, secp384r1, secp256r1 and the three
     * Brainpool curves, again as a new array.
     */
    public static JsseNamedCurve[] getFipsApprovedNamedCurves() {
        /*
         * The arbitrary curve types are omitted from this set.
         */
        return new JsseNamedCurve[] { X448, X25519, SECP521R1, SECP384R1, SECP256R1, BRAINPOOLP512R1, BRAINPOOLP384R1,
                BRAINPOOLP256R1 };
    }

    /**
     * All three fields are set only by the constructor and never change afterwards.
     */
    private final transient String jsseName;
    private final transient Integer namedCurve;
    private final transient JsseNamedGroup jsseNamedGroup;

    JsseNamedCurve(final String jsseName, final Integer namedCurve, final JsseNamedGroup jsseNamedGroup) {
        this.jsseName = jsseName;
        this.namedCurve = namedCurve;
        this.jsseNamedGroup = jsseNamedGroup;
    }

    /**
     * @return the JSSE name of the NamedCurve.
     */
    public String getJsseName() { return jsseName; }

    /**
     * @return the value of the TLS NamedCurve.
     */
    public Integer getValue() {
        return namedCurve;
    }

    /**
     * Returns the paired group, e.g. SECP256R1 with code 23 gives JsseNamedGroup.SECP256R1, also
     * declared with code 23.
     */
    public JsseNamedGroup getJsseNamedGroup() {
        return jsseNamedGroup;
    }

    /**
     * Printing a constant yields its JSSE name, e.g. "secp256r1" rather than the constant name
     * SECP256R1.
     */
    @Override
    public String toString() {
        return getJsseName();
    }
}
