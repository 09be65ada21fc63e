/*
 * Maps each elliptic curve between its JSSE name string and its integer code, and links each curve
 * to a JsseNamedGroup constant. MAPPER indexes every constant both by name and by code, so a
 * lookup from either side finds the same constant. getAllNamedCurves returns the 28 curves coded 1
 * to 28, leaving out the two arbitrary explicit entries, and getFipsApprovedNamedCurves returns a
 * nine-curve subset of those; both build a new array on each call.
 */
package eu.zalsatro.digit.ecas.util.httpclient.protocol.bouncycastle;

/**
 * JSSE mapping for named curve.
 * 
 */
public enum JsseNamedCurve implements JsseMapping<Integer> {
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
	BRAINPOOLP256R1("brainpoolP256r1", 26, JsseNamedGroup.BRAINPOOLP256R1),
	BRAINPOOLP384R1("brainpoolP384r1", 27, JsseNamedGroup.BRAINPOOLP384R1),
	BRAINPOOLP512R1("brainpoolP512r1", 28, JsseNamedGroup.BRAINPOOLP512R1),
	/**
	 * The two arbitrary explicit entries use codes 0xFF01 and 0xFF02 (65281 and 65282), far above
	 * the 1 to 28 range, so their keys in MAPPER's value map never clash with a named curve.
	 */
	ARBITRARY_EXPLICIT_PRIME_CURVES("arbitrary_explicit_prime_curves", 0xFF01, JsseNamedGroup.ARBITRARY_EXPLICIT_PRIME_CURVES),
	ARBITRARY_EXPLICIT_CHAR2_CURVES("arbitrary_explicit_char2_curves", 0xFF02, JsseNamedGroup.ARBITRARY_EXPLICIT_CHAR2_CURVES);

	/** Mapper for faster lookup of JSSE names to enum and enum to values */
	static final JsseMapper<Integer, JsseNamedCurve> MAPPER = new JsseMapper<Integer, JsseNamedCurve>(values());

	/**
	 * Get all named curves.
	 * 
	 * @return Array of all named curves.
	 */
	public static JsseNamedCurve[] getAllNamedCurves() {
		// A fresh array is built on each call, so a caller may change it without affecting later
		// callers or the enum itself.
		return new JsseNamedCurve[] {
			SECT163K1, SECT163R1, SECT163R2, SECT193R1, SECT193R2, SECT233K1, SECT233R1, SECT239K1, SECT283K1, SECT283R1, SECT409K1, SECT409R1, SECT571K1, SECT571R1, SECP160K1, SECP160R1, SECP160R2, SECP192K1, SECP192R1, SECP224K1,
			SECP224R1, SECP256K1, SECP256R1, SECP384R1, SECP521R1, BRAINPOOLP256R1, BRAINPOOLP384R1, BRAINPOOLP512R1
		};
	}

	/**
	 * Get all FIPS approved named curves.
	 * 
	 * @return Array of all FIPS approved named curves.
	 */
	public static JsseNamedCurve[] getFipsApprovedNamedCurves() {
		return new JsseNamedCurve[] {
			SECP224K1, SECP224R1, SECP256K1, SECP256R1, SECP384R1, SECP521R1, BRAINPOOLP256R1, BRAINPOOLP384R1, BRAINPOOLP512R1
		};
	}

	private final transient String jsseName;

	/**
	 * Serves as the key in MAPPER's value map; two constants sharing a code would leave only the
	 * later one reachable by value, and every code here is distinct.
	 */
	private final transient Integer namedCurve;

	private final transient JsseNamedGroup jsseNamedGroup;

	JsseNamedCurve(final String jsseName, final Integer namedCurve, final JsseNamedGroup jsseNamedGroup) {
		this.jsseName = jsseName;
		this.namedCurve = namedCurve;
		this.jsseNamedGroup = jsseNamedGroup;
	}

	@Override
	public String getJsseName() {
		return jsseName;
	}

	@Override
	public Integer getValue() {
		return namedCurve;
	}

	/**
	 * Get the associated named group.
	 * 
	 * @return Named group.
	 */
	public JsseNamedGroup getJsseNamedGroup() {
		return jsseNamedGroup;
	}

	/**
	 * Printing or logging a constant therefore gives the JSSE spelling, such as "brainpoolP256r1",
	 * not the constant name BRAINPOOLP256R1.
	 */
	@Override
	public String toString() {
		return getJsseName();
	}
}
