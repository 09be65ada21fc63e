/*
 * Defines the fixed set of JVM system property names the client reads for its configuration. Each
 * name may be paired with a default value, which is kept as a string. Each constant takes an
 * ordinal from its declaration order. readResolve returns the matching VALUES entry, so a
 * deserialized copy collapses back to the canonical instance.
 */
package eu.zalsatro.digit.ecas.client.constants;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * Typesafe enumeration class to represent the various JVM system propeties used to configure the client.
 */
public final class SystemProperty extends AbstractConstant implements Constant, Serializable {

    /**
     * Fixed stream version identifier for serialized SystemProperty instances.
     */
    private static final long serialVersionUID = 3591138585520285273L;

	/**
	 * Constants built through the one-argument constructor, such as this one, report a null
	 * default value.
	 */
	public static final SystemProperty LOGGING =
			new SystemProperty("eu.zalsatro.digit.ecas.client.logging");
	public static final SystemProperty CONFIG_FILE =
			new SystemProperty("eu.zalsatro.digit.ecas.client.configFile");
	public static final SystemProperty LOG4J_REPOSITORY_SELECTOR_ENABLED =
			new SystemProperty("eu.zalsatro.digit.ecas.client.logging.log4jRepositorySelectorEnabled");
	public static final SystemProperty LOG4J_DISABLED =
			new SystemProperty("eu.zalsatro.digit.ecas.client.logging.log4jDisabled");
    // default to 60 seconds
	public static final SystemProperty CONFIG_FILE_RELOADING_CHECK_INTERVAL_MILLIS =
			new SystemProperty("eu.zalsatro.digit.ecas.client.configFileReloading.checkIntervalMillis", "60000");
	/**
	 * Defaults are plain strings: the reload interval above defaults to "60000" and these two
	 * flags to "true". Parsing them is left to whoever reads the property.
	 */
	public static final SystemProperty CONFIG_FILE_EXPAND_PROPERTIES =
			new SystemProperty("eu.zalsatro.digit.ecas.client.configFile.expandProperties", "true");
	public static final SystemProperty CONFIG_ADAPTER_CACHING =
			new SystemProperty("eu.zalsatro.digit.ecas.client.configAdapterCaching", "true");
    /**
     * If enabled, legacy cipher suites will be available.
     * This property is set to false by default.
     */
	public static final SystemProperty ALLOW_LEGACY_CIPHER_SUITES =
			new SystemProperty("eu.zalsatro.digit.ecas.client.allowLegacyCipherSuites", "false");

    /**
     * If enabled, the client will not check ECAS hostname DNS resolution anymore.
     * <br/>
     * <b>THIS PROPERTY MUST BE USED CAREFULLY.</b>
     * By default, this property is set to:
     * <code>false</code>
     */
    public static final SystemProperty IGNORE_ECAS_HOSTNAME_DNS_RESOLUTION_ERROR =
            new SystemProperty("eu.zalsatro.digit.ecas.client.ignoreEcasHostnameDnsResolutionError", "false");

    /**
     * The default value for this property, if any.
     */
    private final String defaultValue;

    /**
     * Simple ctor to create a new constant with no default value.
     *
     * @param name the name of this JVM system property.
     */
    private SystemProperty(final String name) {
        // Delegates with a null default, so getDefaultValue returns null for LOGGING, CONFIG_FILE
        // and both LOG4J properties.
        this(name, null);
    }

    /**
     * Simple ctor to create a new constant.
     *
     * @param name the name of this JVM system property.
     * @param defaultValue a default value for this property.
     */
    private SystemProperty(final String name, final String defaultValue) {
        super(name);
        // Stored as given, with no check that the string parses as the type the property is read
        // as.
        this.defaultValue = defaultValue;
    }


    /**
     * Returns the default value of this system property.
     *
     * @return the default value of this system property.
     */
    public String getDefaultValue() {
        // Returns the string given at construction, or null when none was given. It does not read
        // the live system property.
        return defaultValue;
    }
    
    /* --------------------------------------------------------------------------------------------- *
     * From here to the end of this file the code is dedicated to making the constant "safe".        * 
     * --------------------------------------------------------------------------------------------- */

    /** The ordinal of this constant. */
    private final int ordinal = nextOrdinal++;

    /** The number of enum constants in this class. */
    private static int nextOrdinal = 0;

    /** Construct the array of values. */
    private static final SystemProperty[] VALUES =
            {
                LOGGING,
                CONFIG_FILE,
                LOG4J_REPOSITORY_SELECTOR_ENABLED,
                LOG4J_DISABLED,
                CONFIG_FILE_RELOADING_CHECK_INTERVAL_MILLIS,
                CONFIG_FILE_EXPAND_PROPERTIES,
                CONFIG_ADAPTER_CACHING,
                ALLOW_LEGACY_CIPHER_SUITES,
                IGNORE_ECAS_HOSTNAME_DNS_RESOLUTION_ERROR
            };


    /**
     * Ensure that the deserialization preserves the Singleton property of the constants.
     *
     * @return a restored constant.
     * @throws ObjectStreamException in case of a error.
     */
    Object readResolve() throws ObjectStreamException {
        // Ordinals run from 0 for LOGGING to 8 for IGNORE_ECAS_HOSTNAME_DNS_RESOLUTION_ERROR,
        // matching the VALUES order. A new constant must take the same position in both, or a
        // restored copy resolves to the wrong property.
        return VALUES[ordinal];
    }

}
