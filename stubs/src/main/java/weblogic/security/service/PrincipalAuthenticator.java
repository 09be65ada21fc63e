// Stand-in for the WebLogic API.
package weblogic.security.service;

import javax.security.auth.login.LoginException;
import weblogic.security.acl.internal.AuthenticatedSubject;

public interface PrincipalAuthenticator {
	AuthenticatedSubject assertIdentity(String tokenType, Object token, ContextHandler contextHandler) throws LoginException;

	default AuthenticatedSubject assertIdentity(String tokenType, Object token) throws LoginException {
		return assertIdentity(tokenType, token, null);
	}
}
