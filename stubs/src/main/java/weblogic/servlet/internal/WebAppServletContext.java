// Stand-in for the WebLogic API.
package weblogic.servlet.internal;

import javax.servlet.ServletContext;
import weblogic.servlet.internal.session.SessionContext;

public abstract class WebAppServletContext implements ServletContext {
	private final EventsManager eventsManager = new EventsManager();

	public abstract SessionContext getSessionContext();

	public abstract ClassLoader getServletClassLoader();

	public abstract HttpServer getServer();
}
