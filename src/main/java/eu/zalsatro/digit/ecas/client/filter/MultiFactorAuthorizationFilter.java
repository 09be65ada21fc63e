/*
 * Plugs a MultiFactorConfigurationAdapter into AuxiliaryEcasFilter as its configuration adapter.
 */
package eu.zalsatro.digit.ecas.client.filter;

import eu.zalsatro.digit.ecas.client.configuration.ConfigurationAdapter;
import eu.zalsatro.digit.ecas.client.configuration.MultiFactorConfigurationAdapter;

import javax.servlet.FilterConfig;

/**
 * Auxiliary ECAS filter configured with a MultiFactorConfigurationAdapter.
 *
 * Example declaration in web.xml:
 *
 * <pre>{@code
 * <filter>
 *     <filter-name>MFA</filter-name>
 *     <filter-class>eu.zalsatro.digit.ecas.client.filter.MultiFactorAuthorizationFilter</filter-class>
 * </filter>
 * <filter-mapping>
 *     <filter-name>MFA</filter-name>
 *     <url-pattern>/*</url-pattern>
 * </filter-mapping>
 * }</pre>
 */
public class MultiFactorAuthorizationFilter extends AuxiliaryEcasFilter {

	/**
	 * Returns a new adapter on every call; the FilterConfig argument, and with it any init-param,
	 * is never consulted.
	 */
	@Override
	protected ConfigurationAdapter initConfigurationAdapter(FilterConfig config) {
		return new MultiFactorConfigurationAdapter();
	}

}
