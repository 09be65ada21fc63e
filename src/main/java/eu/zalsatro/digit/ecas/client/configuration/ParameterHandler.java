package eu.zalsatro.digit.ecas.client.configuration;

import java.util.Set;

/**
 * <code>ParameterHandler</code> interface defines specialized methods to get parameters from configuration sources
 */
interface ParameterHandler {
    /**
     * Returns the <code>String</code> value for the specified <code>parameter</code> key.
     *
     * @param parameter the name of the requested parameter
     *
     * @return the <code>String</code> value for the specified <code>parameter</code>, or <code>null</code> if no value
     *          available.
     *
     * @throws ConfigurationException thrown in case of errors retrieving the parameter
     */
    String getValue(String parameter) throws ConfigurationException;

    /**
     * Returns a Set with all available keys.
     *
     * @return all available keys
     *
     * @throws ConfigurationException if any error occurs
     */
    Set getKeys() throws ConfigurationException;
}
