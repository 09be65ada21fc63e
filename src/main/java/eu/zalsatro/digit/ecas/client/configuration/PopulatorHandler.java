package eu.zalsatro.digit.ecas.client.configuration;

import java.util.List;
import java.util.Set;

/**
 * Interface defining the methods to set attributes of some interface.
 */
interface PopulatorHandler {
    /**
     * Returns the <code>String</code> value for the specified <code>parameter</code> key.
     *
     * @param parameter the name of the requested parameter
     *
     * @return the <code>String</code> value for the specified <code>parameter</code>, or <code>null</code> if no value
     *          available.
     *
     * @throws ConfigurationException in case of provider initialization exceptions
     */
    String getString(String parameter) throws ConfigurationException;

    /**
     * Returns the <code>Integer</code> value for the specified <code>parameter</code> key.
     * <p/>
     * The value returned is the result of a <code>java.lang.Integer.parseInt</code> applied to the string version
     * retrieved from the source configuration store.
     *
     * @param parameter the name of the requested parameter
     *
     * @return the <code>Integer</code> value for the specified <code>parameter</code>, or <code>null</code> if no
     *          value is available.
     *
     * @throws ConfigurationException in case of provider initialization exceptions
     * @see java.lang.Integer#parseInt(String)
     */
    Integer getInteger(String parameter) throws ConfigurationException;

    /**
     * Returns the <code>Boolean</code> value for the specified <code>parameter</code> key.
     * <p/>
     * The value returned is the result of a <code>Boolean.valueOf</code> applied to the string version
     * retrieved from the source configuration store.
     *
     * @param parameter the name of the requested parameter
     *
     * @return the <code>Boolean</code> value for the specified <code>parameter</code>, or <code>null</code> if no
     *          value is available.
     *
     * @throws ConfigurationException in case of provider initialization exceptions
     * @see java.lang.Boolean#valueOf(java.lang.String)
     */
    Boolean getBoolean(String parameter) throws ConfigurationException;

    /**
     * Returns the <code>List</code> value for the specified <code>parameter</code> key.
     * <p/>
     * The value returned is the result of a tokenize operation applied to the string version
     * retrieved from the source configuration store.
     *
     * @param parameter         the name of the requested parameter
     * @param delimiter         the string to be used as delimiter during the token generation
     * @param trimWhitespaces if <code>true</code> the tokens in the result are trimmed
     *
     * @return the <code>List</code> value for the specified <code>parameter</code>, or <code>null</code> if no value
     *          is available.
     *
     * @throws ConfigurationException in case of provider initialization exceptions
     */
    List getList(String parameter, String delimiter, boolean trimWhitespaces) throws ConfigurationException;

    /**
     * Returns a Set of all the available property keys.
     *
     * @return a Set of all the available property keys.
     *
     * @throws ConfigurationException in case of provider initialization exceptions
     */
    Set getPropertyNames() throws ConfigurationException;
}
