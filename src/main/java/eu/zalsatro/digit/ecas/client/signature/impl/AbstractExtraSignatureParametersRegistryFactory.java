/*
 * Loads, once at class initialization, the name of a SignatureTypeRegistry implementation from a
 * resource bundle named after this class, under the key "registry", and resolves its no-argument
 * constructor. newRegistry then calls that constructor reflectively on every request, so each
 * caller gets a separate registry instance. Any failure while reading the bundle, loading the
 * class or finding the constructor is logged as fatal and thrown as IllegalStateException, so the
 * class itself fails to initialize and every later use of it fails too.
 */
package eu.zalsatro.digit.ecas.client.signature.impl;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.ExceptionVersion;
import eu.zalsatro.digit.ecas.client.resolver.logging.LoggerFactory;
import eu.zalsatro.digit.ecas.client.signature.SignatureTypeRegistry;
import eu.zalsatro.digit.ecas.util.ArraysUtil;

import java.lang.reflect.Constructor;
import java.util.ResourceBundle;

/**
 * Factory for ExtraSignatureParametersRegistry instances.
 * <p>
 * @see eu.zalsatro.digit.ecas.client.signature.SignatureTypeRegistry
 */
public abstract class AbstractExtraSignatureParametersRegistryFactory {

    private static final Class CLASS = AbstractExtraSignatureParametersRegistryFactory.class;
    private static final Logger LOG = LoggerFactory.getInstance().getLogger(CLASS);

    // references
    private static final String REGISTRY_KEY = "registry";

    // the Registry implementation constructor
    private static final Constructor REGISTRY_CONSTRUCTOR;

    // static initializer
    static {
        // get the registry implementation constructor
        Constructor ctor = null;
        try {
            final ResourceBundle bundle = ResourceBundle.getBundle(CLASS.getName());
            // The bundle value is trimmed so stray spaces around the class name do not make
            // Class.forName fail; the named class must declare a constructor that takes no
            // parameters.
            ctor = Class.forName(bundle.getString(REGISTRY_KEY).trim())
                .getDeclaredConstructor(ArraysUtil.EMPTY_CLASS_ARRAY);
        } catch (Exception e) {
            final String errMsg = e.toString();
            if (LOG.isFatalEnabled()) {
                LOG.fatal(errMsg, e);
            }
            throw (IllegalStateException) ExceptionVersion.initCause(new IllegalStateException(errMsg), e);
        }
        if (null == ctor) {
            throw new IllegalStateException("could not find constructor for "
                    + "ExtraSignatureParametersRegistry implementation");
        }
        REGISTRY_CONSTRUCTOR = ctor;
    }

    /**
     * New Registry instance.
     * <p>
     * @return new instance.
     */
    public static SignatureTypeRegistry newRegistry() {
        try {
            // A new registry on every call, never cached; if construction fails, for example
            // because the class is abstract or its constructor throws, only the cause's text is
            // kept in the thrown IllegalStateException, while the full exception goes to the fatal
            // log.
            return (SignatureTypeRegistry) REGISTRY_CONSTRUCTOR.newInstance(
                    ArraysUtil.EMPTY_OBJECT_ARRAY);
        } catch (Exception e) {
            final String errMsg = e.toString();
            if (LOG.isFatalEnabled()) {
                LOG.fatal(errMsg, e);
            }
            throw new IllegalStateException(errMsg);
        }
    }

    /** Not instantiable. */
    private AbstractExtraSignatureParametersRegistryFactory() {}

}
