package eu.zalsatro.digit.ecas.client.configuration;

/**
 * Marker interface for ECAS Client configurations.
 *
 */
public interface Configuration {
}
