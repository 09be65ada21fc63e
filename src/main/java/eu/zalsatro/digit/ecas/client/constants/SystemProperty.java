package eu.zalsatro.digit.ecas.client.constants;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * System properties used by the ECAS client. 
 * 
 */
public final class SystemProperty extends AbstractConstant
		implements Constant, Serializable {

	/**
	 * Changing this value makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = 3591138585520285273L;

	/** Logging configuration of the client.
	 */
	public static final SystemProperty LOGGING = new SystemProperty("eu.zalsatro.digit.ecas.client.logging");

	/** Location of the configuration file.
	 */
	public static final SystemProperty CONFIG_FILE = new SystemProperty("eu.zalsatro.digit.ecas.client.configFile");

	/** Property that determines whether the Log4j repository selector 
	 * will be enabled.
	 */
	public static final SystemProperty LOG4J_REPOSITORY_SELECTOR_ENABLED = new SystemProperty("eu.zalsatro.digit.ecas.client.logging.log4jRepositorySelectorEnabled");

	/** Property that disables log4j based logging.
	 */
	public static final SystemProperty LOG4J_DISABLED = new SystemProperty("eu.zalsatro.digit.ecas.client.logging.log4jDisabled");

	/** Checks for update to config file will be done every this millis (default: 60 sec). 
	 */
	public static final SystemProperty CONFIG_FILE_RELOADING_CHECK_INTERVAL_MILLIS = new SystemProperty("eu.zalsatro.digit.ecas.client.configFileReloading.checkIntervalMillis", "60000");

	/** Expands the property values provided in the config file. 
	 * This is by default set to true. 
	 */
	public static final SystemProperty CONFIG_FILE_EXPAND_PROPERTIES = new SystemProperty("eu.zalsatro.digit.ecas.client.configFile.expandProperties", "true"/*default*/);

	/** Enables caching of configuration created from adapters.
	 * This is by default set to true. 
	 */
	public static final SystemProperty CONFIG_ADAPTER_CACHING = new SystemProperty("eu.zalsatro.digit.ecas.client.configAdapterCaching", "true"/*default*/);
	
	/** Property that determines whether insecure cipher suites are too accepted for TLS connections when connecting to ECAS. */
	public static final SystemProperty ALLOW_LEGACY_CIPHER_SUITES =
		new SystemProperty("eu.zalsatro.digit.ecas.client.allowLegacyCipherSuites", "false");
	
	/** Property that determines whether legacy TLS protocols are too accepted for TLS connections when connecting to ECAS. */
	public static final SystemProperty ALLOW_LEGACY_TLS_PROTOCOLS =
		new SystemProperty("eu.zalsatro.digit.ecas.client.allowLegacyTlsProtocols", "false");
	
	/** Property that determines whether an error resolving the ECAS hostname through DNS is ignored. */
	public static final SystemProperty IGNORE_ECAS_HOSTNAME_DNS_RESOLUTION_ERROR =
		new SystemProperty("eu.zalsatro.digit.ecas.client.ignoreEcasHostnameDnsResolutionError", "false");

	/** Property that specifies the request character encoding. */
	public static final SystemProperty TOMCAT_REQUEST_CHARACTER_ENCODING =
		new SystemProperty("eu.zalsatro.digit.ecas.client.tomcat.requestCharacterEncoding");
	
	/** Property that specifies the default minimum prime bits for TLS. */
	public static final SystemProperty TLS_DH_DEFAULT_MINIMUM_PRIME_BITS =
		new SystemProperty("eu.zalsatro.digit.ecas.client.tls.dh.minimumPrimeBits", "2048");
	
	/** Property that specifies whether or not to allow unrestricted groups for TLS. */
	public static final SystemProperty TLS_DH_UNRESTRICTED_GROUPS =
		new SystemProperty("eu.zalsatro.digit.ecas.client.tls.dh.unrestrictedGroups", "false");
	
	/** Property that specifies whether or not to allow wrong key alias in local keystore when using script client private key. */
	public static final SystemProperty ALLOW_WRONG_KEY_ALIAS_IN_SCRIPT_CLIENT_KEYSTORE =
		new SystemProperty("eu.zalsatro.digit.ecas.client.allowWrongKeyAliasInScriptClientKeystore", "false");

	/**
	 * The default value of the system property.
	 */
	private final String defaultValue;
	
	/**
	 * Constructor with no default value.
	 * 
	 * @param propertyName the property name.
	 */
	private SystemProperty(final String propertyName) {
		// A null default means the property has no fallback, and getDefaultValue then returns
		// null.
		this(propertyName, null);
	}

	/**
	 * Constructor with a default value.
	 * 
	 * @param propertyName the property name.
	 * @param defaultValue the default property value.
	 */
	private SystemProperty(final String propertyName, final String defaultValue) {
		super(propertyName);
		this.defaultValue = defaultValue;
	}

	/**
	 * Gets the default value of the system property.
	 * 
	 * @return the default value of the system property.
	 */
	public String getDefaultValue() {
		// Defaults are strings, for example "60000" for the reload check interval, which is 60
		// seconds.
		return defaultValue;
	}

	/** The next ordinal value. */
	private static int nextOrdinal = 0;

	/** The assigned ordinal number. */
	private final int ordinal = nextOrdinal++;

	/** All properties, indexed by ordinal, used to canonicalize
	 * deserialized instances.
	 */
	private static final SystemProperty[] VALUES = {
		LOGGING, 
		CONFIG_FILE,
		LOG4J_REPOSITORY_SELECTOR_ENABLED,
		LOG4J_DISABLED,
		CONFIG_FILE_RELOADING_CHECK_INTERVAL_MILLIS,
		CONFIG_FILE_EXPAND_PROPERTIES,
		CONFIG_ADAPTER_CACHING,
		ALLOW_LEGACY_CIPHER_SUITES,
		ALLOW_LEGACY_TLS_PROTOCOLS,
		IGNORE_ECAS_HOSTNAME_DNS_RESOLUTION_ERROR,
		TOMCAT_REQUEST_CHARACTER_ENCODING,
		TLS_DH_DEFAULT_MINIMUM_PRIME_BITS,
		TLS_DH_UNRESTRICTED_GROUPS,
		ALLOW_WRONG_KEY_ALIAS_IN_SCRIPT_CLIENT_KEYSTORE
	};

	/**
	 * Ordinals come from nextOrdinal++ while the constants are built in declaration order, LOGGING
	 * being 0 and ALLOW_WRONG_KEY_ALIAS_IN_SCRIPT_CLIENT_KEYSTORE 13, so VALUES must keep that
	 * order and new properties go at the end of both. The later "= 0" initializer of nextOrdinal
	 * runs after the constants and leaves their ordinals unchanged.
	 */
	Object readResolve() throws ObjectStreamException {
        // Returning the shared instance keeps identity comparison working after deserialization.
        return VALUES[ordinal];    // Canonicalize
    }
}
