package eu.zalsatro.digit.ecas.client.configuration;

/**
 * Provides a stub definition of <code>staticReference</code>, whose class bytes are used by
 * <code>EcasConfigurationStaticReferenceHelper</code> to define this class in a class-loader
 * holding a reference to that class-loader's ECAS client configuration.
 */
public final class EcasConfigurationStaticReference {

    /**
     * Null is not a constant expression, so readers fetch this field at run time instead of
     * inlining it.
     */
    public static Object staticReference = null;

    private EcasConfigurationStaticReference() { }

}
