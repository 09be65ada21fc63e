package eu.zalsatro.digit.wlst.utils;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Handler;

import weblogic.logging.LoggingHelper;
import weblogic.logging.WLLevel;
import weblogic.logging.WLLogRecord;

/**
 * Wrapper around the WebLogic client logger.
 */
public class Logger {

	private java.util.logging.Logger weblogicLogger;
	
	private FileHandler currentFileHandler = null;
	
	// -- Constructors --------------------------------------------------------------
	
	
	private Logger() {
		weblogicLogger = LoggingHelper.getClientLogger();
	}
	
	/**
	 * Created on first use and shared by every caller.
	 */
	private static Logger inst = null;
	
	public static Logger getLogger() {

		if ( inst == null ) {
			inst = new Logger();
        }
        return inst;
	} 
	
	public void configure(String level, String logFilePath) throws SecurityException, IOException {
	
		WLLevel logLevel = WLLevel.INFO;
		// A null or empty level keeps INFO. Names are compared case-insensitively with each
		// level's localized name, and an unknown name falls back to INFO with a console notice.
		if( level != null && level.length() > 0) {
			String lvl = level.toUpperCase();
		
			if ( WLLevel.DEBUG.getLocalizedName().toUpperCase().equals(lvl)) { logLevel = WLLevel.DEBUG;
			} else if (WLLevel.WARNING.getLocalizedName().toUpperCase().equals(lvl)) { logLevel = WLLevel.WARNING;
            } else if (WLLevel.ERROR.getLocalizedName().toUpperCase().equals(lvl)) { logLevel = WLLevel.ERROR;
            } else if (WLLevel.INFO.getLocalizedName().toUpperCase().equals(lvl)) { logLevel = WLLevel.INFO;
            } else {
            	System.out.println(String.format("Log level [%s] must be in DEBUG, ERROR, WARNING, INFO, set to default: INFO", level));
            }		
		}
		weblogicLogger.setLevel(logLevel);
		
		Handler consoleHandler = null;
		// Only the WebLogic console handler gets the new level. If several match, the last one
		// found supplies the formatter below.
		for (Handler handler : weblogicLogger.getHandlers()) {
		   if(handler.getClass().getName().equals("weblogic.logging.ConsoleHandler")) {
			   consoleHandler = handler;
			   consoleHandler.setLevel(logLevel);
		   } 
		}
		
		if (logFilePath != null && logFilePath.length() > 0) {
			// Append is false, so the file is truncated on each call. Each call with a path
			// replaces the file handler added by the previous one.
			if (currentFileHandler != null) {
				weblogicLogger.removeHandler(currentFileHandler);
				currentFileHandler.close();
				currentFileHandler = null;
			}
			final FileHandler fileHandler = new FileHandler(logFilePath, false);
			// Reuses the console format so that file output matches it. This relies on a console
			// handler having been found above.
			fileHandler.setFormatter(consoleHandler.getFormatter());
			fileHandler.setLevel(logLevel);
		    weblogicLogger.addHandler(fileHandler);
		    currentFileHandler = fileHandler;
		    
			// Closing at JVM exit flushes pending records and releases the file.
			Runtime.getRuntime().addShutdownHook(new Thread(){
			    @Override
			    public void run() { fileHandler.close(); }
			}); 
		}
	}
	
	/**
	 * Write log message.\n
	 * 
	 * @param level The Level object of the message. 
	 * @param msg The message string. 
	 *
	 */
	public void writeLog(final WLLevel level, final String msg) {
		weblogicLogger.log(new WLLogRecord(level, msg));
	}

	/**
	 * Write <b>DEBUG</b> level log message.\n
     * 
     * @param msg The message string.
     * 
     */
    public void writeDebug(final String msg) {
        writeLog(WLLevel.DEBUG, msg);
    }

    /**
     * Write <b>INFO</b> level log message.\n
     * 
     * @param msg The message string.
     *    
     */
    public void writeInfo(final String msg) {
        writeLog(WLLevel.INFO, msg);
    }

    /**
     * Write <b>WARNING</b> level log message.\n
     * 
     * @param msg The message string.    
     *    
     */
    public void writeWarning(final String msg) {
        writeLog(WLLevel.WARNING, msg);
    }

    /**
     * Write <b>ERROR</b> level log message.\n
     * 
     * @param msg The message string. 
     * 
     */
    public void writeError(final String msg) {
        writeLog(WLLevel.ERROR, msg);
    }
	
	
	

}
