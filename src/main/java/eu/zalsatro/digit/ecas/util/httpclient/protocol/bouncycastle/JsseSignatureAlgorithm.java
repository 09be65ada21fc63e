/*
 * Maps TLS signature algorithm codes to constants that hold a JSSE name and an implemented flag.
 * MAPPER gives lookup by code; JsseSignatureAndHashAlgorithm uses it to resolve the signature half
 * of each pair and to decide whether that pair is implemented. implementedValues and the
 * preference list hand out fresh arrays, so callers cannot alter a shared order.
 */
package eu.zalsatro.digit.ecas.util.httpclient.protocol.bouncycastle;

/**
 * RFC 5246 7.4.1.4.1
 *
 */
public enum JsseSignatureAlgorithm implements JsseMapping<Short> {
    /**
     * Declaration order is not code order: ED25519 (7) and ED448 (8) come before the RSA-PSS codes
     * 4 to 6, so values() must not be read as numeric order.
     */
    ANONYMOUS("ANONYMOUS", (short)0, true),
    RSA("RSA", (short)1, true),
    DSA("DSA", (short)2, true),
    ECDSA("ECDSA", (short)3, true),
	ED25519("ED25519", (short)7, true),
    ED448("ED448", (short)8, true),
    RSA_PSS_RSAE_SHA256("RSA_PSS_RSAE_SHA256", (short)4, true),
    RSA_PSS_RSAE_SHA384("RSA_PSS_RSAE_SHA384", (short)5, true),
    RSA_PSS_RSAE_SHA512("RSA_PSS_RSAE_SHA512", (short)6, true),
    RSA_PSS_PSS_SHA256("RSA_PSS_PSS_SHA256", (short)9, true),
    RSA_PSS_PSS_SHA384("RSA_PSS_PSS_SHA384", (short)10, true),
    RSA_PSS_PSS_SHA512("RSA_PSS_PSS_SHA512", (short)11, true),

    // Apple proprietary values.
    APPLE_SIGN_237("APPLE_SIGN_237", (short)237, false),
    /**
     * The Apple codes 237 to 239 are known to MAPPER but flagged not implemented, so any
     * signature-and-hash pair using them reports isImplemented false.
     */
    APPLE_SIGN_238("APPLE_SIGN_238", (short)238, false),
    APPLE_SIGN_239("APPLE_SIGN_239", (short)239, false);

    static final JsseMapper<Short, JsseSignatureAlgorithm> MAPPER = new JsseMapper<>(values());

    /**
     * Holds exactly the twelve constants whose flag is true, but is written out by hand, so a
     * newly implemented constant has to be added here as well; RSA-PSS runs SHA-512, then SHA-384,
     * then SHA-256.
     */
    private static final JsseSignatureAlgorithm[] IMPLEMENTED_VALUES = new JsseSignatureAlgorithm[] { ANONYMOUS, RSA,
        DSA, ECDSA, ED25519, ED448, RSA_PSS_RSAE_SHA512, RSA_PSS_PSS_SHA512, RSA_PSS_RSAE_SHA384, RSA_PSS_PSS_SHA384,
        RSA_PSS_RSAE_SHA256, RSA_PSS_PSS_SHA256 };

    /**
     * Clones so each caller gets its own copy and cannot reorder or overwrite IMPLEMENTED_VALUES.
     */
    public static JsseSignatureAlgorithm[] implementedValues() {
        return IMPLEMENTED_VALUES.clone();
    }


    /**
     * Describes the order of signature algorithms supported.
     * 
     * @return the supported {@code SignatureAlgorithm}s in order of preference.
     */
    public static JsseSignatureAlgorithm[] getAllSignatureAlgorithmsInPreferredOrder()
    {
        // The implemented set without ANONYMOUS, reordered: ED25519 and ED448 first, then RSA-PSS
        // from SHA-512 down, then plain RSA, ECDSA and DSA last.
        return new JsseSignatureAlgorithm[] { ED25519, ED448, RSA_PSS_RSAE_SHA512, RSA_PSS_PSS_SHA512,
            RSA_PSS_RSAE_SHA384, RSA_PSS_PSS_SHA384, RSA_PSS_RSAE_SHA256, RSA_PSS_PSS_SHA256, RSA, ECDSA, DSA };
    }

    private final transient String name;
    private final transient short value;
	private final transient boolean implemented;

    JsseSignatureAlgorithm(final String name, final short value, final boolean implemented) {
        this.name = name;
        this.value = value;
        this.implemented = implemented;
    }

    /**
     * @return the JSSE name of the SignatureAlgorithm.
     */
    public String getJsseName() { return name; }

    /**
     * @return the value of the TLS SignatureAlgorithm.
     */
    public Short getValue() {
        return value;
    }
	
	/**
	 * Reads only the flag given in the declaration; it does not consult IMPLEMENTED_VALUES.
	 */
	public boolean isImplemented() {
        return implemented;
    }

    @Override
    public String toString() {
        return getJsseName();
    }

}
