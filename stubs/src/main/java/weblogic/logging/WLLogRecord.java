// Stand-in for the WebLogic API.
package weblogic.logging;

import java.util.logging.Level;
import java.util.logging.LogRecord;

public class WLLogRecord extends LogRecord {
	public WLLogRecord(Level level, String message) {
		super(level, message);
	}
}
