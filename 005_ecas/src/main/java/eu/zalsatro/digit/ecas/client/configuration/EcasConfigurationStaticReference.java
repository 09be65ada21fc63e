package eu.zalsatro.digit.ecas.client.configuration;

/**
 * Holder of a static configuration reference.
 *
 */
public final class EcasConfigurationStaticReference
{
    /**
     * Public, mutable and not volatile, so readers and writers must handle visibility between
     * threads themselves.
     */
    public static Object staticReference = null;

    private EcasConfigurationStaticReference()
    {
    }
}
