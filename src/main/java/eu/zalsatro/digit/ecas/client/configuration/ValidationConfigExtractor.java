package eu.zalsatro.digit.ecas.client.configuration;

import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfig;
import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfigIntf;

/**
 * Extracts the ECAS validation configuration from the ECAS client configuration.
 * 
 */
public final class ValidationConfigExtractor {

    /**
     * Builds the validation configuration from the given client configuration.
     * 
     * @param ecasClientConfig
     *            the ECAS client configuration.
     * @return the EcasValidationConfig created from the client configuration
     * @throws ConfigurationException thrown if there is an error extracting the ECAS configuration
     */
    public EcasValidationConfigIntf getEcasValidationConfig(
            final EcasConfigurationIntf ecasClientConfig) throws ConfigurationException {
        // Each call creates a new builder, so nothing is cached between calls and each result
        // reflects ecasClientConfig at that moment.
        return new EcasValidationConfig.Builder(ecasClientConfig).build();
    }
}
