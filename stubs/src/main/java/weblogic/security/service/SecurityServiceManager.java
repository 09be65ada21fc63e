// Stand-in for the WebLogic API.
package weblogic.security.service;

import java.security.PrivilegedAction;
import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;
import weblogic.security.acl.internal.AuthenticatedSubject;

public class SecurityServiceManager {
	public static Object runAs(AuthenticatedSubject kernelId, AuthenticatedSubject user, PrivilegedAction action) {
		return Subject.doAs(user == null ? null : user.getSubject(), action);
	}

	public static String getDefaultRealmName() {
		// Fixed here; WebLogic returns the domain's configured default realm name.
		return "myrealm";
	}

	public static PrincipalAuthenticator getPrincipalAuthenticator(AuthenticatedSubject kernelId, String realmName) {
		return (tokenType, token, contextHandler) -> {
			if (!(token instanceof CallbackHandler)) {
				throw new LoginException("Unsupported identity assertion token for type " + tokenType);
			}
			LoginContext context = new LoginContext(realmName, (CallbackHandler) token);
			context.login();
			return new AuthenticatedSubject(context.getSubject());
		};
	}
}
