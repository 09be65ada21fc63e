/*
 * Resolves the service URL for a request. A service URL set in the configuration wins outright.
 * Otherwise EcasUtil builds the URL from the request, the configured protocol, server name, plain
 * and SSL ports, context path and the authentication object.
 */
package eu.zalsatro.digit.ecas.client.resolver.service;

import eu.zalsatro.digit.ecas.client.EcasUtil;
import eu.zalsatro.digit.ecas.client.authentication.EcasServletAuthentication;
import eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

public abstract class AbstractServiceResolver implements ServiceResolver, Serializable {

	private static final long serialVersionUID = 510076894587828613L;

	public String getService(final HttpServletRequest request, final EcasConfigurationIntf configuration, final EcasServletAuthentication ecasServletAuthentication) {
		String service;
		// A non-null configured service URL is returned as-is, and the request is not consulted at
		// all.
		if (configuration.getServiceUrl() != null) {
			service = configuration.getServiceUrl();
		} else {
			service = EcasUtil.getService(request, configuration.getServerProtocol(), configuration.getServerName(), configuration.getServerPort(),
					configuration.getServerSSLPort(), configuration.getServerContextPath(), ecasServletAuthentication);
		}
		return service;
	}
}
