/*
 * Declares a lookup of a user's extra groups by CAS identifier, returning a list of group values
 * or throwing ExtraGroupHandlingException; EcasValidationConfig holds one as a setting.
 */
package eu.zalsatro.digit.ecas.client.validation;

import java.util.List;

public interface ExtraGroupHandlerIntf {

    /**
     * Will receive the CAS identifier of User and will provide back the list of groups representations or throw
     * a ExtraGroupHandlingException if something goes wrong.
     *
     * @param casIdentifier CAS identifier of the User
     * @return list of groups convertible into CSV
     * @throws ExtraGroupHandlingException if any problem happens
     */
    public List getGroups(final String casIdentifier)
            throws ExtraGroupHandlingException;
}
