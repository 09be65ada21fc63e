// Stand-in for the WebLogic API.
package weblogic.security.utils;

import weblogic.security.service.ContextHandler;
import weblogic.security.shared.LoggerWrapper;

public class SecurityUtils {
	public static boolean logContextHandlerEnabled() {
		return LoggerWrapper.getInstance("SecurityAtn").isDebugEnabled();
	}

	public static void logContextHandler(String caller, LoggerWrapper logger, ContextHandler contextHandler) {
		logger.debug(caller + ": ContextHandler " + contextHandler);
	}
}
