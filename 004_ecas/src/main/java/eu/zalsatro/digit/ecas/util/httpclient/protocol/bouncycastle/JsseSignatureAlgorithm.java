/*
 * Enumerates TLS signature algorithms as a JSSE name, a short code and a flag saying whether that
 * code is implemented. MAPPER is built from these constants. Only the first four constants, codes
 * 0 to 3, are flagged as implemented. The rest exist so that codes such as 7 or 0xED still resolve
 * to a constant when JsseSignatureAndHashAlgorithm builds its pairs.
 */
package eu.zalsatro.digit.ecas.util.httpclient.protocol.bouncycastle;

public enum JsseSignatureAlgorithm implements JsseMapping<Short> {

    ANONYMOUS                   ("ANONYMOUS",                   (short)0,     true),
    RSA                         ("RSA",                         (short)1,     true),
    DSA                         ("DSA",                         (short)2,     true),
    ECDSA                       ("ECDSA",                       (short)3,     true),

    // not implemented

    APPLE_SIGN_4                ("APPLE_SIGN_4",    (short)4, false),
    APPLE_SIGN_5                ("APPLE_SIGN_5",    (short)5, false),
    APPLE_SIGN_6                ("APPLE_SIGN_6",    (short)6, false),
    ED448                       ("ED448",           (short)8, false),
    /**
     * ED25519 is declared after ED448 although its code is lower, so values() order is not code
     * order.
     */
    ED25519                     ("ED25519",         (short)7, false),
    APPLE_SIGN_237              ("APPLE_SIGN_237", (short)0xED, false),
    APPLE_SIGN_238              ("APPLE_SIGN_238", (short)0xEE, false),
    APPLE_SIGN_239              ("APPLE_SIGN_239", (short)0xEF, false),
    ;

    /**
     * Returns a clone so callers cannot change the shared array. That array is a hand-written list
     * of ANONYMOUS, RSA, DSA and ECDSA and is not derived from the implemented flag, so changing a
     * constant's flag also means editing that list.
     */
    public static JsseSignatureAlgorithm[] implementedValues() {
        return IMPLEMENTED_VALUES.clone();
    }

    // Map
    static final JsseMapper<Short, JsseSignatureAlgorithm> MAPPER =
            new JsseMapper<>(JsseSignatureAlgorithm.values());

    //////////////////////////////////////////////////////////////////////

    private static final JsseSignatureAlgorithm[] IMPLEMENTED_VALUES = new JsseSignatureAlgorithm[]{
            ANONYMOUS, RSA, DSA, ECDSA};

    private final transient String  name;
    private final transient short value;
    private final transient boolean implemented;

    JsseSignatureAlgorithm(final String name, final short value, final boolean implemented) {
        this.name = name;
        this.value = value;
        this.implemented = implemented;
    }

    public String getJsseName() {
        return name;
    }

    @Override
    public Short getValue() {
        return value;
    }

    /**
     * JsseSignatureAndHashAlgorithm combines this flag with the hash side to decide whether a pair
     * counts as implemented.
     */
    public boolean isImplemented() {
        return implemented;
    }

    @Override
    public String toString() {
        return getJsseName();
    }
}
