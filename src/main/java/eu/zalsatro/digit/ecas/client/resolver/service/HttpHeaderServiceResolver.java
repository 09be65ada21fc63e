/*
 * Resolves the service URL from a request header and falls back to the inherited calculation when
 * the request lacks that header. The header's name comes from the custom parameter
 * "originServiceHeader" in the configuration's parameter map. The name is cached in headerName:
 * setConfiguration fills it eagerly, and the three-argument getService fills it lazily through
 * getHeaderName. Both paths use configureHeaderName, which throws when the parameter is missing.
 */
package eu.zalsatro.digit.ecas.client.resolver.service;

import eu.zalsatro.digit.ecas.client.authentication.EcasServletAuthentication;
import eu.zalsatro.digit.ecas.client.configuration.ConfigurationDependent;
import eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf;
import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.ClientFactory;

import java.io.Serializable;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * This {@link StatefulServiceResolver service-resolver} looks for an HTTP header
 * in the {@link HttpServletRequest} which can be used to identify the service
 * URL.
 *<p>
 * The name of the HTTP header is given by the custom configuration parameter
 * "originServiceHeader".
 *</p><p>
 * If the HTTP header is <code>null</code> then the service URL is calculated
 * as usual.
 *</p>
 */
public class HttpHeaderServiceResolver extends AbstractStatefulServiceResolver implements ServiceResolver, StatefulServiceResolver,
		ConfigurationDependent, Serializable {

	/**
	 * Holds this class's Class object; the LOG initializer fills it through loadClass on first
	 * use.
	 */
	static Class httpHeaderServiceResolverClass;
	private static final long serialVersionUID = -8876335396111204157L;
	private final static Logger LOG = ClientFactory.getInstance().getLogger(httpHeaderServiceResolverClass == null ? (httpHeaderServiceResolverClass = loadClass("eu.zalsatro.digit.ecas.client.resolver.service.HttpHeaderServiceResolver")) : httpHeaderServiceResolverClass);
	public static final String HEADER_NAME = "originServiceHeader";
	/**
	 * Shared by both getService overloads. The three-argument path only fills it while null, so a
	 * different configuration passed there later does not change it; setConfiguration does
	 * overwrite it.
	 */
	protected String headerName;

	public void setConfiguration(EcasConfigurationIntf configuration) {
		super.setConfiguration(configuration);
		// Runs after super, so the configuration is already stored even when the header parameter
		// is missing and this call throws.
		configureHeaderName(configuration);
	
		if (LOG.isDebugEnabled()) {
			LOG.debug((new StringBuffer()).append("configured with HTTP header: \"").append(headerName).append("\"").toString());
		}
		return;
	}

	/**
	 * @see eu.zalsatro.digit.ecas.client.resolver.service.AbstractStatefulServiceResolver#getService(javax.servlet.http.HttpServletRequest)
	 */
	public String getService(HttpServletRequest request) {
		if (null == getConfiguration()) {
			throw new IllegalArgumentException(
					"configuration cannot be null -- please invoke #setConfiguration(EcasConfigurationIntf) prior to #getService(HttpServletRequest)");
		}
		// Uses the name cached by setConfiguration rather than getHeaderName, so the configuration
		// is not read again here.
		String originService = request.getHeader(headerName);
		// An empty header value is still non-null and is returned as the service.
		if (null != originService) {
			if (LOG.isDebugEnabled()) {
				LOG.debug((new StringBuffer()).append("service found from HTTP header: \"").append(headerName).append("\", value=\"")
						.append(originService).append("\"").toString());
			}
			return originService;
		} else {
			if (LOG.isDebugEnabled()) {
				LOG.debug((new StringBuffer()).append("service could not be found from HTTP header: \"").append(headerName).append("\"")
						.toString());
			}
			// Calls the superclass three-argument method directly, bypassing this class's
			// override, so the header is not looked up a second time.
			return super.getService(request, getConfiguration(), getEcasServletAuthentication());
		}
	}

	/**
	 * Resolves the service from the configured HTTP header, falling back to
	 * the usual calculation when the header is absent.
	 */
	public String getService(HttpServletRequest request, EcasConfigurationIntf configuration,
			EcasServletAuthentication ecasServletAuthentication) {
		// Takes the header name from the given configuration when none is cached, so this overload
		// works even if setConfiguration never ran.
		String header = getHeaderName(configuration);
		String originService = request.getHeader(header);
		if (null != originService) {
			if (LOG.isDebugEnabled()) {
				LOG.debug((new StringBuffer()).append("service found from HTTP header: \"").append(header).append("\", value=\"")
						.append(originService).append("\"").toString());
			}
			return originService;
		} else {
			if (LOG.isDebugEnabled()) {
				LOG.debug((new StringBuffer()).append("service could not be found from HTTP header: \"").append(header).append("\"")
						.toString());
			}
			return super.getService(request, configuration, ecasServletAuthentication);
		}
	}

	/**
	 * Synchronized, so concurrent first calls through this method fill headerName one at a time;
	 * later calls return the cached name.
	 */
	protected synchronized String getHeaderName(EcasConfigurationIntf configuration) {
		if (null == headerName) {
			configureHeaderName(configuration);
		}
		return headerName;
	}

	protected void configureHeaderName(EcasConfigurationIntf configuration) {
		// A null parameter map leaves headerName as it was. If nothing was cached before, that
		// null leads to the exception below.
		Map map = configuration.getParams();
		if (null != map) {
			// Example: params {originServiceHeader="X-Origin-Service"} gives headerName
			// "X-Origin-Service". A map without the key sets it to null.
			headerName = (String) map.get(HEADER_NAME);
		}
		// A missing parameter is a configuration error, reported as an IllegalStateException that
		// names the concrete class and the expected parameter.
		if (null == headerName) {
			 throw new IllegalStateException((new StringBuffer()).append(getClass().getName()).append(" needs the custom parameter \"")
					 .append(HEADER_NAME).append("\" to be configured").toString());
		} else {
			return;
		}
	}


    /**
     * Turns ClassNotFoundException into the unchecked NoClassDefFoundError, so it can run inside
     * static field initializers.
     */
    static Class loadClass(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
