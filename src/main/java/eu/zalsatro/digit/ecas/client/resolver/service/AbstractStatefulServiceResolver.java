/*
 * Stores a configuration and an authentication object on the instance, so callers can resolve the
 * service from the request alone. setConfiguration must run before getService(HttpServletRequest).
 * That method passes the stored pair to the three-argument calculation inherited from
 * AbstractServiceResolver.
 */
package eu.zalsatro.digit.ecas.client.resolver.service;

import eu.zalsatro.digit.ecas.client.authentication.EcasServletAuthentication;
import eu.zalsatro.digit.ecas.client.configuration.ConfigurationDependent;
import eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

/**
 * Simple abstract implementation of Stateful-ServiceResolver.
 */
public abstract class AbstractStatefulServiceResolver extends AbstractServiceResolver implements StatefulServiceResolver, ConfigurationDependent, Serializable {

	private static final long serialVersionUID = 8229147462957899021L;
	/**
	 * Only set through setConfiguration, which rejects null, so once assigned it never goes back
	 * to null.
	 */
	private EcasConfigurationIntf configuration;
	/**
	 * May stay null; it is handed unchanged to the inherited calculation and to EcasUtil.
	 */
	private EcasServletAuthentication ecasServletAuthentication;

	@Override
	public EcasConfigurationIntf getConfiguration() {
		return configuration;
	}

	@Override
	public void setConfiguration(EcasConfigurationIntf configuration) {
		if (null == configuration) {
			throw new IllegalArgumentException("configuration cannot be null)");
		}
		this.configuration = configuration;
	}

	public EcasServletAuthentication getEcasServletAuthentication() {
		return ecasServletAuthentication;
	}

	public void setEcasServletAuthentication(EcasServletAuthentication ecasServletAuthentication) {
		this.ecasServletAuthentication = ecasServletAuthentication;
	}

	@Override
	public String getService(final HttpServletRequest request) {
		// Null here means setConfiguration was never called; failing here gives a clear message
		// instead of a NullPointerException deeper in the inherited method.
		if (null == configuration) {
			throw new IllegalArgumentException(
					"configuration cannot be null -- please invoke #setConfiguration(EcasConfigurationIntf) prior to #getService(HttpServletRequest)");
		}
		return getService(request, configuration, ecasServletAuthentication);
	}

}
