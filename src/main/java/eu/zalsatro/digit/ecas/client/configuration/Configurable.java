package eu.zalsatro.digit.ecas.client.configuration;

/**
 * Classes implementing the Configurable interface can receive
 * and be configured against ECAS configurations.
 *
 */
public interface Configurable {
    /**
     * Configures object to work with.
     * @param configuration The Configuration from which to read the parameters.
     * @throws UnsupportedConfigurationException When a configuration is not supported.
     */
    public void configure(final Configuration configuration) throws UnsupportedConfigurationException;

    /**
     * Determines whether this object is configured.
     * @return <code>true</code> if it is configured, <code>false</code> otherwise.
     */
    public boolean isConfigured();
}
