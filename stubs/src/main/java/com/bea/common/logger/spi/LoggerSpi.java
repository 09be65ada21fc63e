// Stand-in for the WebLogic API.
package com.bea.common.logger.spi;

public interface LoggerSpi {
	boolean isDebugEnabled();

	void debug(Object message);
}
