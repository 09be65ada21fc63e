package eu.zalsatro.digit.ecas.client.configuration;

/**
 * Adapts a configuration to another configuration.
 *
 */
public interface ConfigurationAdapter {
    /**
     * Adapts a Configuration to another Configuration.
     * @param configuration The configuration to be adapted.
     * @return An adapted configuration.
     */
    public EcasConfigurationIntf adapt(EcasConfigurationIntf configuration);
}
