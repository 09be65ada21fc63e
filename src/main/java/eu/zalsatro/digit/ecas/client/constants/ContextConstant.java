package eu.zalsatro.digit.ecas.client.constants;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * Closed set of keys for values kept in the client context; the private constructor allows no
 * instances beyond those declared here. Each constant gets its ordinal from the order in which its
 * field is declared, so ECAS_CONFIGURATION is 0 and SINGLE_LOG_OUT_SESSION_MAPPING_CLASS is 11. A
 * new constant must be declared after the last one and added at the end of VALUES. Reordering the
 * fields shifts the ordinals that already serialized instances carry.
 */
public final class ContextConstant extends AbstractConstant implements Constant, Serializable {

    /**
     * Stores the Configuration instance of the ECAS protocol
     */
    public static final ContextConstant ECAS_CONFIGURATION =
            new ContextConstant(EcasConfigurationConstant.ECAS_PREFIX.toString() + ".configuration");

    /**
     * Stores the URL to be used for callback during the proxy granting ticket process
     */
    public static final ContextConstant CAS_PROXY_URL =
            new ContextConstant(CASConfigurationConstant.CAS_PREFIX.toString() + ".proxyUrl");

    /**
     * the key under which to store the PGT cache implementation instance
     */
    public static final ContextConstant PGT_CACHE = new ContextConstant("ecas.client.pgtCache");

    /**
     * the key under which to store the timeout for the PGT cache
     */
    public static final ContextConstant PGT_TIMEOUT =
            new ContextConstant(EcasConfigurationConstant.ECAS_PREFIX.toString() + ".pgtTimeout");

    /**
     * the key under which to store maximum size for the PGT cache
     */
    public static final ContextConstant PGT_CACHE_MAX_SIZE =
            new ContextConstant(EcasConfigurationConstant.ECAS_PREFIX.toString() + ".pgtMaxSize");

    /**
     * the key under which to store the name of the proxy ticket implementation class
     */
    public static final ContextConstant ECAS_PT_HELPER =
            new ContextConstant(EcasConfigurationConstant.ECAS_PREFIX.toString() + ".ProxyTicketHelper");
    /**
     * the key under which to store the name of the flag which determines if client fingerprint should be send or not
     */
    public static final ContextConstant CLIENT_FINGERPRINT_ENABLED =
            new ContextConstant(EcasConfigurationConstant.ECAS_PREFIX.toString() + ".clientFingerprintEnabled");

    /**
     * the key under which to store the name of the PGT cache implementation class
     */
    public static final ContextConstant PGT_CACHE_CLASS =
            new ContextConstant(EcasConfigurationConstant.ECAS_PREFIX.toString() + ".pgtCacheClass");

    /**
     * the key under which to store the SingleSignoutHandler implementation instance
     */
    public static final ContextConstant SINGLE_SIGN_OUT_HANDLER =
            new ContextConstant(EcasConfigurationConstant.ECAS_PREFIX.toString() + ".singleSignOutHandler");

    /**
     * the key under which to store the SingleLogoutHandler implementation instance
     */
    public static final ContextConstant SINGLE_LOG_OUT_HANDLER =
            new ContextConstant(EcasConfigurationConstant.ECAS_PREFIX.toString() + ".singleLogOutHandler");

    /**
     * the key under which to store the name of the SingleLogoutHandler implementation class
     */
    public static final ContextConstant SINGLE_LOG_OUT_HANDLER_CLASS =
            new ContextConstant(EcasConfigurationConstant.ECAS_PREFIX.toString() + ".singleLogOutHandlerClass");

    /**
     * the key under which to store the name of the SessionMappingStorage implementation class
     */
    public static final ContextConstant SINGLE_LOG_OUT_SESSION_MAPPING_CLASS =
            new ContextConstant(EcasConfigurationConstant.ECAS_PREFIX.toString() + ".singleLogOutSessionMappingClass");

    /**
     * the key under which to store the name of the SingleLogOutProvider implementation class
     */
    public static final ContextConstant SINGLE_LOG_OUT_PROVIDER =
            new ContextConstant(EcasConfigurationConstant.ECAS_PREFIX.toString() + ".singleLogOutProvider");

    /**
     * Changing this makes streams written with the current value fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 5457361260710318549L;

    /**
     * Private constructor.
     *
     * @param name  the name of the context constant
     */
    private ContextConstant(final String name) {
        super(name);
    }

    /*
        Serialization control
     */

    /**
     * next ordinal for this type
     */
    private static int nextOrdinal = 0;

    /**
     * assign an ordinal to this constant instance
     */
    private final int ordinal = ContextConstant.nextOrdinal++;

    /**
     * these constants in their defined order
     */
    private static final ContextConstant[] VALUES =
            {ECAS_CONFIGURATION, CAS_PROXY_URL, PGT_CACHE, PGT_TIMEOUT, PGT_CACHE_MAX_SIZE, ECAS_PT_HELPER,
             CLIENT_FINGERPRINT_ENABLED, PGT_CACHE_CLASS, SINGLE_SIGN_OUT_HANDLER, SINGLE_LOG_OUT_HANDLER,
             SINGLE_LOG_OUT_HANDLER_CLASS, SINGLE_LOG_OUT_SESSION_MAPPING_CLASS, SINGLE_LOG_OUT_PROVIDER};

    /**
     * Handling the deserialization. Return VALUES[ordinal]
     *
     * @return VALUES[ordinal]
     *
     * @throws ObjectStreamException if an error occurs
     */
    Object readResolve() throws ObjectStreamException {
        // The ordinal is read from the stream. Returning the shared instance in place of the fresh
        // copy keeps identity comparisons working after deserialization. A stored ordinal outside
        // 0 to 12 throws ArrayIndexOutOfBoundsException.
        return VALUES[this.ordinal];
    }
}
