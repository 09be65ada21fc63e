// Stand-in for the WebLogic API.
package weblogic.servlet.security.internal;

import weblogic.servlet.internal.session.SessionInternal;

public class SecurityModule {
	public static String getWLSAuthCookieName(SessionInternal session) {
		return session.getContext().getConfigMgr().getWLSAuthCookieName();
	}
}
