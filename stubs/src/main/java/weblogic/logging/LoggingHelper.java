// Stand-in for the WebLogic API.
package weblogic.logging;

import java.util.logging.Logger;

public class LoggingHelper {
	private static final Logger CLIENT = withConsole(Logger.getLogger("weblogic.client"));
	private static final Logger SERVER = withConsole(Logger.getLogger("weblogic.server"));

	private static Logger withConsole(Logger logger) {
		logger.setUseParentHandlers(false);
		logger.addHandler(new ConsoleHandler());
		return logger;
	}

	public static Logger getClientLogger() {
		return CLIENT;
	}

	public static Logger getServerLogger() {
		return SERVER;
	}
}
