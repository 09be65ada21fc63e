/*
 * Wraps another Configurator: configure() runs it, keeps its result as the original configuration,
 * and returns what the ConfigurationAdapter makes of that result.
 */
package eu.zalsatro.digit.ecas.client.configuration;

import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfig;
import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfigIntf;

/**
 * Decorates a <code>Configurator</code> with a{@link ConfigurationAdapter} to perform modifications to the output of the Configurator
 * configure() method.
 */
public final class ConfiguratorDecorator
        implements Configurator {

    private final Configurator configurator;

    private final ConfigurationAdapter configurationAdapter;

    private EcasConfigurationIntf originalConfiguration;

    public ConfiguratorDecorator(final Configurator configurator,
                                 final ConfigurationAdapter configurationAdapter) {
        super();

        this.configurator = configurator;
        this.configurationAdapter = configurationAdapter;
    }

    private EcasConfigurationIntf adaptConfiguration(EcasConfigurationIntf configuration) {

        return configurationAdapter.adapt(configuration);
    }

    public EcasConfigurationIntf configure()
            throws ConfigurationException {

        EcasConfigurationIntf configuration = configurator.configure();

        // store original configuration as an EcasConfiguration
        if (!(configuration instanceof EcasConfiguration)) {//only if it's not already a EcasConfiguration
            // A result that is not already an EcasConfiguration is wrapped in a new one, so both
            // the stored original and the adapter's input are always EcasConfiguration objects.
            configuration = new EcasConfiguration(configuration);
        }
        this.originalConfiguration = configuration;

        // now adapt configuration if required
        return adaptConfiguration(configuration);
    }

    public EcasValidationConfigIntf getEcasValidationConfig(EcasConfigurationIntf ecasClientConfig) throws ConfigurationException {
        return new EcasValidationConfig.Builder(ecasClientConfig).build();
    }

    /**
     * Null until configure() has run; afterwards it holds the latest call's result as it was
     * before adaptation.
     */
    public EcasConfigurationIntf getOriginalConfiguration() {

        return originalConfiguration;
    }

    /**
     * Only the resource is passed through; getEcasValidationConfig builds its result without
     * consulting the wrapped configurator.
     */
    public void setResource(final Object resource) {
        configurator.setResource(resource);
    }
}
