/*
 * Maps each bulk encryption algorithm between its JSSE name string and its integer code, and
 * MAPPER indexes every constant by both so either one resolves to the constant.
 */
package eu.zalsatro.digit.ecas.util.httpclient.protocol.bouncycastle;

/**
 * JSSE mapping for encryption algorithms.
 * 
 */
public enum JsseEncryptionAlgorithm implements JsseMapping<Integer> {
	NULL("NULL", 0),
	RC4_40("RC4_40", 1),
	RC4_128("RC4_128", 2),
	RC2_CBC_40("RC2_CBC_40", 3),
	IDEA_CBC("IDEA_CBC", 4),
	DES40_CBC("DES40_CBC", 5),
	DES_CBC("DES_CBC", 6),
	/**
	 * A Java identifier cannot start with a digit, so name-based lookups through MAPPER must use
	 * "3DES_EDE_CBC" while valueOf needs TRIPLE_DES_EDE_CBC.
	 */
	TRIPLE_DES_EDE_CBC("3DES_EDE_CBC", 7),
	AES_128_CBC("AES_128_CBC", 8),
	AES_256_CBC("AES_256_CBC", 9),
	AES_128_GCM("AES_128_GCM", 10),
	AES_256_GCM("AES_256_GCM", 11),
	CAMELLIA_128_CBC("CAMELLIA_128_CBC", 12),
	CAMELLIA_256_CBC("CAMELLIA_256_CBC", 13),
	SEED_CBC("SEED_CBC", 14),
	/**
	 * Codes do not follow declaration order (22 to 25 come before 15 to 21), so a constant's
	 * ordinal is not its code; MAPPER keys on the code, which makes the order irrelevant there.
	 */
	ARIA_128_CBC("ARIA_128_CBC", 22),
	ARIA_256_CBC("ARIA_256_CBC", 23),
	ARIA_128_GCM("ARIA_128_GCM", 24),
	ARIA_256_GCM("ARIA_256_GCM", 25),
	AES_128_CCM("AES_128_CCM", 15),
	AES_128_CCM_8("AES_128_CCM_8", 16),
	AES_256_CCM("AES_256_CCM", 17),
	AES_256_CCM_8("AES_256_CCM_8", 18),
	CAMELLIA_128_GCM("CAMELLIA_128_GCM", 19),
	CAMELLIA_256_GCM("CAMELLIA_256_GCM", 20),
	CHACHA20_POLY1305("CHACHA20_POLY1305", 21),
	AES_128_OCB_TAGLEN96("AES_128_OCB_TAGLEN96", 103),
	AES_256_OCB_TAGLEN96("AES_256_OCB_TAGLEN96", 104);

	/** Mapper for faster lookup of JSSE names to enum and enum to values */
	static final JsseMapper<Integer, JsseEncryptionAlgorithm> MAPPER = new JsseMapper<Integer, JsseEncryptionAlgorithm>(values());

	private final transient String jsseName;

	private final transient Integer encryptionAlgorithm;

	JsseEncryptionAlgorithm(final String jsseName, final Integer encryptionAlgorithm) {
		this.jsseName = jsseName;
		this.encryptionAlgorithm = encryptionAlgorithm;
	}

	@Override
	public String getJsseName() {
		return jsseName;
	}

	@Override
	public Integer getValue() {
		return encryptionAlgorithm;
	}

	@Override
	public String toString() {
		return getJsseName();
	}
}
