/*
 * Picks a Configurator by the runtime type of the configuration source, testing the types in a
 * fixed order and throwing ConfigurationException when none matches.
 */
package eu.zalsatro.digit.ecas.client.configuration;

import java.util.Map;
import java.util.Properties;

import javax.servlet.FilterConfig;
import javax.servlet.ServletConfig;

/**
 * Creates configurators.
 */
public final class ConfiguratorFactory {

    /**
     * Main method to get configurator for source type.
     *
     * @param resource the source of the configuration
     * @return the created configuration
     * @throws ConfigurationException when we don't recognised the required resource.
     */
    public static Configurator getConfigurator(final Object resource)
            throws ConfigurationException {
        // The first matching instanceof test wins, so an object of several of these types takes
        // the earliest branch; keep this order when adding types.
        if (resource instanceof ChainableSpringConfiguration) {
            return new ChainableDependencyInjectionConfigurator(
                    (ChainableSpringConfiguration) resource);
        } else if (resource instanceof EcasConfigurationIntf) {
            return new IdemConfigurator((EcasConfigurationIntf) resource);
        } else if (resource instanceof FilterConfig) {
            return new FilterConfigurator((FilterConfig) resource);
        } else if (resource instanceof ServletConfig) {
            return new ServletConfigurator((ServletConfig) resource);
        } else if (resource instanceof Properties) {
            return new PropertyConfigurator((Properties) resource);
        } else if (resource instanceof Map) {
            // Properties is a Map, so it must be tested before this branch or it would reach
            // MapConfigurator.
            return new MapConfigurator((Map) resource);
        } else if (resource instanceof StringConfigurationIntf) {
            return new BeanConfigurator(resource);
        } else {
            // A null resource fails every instanceof test and ends here, with "null" in the
            // message.
            throw new ConfigurationException("Unknown resource: \"" + resource + "\"");
        }
    }

}
