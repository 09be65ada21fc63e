package eu.zalsatro.digit.ecas.client.configuration;

import eu.zalsatro.digit.ecas.client.DesktopUtil;
import eu.zalsatro.digit.ecas.client.constants.ProxyGrantingProtocol;

/**
 * An immutable object holding EcasServers configurations.
 * <p>It receives the configuration properties from a <code>Builder</code> and calculates the correct ECAS URLs (back and front-end)
 */
public final class EcasServerLocator {

    /**
     * The builder of the <code>EcasServerLocator</code>
     */
    public static final class Builder {

        /**
         * The ECAS base url
         */
        private String ecasBaseUrl;

        /**
         * The direct hostName of the ECAS server (for back-end communication)
         */
        private String ecasServerDirectHostName;

        /**
         * The port number where ECAS server is listening for direct one-way SSL calls
         */
        private Integer ecasServerDirectOneWaySslPort;

        /**
         * The port number where ECAS server is listening for direct two-way (MUTUAL) SSL calls
         */
        private Integer ecasServerDirectTwoWaySslPort;

        /**
         * The reverse proxy hostName of the ECAS server (for front-end communication)
         */
        private String ecasServerReverseProxyHostName;

        /**
         * The reverse proxy port of the ECAS server (for front-end communication)
         */
        private Integer ecasServerReverseProxyPort;

        /**
         * The URL of the ECAS login page (for redirection when there is NO session)
         */
        private String loginUrl;

        /**
         * The URL to validate the ticket
         */
        private String validateUrl;

        /**
         * The Protocol used to retrieve PGT from ECAS
         */
        private ProxyGrantingProtocol proxyGrantingProtocol;

        /**
         * Constructor to init the builder from an existing configuration.
         *
         * @param configuration the source configuration
         */
        public Builder(final EcasConfigurationIntf configuration) {
            // Every field except proxyGrantingProtocol goes through its fluent setter. That field
            // has no setter, so with the default constructor it stays null and the CLIENT_CERT
            // port swap in validate() never happens.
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

        /** Default Constructor. */
        public Builder() {
            // The default empty constructor
        }

        /**
         * Build the <code>EcasServerLocator</code>
         *
         * @return the built configuration object
         */
        public EcasServerLocator build() {
            // validate() rewrites this builder's own fields, so it must run before the constructor
            // reads them. Calling build() again repeats the same result, because a second
            // validate() changes nothing more.
            this.validate();
            return new EcasServerLocator(this);
        }

        /**
         * Initializes the ecasBaseUrl field value
         *
         * @param ecasBaseUrl the ECAS server base url
         * @return this instance, for convenience
         */
        public Builder ecasBaseUrl(final String ecasBaseUrl) {
            this.ecasBaseUrl = ecasBaseUrl;
            return this;
        }

        /**
         * Initializes the ecasServerDirectHostName field value (for back-end communication)
         *
         * @param ecasServerDirectHostName the Ecas Back-end server hostName
         * @return this instance, for convenience
         */
        public Builder ecasServerDirectHostName(final String ecasServerDirectHostName) {
            this.ecasServerDirectHostName = ecasServerDirectHostName;
            return this;
        }

        /**
         * Initializes the ecasServerDirectOneWaySslPort field value (for back-end communication)
         *
         * @param ecasServerDirectOneWaySslPort the Ecas Back-end server one-way SSL port
         * @return this instance, for convenience
         */
        public Builder ecasServerDirectOneWaySslPort(final Integer ecasServerDirectOneWaySslPort) {
            this.ecasServerDirectOneWaySslPort = ecasServerDirectOneWaySslPort;
            return this;
        }

        /**
         * Initializes the ecasServerDirectTwoWaySslPort field value (for back-end communication)
         *
         * @param ecasServerDirectTwoWaySslPort the Ecas Back-end server two-way SSL port
         * @return this instance, for convenience
         */
        public Builder ecasServerDirectTwoWaySslPort(final Integer ecasServerDirectTwoWaySslPort) {
            this.ecasServerDirectTwoWaySslPort = ecasServerDirectTwoWaySslPort;
            return this;
        }

        /**
         * Initializes the ecasServerReverseProxyHostName field value (for front-end communication)
         *
         * @param ecasServerReverseProxyHostName the Ecas Front-end server hostName
         * @return this instance, for convenience
         */
        public Builder ecasServerReverseProxyHostName(final String ecasServerReverseProxyHostName) {
            this.ecasServerReverseProxyHostName = ecasServerReverseProxyHostName;
            return this;
        }

        /**
         * Initializes the ecasServerReverseProxyPort field value (for front-end communication)
         *
         * @param ecasServerReverseProxyPort the Ecas Front-end server port
         * @return this instance, for convenience
         */
        public Builder ecasServerReverseProxyPort(final Integer ecasServerReverseProxyPort) {
            this.ecasServerReverseProxyPort = ecasServerReverseProxyPort;
            return this;
        }

        /**
         * Initializes the loginUrl field value (for front-end communication)
         *
         * @param loginUrl the ECAS login url
         * @return this instance, for convenience
         */
        public Builder loginUrl(final String loginUrl) {
            this.loginUrl = loginUrl;
            return this;
        }

        /**
         * Convenience method to bring the builder in a consistent state to build a valid <code>EcasServerLocator</code>.
         *
         * <p> This method fills in the reverse proxy properties from the direct ones when missing and, with the
         * CLIENT_CERT protocol, uses the two-way SSL port as direct port. It does NOT EVALUATE WHICH
         * PROPERTIES SHOULD BE USED FOR THE BACK-END URL!!! (whether the ecasServerBackend Properties, the ecasServerFrontend properties or
         * the properties internally included in the ecasBaseUrl/validateUrl). Such an evaluation is made in the constructor.
         */
        private void validate() {
            // The front-end host falls back to the direct host only when no reverse proxy host was
            // set. An explicit reverse proxy host with no port keeps the null port, which later
            // becomes 443.
            if (null == this.ecasServerReverseProxyHostName && null != this.ecasServerDirectHostName) {
                // the Reverse Proxy properties MUST always be set, because they are used to build front-end base url
                // IF the reverse proxy properties are not defined, but the "direct" ones are defined,
                // they are used to build also the front-end base url.
                this.ecasServerReverseProxyHostName = this.ecasServerDirectHostName;
                if (null == this.ecasServerReverseProxyPort && null != this.ecasServerDirectOneWaySslPort) {
                    this.ecasServerReverseProxyPort = this.ecasServerDirectOneWaySslPort;
                }
            }

            // This replaces any configured one-way port, so with CLIENT_CERT the back-end base URL
            // and port use the two-way port. It runs after the fallback above, so the front-end
            // port still receives the original one-way port.
            if (ProxyGrantingProtocol.CLIENT_CERT == this.proxyGrantingProtocol && null != this.ecasServerDirectTwoWaySslPort) {
                // in case Client-Cert is on, the directOneWaySslPort is not used, instead is used the twoWaySslPort
                // so assign this value to the one-way SSL port
                this.ecasServerDirectOneWaySslPort = this.ecasServerDirectTwoWaySslPort;
            }
        }

        /**
         * Initializes the validateUrl field value (for back-end communication)
         *
         * @param validateUrl the ECAS validateUrl
         * @return this instance, for convenience
         */
        public Builder validateUrl(final String validateUrl) {
            this.validateUrl = validateUrl;
            return this;
        }
    }

    /**
     * A private data structure that keeps together an hostname with its port and the computed baseUrl
     */
    static final class UrlDetail {

        /** The hostname */
        final String hostname;
        /** The port */
        final int port;
        /** The computed baseUrl */
        final String baseUrl;

        /**
         * Main Constructor
         *
         * @param hostname the hostname
         * @param port the port
         * @param baseUrl the computed baseUrl
         */
        UrlDetail(final String hostname, final int port, final String baseUrl) {
            this.hostname = hostname;
            this.port = port;
            this.baseUrl = baseUrl;
        }

    }

    /** the direct hostName of the ECAS server (for back-end communication) */
    private final String ecasBackendHostname;

    /** the port number where ECAS server is listening for SSL calls */
    private final int ecasBackEndPort;

    /** the port number where ECAS server is listening for MUTUAL SSL calls */
    private final int ecasBackEndTwoWaySslPort;

    /** the base URL of the ECAS server (for direct back-end communication) */
    private final String ecasBackEndBaseUrl;

    /** the base URL of the ECAS server (for front-end communication) */
    private final String ecasFrontEndBaseUrl;

    /**
     * Private Builder constructor
     *
     * @param builder the source builder
     */
    private EcasServerLocator(final Builder builder) {

        // The back end prefers an absolute https validateUrl over the shared base URL and the
        // direct host settings.
        final UrlDetail backEndUrlDetail = this.computeUrlDetail(builder.ecasBaseUrl, builder.validateUrl,
                builder.ecasServerDirectHostName, builder.ecasServerDirectOneWaySslPort);

        // Both details get the same base URL. A non-default base URL therefore gives identical
        // front-end and back-end base URLs, unless loginUrl or validateUrl is an absolute https
        // URL.
        final UrlDetail frontEndUrlDetail = this.computeUrlDetail(builder.ecasBaseUrl, builder.loginUrl,
                builder.ecasServerReverseProxyHostName, builder.ecasServerReverseProxyPort);

        // Now set the fields of the instance
        this.ecasBackendHostname = backEndUrlDetail.hostname;
        this.ecasBackEndPort = backEndUrlDetail.port;
        this.ecasBackEndBaseUrl = backEndUrlDetail.baseUrl;
        this.ecasFrontEndBaseUrl = frontEndUrlDetail.baseUrl;
        // The two-way port is never read from a URL. When it is null it becomes 443, even when the
        // back-end port came from a URL.
        this.ecasBackEndTwoWaySslPort = this.computeRealPort(builder.ecasServerDirectTwoWaySslPort);
    }

    /**
     * Utility method which extracts the hostname from the passed URL.
     *
     * @param configuredAbsoluteOrRelativeUrl the src Url (from which to extract the hostname)
     * @return the computed hostname
     */
    private String computeHostFromUrl(final String configuredAbsoluteOrRelativeUrl) {
        return DesktopUtil.getHost(configuredAbsoluteOrRelativeUrl);
    }

    /**
     * Utility method to extract the port number from the passed URL.
     *
     * @param configuredAbsoluteOrRelativeUrl the src Url (from which to extract the port number)
     * @return the computed port number
     */
    private int computePortFromUrl(final String configuredAbsoluteOrRelativeUrl) {
        return DesktopUtil.getPort(configuredAbsoluteOrRelativeUrl);
    }

    /**
     * Utility method to compute the real port used by an SSL connection.
     * <p>It checks if the configured port is NULL and, in case it is, returns the standard port for SSL connections (443)
     *
     * @param configuredPort the configured port
     * @return the computed port used while connecting through SSL
     */
    private int computeRealPort(final Integer configuredPort) {
        // Only null is replaced. Any other value, including zero or a negative number, is passed
        // through unchanged.
        return (configuredPort == null) ? 443 : configuredPort;
    }

    /**
     * A helper method which computes the hostname, port and base url of the ECAS server.
     * <p>An absolute https url wins, then a non-default base url, then the configured hostname and port,
     * otherwise the default values are used.
     *
     * @param configuredBaseUrl the configured url of the ECAS service
     * @param configuredAbsoluteOrRelativeUrl an optional url which should be used to extracting the hostname and port
     * @param configuredHostName an optional hostname
     * @param configuredPort an optional port
     * @return the computed url detail
     */
    private UrlDetail computeUrlDetail(final String configuredBaseUrl, final String configuredAbsoluteOrRelativeUrl,
                                       final String configuredHostName, final Integer configuredPort) {
        final String computedHostname;
        final int computedPort;
        final String computedBaseUrl;

        if (null != configuredAbsoluteOrRelativeUrl &&
                configuredAbsoluteOrRelativeUrl.startsWith("https://")) {
            // check the configuredAbsoluteOrRelativeUrl
            computedHostname = this.computeHostFromUrl(configuredAbsoluteOrRelativeUrl);
            computedPort = this.computePortFromUrl(configuredAbsoluteOrRelativeUrl);
            // The base URL is rebuilt from host and port alone, so any path or query in the
            // configured URL is not kept.
            computedBaseUrl = this.computeUrlFromHostAndPort(computedHostname, computedPort);

        } else if (null != configuredBaseUrl && !"https://auth-server.example:7002".equals(configuredBaseUrl)) {
            // Check the configuredBaseUrl
            computedHostname = this.computeHostFromUrl(configuredBaseUrl);
            // A base URL equal to the built-in default counts as unset, so configured host
            // settings can still override it. A non-default base URL is kept verbatim, path
            // included.
            computedPort = this.computePortFromUrl(configuredBaseUrl);
            computedBaseUrl = configuredBaseUrl;

        } else if (null != configuredHostName) {
            // Check the configuredHostName (which overrides the hostname and port included into configuredBaseUrl)
            computedHostname = configuredHostName;
            computedPort = this.computeRealPort(configuredPort);
            computedBaseUrl = this.computeUrlFromHostAndPort(computedHostname, computedPort);

        } else {
            // Fall back to default values
            computedHostname = EcasConfiguration.ECAS_SERVER_DIRECT_HOST_NAME_DEFAULT_VALUE;
            // This port matches the one in the default base URL string below, so port and base URL
            // stay consistent.
            computedPort = EcasConfiguration.ECAS_SERVER_DIRECT_ONE_WAY_SSL_PORT_DEFAULT_VALUE;
            computedBaseUrl = "https://auth-server.example:7002";
        }

        return new UrlDetail(computedHostname, computedPort, computedBaseUrl);
    }

    /**
     * Convenience method to compute a new URL (https) from an hostname and a port number
     *
     * @param computedHostname the hostname
     * @param computedPort the port number
     * @return the computed URL in the format <code>https://host_name[:port_number]</code>
     *
     */
    private String computeUrlFromHostAndPort(final String computedHostname, final int computedPort) {
        final String portStr = (computedPort == 443 || computedPort == -1) ?
                "" : new StringBuffer().append(":").append(computedPort).toString();
        return new StringBuffer().append("https://").append(computedHostname).append(portStr).toString();
    }

    /**
     * Get the ecasBackEndBaseUrl field
     *
     * @return the ecasBackEndBaseUrl value
     */
    public String getEcasBackEndBaseUrl() {
        return this.ecasBackEndBaseUrl;
    }

    /**
     * Get the ecasBackEndPort field
     *
     * @return the ecasBackEndPort value
     */
    public int getEcasBackEndPort() {
        return this.ecasBackEndPort;
    }

    /**
     * Get the ecasBackEndTwoWaySslPort field
     *
     * @return the ecasBackEndTwoWaySslPort value
     */
    public int getEcasBackEndTwoWaySslPort() {
        return this.ecasBackEndTwoWaySslPort;
    }

    /**
     * Get the ecasBackendHostname field
     *
     * @return the ecasBackendHostname value
     */
    public String getEcasBackendHostname() {
        return this.ecasBackendHostname;
    }

    /**
     * Get the ecasFrontEndBaseUrl field
     *
     * @return the ecasFrontEndBaseUrl value
     */
    public String getEcasFrontEndBaseUrl() {
        return this.ecasFrontEndBaseUrl;
    }

}
