/*
 * Singleton factory that wraps log4j loggers in Log4jLogger, caching one wrapper per log4j logger
 * name, and forwards nested diagnostic context calls to log4j's NDC. Both getLogger overloads use
 * the same cache, so asking for a class or for its fully qualified name returns the same wrapper.
 */
package eu.zalsatro.digit.ecas.client.j2ee.logging.log4j;

import eu.zalsatro.digit.ecas.client.j2ee.logging.Logger;
import eu.zalsatro.digit.ecas.client.j2ee.logging.LoggerFactoryIntf;

import java.io.ObjectStreamException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.NDC;

public final class Log4jLoggerFactory implements LoggerFactoryIntf {

	/**
	 * Maps a log4j logger name to its wrapper; the map is synchronized because many threads can
	 * ask for loggers at once.
	 */
	private Map map = null;

	private Log4jLoggerFactory() {
		map = Collections.synchronizedMap(new HashMap());
	}

	/**
	 * Holder class: INSTANCE is built the first time getInstance runs, and class initialization
	 * makes that happen only once.
	 */
	private static class Instance {
		private static final Log4jLoggerFactory INSTANCE = new Log4jLoggerFactory();
	}

	public static Log4jLoggerFactory getInstance() {
		return Instance.INSTANCE;
	}

	public Logger getLogger(Class aClass) {
		org.apache.log4j.Logger log4jLog = org.apache.log4j.Logger.getLogger(aClass);
		// The key is log4j's name for the logger, so getLogger(Foo.class) and getLogger("pkg.Foo")
		// share one entry.
		Logger logger = (Logger) map.get(log4jLog.getName());
		if (null == logger) {
			logger = new Log4jLogger(log4jLog);
			map.put(log4jLog.getName(), logger);
		}
		return logger;
	}

	public Logger getLogger(String s) {
		org.apache.log4j.Logger log4jLog = org.apache.log4j.Logger.getLogger(s);
		Logger logger = (Logger) map.get(log4jLog.getName());
		if (null == logger) {
			logger = new Log4jLogger(log4jLog);
			map.put(log4jLog.getName(), logger);
		}
		return logger;
	}

	/**
	 * log4j's NDC is per thread, so pushes, pops and removes affect only the calling thread's
	 * context.
	 */
	public void NDCPush(String message) {
		NDC.push(message);

	}

	public String NDCPop() {
		return NDC.pop();
	}

	public void NDCRemove() {
		NDC.remove();
	}

	private Object readResolve() throws ObjectStreamException {
		return getInstance();
	}

}
