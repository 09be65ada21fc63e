// Stand-in for the WebLogic API.
package weblogic.logging;

import java.util.logging.Level;

/**
 * Lacks WebLogic's NOTICE, ALERT and EMERGENCY levels.
 */
public class WLLevel extends Level {
	public static final WLLevel TRACE = new WLLevel("TRACE", 300);
	public static final WLLevel DEBUG = new WLLevel("DEBUG", 500);
	public static final WLLevel INFO = new WLLevel("INFO", 800);
	public static final WLLevel WARNING = new WLLevel("WARNING", 900);
	public static final WLLevel ERROR = new WLLevel("ERROR", 1000);
	public static final WLLevel CRITICAL = new WLLevel("CRITICAL", 1100);

	private WLLevel(String name, int value) {
		super(name, value);
	}
}
