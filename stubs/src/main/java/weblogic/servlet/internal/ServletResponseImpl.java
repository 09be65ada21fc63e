// Stand-in for the WebLogic API.
package weblogic.servlet.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import javax.servlet.ServletResponse;
import javax.servlet.ServletResponseWrapper;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

public abstract class ServletResponseImpl implements HttpServletResponse {
	private Collection cookies = new ArrayList();
	private final Collection attributeListeners = new HashSet();

	public static ServletResponseImpl getOriginalResponse(ServletResponse response) {
		while (response instanceof ServletResponseWrapper) {
			response = ((ServletResponseWrapper) response).getResponse();
		}
		return response instanceof ServletResponseImpl ? (ServletResponseImpl) response : null;
	}

	public void removeCookie(String name, String path) {
		Cookie cookie = new Cookie(name, "");
		cookie.setMaxAge(0);
		cookie.setPath(path);
		addCookie(cookie);
	}
}
