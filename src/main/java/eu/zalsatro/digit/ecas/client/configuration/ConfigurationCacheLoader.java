package eu.zalsatro.digit.ecas.client.configuration;

/** 
 * An interface to be implemented by loaders of configuration cache. 
 */
interface ConfigurationCacheLoader {

    /**
     * Loads a configuration item from its source.
     * 
     * @param configIdentifier the configuration identifier
     * @return the loaded object
     * @throws ConfigurationException If the configuration fails to be loaded.
     */
    Object load(Object configIdentifier) throws ConfigurationException;
}
