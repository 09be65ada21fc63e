package eu.zalsatro.digit.ecas.util.httpclient.protocol.bouncycastle;

/**
 * Objects mapping to JSSE.
 * 
 * @param <T> Value type.
 */
interface JsseMapping<T> {
	/**
	 * Get the associated JSSE name.
	 * 
	 * @return JSSE name.
	 */
	String getJsseName();

	/**
	 * Get the value.
	 * 
	 * @return Value.
	 */
	T getValue();
}
