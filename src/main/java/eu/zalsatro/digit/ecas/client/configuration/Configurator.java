package eu.zalsatro.digit.ecas.client.configuration;

import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfigIntf;

/**
 * Populates the configuration of the ECAS client. During the population of the configuration a
 * ConfigurationException can be thrown when the configuration cannot be created.
 *
 * @see ConfigurationException
 */
public interface Configurator {

    /**
     * Sets the resources to use during populating the ECAS client configuration e.g. filter conf.,
     * servlet cfg, etc.
     *
     * @param resource the resource to use for configuring the ECAS client.
     */
    void setResource(final Object resource);

    /**
     * Gives an instance of the EcasClientConfiguration based on configuration read from a
     * a given order.
     *
     * @return an instance of ECAS Client Configuration
     * @throws ConfigurationException when we can't create the proper configuration.
     */

    EcasConfigurationIntf configure() throws ConfigurationException;

    /**
     * Gives an instance of the EcasValidationConfig based on configuration read from a * a given
     * order.
     *
     * @param ecasClientConfig the configuration to build the ECAS Validation Config for
     * @return an instance of ECAS Validation Config
     * @throws ConfigurationException when we can't create the proper configuration.
     */
    EcasValidationConfigIntf getEcasValidationConfig(
            EcasConfigurationIntf ecasClientConfig)
            throws ConfigurationException;
}
