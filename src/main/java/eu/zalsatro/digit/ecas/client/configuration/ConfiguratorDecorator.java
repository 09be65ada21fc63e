package eu.zalsatro.digit.ecas.client.configuration;

import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfig;
import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfigIntf;

/**
 * Decorates another configurator and adapts the configuration it produces.
 */
public final class ConfiguratorDecorator implements Configurator {

    /**
     * Configurator I'm decorating.
     */
    private final Configurator configurator;

    /**
     * The configuration adapter to use.
     */
    private final ConfigurationAdapter configurationAdapter;

    /**
     * The configuration produced by the decorated configurator, before adaptation; null until
     * configure() has run.
     */
    private EcasConfigurationIntf originalConfiguration;

    /**
     * Main constructor.
     *
     * @param configurator   the configurator I'm decorating.
     * @param configurationAdapter the configuration adapter to use.
     */
    public ConfiguratorDecorator(final Configurator configurator,
                                 final ConfigurationAdapter configurationAdapter) {
        // Neither argument is checked. A null fails only when configure or setResource first uses
        // it.
        this.configurator = configurator;
        this.configurationAdapter = configurationAdapter;
    }

    /**
     * Adapts the passed in configuration using the configuration adapter.
     *
     * @param ecasClientConfig the configuration object to adapt
     * @return the adapted configuration object
     * @see ConfigurationAdapter
     */
    private EcasConfigurationIntf adaptConfiguration(
            final EcasConfigurationIntf ecasClientConfig) {
        // Whatever the adapter returns is passed on, which may be a different object from the one
        // given.
        return this.configurationAdapter.adapt(ecasClientConfig);
    }

    /**
     * Configures through the decorated configurator and adapts the result.
     *
     * @return the configured object
     * @throws ConfigurationException when we can't create the proper configuration.
     */
    public EcasConfigurationIntf configure() throws ConfigurationException {
        // ConfigurationException from the decorated configurator propagates unchanged and skips
        // adaptation.
        EcasConfigurationIntf ecasClientConfig = this.configurator.configure();

        // wraps it into an EcasConfiguration if needed
        if (!(ecasClientConfig instanceof EcasConfiguration)) {
            // Wrapping guarantees the adapter always receives an EcasConfiguration, whatever type
            // the decorated configurator produced.
            ecasClientConfig = new EcasConfiguration(ecasClientConfig);
        }
        final EcasConfiguration cfg = (EcasConfiguration) ecasClientConfig;
        this.originalConfiguration = cfg;

        // adapts the configuration
        return adaptConfiguration(cfg);
    }

    /**
     * @return the configuration of the last configure() call as it was before adaptation.
     */
    public EcasConfigurationIntf getOriginalConfiguration() {
        return this.originalConfiguration;
    }

    /**
     * Gives an instance of the EcasValidationConfig based on configuration read from a * a given
     * order.
     *
     * @param ecasClientConfig the configuration to build the validation configuration on top of
     * @return an instance of ECAS Validation Config
     * @throws ConfigurationException when we can't create the proper configuration.
     */
    public EcasValidationConfigIntf getEcasValidationConfig(
            final EcasConfigurationIntf ecasClientConfig)
            throws ConfigurationException {
        // The validation config is built directly from the passed configuration. The decorated
        // configurator's own getEcasValidationConfig is never consulted.
        return new EcasValidationConfig.Builder(ecasClientConfig).build();
    }

    /**
     * @see eu.zalsatro.digit.ecas.client.configuration.Configurator#setResource(java.lang.Object)
     */
    public void setResource(final Object resource) {
        this.configurator.setResource(resource);
    }
}
