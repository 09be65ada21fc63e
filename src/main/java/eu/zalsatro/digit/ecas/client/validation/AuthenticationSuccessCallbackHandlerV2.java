package eu.zalsatro.digit.ecas.client.validation;

import eu.zalsatro.digit.ecas.client.jaas.LoginException;

/**
 * User Authentication SuccessCallbackHandler.
 * 
 */
interface AuthenticationSuccessCallbackHandlerV2 {

    /**
     * Handles authentication success
     * 
     * @param authenticationSuccess
     *            AuthenticationSuccess object.
     * @throws LoginException
     *             if any of the validations fail
     */
    AuthenticationSuccess handle(AuthenticationSuccess authenticationSuccess) throws LoginException;

}
