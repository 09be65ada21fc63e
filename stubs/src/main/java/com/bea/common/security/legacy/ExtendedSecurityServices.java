// Stand-in for the WebLogic API.
package com.bea.common.security.legacy;

import com.bea.common.logger.spi.LoggerSpi;
import com.bea.common.security.legacy.spi.LegacyConfigInfoSpi;
import weblogic.security.spi.SecurityServices;

public interface ExtendedSecurityServices extends SecurityServices {
	LoggerSpi getLogger(String name);

	LegacyConfigInfoSpi getLegacyConfig();
}
