package eu.zalsatro.digit.ecas.client.resolver.service;

import eu.zalsatro.digit.ecas.client.authentication.EcasServletAuthentication;
import eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf;

import javax.servlet.http.HttpServletRequest;

/**
 * Stateful version of the {@link ServiceResolver}.
 * <p>
 * This interface is a layer that keeps the settings given to its setters and applies them in a
 * transparent manner.
 */
public interface StatefulServiceResolver extends ServiceResolver {
  /**
   * Stored for later calls to getService(HttpServletRequest), which uses it as the configuration
   * argument.
   */
  void setConfiguration(EcasConfigurationIntf configuration);

  /**
   * Stored for later calls to getService(HttpServletRequest), like the configuration.
   */
  void setEcasServletAuthentication(EcasServletAuthentication ecasServletAuthentication);

  /**
   * Same as the three-argument variant but with the information stored by the "setters".
   *
   * @param request the current request.
   * @return the URL this method "believes" to be of the current application.
   */
  String getService(HttpServletRequest request);
}
