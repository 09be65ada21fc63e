package eu.zalsatro.digit.ecas.util.httpclient.protocol.bouncycastle;

/**
 * JSSE mapping for hash algorithms.
 * 
 */
public enum JsseHashAlgorithm implements JsseMapping<Short>
{
	/**
	 * The third argument must agree with IMPLEMENTED_VALUES, since both mark the same seven
	 * entries, NONE to SHA512. No constant has the value 7.
	 */
	NONE("NONE", (short)0, true), MD5("MD5", (short)1, true), SHA1("SHA1", (short)2, true), SHA224("SHA224", (short)3, true), SHA256("SHA256", (short)4, true), SHA384("SHA384", (short)5, true), SHA512("SHA512", (short)6, true), INTRINSIC("INTRINSIC", (short)8, false), APPLE_HASH_237("APPLE_HASH_237", (short)237, false), APPLE_HASH_238("APPLE_HASH_238", (short)238, false), APPLE_HASH_239("APPLE_HASH_239", (short)239, false);
	
	/** Mapper for faster lookup of JSSE names to enum and enum to values */
	static final JsseMapper<Short, JsseHashAlgorithm> MAPPER = new JsseMapper<Short, JsseHashAlgorithm>(values());
	
	/** Implemented values */
	private static final JsseHashAlgorithm[] IMPLEMENTED_VALUES = new JsseHashAlgorithm[] {NONE, MD5, SHA1, SHA224, SHA256, SHA384, SHA512};
	
	/**
	 * Get all implemented values.
	 * 
	 * @return All implemented values.
	 */
	public static JsseHashAlgorithm[] implementedValues()
	{
		// Cloned so that a caller who changes the returned array cannot alter the shared
		// IMPLEMENTED_VALUES.
		return IMPLEMENTED_VALUES.clone();
	}
	
	/** JSSE name */
	private final transient String name;

	/** Value */
	private final transient Short value;
	
	/** Whether implemented */
	private final transient boolean implemented;
	
	/**
	 * Constructor.
	 * 
	 * @param name JSSE name.
	 * @param value Value.
	 * @param implemented {@code true} if implemented.
	 */
	JsseHashAlgorithm(String name, short value, boolean implemented)
	{
		this.name = name;
		// The short is autoboxed, and MAPPER keys on this Short. Value lookups therefore need a
		// Short: an Integer 4 does not find SHA256.
		this.value = value;
		this.implemented = implemented;
	}
	
	@Override
	public String getJsseName()
	{
		return name;
	}
	
	@Override
	public Short getValue()
	{
		return value;
	}
	
	/**
	 * Check if this value is implemented.
	 * 
	 * @return {@code true} if it is implemented.
	 */
	public boolean isImplemented()
	{
		return implemented;
	}

	@Override
	public String toString()
	{
		return getJsseName();
	}
}
