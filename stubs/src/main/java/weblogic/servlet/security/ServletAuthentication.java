// Stand-in for the WebLogic API.
package weblogic.servlet.security;

import javax.security.auth.Subject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import weblogic.servlet.internal.session.SessionInternal;

public class ServletAuthentication {
	private static final String AUTH_USER = "weblogic.authuser";
	private static final String TARGET_URL = "weblogic.formauth.targeturl";

	public static void runAs(Subject subject, HttpServletRequest request) {
		request.setAttribute(AUTH_USER, subject);
		HttpSession session = request.getSession(false);
		if (session instanceof SessionInternal) {
			((SessionInternal) session).setInternalAttribute(AUTH_USER, subject);
		}
	}

	public static void invalidateAll(HttpServletRequest request) {
		request.removeAttribute(AUTH_USER);
		HttpSession session = request.getSession(false);
		if (session != null) {
			session.invalidate();
		}
	}

	public static String getTargetURLForFormAuthentication(HttpSession session) {
		return (String) (session instanceof SessionInternal ? ((SessionInternal) session).getInternalAttribute(TARGET_URL) : session.getAttribute(TARGET_URL));
	}
}
