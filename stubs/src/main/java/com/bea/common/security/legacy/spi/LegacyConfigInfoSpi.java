// Stand-in for the WebLogic API.
package com.bea.common.security.legacy.spi;

import com.bea.common.logger.spi.LoggerSpi;
import weblogic.security.spi.PrincipalValidator;

public interface LegacyConfigInfoSpi {
	PrincipalValidator getPrincipalValidator(LoggerSpi logger);

	String getDomainName();
}
