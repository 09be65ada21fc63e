package eu.zalsatro.digit.ecas.client.configuration;

/**
 * An implementation that represents an IDEM ECAS Client Configuration.
 */
public final class IdemConfigurationAdapter implements ConfigurationAdapter {
    public static final IdemConfigurationAdapter INSTANCE = new IdemConfigurationAdapter();

    /**
     * Returns the given configuration itself, so IDEM keeps every original setting.
     */
    @Override
    public EcasConfigurationIntf adapt(final EcasConfigurationIntf original) {
        return original; // No Changes Required
    }
}
