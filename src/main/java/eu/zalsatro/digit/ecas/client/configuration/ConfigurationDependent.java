/*
 * Lets an object receive an ECAS configuration and hand it back.
 */
package eu.zalsatro.digit.ecas.client.configuration;

public interface ConfigurationDependent {

    void setConfiguration(final EcasConfigurationIntf config);

    EcasConfigurationIntf getConfiguration();
}
