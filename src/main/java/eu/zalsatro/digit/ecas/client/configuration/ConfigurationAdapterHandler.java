/*
 * Declares one step that builds an adapted configuration from an adapter and an original
 * configuration.
 */
package eu.zalsatro.digit.ecas.client.configuration;

public interface ConfigurationAdapterHandler {
    
    EcasConfigurationIntf adaptConfiguration(ConfigurationAdapter configurationAdapter, EcasConfigurationIntf originalConfiguration) 
            throws ConfigurationException;
    
}
