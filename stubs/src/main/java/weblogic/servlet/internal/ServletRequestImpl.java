// Stand-in for the WebLogic API.
package weblogic.servlet.internal;

import javax.servlet.http.HttpServletRequest;

public abstract class ServletRequestImpl implements HttpServletRequest {
	public abstract WebAppServletContext getContext();

	public abstract ServletResponseImpl getResponse();
}
