package eu.zalsatro.digit.ecas.client.resolver.configuration;

import eu.zalsatro.digit.ecas.client.configuration.ConfigurationException;
import eu.zalsatro.digit.ecas.client.configuration.Configurator;
import eu.zalsatro.digit.ecas.client.configuration.EcasConfiguration;
import eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf;
import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfig;
import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfigIntf;

/**
 * The standalone Configurator, which provides default configurations.
 */
public final class StandaloneConfigurator implements Configurator
{
    /**
     * Sets the resource to be used during configuration.
     * <p/>
     * @param resource the resource to be used.
     */
    public void setResource(Object resource)
    {
    }

    /**
     * Returns a default EcasConfigurationIntf instance to be used for all ECAS Client processes.
     *
     * @return The ECAS Client Configuration
     *
     * @throws ConfigurationException If an error occurs during configuration.
     */
    public EcasConfigurationIntf configure() throws ConfigurationException
    {
        // The resource is never read. Every call returns a fresh configuration built by the
        // no-argument EcasConfiguration constructor.
        return new EcasConfiguration();
    }

    /**
     * Builds the EcasValidationConfigIntf instance to be used for all ECAS Validation Client processes from the given
     * ECAS Client configuration.
     *
     * @param ecasClientConfig the ECAS Client configuration.
     * @return The ECAS Validation Configuration
     *
     * @throws ConfigurationException If an error occurs during configuration.
     */
    public EcasValidationConfigIntf getEcasValidationConfig(EcasConfigurationIntf ecasClientConfig)
            throws ConfigurationException
    {
        // A new validation config is built from the given client configuration on every call.
        // Nothing is cached between calls.
        return new EcasValidationConfig.Builder(ecasClientConfig).build();
    }
}
