package eu.zalsatro.digit.ecas.client.constants;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * ECAS login module configuration attribute.
 * These constants are typically used in JAAS configuration files
 * like 'jaas.conf'.
 */
public final class LoginModuleConstant
        extends AbstractConstant
        implements Constant, Serializable
{
    /**
     * Changing this value breaks deserialization of instances written under the old value.
     */
    private static final long serialVersionUID = 2389102557845979811L;

    /**
     * Shared saved username identified in ECAS login module for this application.
     * This string value is saved to the shared state in the ECAS <code>LoginModule</code>,
     * and is used by later shared-state modules based on this value.
     * Default name is <code>ecas.user</code>.
     */
    public static final LoginModuleConstant ECAS_USER =
            new LoginModuleConstant("ecas.user");

    /**
     * Configuration entry name.
     * This is the configuration block name found in the Java
     * <code>javax.security.auth.login.Configuration</code>.
     */
    public static final LoginModuleConstant CONFIG_NAME =
            new LoginModuleConstant("configName");

    /**
     * String key name for the Java shared name attribute,
     * <code>javax.security.auth.login.name</code>.
     */
    public static final LoginModuleConstant JAAS_SHARED_NAME =
            new LoginModuleConstant("javax.security.auth.login.name");

    /**
     * String key name for the Java shared password attribute,
     * <code>javax.security.auth.login.password</code>.
     */
    public static final LoginModuleConstant JAAS_SHARED_PASSWORD =
            new LoginModuleConstant("javax.security.auth.login.password");

    /**
     * Login module validation config reference, for looking up validation module options.
     */
    public static final LoginModuleConstant ECAS_VALIDATION_CONFIG =
            new LoginModuleConstant("ecas.validation.config");

    private LoginModuleConstant(String name)
    {
        super(name);
    }

    // implement Java enumeration pattern ...

    private static int nextOrdinal = 0;
    /**
     * Each constant above takes the next value from the default 0 during class initialization:
     * ECAS_USER gets 0 and ECAS_VALIDATION_CONFIG gets 4.
     */
    private final int ordinal = nextOrdinal++;
    /**
     * Keep in declaration order. A reordered or shortened list makes readResolve return the wrong
     * constant or throw ArrayIndexOutOfBoundsException.
     */
    private static final LoginModuleConstant[] VALUES =
            {
                    ECAS_USER, CONFIG_NAME, JAAS_SHARED_NAME, JAAS_SHARED_PASSWORD, ECAS_VALIDATION_CONFIG
            };

    /**
     * Override deserialization to ensure serial LoginModuleConstant uses same instances
     * as defined as constants.
     */
    Object readResolve() throws ObjectStreamException
    {
        // Returns the shared instance so == comparisons hold after deserialization.
        return VALUES[ordinal];
    }
}
