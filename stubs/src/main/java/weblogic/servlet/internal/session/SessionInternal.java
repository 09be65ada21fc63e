// Stand-in for the WebLogic API.
package weblogic.servlet.internal.session;

import java.util.Enumeration;
import javax.servlet.http.HttpSession;

public interface SessionInternal extends HttpSession {
	void removeInternalAttribute(String name);

	Enumeration getInternalAttributeNames();

	Object getInternalAttribute(String name);

	void setInternalAttribute(String name, Object value);

	SessionContext getContext();

	boolean isValid();

	int getConcurrentRequestCount();

	String getIdWithServerInfo();
}
