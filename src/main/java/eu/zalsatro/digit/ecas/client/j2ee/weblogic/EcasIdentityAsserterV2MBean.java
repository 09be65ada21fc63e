package eu.zalsatro.digit.ecas.client.j2ee.weblogic;

import java.util.Properties;

import javax.management.InvalidAttributeValueException;

import weblogic.descriptor.DescriptorBean;
import weblogic.management.commo.StandardInterface;
import weblogic.management.security.authentication.AuthenticatorMBean;
import weblogic.management.security.authentication.IdentityAsserterMBean;
import weblogic.management.security.authentication.ServletAuthenticationFilterMBean;
import weblogic.security.providers.authentication.LoginExceptionPropagatorMBean;

/**
  * ECAS Identity Asserter V2 MBean used at deployment to configure the
  * behaviors and functionalities of ECAS Identity Asserter V2 provider.<p/>
  * The WebLogic Server security framework allows custom authentication providers to
  * be plugged into the WebLogic Server security architecture. This is done by extending
  * the appropriate WebLogic Server security framework interface and implementing the
  * required authentication provider methods.
  */
public interface EcasIdentityAsserterV2MBean extends StandardInterface, DescriptorBean,
                                                   AuthenticatorMBean, IdentityAsserterMBean,
                                                   ServletAuthenticationFilterMBean,
                                                   LoginExceptionPropagatorMBean {

	public String getProviderClassName();

	/** Gets the description of this MBean Instance
	  * @return String value of the attribute
	  */
	public String getDescription();

	/** Gets the value of the <code>ControlFlag</code> attribute from the configuration. */
	public String getControlFlag();

	/** Sets the value of the <code>ControlFlag</code> attribute in the configuration.
	  * @throws <code>InvalidAttributeValueException</code> when a new value is invalid.
	  */
	public void setControlFlag(String newValue) throws InvalidAttributeValueException ;

	/** Gets the version
	  * @return String value of this MBeans version
	  */
	public String getVersion();

	/** Gets the list of identity asserter token types supported by this provider
	  * @return an array of supported types
	  */
	public String [] getSupportedTypes();

	/** Gets the list of active identity asserter token types of this provider instance
	  * @return an array of active types
	  */
	public String [] getActiveTypes();

	/** Sets the list of active identity asserter token types supported by this provider instance
	  * @throws javax.management.InvalidAttributeValueException when the new values are invalid.
	  */
	public void setActiveTypes(String [] newValue) throws javax.management.InvalidAttributeValueException ;

	/** base64 decoding required
	  * @return boolean value of the attribute
	  */
	public boolean getBase64DecodingRequired();

	/** whether the cause of a LoginException is propagated
	  * @return boolean value of the attribute
	  */
	public boolean getPropagateCauseForLoginException();

	/** Gets the configuration id(s) of the ECAS config that will be used.<p>
	  * The format is:<br>
	  * <pre>configId1, configId2</pre>
	  *
	  * @return ConfigurationId value of the attribute
	  */
	public String getConfigurationId();

	/** Sets the configuration id of the ecas server(s) config that will be used<p>
	  * @throws javax.management.InvalidAttributeValueException when the new values are invalid.
	  */
	public void setConfigurationId(String newValue) throws javax.management.InvalidAttributeValueException ;

	/** Gets ECAS Server Base URL
	  * @return ECAS Server Base URL
	  */
	public String getEcasBaseUrl();

	/** Sets ECAS Server Base URL
	  * @throws javax.management.InvalidAttributeValueException when the new value is invalid.
	  */
	public void setEcasBaseUrl(String newValue) throws javax.management.InvalidAttributeValueException ;

	/** Gets the init login URL
	  * @return the init login URL
	  */
	public String getInitLoginUrl();

	/** Sets the init login URL
	  * @throws javax.management.InvalidAttributeValueException when the new value is invalid.
	  */
	public void setInitLoginUrl(String newValue) throws javax.management.InvalidAttributeValueException ;

	/** Gets URL of CAS Login Page
	  * @return URL of login page
	  */
	public String getLoginUrl();

	/** Sets URL of login page
	  * @throws javax.management.InvalidAttributeValueException when the new value is invalid.
	  */
	public void setLoginUrl(String newValue) throws javax.management.InvalidAttributeValueException ;

	/** Gets URL used to validate a ticket
	  * @return validate URL
	  */
	public String getValidateUrl();

	/** Sets URL used to validate a ticket
	  * @throws javax.management.InvalidAttributeValueException when the new value is invalid.
	  */
	public void setValidateUrl(String newValue) throws javax.management.InvalidAttributeValueException ;

	/** Gets URL used to get proxy tickets
	  * @return URL of proxy request page
	  */
	public String getProxyUrl();

	/** Sets URL to proxy request page
	  * @throws javax.management.InvalidAttributeValueException when <code>newValue</code> is invalid.
	  */
	public void setProxyUrl(String newValue) throws javax.management.InvalidAttributeValueException ;

	/** Gets Server name of the currently deployed app
	  * @return Server name of the app
	  */
	public String getServerName();

	/** Sets Server name of the currently deployed app
	  * @throws javax.management.InvalidAttributeValueException when <code>newValue</code> is invalid.
	  */
	public void setServerName(String newValue) throws javax.management.InvalidAttributeValueException ;

	/** Gets the Server's protocol name
	  * @return the protocol name
	  */
	public String getServerProtocol();

	/**
         * Sets the Server's protocol
         */
	public void setServerProtocol(String newValue) throws javax.management.InvalidAttributeValueException ;

	/** Gets the Server's "http" port
	  * @return the Server's "http" port
	  */
	public String getServerPort();

	/**
         * Sets the Server's "http" port
         */
	public void setServerPort(String newValue) throws javax.management.InvalidAttributeValueException ;

	/** Gets the Server's SSL port
	  * @return the Server's SSL port
	  */
	public String getServerSSLPort();

	/**
         * Sets the Server's SSL port
         */
	public void setServerSSLPort(String newValue) throws javax.management.InvalidAttributeValueException ;

	/** Gets the context path of the app
	  * @return the app context path of the app
	  */
	public String getServerContextPath();

	/** Sets the context path of the app.
	  * @throws javax.management.InvalidAttributeValueException when <code>newValue</code> is invalid.
	  */
	public void setServerContextPath(String newValue) throws javax.management.InvalidAttributeValueException ;

	/** Gets the Service to set in the ECAS http requests.
	  * @return the Service Url.
	  */
	public String getServiceUrl();

	/** Sets the Service to set in the ECAS http requests.
	  * @throws javax.management.InvalidAttributeValueException when <code>newValue</code> is invalid.
	  */
	public void setServiceUrl(String newValue) throws javax.management.InvalidAttributeValueException ;

	/** Gets the renew value
	  * @return the renew value.
	  */
	public String getRenew();

	/** Sets the renew value.
	  * @throws javax.management.InvalidAttributeValueException when <code>newValue</code> is invalid.
	  */
	public void setRenew(String newValue) throws javax.management.InvalidAttributeValueException ;

	/** Gets the comma separated list of EU Login strengths accepted at login
	  * @return the EU Login strengths
	  */
	public String getAcceptStrengths();

	/** Sets the accepted EU Login strengths
	  * @throws javax.management.InvalidAttributeValueException when <code>newValue</code> is invalid.
	  */
	public void setAcceptStrengths(String newValue) throws javax.management.InvalidAttributeValueException ;

	/** Gets a list of trusted Proxy URLs
	  * @return a list of trusted Proxy URLs
	  */
	public String getAuthorizedProxies();

	/** Sets a list of trusted Proxy URLs.
	  * @throws javax.management.InvalidAttributeValueException when <code>newValue</code> is invalid.
	  */
	public void setAuthorizedProxies(String newValue) throws javax.management.InvalidAttributeValueException ;

	/** Gets the authorized proxy
	  * @return the authorized proxy
	  */
	public String getAuthorizedProxy();

	/** Sets the authorized proxy
	  * @throws javax.management.InvalidAttributeValueException when <code>newValue</code> is invalid.
	  */
	public void setAuthorizedProxy(String newValue) throws javax.management.InvalidAttributeValueException ;

	/** Get comma separated list of extra groups required to access the app.
	  * @return the list of groups
	  */
	public String getGroups();

	/** Sets comma separated list of extra groups required to access the app.
	  * @throws javax.management.InvalidAttributeValueException when <code>newValue</code> is invalid.
	  */
	public void setGroups(String newValue) throws javax.management.InvalidAttributeValueException ;

	/** Gets callback URL for proxy granting tickets
	  * @return URL for returning proxy granting tickets callbacks URL
	  */
	public String getProxyCallbackUrl();

	/** Sets callback URL for proxy granting tickets
	  * @throws javax.management.InvalidAttributeValueException when <code>newValue</code> is invalid.
	  */
	public void setProxyCallbackUrl(String newValue) throws javax.management.InvalidAttributeValueException ;

	/** Gets the Class name of the proxy chain trust handler
	  * @return Class name of the proxy chain trust handler
	  */
	public String getProxyChainTrustHandler();

	/** Sets the Class name of the proxy chain trust handler.
	  * @throws javax.management.InvalidAttributeValueException when <code>newValue</code> is invalid.
	  */
	public void setProxyChainTrustHandler(String newValue) throws javax.management.InvalidAttributeValueException ;

	/** Gets the number of maximum HTTP connections maintained to access ECAS.
	  * @return number of max. HTTP connections
	  */
	public String getMaxConnections();

	/** Defines the number of the maximum HTTP connections maintained to the ECAS server.
	  * @throws javax.management.InvalidAttributeValueException when <code>newValue</code> is invalid.
	  */
	public void setMaxConnections(String newValue) throws javax.management.InvalidAttributeValueException ;

	/** Gets the connection timeout
	  * @return the connection timeout
	  */
	public String getConnectionTimeout();

	/** Defines the connection timeout.
	  * @throws javax.management.InvalidAttributeValueException when <code>newValue</code> is invalid.
	  */
	public void setConnectionTimeout(String newValue) throws javax.management.InvalidAttributeValueException ;

	/** Gets if strict SSL hostname verification is used or not.
	  * @return the strict SSL hostname verification value
	  */
	public String getStrictSSLHostnameVerification();

	/** Defines if strict SSL hostname verification is used or not.
	  * @throws javax.management.InvalidAttributeValueException when <code>newValue</code> is invalid.
	  */
	public void setStrictSSLHostnameVerification(String newValue) throws javax.management.InvalidAttributeValueException ;

	/** Gets the extra group handler class name
	  * @return handler class name
	  */
	public String getExtraGroupHandler();

	/** Sets the extra group handler class name
	  * @throws javax.management.InvalidAttributeValueException when the new values are invalid.
	  */
	public void setExtraGroupHandler(String newValue) throws javax.management.InvalidAttributeValueException ;

	/** Gets the Authentication Events listener class names
	  * @return the listener classnames comma separated
	  */
	public String getAuthEventListeners();

	/**
         * Sets the Authentication Events listener class names, comma separated.
         */
	public void setAuthEventListeners(String newValue) throws javax.management.InvalidAttributeValueException ;

	/** Get ECAS Configuration Order comma separated list.<p>
	  * Defines the sources order in searching for configuration parameters.
	  * @return the configuration order
	  */
	public String getConfigurationOrder();

	/** Defines the comma separated list of configuration order sources.
	  * @throws javax.management.InvalidAttributeValueException when <code>newValue</code> is invalid.
	  */
	public void setConfigurationOrder(String newValue) throws javax.management.InvalidAttributeValueException ;

	/** Gets the init signature URL
	  * @return URL of the init signature page
	  */
	public String getInitSignatureUrl();

	/** Sets the init signature URL
	  * @throws javax.management.InvalidAttributeValueException when the new value is invalid.
	  */
	public void setInitSignatureUrl(String newValue) throws javax.management.InvalidAttributeValueException ;

	/** Gets the URL of the signature page
	  * @return URL of the signature page
	  */
	public String getSignatureUrl();

	/** Sets URL of the signature page
	  * @throws javax.management.InvalidAttributeValueException when the new value is invalid.
	  */
	public void setSignatureUrl(String newValue) throws javax.management.InvalidAttributeValueException ;

	/** Gets the URL of the retrieve signature page
	  * @return URL of the retrieve signature page
	  */
	public String getRetrieveSignatureUrl();

	/** Sets URL of the retrieve signature page
	  * @throws javax.management.InvalidAttributeValueException when the new value is invalid.
	  */
	public void setRetrieveSignatureUrl(String newValue) throws javax.management.InvalidAttributeValueException ;

	/** Gets the URL of the transaction page
	  * @return URL of the transaction page
	  */
	public String getTransactionUrl();

	/** Sets URL of the transaction page
	  * @throws javax.management.InvalidAttributeValueException when the new value is invalid.
	  */
	public void setTransactionUrl(String newValue) throws javax.management.InvalidAttributeValueException ;

	/** Gets URL that checks if a certificate is revoked
	  * @return URL
	  */
	public String getCertificateRevocationUrl();

	/** Sets URL that checks if a certificate is revoked
	  * @throws javax.management.InvalidAttributeValueException when the new value is invalid.
	  */
	public void setCertificateRevocationUrl(String newValue) throws javax.management.InvalidAttributeValueException ;

	/** Gets the Requesting User Details
	  * @return the Requesting User Details
	  */
	public String getRequestingUserDetails();

	/** Sets the Requesting User Details
	  * @throws javax.management.InvalidAttributeValueException when the new value is invalid.
	  */
	public void setRequestingUserDetails(String newValue) throws javax.management.InvalidAttributeValueException ;

	/** Gets ECAS service resolver implementation class
	  * @return ECAS service resolver implementation class
	  */
	public String getServiceResolver();

	/** Sets ECAS service resolver implementation class
	  * @throws javax.management.InvalidAttributeValueException when <code>newValue</code> is invalid.
	  */
	public void setServiceResolver(String newValue) throws javax.management.InvalidAttributeValueException ;

	/** Gets ECAS LoginDate Validator Class used to checks the validity of the
	  * Ticket Login date
	  * @return The login date validator class name
	  */
	public String getLoginDateValidator();

	/** Sets ECAS LoginDate Validator Class
	  * @throws javax.management.InvalidAttributeValueException when <code>newValue</code> is invalid.
	  */
	public void setLoginDateValidator(String newValue) throws javax.management.InvalidAttributeValueException ;

	/** Gets whether POST requests are re-submitted after a successful ticket validation
	  * @return the re-submit posts value
	  */
	public String getReSubmitPosts();

	/** Sets whether POST requests are re-submitted after a successful ticket validation
	  * @throws javax.management.InvalidAttributeValueException when the new value is invalid.
	  */
	public void setReSubmitPosts(String newValue) throws javax.management.InvalidAttributeValueException ;

	/** Gets HTTPRedirector implementation class
	  * @return HTTPRedirector implementation class
	  */
	public String getHttpRedirector();

	/** Sets HTTPRedirector implementation class
	  * @throws javax.management.InvalidAttributeValueException when <code>newValue</code> is invalid.
	  */
	public void setHttpRedirector(String newValue) throws javax.management.InvalidAttributeValueException ;

	/** Gets the additional parameters
	  * @return an instance of Properties
	  */
	public Properties getParams();

	/** Sets the additional parameters
	  * @throws javax.management.InvalidAttributeValueException
	  */
	public void setParams(Properties newValue) throws javax.management.InvalidAttributeValueException ;

	/** Gets the excluded context paths
	  * @return an array of excluded context paths
	  */
	public String [] getExcludedContextPaths();

	/** Sets the excluded context paths
	  * @throws javax.management.InvalidAttributeValueException when the new values are invalid.
	  */
	public void setExcludedContextPaths(String [] newValue) throws javax.management.InvalidAttributeValueException ;

	/** Gets whether non ECAS JEE Subject are trusted
	  * @return String
	  */
	public String getTrustNonEcasJEESubject();

	/** Specifies whether non ECAS JEE Subject are trusted
	  * @throws javax.management.InvalidAttributeValueException when the new value is invalid.
	  */
	public void setTrustNonEcasJEESubject(String newValue) throws javax.management.InvalidAttributeValueException ;

	/** AcceptedTicketTypes
	  * @return accepted ticket types.
	  */
	public String getAcceptedTicketTypes();

	/** AcceptedTicketTypes in a comma separated list of values
	  * @throws javax.management.InvalidAttributeValueException when <code>newValue</code> is invalid.
	  */
	public void setAcceptedTicketTypes(String newValue) throws javax.management.InvalidAttributeValueException ;

	/** Gets the Authentication Assurance Level
	  * @return String auth level.
	  */
	public String getAssuranceLevel();

	/** Sets the Authentication Assurance Level
	  * @throws javax.management.InvalidAttributeValueException when <code>newValue</code> is invalid.
	  */
	public void setAssuranceLevel(String newValue) throws javax.management.InvalidAttributeValueException ;

	/** ProxyGrantingProtocol
	  * @return proxy protocol.
	  */
	public String getProxyGrantingProtocol();

	/** ProxyGrantingProtocol
	  * @throws javax.management.InvalidAttributeValueException when <code>newValue</code> is invalid.
	  */
	public void setProxyGrantingProtocol(String newValue) throws javax.management.InvalidAttributeValueException ;

	/** get TrustedCertificates
	  * @return trusted certificates.
	  */
	public String getTrustedCertificates();

	/** set TrustedCertificates
	  * @throws javax.management.InvalidAttributeValueException when <code>newValue</code> is invalid.
	  */
	public void setTrustedCertificates(String newValue) throws javax.management.InvalidAttributeValueException ;

	/** get EcasServerDirectHostName
	  * @return EcasServerDirectHostName.
	  */
	public String getEcasServerDirectHostName();

	/** set EcasServerDirectHostName
	  * @throws javax.management.InvalidAttributeValueException when <code>newValue</code> is invalid.
	  */
	public void setEcasServerDirectHostName(String newValue) throws javax.management.InvalidAttributeValueException ;

	/** get EcasServerDirectOneWaySslPort
	  * @return EcasServerDirectOneWaySslPort.
	  */
	public String getEcasServerDirectOneWaySslPort();

	/** set EcasServerDirectOneWaySslPort
	  * @throws javax.management.InvalidAttributeValueException when <code>newValue</code> is invalid.
	  */
	public void setEcasServerDirectOneWaySslPort(String newValue) throws javax.management.InvalidAttributeValueException ;

	/** get EcasServerDirectTwoWaySslPort
	  * @return EcasServerDirectTwoWaySslPort.
	  */
	public String getEcasServerDirectTwoWaySslPort();

	/** set EcasServerDirectTwoWaySslPort
	  * @throws javax.management.InvalidAttributeValueException when <code>newValue</code> is invalid.
	  */
	public void setEcasServerDirectTwoWaySslPort(String newValue) throws javax.management.InvalidAttributeValueException ;

	/** get EcasServerReverseProxyHostName
	  * @return EcasServerReverseProxyHostName.
	  */
	public String getEcasServerReverseProxyHostName();

	/** set EcasServerReverseProxyHostName
	  * @throws javax.management.InvalidAttributeValueException when <code>newValue</code> is invalid.
	  */
	public void setEcasServerReverseProxyHostName(String newValue) throws javax.management.InvalidAttributeValueException ;

	/** get EcasServerReverseProxyPort
	  * @return EcasServerReverseProxyPort.
	  */
	public String getEcasServerReverseProxyPort();

	/** set EcasServerReverseProxyPort
	  * @throws javax.management.InvalidAttributeValueException when <code>newValue</code> is invalid.
	  */
	public void setEcasServerReverseProxyPort(String newValue) throws javax.management.InvalidAttributeValueException ;

	/** get ConfigFileReloadingCheckIntervalMillis
	  * @return ConfigFileReloadingCheckIntervalMillis.
	  */
	public String getConfigFileReloadingCheckIntervalMillis();

	/** set ConfigFileReloadingCheckIntervalMillis
	  * @throws javax.management.InvalidAttributeValueException when <code>newValue</code> is invalid.
	  */
	public void setConfigFileReloadingCheckIntervalMillis(String newValue) throws javax.management.InvalidAttributeValueException ;

	/** getApplicationSecurityLevel
	  * @return application security level as String.
	  */
	public String getApplicationSecurityLevel();

	/** setApplicationSecurityLevel
	  * @throws javax.management.InvalidAttributeValueException when <code>newValue</code> is invalid.
	  */
	public void setApplicationSecurityLevel(String newValue) throws javax.management.InvalidAttributeValueException ;

	/** getNegotiatePrivateServiceTicket
	  * @return NegotiatePrivateServiceTicket.
	  */
	public String getNegotiatePrivateServiceTicket();

	/** setNegotiatePrivateServiceTicket
	  * @throws javax.management.InvalidAttributeValueException when <code>newValue</code> is invalid.
	  */
	public void setNegotiatePrivateServiceTicket(String newValue) throws javax.management.InvalidAttributeValueException ;

	/** getAdvancedHttpSessionManagement
	  * @return AdvancedHttpSessionManagement.
	  */
	public String getAdvancedHttpSessionManagement();

	/** setAdvancedHttpSessionManagement
	  * @throws javax.management.InvalidAttributeValueException when <code>newValue</code> is invalid.
	  */
	public void setAdvancedHttpSessionManagement(String newValue) throws javax.management.InvalidAttributeValueException ;

	/** Gets ECAS Ticket resolver used for ECAS Ticket extraction.
	  * @return ECAS Ticket resolver implementation class
	  */
	public String getTicketResolver();

	/** Sets ECAS Ticket resolver used for ECAS Ticket extraction.
	  * @throws javax.management.InvalidAttributeValueException when <code>newValue</code> is invalid.
	  */
	public void setTicketResolver(String newValue) throws javax.management.InvalidAttributeValueException ;

	/** getRedirectionInterceptors
	  * @return String
	  */
	public String getRedirectionInterceptors();

	/** Sets ECAS Redirection Interceptor implementations as a comma Separated list of class names.
	  * @throws javax.management.InvalidAttributeValueException when <code>newValue</code> is invalid.
	  */
	public void setRedirectionInterceptors(String newValue) throws javax.management.InvalidAttributeValueException ;

	/** Gets ECAS Extended DetailedUser Type Mapper implementation class name.
	  * @return the mapper class name
	  */
	public String getExtendedUserDetailsTypeMapper();

	/** Sets ECAS Extended DetailedUser Type Mapper implementation class name.
	  * @throws javax.management.InvalidAttributeValueException when <code>newValue</code> is invalid.
	  */
	public void setExtendedUserDetailsTypeMapper(String newValue) throws javax.management.InvalidAttributeValueException ;

	/** Gets the URL to handle ECAS client logout via the App Server callback.
	  * @return the URL to handle ECAS client logout via the App Server callback.
	  */
	public String getSingleLogoutCallbackUrl();

	/** Sets the URL to handle ECAS client logout via the App Server callback.
	  * @throws javax.management.InvalidAttributeValueException when <code>newValue</code> is invalid.
	  */
	public void setSingleLogoutCallbackUrl(String newValue) throws javax.management.InvalidAttributeValueException ;

	/** getConfigurationAdapterSelector
	  * @return String the name of the configuration adapter selector to use.
	  */
	public String getConfigurationAdapterSelector();

	/** Sets the configuration adapter selector key for the provider whose configuration adapter implementation must be used.
	  * @throws javax.management.InvalidAttributeValueException when <code>newValue</code> is invalid.
	  */
	public void setConfigurationAdapterSelector(String newValue) throws javax.management.InvalidAttributeValueException ;

	/** Get the ECAS Client callback base URL
	  */
	public String getBaseCallbackUrl();

	/** Set the ECAS Client callback base URL
	  */
	public void setBaseCallbackUrl(String newValue) throws javax.management.InvalidAttributeValueException ;

	/** Gets the name of this MBean instance
	  * @return String value of the attribute
	  */
	public String getName();
}
