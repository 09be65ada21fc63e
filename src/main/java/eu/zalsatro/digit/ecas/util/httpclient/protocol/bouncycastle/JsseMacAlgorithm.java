package eu.zalsatro.digit.ecas.util.httpclient.protocol.bouncycastle;

/**
 * JSSE mapping for MAC algorithms.
 * 
 */
public enum JsseMacAlgorithm implements JsseMapping<Integer> {
	/**
	 * Values repeat: MD5 and HMAC_MD5 share 1, and SHA and HMAC_SHA1 share 2. MAPPER keeps the
	 * later constant, so fromValue(1) gives HMAC_MD5.
	 */
	NULL("NULL", 0), MD5("MD5", 1), SHA("SHA-1", 2), HMAC_MD5("HMAC_MD5", 1), HMAC_SHA1("HMAC_SHA1", 2), HMAC_SHA256("HMAC_SHA256", 3), HMAC_SHA384("HMAC_SHA384", 4), HMAC_SHA512("HMAC_SHA512", 5);

	/** Mapper for faster lookup of JSSE names to enum and enum to values */
	static final JsseMapper<Integer, JsseMacAlgorithm> MAPPER = new JsseMapper<Integer, JsseMacAlgorithm>(values());

	private final transient String jsseName;

	private final transient Integer macAlgorithm;

	JsseMacAlgorithm(final String jsseName, final Integer macAlgorithm) {
		this.jsseName = jsseName;
		this.macAlgorithm = macAlgorithm;
	}

	@Override
	public String getJsseName() {
		return jsseName;
	}

	@Override
	public Integer getValue() {
		return macAlgorithm;
	}

	@Override
	public String toString() {
		return getJsseName();
	}
}
