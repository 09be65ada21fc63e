// Stand-in for the WebLogic API.
package weblogic.security.services;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;
import weblogic.security.service.SecurityServiceManager;

public class Authentication {
	public static Subject login(CallbackHandler handler) throws LoginException {
		return assertIdentity(null, handler, null);
	}

	/**
	 * Ignores tokenType, which WebLogic uses to pick the identity asserter.
	 */
	public static Subject assertIdentity(String tokenType, Object token, AppContext context) throws LoginException {
		return SecurityServiceManager.getPrincipalAuthenticator(null, SecurityServiceManager.getDefaultRealmName()).assertIdentity(tokenType, token).getSubject();
	}
}
