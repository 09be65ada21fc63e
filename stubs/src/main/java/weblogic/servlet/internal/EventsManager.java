// Stand-in for the WebLogic API.
package weblogic.servlet.internal;

import java.util.ArrayList;
import java.util.List;
import javax.servlet.ServletContextListener;

public class EventsManager {
	private List<ServletContextListener> ctxListeners = new ArrayList<ServletContextListener>();
}
