package eu.zalsatro.digit.ecas.client.configuration;

import javax.servlet.http.HttpServletRequest;

/**
 * An interface for configuration selection. Implementations of the interface are used to determine the relevant
 * configuration for the incoming request.
 */
public interface ConfigurationSelector {

  /**
   * Gets the configuration which should be used for configuring the chain with the current request.
   *
   * @param request the passed request
   * @return the Ecas Configuration used to configure the ecas client chain
   */
  EcasConfigurationIntf selectConfiguration(HttpServletRequest request);
}
