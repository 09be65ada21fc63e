/*
 * Builds SignatureFactory instances reflectively from an implementation class named in a resource
 * bundle for this class under the key "factory"; its constructor must take a SignatureConfig and a
 * SignatureTypeRegistry, in that order. Each new factory gets a fresh registry from
 * AbstractExtraSignatureParametersRegistryFactory, so no two factories share a registry.
 * getFactory keeps one factory per config in a shared map guarded by the class lock, while
 * newFactory always builds a new one. Setup errors are logged as fatal and make class
 * initialization fail with IllegalStateException.
 */
package eu.zalsatro.digit.ecas.client.signature.impl;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.ExceptionVersion;
import eu.zalsatro.digit.ecas.client.resolver.logging.ClientFactory;
import eu.zalsatro.digit.ecas.client.signature.SignatureConfig;
import eu.zalsatro.digit.ecas.client.signature.SignatureFactory;
import eu.zalsatro.digit.ecas.client.signature.SignatureTypeRegistry;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Factory for SignatureFactory instances.
 */
public abstract class AbstractSignatureControllerFactory {

    private static final Class CLASS = AbstractSignatureControllerFactory.class;
    private static final Logger LOG = ClientFactory.getInstance().getLogger(CLASS);

    /**
     * Parameter types of the implementation constructor, matched exactly and in order by
     * getDeclaredConstructor here and by the argument array built in newFactory.
     */
    private static final Class[] CONTROLLER_CTOR_ARGS = new Class[] {
        SignatureConfig.class, SignatureTypeRegistry.class
    };

    // references
    private static final String FACTORY_KEY = "factory";

    // the SignatureFactory implementation constructor
    private static final Constructor FACTORY_CONSTRUCTOR;

    /**
     * Maps each SignatureConfig to its cached factory; keys are compared with the config's equals
     * and hashCode, and entries are never removed, so the map grows by one entry for each distinct
     * config.
     */
    private static final Map CONFIGS;

    // static initializer
    static {
        // get the factory implementation constructor
        Constructor ctor = null;
        try {
            final ResourceBundle bundle = ResourceBundle.getBundle(CLASS.getName());
            ctor = Class.forName(bundle.getString(FACTORY_KEY).trim())
                .getDeclaredConstructor(CONTROLLER_CTOR_ARGS);
        } catch (Exception cause) {
            final String errMsg = cause.toString();
            if (LOG.isFatalEnabled()) {
                LOG.fatal(errMsg, cause);
            }
            final IllegalStateException ise = new IllegalStateException(errMsg);
            ExceptionVersion.initCause(ise, cause);
            throw ise;
        }
        if (null == ctor) {
            throw new IllegalStateException("could not find constructor for "
                    + "SignatureFactory implementation");
        }
        FACTORY_CONSTRUCTOR = ctor;

        // prepare config storage
        CONFIGS = new HashMap();
    }

    /**
     * Get a singleton instance for this Configuration.
     * <p>
     * @param config the SignatureConfig to use.
     * @return SignatureFactory to use.
     */
    public static synchronized SignatureFactory getFactory(final SignatureConfig config) {
        // Because the method is synchronized, the lookup and the insert happen as one step, so two
        // threads passing equal configs get the same factory; a null config is allowed as a
        // HashMap key and is cached like any other.
        SignatureFactory factory = (SignatureFactory) CONFIGS.get(config);
        if (null == factory) {
            factory = newFactory(config);
            CONFIGS.put(config, factory);
        }
        return factory;
    }

    /**
     * New SignatureFactory instance for the specified config.
     * <p>
     * @param config the SignatureConfig to use.
     * @return SignatureFactory to use.
     */
    public static SignatureFactory newFactory(final SignatureConfig config) {
        final SignatureTypeRegistry registry = AbstractExtraSignatureParametersRegistryFactory.newRegistry();
        try {
            return (SignatureFactory) FACTORY_CONSTRUCTOR.newInstance(new Object[] { config, registry });
        } catch (Exception cause) {
            final String errMsg = cause.toString();
            if (LOG.isFatalEnabled()) {
                LOG.fatal(errMsg, cause);
            }
            throw new IllegalStateException(errMsg);
        }
    }

    /** Not instantiable. */
    private AbstractSignatureControllerFactory() {}

}
