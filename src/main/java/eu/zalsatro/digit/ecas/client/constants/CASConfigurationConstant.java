/*
 * Names the CAS client filter parameters as constants and maps incoming strings back to them. Each
 * constant except CAS_PREFIX can be found either by its bare key or by that key joined to the
 * CAS_PREFIX text with a dot. Both lookups trim and lowercase the input and return null when
 * nothing matches. readResolve returns the canonical instance by ordinal, so deserialized copies
 * stay unique.
 */
package eu.zalsatro.digit.ecas.client.constants;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Immutable CAS Configuration Constants instances. <br>
 * <br>
 * MT-Safe.
 */
public final class CASConfigurationConstant extends AbstractConstant implements Constant, Serializable {
	
	private static final long serialVersionUID = 6407489116996915561L;

	/**
	 * The prefix of the CAS client filter parameters.
	 */
	public static final CASConfigurationConstant CAS_PREFIX = new CASConfigurationConstant(
		"edu.yale.its.tp.cas.client.filter");
	
	/**
	 * CAS configuration key for the login URL.
	 */
	public static final CASConfigurationConstant LOGIN_URL = new CASConfigurationConstant("loginUrl");
	
	/**
	 * CAS configuration key for the validate URL.
	 */
	public static final CASConfigurationConstant VALIDATE_URL = new CASConfigurationConstant("validateUrl");
	
	/**
	 * CAS configuration key for the server name.
	 */
	public static final CASConfigurationConstant SERVER_NAME = new CASConfigurationConstant("serverName");
	
	/**
	 * CAS configuration key for the service URL.
	 */
	public static final CASConfigurationConstant SERVICE_URL = new CASConfigurationConstant("serviceUrl");
	
	/**
	 * CAS configuration key for the re-authentication (Renew) behaviour.
	 */
	public static final CASConfigurationConstant RENEW = new CASConfigurationConstant("renew");
		
	/**
	 * CAS configuration key for the authorized proxy configuration.
	 */
	public static final CASConfigurationConstant AUTHORIZED_PROXY = new CASConfigurationConstant("authorizedProxy");
	
	/**
	 * CAS configuration key for the proxy URL.
	 */
	public static final CASConfigurationConstant PROXY_URL = new CASConfigurationConstant("proxyUrl");
	
	private CASConfigurationConstant(final String name) {
		super(name);
	}
	
	private static int nextOrdinal = 0;
	
	/**
	 * Ordinals follow declaration order, 0 to 7, the same order as VALUES. A new constant must be
	 * added at the same position in both places for readResolve to stay correct.
	 */
	private final int ordinal = nextOrdinal++;
	
	private static final CASConfigurationConstant[] VALUES =
		{CAS_PREFIX, LOGIN_URL, VALIDATE_URL, SERVER_NAME, SERVICE_URL, RENEW, AUTHORIZED_PROXY, PROXY_URL};
	
	private static final Map FROM_KEY;
	
	private static final Map FROM_PARAM;
	
	static {
		final Map keys = new HashMap(VALUES.length);
		final Map params = new HashMap(VALUES.length);
		
		// Index 0 (CAS_PREFIX) is not a key itself and is skipped.
		for (int i = 1; i < VALUES.length; i++) {
			// Keys are stored lowercase, so "loginUrl" is held as "loginurl" and matches however
			// the caller capitalizes it.
			keys.put(VALUES[i].toString().toLowerCase(Locale.ENGLISH), VALUES[i]);
			// This builds the full parameter form, for example
			// "edu.yale.its.tp.cas.client.filter.loginurl" for LOGIN_URL.
			params.put(CAS_PREFIX.toString().toLowerCase(Locale.ENGLISH) + "." +
					VALUES[i].toString().toLowerCase(Locale.ENGLISH), VALUES[i]);
		}
		
		FROM_KEY = Collections.unmodifiableMap(keys);
		FROM_PARAM = Collections.unmodifiableMap(params);
	}
	
	Object readResolve() throws ObjectStreamException {
		return VALUES[this.ordinal];
	}
	
	/**
	 * Returns the CASConfigurationConstant matching the key, or <code>null</code> if none exists.
	 * @param key the key.
	 * @return the CASConfigurationConstant matching the key, or <code>null</code> if none exists.
	 */
	public static CASConfigurationConstant fromKey(final String key) {
		// Matches only bare keys. The prefixed parameter form, or the prefix itself, yields null,
		// and a null key throws NullPointerException from trim.
		return (CASConfigurationConstant) FROM_KEY.get(key
			.trim().toLowerCase(Locale.ENGLISH));
	}
	
	/**
	 * Returns the CASConfigurationConstant matching the parameter, or <code>null</code> if none exists.
	 * @param parameter the parameter.
	 * @return the CASConfigurationConstant matching the parameter, or <code>null</code> if none exists.
	 */
	public static CASConfigurationConstant fromParameter(final String parameter) {
		// For " edu.yale.its.tp.cas.client.filter.proxyUrl " this trims, lowercases and returns
		// PROXY_URL, while a bare key such as "proxyUrl" yields null.
		return (CASConfigurationConstant) FROM_PARAM.get(parameter
			.trim().toLowerCase(Locale.ENGLISH));
	}
}
