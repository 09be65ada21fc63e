package eu.zalsatro.digit.ecas.client.configuration;

/**
 * Populates the passed configuration with some missing information.
 *
 */
public interface ConfigurationPopulator {

    /**
     * Populates the passed configuration with some missing information.
     *
     * @param ecasClientConfig the passed configuration to populate
     * @return the populated congiguration
     */
    EcasConfiguration populate(EcasConfiguration ecasClientConfig)
            throws ConfigurationException;
}
