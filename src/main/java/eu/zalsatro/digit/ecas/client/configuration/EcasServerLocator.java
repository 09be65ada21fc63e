/*
 * Works out where the ECAS back-end and front-end servers are reached, using the configured URLs,
 * host names and ports. A Builder collects the settings, either one at a time or copied from an
 * EcasConfigurationIntf. build() first fills gaps in validate() and then hands the builder to the
 * private constructor. The constructor runs computeUrlDetail twice, once for the back end
 * (validate URL, direct host, one-way port) and once for the front end (login URL, reverse proxy
 * host and port), and stores the results in final fields. Only the back end keeps a host name and
 * ports; the front end keeps just its base URL.
 */
package eu.zalsatro.digit.ecas.client.configuration;

import eu.zalsatro.digit.ecas.client.DesktopUtil;
import eu.zalsatro.digit.ecas.client.constants.ProxyGrantingProtocol;

/**
 * An internal, locator helping the ECAS client to identify the ECAS Backend and Frontend Servers.
 */
public final class EcasServerLocator {

	/**
	 * Mutable collector of settings; each setter returns the builder for chaining, and nothing is
	 * checked until build().
	 */
	public static final class Builder {

		private String ecasBaseUrl;
		private String ecasServerDirectHostName;
		private Integer ecasServerDirectOneWaySslPort;
		private Integer ecasServerDirectTwoWaySslPort;
		private String ecasServerReverseProxyHostName;
		private Integer ecasServerReverseProxyPort;
		private String loginUrl;
		private String validateUrl;
		private ProxyGrantingProtocol proxyGrantingProtocol;

		public Builder() {
		}

		/**
		 * proxyGrantingProtocol is assigned directly because the builder has no setter for it, so
		 * it can only come from a configuration.
		 */
		public Builder(final EcasConfigurationIntf configuration) {
			this.ecasBaseUrl(configuration.getEcasBaseUrl());
			this.ecasServerDirectHostName(configuration.getEcasServerDirectHostName());
			this.proxyGrantingProtocol = configuration.getProxyGrantingProtocol();

			this.ecasServerDirectOneWaySslPort(configuration.getEcasServerDirectOneWaySslPort());
			this.ecasServerDirectTwoWaySslPort(configuration.getEcasServerDirectTwoWaySslPort());
			this.ecasServerReverseProxyHostName(configuration.getEcasServerReverseProxyHostName());
			this.ecasServerReverseProxyPort(configuration.getEcasServerReverseProxyPort());
			this.loginUrl(configuration.getLoginUrl());
			this.validateUrl(configuration.getValidateUrl());
		}

		/**
		 * validate() must run before the constructor because it rewrites the host and port fields
		 * that the constructor reads.
		 */
		public EcasServerLocator build() {
			this.validate();
			return new EcasServerLocator(this);
		}

		public Builder ecasBaseUrl(final String ecasBaseUrl) {
			this.ecasBaseUrl = ecasBaseUrl;
			return this;
		}

		public Builder ecasServerDirectHostName(final String ecasServerDirectHostName) {
			this.ecasServerDirectHostName = ecasServerDirectHostName;
			return this;
		}

		public Builder ecasServerDirectOneWaySslPort(final Integer ecasServerDirectOneWaySslPort) {
			this.ecasServerDirectOneWaySslPort = ecasServerDirectOneWaySslPort;
			return this;
		}

		public Builder ecasServerDirectTwoWaySslPort(final Integer ecasServerDirectTwoWaySslPort) {
			this.ecasServerDirectTwoWaySslPort = ecasServerDirectTwoWaySslPort;
			return this;
		}

		public Builder ecasServerReverseProxyHostName(final String ecasServerReverseProxyHostName) {
			this.ecasServerReverseProxyHostName = ecasServerReverseProxyHostName;
			return this;
		}

		public Builder ecasServerReverseProxyPort(final Integer ecasServerReverseProxyPort) {
			this.ecasServerReverseProxyPort = ecasServerReverseProxyPort;
			return this;
		}

		public Builder loginUrl(final String loginUrl) {
			this.loginUrl = loginUrl;
			return this;
		}

		/**
		 * Fills fallbacks in place. With no reverse proxy host but a direct host, the front end
		 * reuses the direct host, and also the direct one-way port if no proxy port is set. That
		 * copy happens before the CLIENT_CERT overwrite below, so the front end keeps the original
		 * one-way port: direct port 7002 and two-way port 7003 give a front-end port of 7002 and a
		 * back-end port of 7003.
		 */
		private void validate() {
			if (null == this.ecasServerReverseProxyHostName && null != this.ecasServerDirectHostName) {
				this.ecasServerReverseProxyHostName = this.ecasServerDirectHostName;

				if (null == this.ecasServerReverseProxyPort && null != this.ecasServerDirectOneWaySslPort) {
					this.ecasServerReverseProxyPort = this.ecasServerDirectOneWaySslPort;
				}
			}

			// Under client-certificate proxy granting, the back end is addressed through its
			// two-way SSL port.
			if (ProxyGrantingProtocol.CLIENT_CERT == this.proxyGrantingProtocol && null != this.ecasServerDirectTwoWaySslPort) {
				this.ecasServerDirectOneWaySslPort = this.ecasServerDirectTwoWaySslPort;
			}
		}

		public Builder validateUrl(final String validateUrl) {
			this.validateUrl = validateUrl;
			return this;
		}
	}

	public static Builder builder() {
		return new Builder();
	}

	public static Builder builder(final EcasConfigurationIntf configuration) {
		return new Builder(configuration);
	}

	/**
	 * Host, port and base URL computed for one server; the constructor uses all three for the back
	 * end but only the base URL for the front end.
	 */
	static final class UrlDetail {
		final String hostname;
		final int port;
		final String baseUrl;

		UrlDetail(final String hostname, final int port, final String baseUrl) {
			this.hostname = hostname;
			this.port = port;
			this.baseUrl = baseUrl;
		}
	}

	private final String ecasBackendHostname;
	private final int ecasBackEndPort;
	private final int ecasBackEndTwoWaySslPort;
	private final String ecasBackEndBaseUrl;
	private final String ecasFrontEndBaseUrl;

	private EcasServerLocator(final Builder builder) {
		final UrlDetail backEndUrlDetail = this.computeUrlDetail(
				builder.ecasBaseUrl,
				builder.validateUrl, builder.ecasServerDirectHostName, builder.ecasServerDirectOneWaySslPort);

		final UrlDetail frontEndUrlDetail = this.computeUrlDetail(
				builder.ecasBaseUrl,
				builder.loginUrl, builder.ecasServerReverseProxyHostName, builder.ecasServerReverseProxyPort);

		this.ecasBackendHostname = backEndUrlDetail.hostname;
		this.ecasBackEndPort = backEndUrlDetail.port;
		this.ecasBackEndBaseUrl = backEndUrlDetail.baseUrl;

		this.ecasFrontEndBaseUrl = frontEndUrlDetail.baseUrl;

		this.ecasBackEndTwoWaySslPort = this.computeRealPort(builder.ecasServerDirectTwoWaySslPort);
	}

	private String computeHostFromUrl(final String configuredAbsoluteOrRelativeUrl) {
		return DesktopUtil.getHost(configuredAbsoluteOrRelativeUrl);
	}

	private int computePortFromUrl(final String configuredAbsoluteOrRelativeUrl) {
		return DesktopUtil.getPort(configuredAbsoluteOrRelativeUrl);
	}

	/**
	 * Null becomes 443, the standard HTTPS port, which computeUrlFromHostAndPort then leaves out
	 * of the URL.
	 */
	private int computeRealPort(final Integer configuredPort) {
		return configuredPort == null ? 443 :
				configuredPort.intValue();
	}

	/**
	 * Takes the first usable source in this order: an absolute https URL, then a configured base
	 * URL other than the built-in default, then a host name with its port, and last the
	 * configuration defaults. A relative URL or an http URL skips the first branch.
	 */
	private UrlDetail computeUrlDetail(final String configuredBaseUrl,
			final String configuredAbsoluteOrRelativeUrl,
			final String configuredHostName, final Integer configuredPort
	) {
		final String computedHostname;
		final int computedPort;

		final String computedBaseUrl;

		// The base URL is rebuilt from host and port alone, so any path in the configured URL is
		// dropped.
		if (null != configuredAbsoluteOrRelativeUrl && configuredAbsoluteOrRelativeUrl.startsWith("https://")) {
			computedHostname = this.computeHostFromUrl(configuredAbsoluteOrRelativeUrl);
			computedPort = this.computePortFromUrl(configuredAbsoluteOrRelativeUrl);
			computedBaseUrl = this.computeUrlFromHostAndPort(computedHostname, computedPort);

		} else if (null != configuredBaseUrl && !"https://ecas.example:7002".equals(configuredBaseUrl)) {
			computedHostname = this.computeHostFromUrl(configuredBaseUrl);
			computedPort = this.computePortFromUrl(configuredBaseUrl);
			computedBaseUrl = configuredBaseUrl;

		} else if (null != configuredHostName) {
			computedHostname = configuredHostName;
			computedPort = this.computeRealPort(configuredPort);
			computedBaseUrl = this.computeUrlFromHostAndPort(computedHostname, computedPort);

		} else {
			computedHostname = EcasConfiguration.ECAS_SERVER_DIRECT_HOST_NAME_DEFAULT_VALUE;
			computedPort = EcasConfiguration.ECAS_SERVER_DIRECT_ONE_WAY_SSL_PORT_DEFAULT_VALUE;
			computedBaseUrl = "https://ecas.example:7002";
		}

		return new UrlDetail(computedHostname, computedPort, computedBaseUrl);
	}

	private String computeUrlFromHostAndPort(
			final String computedHostname, final int computedPort) {
		final String portStr;

		if (computedPort != 443 && computedPort != -1) {
			portStr = new StringBuffer(":").append(computedPort).toString();

		} else {
			portStr = "";
		}

		final StringBuffer baseUrl = new StringBuffer("https://").append(computedHostname).append(portStr);
		return baseUrl.toString();
	}

	public String getEcasBackEndBaseUrl() {
		return this.ecasBackEndBaseUrl;
	}

	public int getEcasBackEndPort() {
		return this.ecasBackEndPort;
	}

	public int getEcasBackEndTwoWaySslPort() {
		return this.ecasBackEndTwoWaySslPort;
	}

	public String getEcasBackendHostname() {
		return this.ecasBackendHostname;
	}

	public String getEcasFrontEndBaseUrl() {
		return this.ecasFrontEndBaseUrl;
	}
}
