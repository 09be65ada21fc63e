package eu.zalsatro.digit.ecas.client.validation;

import eu.zalsatro.digit.ecas.client.jaas.LoginException;

/**
 * Interface which can be used to implement custom callback logic on successful authentication.
 * <p/>
 * An example scenario where callback logic is needed is to verify the strength with which user agent was authenticated.
 * 
 * <pre>
 *         bridge.getUserValidator().setSuccessfulAuthenticationCallbackHandler(
 *         		new AuthenticationSuccessCallbackHandler() {
 *         		    public void handle(AuthenticationSuccess authSuccess)
 *         		            throws LoginException {
 *         		        if (!authSuccess.getStrengths().contains(Strength.BASIC)) {
 *         		            throw new InvalidStrengthException(
 *         		                  "Only BASIC strength supported, but was: " + authSuccess.getStrengths());
 *         		        }
 *         		
 *         		    }
 *         		});
 * </pre>
 * 
 * 
 */
public interface AuthenticationSuccessCallbackHandler {

    /**
     * Implement your custom business logic here. The implementation may perform any logic which is
     * related to authentication e.g. validating the successfully authenticated user's roles.
     * 
     * @param authenticationSuccess
     *            successful authentication details retrieved from CAS.
     * @throws LoginException
     *             on any authentication exceptional error.
     */
    public void handle(AuthenticationSuccess authenticationSuccess) throws LoginException;

}
