package eu.zalsatro.digit.ecas.client.configuration;

import eu.zalsatro.digit.ecas.client.EcasUtil;
import eu.zalsatro.digit.ecas.client.constants.CASConfigurationConstant;
import eu.zalsatro.digit.ecas.client.resolver.ExceptionVersion;

import java.io.Serializable;
import java.net.MalformedURLException;

/**
 * CasConfiguration holds the CAS part of the client configuration.
 *
 */
public class CasConfiguration implements CasConfigurationIntf, Serializable {
    /** The configuration parameters prefix that will be used for the CAS configuration parameters.
     */
    public static final String CAS_PREFIX = CASConfigurationConstant.CAS_PREFIX.toString();

    /** The serverName key name for CAS SSO. */
    public static final String SERVER_NAME_KEY = CASConfigurationConstant.SERVER_NAME.toString();

    /** The full parameter name of the server name. */
    public static final String SERVER_NAME_PARAM = CAS_PREFIX + '.' + SERVER_NAME_KEY;

    /** The default value for the server name. */
    public static final String SERVER_NAME_DEFAULT_VALUE = null;

    /** The serviceUrl key name for CAS SSO. */
    public static final String SERVICE_URL_KEY = CASConfigurationConstant.SERVICE_URL.toString();

    /** The parameter name used to specify the URL of the current CAS-enabled application. */
    public static final String SERVICE_URL_PARAM = CAS_PREFIX + '.' + SERVICE_URL_KEY;

    /** The loginUrl property name for CAS SSO. */
    public static final String LOGIN_URL_KEY = CASConfigurationConstant.LOGIN_URL.toString();

    /** The parameter name used to specify the URL of the CAS login servlet. */
    public static final String LOGIN_URL_PARAM = CAS_PREFIX + '.' + LOGIN_URL_KEY;

    /** The default value for the login URL. */
    public static final String LOGIN_URL_DEFAULT_VALUE = "/cas/login";

    /** The validateUrl property name for CAS SSO. */
    public static final String VALIDATE_URL_KEY = CASConfigurationConstant.VALIDATE_URL.toString();

    /**
     * The parameter name used to specify the URL of the CAS validate servlet.
     */
    public static final String VALIDATE_URL_PARAM = CAS_PREFIX + '.' + VALIDATE_URL_KEY;

    /** The default value for the validate URL. */
    public static final String VALIDATE_URL_DEFAULT_VALUE = "/cas/TicketValidationService";

    /**
     * The key used to specify the URL of the CAS proxy servlet.
     */
    public static final String PROXY_URL_KEY = CASConfigurationConstant.PROXY_URL.toString();

    /** The parameter name used to specify the URL of the CAS proxy servlet. */
    public static final String PROXY_URL_PARAM = CAS_PREFIX + '.' + PROXY_URL_KEY;

    /** The default value for the proxy URL. */
    public static final String PROXY_URL_DEFAULT_VALUE = "/cas/proxy";

    /**
     * The key used to force the user to enter his login credentials.
     */
    public static final String RENEW_KEY = CASConfigurationConstant.RENEW.toString();

    /**
     * The parameter name used to force the user to enter his login credentials.
     * @see #RENEW_KEY
     */
    public static final String RENEW_PARAM = CAS_PREFIX + '.' + RENEW_KEY;

    /** The key used to retrieve the list of URL authorizing the proxy service. */
    public static final String AUTHORIZED_PROXY_KEY = CASConfigurationConstant.AUTHORIZED_PROXY.toString();

    /** The parameter name to retrieve the list of URL authorizing the proxy service. */
    public static final String AUTHORIZED_PROXY_PARAM = CAS_PREFIX + '.' + AUTHORIZED_PROXY_KEY;

    /**
     * Fixed so that serialized instances stay readable after recompiling, as long as the fields
     * stay compatible.
     */
    private static final long serialVersionUID = -5017621365035901806L;

    /**
     * Defaults apply from construction. The package-private setters may replace them, including
     * with null.
     */
    private String loginUrl = LOGIN_URL_DEFAULT_VALUE;

    /**
     * No default: this stays null until set through setServiceUrl.
     */
    private String serviceUrl;

    private String validateUrl = VALIDATE_URL_DEFAULT_VALUE;

    private String proxyUrl = PROXY_URL_DEFAULT_VALUE;

    /**
     * Tri-state: null means "not configured" and is kept distinct from FALSE.
     */
    private Boolean forcingRenew;

    /**
     * Null by default, matching SERVER_NAME_DEFAULT_VALUE.
     */
    private String serverName;

    private String authorizedProxy;

    /**
     * Gets the String form of URL authorizing the proxying service.
     * @return the authorized proxy.
     */
    public String getAuthorizedProxy() {
        return authorizedProxy;
    }

    /**
     * Sets the String form of URL authorizing the proxying service.
     *
     * @param authorizedProxy The String form of URL authorizing the proxying service.
     */
    void setAuthorizedProxy(final String authorizedProxy) {
        // The setters are package-private, so outside this package the object can only be read,
        // through CasConfigurationIntf.
        this.authorizedProxy = authorizedProxy;
    }

    /**
     * Gets the login URL.
     * Defaults to LOGIN_URL_DEFAULT_VALUE.
     * @return the login URL.
     */
    public String getLoginUrl() {
        return loginUrl;
    }

    /**
     * Sets the login URL.
     *
     * @param loginUrl The login URL.
     */
    void setLoginUrl(final String loginUrl) {
        this.loginUrl = loginUrl;
    }

    /**
     * Gets the "renew" parameter.
     * If not set, this property will return null.
     * @return forcingRenew.
     */
    public Boolean isForcingRenew() {
        return forcingRenew;
    }

    /**
     * Sets the "renew" property.
     * @param forcingRenew Whether the user is forced to enter his login credentials.
     */
    void setForcingRenew(final Boolean forcingRenew) {
        this.forcingRenew = forcingRenew;
    }

    /**
     * Gets the server name.
     * If not set, this property will return null.
     * @return server name.
     */
    public String getServerName() {
        return serverName;
    }

    /**
     * Sets the server name.
     *
     * @param serverName The serverName
     */
    void setServerName(final String serverName) {
        this.serverName = serverName;
    }

    /**
     * Gets the service URL.
     *
     * @return service URL.
     */
    public String getServiceUrl() {
        return serviceUrl;
    }

    /**
     * Sets the service URL after validating it.
     *
     * @param serviceUrl The service URL.
     * @throws IllegalStateException if the service URL is malformed.
     */
    void setServiceUrl(String serviceUrl) {
            try {
                // The parameter is replaced by what validateService returns, so the stored URL may
                // differ from the one passed in.
                serviceUrl = EcasUtil.validateService(serviceUrl);
            } catch (MalformedURLException mue) {
                // The message of the MalformedURLException is kept, and the original exception is
                // handed to ExceptionVersion.initCause below.
                final IllegalStateException illegalStateException = new IllegalStateException(mue.getMessage());
                ExceptionVersion.initCause(illegalStateException, mue);
                throw illegalStateException;
            }

        // Reached only after validation succeeds. On failure the previous value is left in place.
        this.serviceUrl = serviceUrl;
    }

    /**
     * Gets the validate URL. Defaults to <code>VALIDATE_URL_DEFAULT_VALUE</code>.
     *
     * @return the validate URL.
     */
    public String getValidateUrl() {
        return validateUrl;
    }

    /**
     * Sets the validate URL.
     * @param validateUrl The validate URL.
     */
    void setValidateUrl(final String validateUrl) {
        this.validateUrl = validateUrl;
    }

    /**
     * Gets the proxy URL. Defaults to <code>PROXY_URL_DEFAULT_VALUE</code>.
     *
     * @return the proxy URL.
     */
    public String getProxyUrl() {
        return proxyUrl;
    }

    /**
     * Sets the proxy URL.
     * @param proxyUrl The proxy URL.
     */
    void setProxyUrl(final String proxyUrl) {
        this.proxyUrl = proxyUrl;
    }
}
