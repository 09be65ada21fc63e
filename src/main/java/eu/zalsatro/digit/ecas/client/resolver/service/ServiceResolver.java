package eu.zalsatro.digit.ecas.client.resolver.service;

import eu.zalsatro.digit.ecas.client.authentication.EcasServletAuthentication;
import eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf;

import javax.servlet.http.HttpServletRequest;

/**
 * Determine the URL to the current application.
 *
 */
public interface ServiceResolver {
  /**
   * Returns the current URL.
   *
   * @param request the current request.
   * @param configuration the current configuration.
   * @param ecasServletAuthentication the current authentication component.
   * @return the URL this method "believes" to be of the current application.
   * @see HttpHeaderServiceResolver
   * @see ReverseProxyHttpHeaderServiceResolver
   * @see StatefulServiceResolverWrapper
   */
  String getService(
        HttpServletRequest request, 
        EcasConfigurationIntf configuration,
        EcasServletAuthentication ecasServletAuthentication);
}
