/*
 * A Configurator that returns the configuration given at construction. configure hands it back as
 * is, setResource ignores its argument, and the validation config is built from the configuration
 * that is passed in.
 */
package eu.zalsatro.digit.ecas.client.configuration;

import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfig;
import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfigIntf;

public final class IdemConfigurator implements Configurator {

    private final EcasConfigurationIntf ecasConfiguration;

    public IdemConfigurator(final EcasConfigurationIntf ecasConfiguration) {
        this.ecasConfiguration = ecasConfiguration;
    }

    @Override
    public void setResource(final Object resource) {
        // ignore
    }

    @Override
    public EcasConfigurationIntf configure() throws ConfigurationException {
        return ecasConfiguration;
    }

    @Override
    public EcasValidationConfigIntf getEcasValidationConfig(final EcasConfigurationIntf ecasClientConfig) throws ConfigurationException {
        // This uses the argument, not the stored configuration.
        return new EcasValidationConfig.Builder(ecasClientConfig).build();
    }
}
