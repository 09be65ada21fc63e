package eu.zalsatro.digit.ecas.client.j2ee.tomcat;

import eu.zalsatro.digit.ecas.client.configuration.ConfigurationException;
import eu.zalsatro.digit.ecas.client.configuration.StringConfiguration;
import eu.zalsatro.digit.ecas.client.configuration.StringConfigurationIntf;
import eu.zalsatro.digit.ecas.client.resolver.ExceptionVersion;
import eu.zalsatro.digit.ecas.client.resolver.TomcatRequestHolder;
import eu.zalsatro.digit.ecas.client.resolver.TomcatResponseHolder;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.Principal;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Container;
import org.apache.catalina.Context;
import org.apache.catalina.authenticator.AuthenticatorBase;
import org.apache.catalina.connector.Request;
import org.apache.catalina.connector.Response;
import org.apache.catalina.deploy.LoginConfig;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Tomcat authenticator valve that authenticates users via ECAS.
 * <p>
 * All configuration properties are delegated to a {@link StringConfiguration}.
 */

public class EcasAuthenticator extends AuthenticatorBase implements StringConfigurationIntf
{
   /** The default encoding. */
   public static final String DEFAULT_ENCODING = "UTF-8";
   /** The name of the ECAS method. */
   public static final String ECAS_METHOD = "ECAS";
   /** The logger. */
   private static final Logger LOG = Logger.getLogger(EcasAuthenticator.class);
   /** The name of the application server. */
   private static final String APPLICATION_SERVER = "tomcat";

   /** The configuration. */
   private StringConfigurationIntf stringConfig = new StringConfiguration();
   /** The client. */
   private TomcatClient client;
   /** The request chracter encoding. */
   private String requestCharacterEncoding;
   /** Whether the client has already been configured. */
   private volatile boolean configured;



   /**
    * Return an indication as to the Tomcat version.
    *
    * @return the info.
    */
   @Override
   public String getInfo()
   {
      // INFO names this class together with the Tomcat line it targets. It is a constant, so every
      // instance reports the same text whatever its configuration.
      return INFO;
   }

   /**
    * Return the character encoding to set on incoming requests, or null if none is set.
    *
    * @return the character encoding.
    */
   public String getRequestCharacterEncoding()
   {
      // Null until a value is set. In that case, and when the value is blank, invoke leaves the
      // container's request encoding alone.
      return requestCharacterEncoding;
   }

   /**
    * Set the request character encoding.
    *
    * @param requestCharacterEncoding the request character encoding.
    */
   public void setRequestCharacterEncoding(String requestCharacterEncoding)
   {
      // The name is stored as given and not checked here. It only reaches Tomcat when the next
      // request passes through invoke.
      this.requestCharacterEncoding = requestCharacterEncoding;
   }

   /**
    * Get the configuration id for this agent.
    * @return the configurationId
    */
   public String getConfigurationId()
   {
      // From here on every string property is handed straight to stringConfig. Tomcat fills valve
      // attributes through these setters, so each setter name is also the attribute name accepted
      // in the server configuration. Values stay as raw strings; parsing them is left to the
      // configuration object.
      return stringConfig.getConfigurationId();
   }

   /**
    * Set the configuration id for this agent.
    * @param configurationId the configurationId to set
    */
   public void setConfigurationId(String configurationId)
   {
      // Like every delegated setter, this only changes stringConfig. The client reads the
      // configuration in putConfigInContext, which authenticate runs only until it first succeeds.
      // A value set after that is not pushed to the servlet context again by this class.
      stringConfig.setConfigurationId(configurationId);
   }

   /**
    * Return the comma separated list of accepted strengths.
    *
    * @return the accepted strengths.
    */
   public String getAcceptStrengths()
   {
      return stringConfig.getAcceptStrengths();
   }

   /**
    * Set the comma separated list of accepted strengths.
    *
    * @param acceptStrengths the accepted strengths to set.
    */
   public void setAcceptStrengths(String acceptStrengths)
   {
      stringConfig.setAcceptStrengths(acceptStrengths);
   }

   /**
    * Return the name of the application server the client is embedded within.
    *
    * @return the name of the application server.
    */
   public String getApplicationServer()
   {
      // Always "tomcat", whatever was passed to the setter. The name is fixed by the valve type
      // rather than by configuration.
      return APPLICATION_SERVER;
   }

   /**
    * Set the name of the application server.  This is no-op and always has a value of {@value #APPLICATION_SERVER}.
    *
    * @param applicationServer the name of the application server.  This is ignored!
    */
   public void setApplicationServer(String applicationServer)
   {
      //do nothing as this is fixed.
   }

   /**
    * Return a comma separated list of identifiers of trusted proxy servers
    *
    * @return comma separated list of identifiers of trusted proxy servers
    */
   public String getAuthorizedProxies()
   {
      return stringConfig.getAuthorizedProxies();
   }

   /**
    * Set a comma separated list of identifiers of trusted proxy servers
    *
    * @param authorizedProxies comma separated list of identifiers of trusted proxy servers
    */
   public void setAuthorizedProxies(String authorizedProxies)
   {
      stringConfig.setAuthorizedProxies(authorizedProxies);
   }

   /**
    * Return the identifier of the trusted proxy server.
    *
    * @return the identifier of the trusted proxy server.
    */
   public String getAuthorizedProxy()
   {
      return stringConfig.getAuthorizedProxy();
   }

   /**
    * Set the identifier of the trusted proxy server.
    *
    * @param authorizedProxy the identifier of the trusted proxy server.
    */
   public void setAuthorizedProxy(String authorizedProxy)
   {
      stringConfig.setAuthorizedProxy(authorizedProxy);
   }

   /**
    * Return the connection timeout.
    *
    * @return the connection timeout.
    */
   public String getConnectionTimeout()
   {
      return stringConfig.getConnectionTimeout();
   }

   /**
    * Set the connection timeout.
    *
    * @param connectionTimeout the timeout to set.
    */
   public void setConnectionTimeout(String connectionTimeout)
   {
      stringConfig.setConnectionTimeout(connectionTimeout);
   }

   /**
    * Obtain the name of the extra group handler used to obtain user groups (roles).
    *
    * @return the extraGroupHandler
    */
   public String getExtraGroupHandler()
   {
      return stringConfig.getExtraGroupHandler();
   }

   /**
    * Set the name of the extra group handler used to obtain user groups (roles).
    *
    * @param extraGroupHandler the extraGroupHandler to set
    */
   public void setExtraGroupHandler(String extraGroupHandler)
   {
      stringConfig.setExtraGroupHandler(extraGroupHandler);
   }

   /**
    * Return the proposed names of the groups of the user.
    *
    * @return the groups (comma separated list)
    */
   public String getGroups()
   {
      return stringConfig.getGroups();
   }

   /**
    * Set the proposed names of the groups of the user.
    *
    * @param groups the groups (comma separated list) to set
    */
   public void setGroups(String groups)
   {
      stringConfig.setGroups(groups);
   }

   /**
    * The URL to the ECAS server.
    *
    * @return the ECASServerUrl
    */
   public String getEcasBaseUrl()
   {
      return stringConfig.getEcasBaseUrl();
   }

   /**
    * Set the URL to the ECAS server.
    *
    * @param ecasBaseUrl the ECASServerUrl to set
    */
   public void setEcasBaseUrl(String ecasBaseUrl)
   {
      stringConfig.setEcasBaseUrl(ecasBaseUrl);
   }

   /**
    * Return the ECAS login URL.

    * @return the loginUrl
    */
   public String getLoginUrl()
   {
      return stringConfig.getLoginUrl();
   }

   /**
    * Set the ECAS login URL.
    * @param loginUrl the loginUrl to set
    */
   public void setLoginUrl(String loginUrl)
   {
      stringConfig.setLoginUrl(loginUrl);
   }

   /**
    * Return the maximum connections.
    *
    * @return the number of max connections
    */
   public String getMaxConnections()
   {
      return stringConfig.getMaxConnections();
   }

   /**
    * Set the maximum connections.
    *
    * @param maxConnections the number of max connections.
    */
   public void setMaxConnections(String maxConnections)
   {
      stringConfig.setMaxConnections(maxConnections);
   }

   /**
    * The URL used to retrieve a ProxyGrantingTicket.
    *
    * @return the ProxyGrantingUrl
    */
   public String getProxyCallbackUrl()
   {
      return stringConfig.getProxyCallbackUrl();
   }

   /**
    * Set the URL used to retrieve a ProxyGrantingTicket.
    *
    * @param proxyCallbackUrl the ProxyGrantingUrl to set
    */
   public void setProxyCallbackUrl(String proxyCallbackUrl)
   {
      stringConfig.setProxyCallbackUrl(proxyCallbackUrl);
   }

   /**
    * Return the proxy chain trust handler.
    * @return the proxyChainTrustHandler
    */
   public String getProxyChainTrustHandler()
   {
      return stringConfig.getProxyChainTrustHandler();
   }

   /**
    * Set the proxy chain trust handler.
    * @param proxyChainTrustHandler the proxyChainTrustHandler to set
    */
   public void setProxyChainTrustHandler(String proxyChainTrustHandler)
   {
      stringConfig.setProxyChainTrustHandler(proxyChainTrustHandler);
   }

   /**
    * Whether this agent requires/accepts only freshly issued tickets or not.
    *
    * @return whether the renew parameter should be sent to ECAS
    */
   public String getRenew()
   {
      return stringConfig.getRenew();
   }

   /**
    * Set whether this agent requires/accepts only freshly issued tickets or not.
    *
    * @param renew the renew parameter to send to ECAS
    */
   public void setRenew(String renew)
   {
      stringConfig.setRenew(renew);
   }

   /**
    * Return the server name.
    *
    * @return the serverName.
    */
   public String getServerName()
   {
      return stringConfig.getServerName();
   }

   /**
    * Set the server name.
    *
    * @param serverName the serverName to set.
    */
   public void setServerName(String serverName)
   {
      stringConfig.setServerName(serverName);
   }

   /**
    * Return the server port.
    *
    * @return the serverPort.
    */
   public String getServerPort()
   {
      return stringConfig.getServerPort();
   }

   /**
    * Set the server port.
    *
    * @param serverPort the serverPort to set.
    */
   public void setServerPort(String serverPort)
   {
      stringConfig.setServerPort(serverPort);
   }

   /**
    * Return the application server SSL port.
    * @return the serverSSLPort
    */
   public String getServerSSLPort()
   {
      return stringConfig.getServerSSLPort();
   }

   /**
    * Set the application server SSL port.
    * @param serverSSLPort the serverSSLPort to set
    */
   public void setServerSSLPort(String serverSSLPort)
   {
      stringConfig.setServerSSLPort(serverSSLPort);
   }

   /**
    * Return the URL of the ECAS service.

    * @return the serviceUrl
    */
   public String getServiceUrl()
   {
      return stringConfig.getServiceUrl();
   }

   /**
    * Set the URL of the ECAS service.
    * @param serviceUrl the serviceUrl to set
    */
   public void setServiceUrl(String serviceUrl)
   {
      stringConfig.setServiceUrl(serviceUrl);
   }

   /**
    * Return whether strict SSL hostname verification is used.
    *
    * @return whether strict hostname verification is used.
    */
   public String getStrictSSLHostnameVerification()
   {
      return stringConfig.getStrictSSLHostnameVerification();
   }

   /**
    * Set whether strict SSL hostname verification is used.
    *
    * @param strictSSLHostnameVerification whether strict hostname verification is used.
    */
   public void setStrictSSLHostnameVerification(String strictSSLHostnameVerification)
   {
      stringConfig.setStrictSSLHostnameVerification(strictSSLHostnameVerification);
   }

   /**
    * The URL used to validate a Service Ticket.
    *
    * @return the ValidateUrl
    */
   public String getValidateUrl()
   {
      return stringConfig.getValidateUrl();
   }

   /**
    * Set the URL used to validate a Service Ticket.
    *
    * @param validateUrl the ValidateUrl to set
    */
   public void setValidateUrl(String validateUrl)
   {
      stringConfig.setValidateUrl(validateUrl);
   }

   /**
    * Comma separated list of authentication event listener class names
    *
    * @return the authEventListeners
    */
   public String getAuthEventListeners()
   {
      return stringConfig.getAuthEventListeners();
   }

   /**
    * Set the authentication event listeners
    *
    * @param authEventListeners the authEventListeners to set
    */
   public void setAuthEventListeners(String authEventListeners)
   {
      stringConfig.setAuthEventListeners(authEventListeners);
   }

    /**
     * Return the url to which proxy authentication is redirected.
     *
     * @return the proxyUrl
     */
    public String getProxyUrl()
    {
      return stringConfig.getProxyUrl();
    }

    /**
     * Set the url to which proxy authentication is redirected.
     *
     * @param proxyUrl the proxyUrl to set
     */
    public void setProxyUrl( String proxyUrl )
    {
      stringConfig.setProxyUrl( proxyUrl );
    }

    /**
     * Return the configuration order of this agent.
     *
     * @return the configurationOrder
     */
    public String getConfigurationOrder()
    {
      return stringConfig.getConfigurationOrder();
    }

    /**
     * Set the configuration order of this agent.
     *
     * @param configurationOrder the configurationOrder to set
     */
    public void setConfigurationOrder(String configurationOrder)
    {
      stringConfig.setConfigurationOrder(configurationOrder);
    }

    /**
     * Return URL to initiate a document signing operation.
     *
     * @return the DigitalSignatureUrl
     */
    public String getInitSignatureUrl()
    {
      return stringConfig.getInitSignatureUrl();
    }

    /**
     * Set URL to initiate a document signing operation.
     *
     * @param initSignatureUrl the DigitalSignatureUrl to set
     */
    public void setInitSignatureUrl(String initSignatureUrl)
    {
      stringConfig.setInitSignatureUrl(initSignatureUrl);
    }

    /**
     * Return URL to POST to digitally sign a document.
     * @return the SignatureUrl
     */
    public String getSignatureUrl()
    {
      return stringConfig.getSignatureUrl();
    }

    /**
     * Set URL to POST to digitally sign a document.
     * @param signatureUrl the SignatureUrl to set
     */
    public void setSignatureUrl(String signatureUrl)
    {
      stringConfig.setSignatureUrl(signatureUrl);
    }

    /**
     * The service URL to check the status of a digital document eSigning transaction.
     * @return the RetrieveSignatureUrl
     */
    public String getRetrieveSignatureUrl()
    {
      return stringConfig.getRetrieveSignatureUrl();
    }

    /**
     * Set the service URL to check the status of a digital document eSigning transaction.
     * @param signatureStatusUrl the RetrieveSignatureUrl to set
     */
    public void setRetrieveSignatureUrl(String signatureStatusUrl)
    {
      stringConfig.setRetrieveSignatureUrl(signatureStatusUrl);
    }

    /**
     * The TransactionUrl.
     *
     * @return the TransactionUrl
     */
    public String getTransactionUrl()
    {
      return stringConfig.getTransactionUrl();
    }

    /**
     * Set the TransactionUrl
     *
     * @param transactionUrl the TransactionUrl to set
     */
    public void setTransactionUrl(String transactionUrl)
    {
      stringConfig.setTransactionUrl(transactionUrl);
    }

    /**
     * Return URL to POST a certificate revocation request.
     *
     * @return the CertificateRevocationUrl
     */
    public String getCertificateRevocationUrl()
    {
      return stringConfig.getCertificateRevocationUrl();
    }

    /**
     * Set URL to POST a certificate revocation request.
     *
     * @param certificateRevocationUrl the CertificateRevocationUrl to set
     */
    public void setCertificateRevocationUrl(String certificateRevocationUrl)
    {
      stringConfig.setCertificateRevocationUrl(certificateRevocationUrl);
    }

    /**
     * Whether user details are requested upon login.
     *
     * @return the requestingUserDetails
     */
    public String getRequestingUserDetails()
    {
      return stringConfig.getRequestingUserDetails();
    }

    /**
     * Set whether user details are requested upon login.
     * @param requestingUserDetails the requestingUserDetails to set
     */
    public void setRequestingUserDetails(String requestingUserDetails)
    {
      stringConfig.setRequestingUserDetails(requestingUserDetails);
    }

    /**
     * Return the server protocol (http or https).
     *
     * @return the serverProtocol
     */
    public String getServerProtocol()
    {
      return stringConfig.getServerProtocol();
    }

    /**
     * Set the server protocol (http or https).
     *
     * @param serverProtocol the serverProtocol
     */
    public void setServerProtocol(String serverProtocol)
    {
      stringConfig.setServerProtocol(serverProtocol);
    }

   /**
    * Return the server context path.
    * @return the serverContextPath.
    */
   public String getServerContextPath()
   {
      return stringConfig.getServerContextPath();
   }

   /**
    * Set the server context path.
    * @param serverContextPath the serverContextPath to set.
    */
   public void setServerContextPath(String serverContextPath)
   {
      stringConfig.setServerContextPath(serverContextPath);
   }

   /**
    * Return the service resolver to use to resolve the service url.
    * @return the serviceUrlResolver
    */
   public String getServiceResolver()
   {
      return stringConfig.getServiceResolver();
   }

   /**
    * Set the service resolver to use to resolve the service url.
    * @param serviceResolver the serviceUrlResolver to set
    */
   public void setServiceResolver(String serviceResolver)
   {
      stringConfig.setServiceResolver(serviceResolver);
   }

   /**
    * Return the query params to add to the Service URL.
    * @return the params
    */
   public String getParams()
   {
      return stringConfig.getParams();
   }

   /**
    * Set the query params to add to the Service URL.
    *
    * @param params the service search parameters.
    */
   public void setParams(String params)
   {
      stringConfig.setParams(params);
   }

    /**
     * Return the class name of the login date validator
     * @return the dateValidator class name
     */
    public String getLoginDateValidator()
    {
      return stringConfig.getLoginDateValidator();
    }

    /**
     * Set the class name of the login date validator to use.
     *
     * @param loginDateValidator the class name of the login date validator
     */
    public void setLoginDateValidator(String loginDateValidator)
    {
      stringConfig.setLoginDateValidator(loginDateValidator);
    }

    /**
     * Return whether posts should be re-submitted upon login
     *
     * @return the reSubmitPosts
     */
    public String getReSubmitPosts()
    {
      return stringConfig.getReSubmitPosts();
    }

    /**
     * Set whether posts should be re-submitted upon login
     * @param reSubmitPosts the reSubmitPosts to set
     */
    public void setReSubmitPosts(String reSubmitPosts)
    {
      stringConfig.setReSubmitPosts(reSubmitPosts);
    }

   /**
    * Return the http redirector.
    * @return the httpRedirector to use.
    */
   public String getHttpRedirector()
   {
      return stringConfig.getHttpRedirector();
   }

   /**
    * Set the http redirector.
    * @param httpRedirector the httpRedirector to use.
    */
   public void setHttpRedirector(String httpRedirector)
   {
      stringConfig.setHttpRedirector(httpRedirector);
   }

   /**
    * Return the init login URL.
    *
    * @return the initLoginUrl
    */
   public String getInitLoginUrl()
   {
      return stringConfig.getInitLoginUrl();
   }

   /**
    * Set the init login URL.
    *
    * @param initLoginUrl the initLoginUrl to set
    */
   public void setInitLoginUrl(String initLoginUrl)
   {
      stringConfig.setInitLoginUrl(initLoginUrl);
   }

   /**
   * Return option to trust the Application Server's user JEE Subject or not.
   *
   * @return the option
   */
   public String getTrustNonEcasJEESubject()
   {
      return stringConfig.getTrustNonEcasJEESubject();
   }

   /**
   * Set option to trust the Application Server's user JEE Subject or not.
   *
   * @param trustNonEcasJEESubject the option to set
   */
   public void setTrustNonEcasJEESubject(String trustNonEcasJEESubject)
   {
      stringConfig.setTrustNonEcasJEESubject(trustNonEcasJEESubject);
   }

   /**
    * Return comma separated list of accepted TicketTypes
    * @return the acceptedTicketTypes
    */
   public String getAcceptedTicketTypes()
   {
      return stringConfig.getAcceptedTicketTypes();
   }

   /**
    * Set a comma separated list of accepted TicketTypes
    * @param acceptedTicketTypes a comma separated list of accepted TicketTypes
    */
   public void setAcceptedTicketTypes(String acceptedTicketTypes)
   {
      stringConfig.setAcceptedTicketTypes(acceptedTicketTypes);
   }

   /**
    * Return the preferred assurance level of authentication.
    * @return the assuranceLevel
    */
   public String getAssuranceLevel()
   {
      return stringConfig.getAssuranceLevel();
   }

   /**
    * Set the  preferred assurance level of authentication.
    * @param assuranceLevel the assuranceLevel to set
    */
   public void setAssuranceLevel(String assuranceLevel)
   {
      stringConfig.setAssuranceLevel(assuranceLevel);
   }

   /**
    * Return the ProxyGranting protocol.
    * @return the proxyGrantingProtocol
    */
   public String getProxyGrantingProtocol()
   {
      return stringConfig.getProxyGrantingProtocol();
   }

    /**
    * Sets the ProxyGrantingProtocol to use.
    * @param proxyGrantingProtocol the proxyGrantingProtocol to set
    */
    public void setProxyGrantingProtocol(String proxyGrantingProtocol)
    {
      stringConfig.setProxyGrantingProtocol(proxyGrantingProtocol);
    }

    /**
    * Return comma separated list of certificates that are to be trusted for the ECAS communication
    * @return the trustedCertificates
    */
    public String getTrustedCertificates()
    {
      return stringConfig.getTrustedCertificates();
    }

    /**
    * Set a comma separated list of certificates that are to be trusted for the ECAS communication
    * @param trustedCertificates a comma separated list of certificate names
    */
    public void setTrustedCertificates(String trustedCertificates)
    {
      stringConfig.setTrustedCertificates(trustedCertificates);
    }

    /**
     * Sets the ECAS server direct hostname.
     * @param ecasServerDirectHostName the hostname to set
     */
    public void setEcasServerDirectHostName( String ecasServerDirectHostName )
    {
        stringConfig.setEcasServerDirectHostName( ecasServerDirectHostName );
    }

    /**
     * Gets the ECAS server direct hostname.
     */
    public String getEcasServerDirectHostName()
    {
        return stringConfig.getEcasServerDirectHostName();
    }

    /**
     * Sets the ECAS server direct 1-way SSL port.
     */
    public void setEcasServerDirectOneWaySslPort( String ecasServerDirectOneWaySslPort )
    {
        stringConfig.setEcasServerDirectOneWaySslPort( ecasServerDirectOneWaySslPort );
    }

    /**
     * Gets the ECAS server direct 1-way SSL port.
     */
    public String getEcasServerDirectOneWaySslPort()
    {
        return stringConfig.getEcasServerDirectOneWaySslPort();
    }

    /**
     * Sets the ECAS server direct 2-way SSL port.
     */
    public void setEcasServerDirectTwoWaySslPort( String ecasServerDirectTwoWaySslPort )
    {
        stringConfig.setEcasServerDirectTwoWaySslPort( ecasServerDirectTwoWaySslPort );
    }

    /**
     * Gets the ECAS server direct 2-way SSL port.
     */
    public String getEcasServerDirectTwoWaySslPort()
    {
        return stringConfig.getEcasServerDirectTwoWaySslPort();
    }

    /**
     * Sets the ECAS server reverse proxy port.
     */
    public void setEcasServerReverseProxyPort( String ecasServerReverseProxyPort )
    {
        stringConfig.setEcasServerReverseProxyPort( ecasServerReverseProxyPort );
    }

    /**
     * Gets the ECAS server reverse proxy port.
     */
    public String getEcasServerReverseProxyPort()
    {
        return stringConfig.getEcasServerReverseProxyPort();
    }

    /**
     * Sets the ECAS server reverse proxy host name.
     */
    public void setEcasServerReverseProxyHostName( String ecasServerReverseProxyHostName )
    {
        stringConfig.setEcasServerReverseProxyHostName( ecasServerReverseProxyHostName );
    }

    /**
     * Gets the ECAS server reverse proxy host name.
     */
    public String getEcasServerReverseProxyHostName()
    {
        return stringConfig.getEcasServerReverseProxyHostName();
    }

    /**
     * Sets the application security level.
     * @param applicationSecurityLevel the application security level to set
     */
    public void setApplicationSecurityLevel( String applicationSecurityLevel )
    {
        stringConfig.setApplicationSecurityLevel( applicationSecurityLevel );
    }

    /**
     * Gets the application security level.
     */
    public String getApplicationSecurityLevel()
    {
        return stringConfig.getApplicationSecurityLevel();
    }

    /**
     * Sets whether the application requires a private Negotiate Service Ticket.
     */
    public void setNegotiatePrivateServiceTicket( String negotiatePrivateServiceTicket )
    {
        stringConfig.setNegotiatePrivateServiceTicket( negotiatePrivateServiceTicket );
    }

    /**
     * Get whether the application requires a private Negotiate Service Ticket.
     */
    public String getNegotiatePrivateServiceTicket()
    {
        return stringConfig.getNegotiatePrivateServiceTicket();
    }

    /**
     * Sets whether advanced HTTP session management is enabled.
     */
    public void setAdvancedHttpSessionManagement( String advancedHttpSessionManagement )
    {
        stringConfig.setAdvancedHttpSessionManagement( advancedHttpSessionManagement );
    }

    /**
     * Get whether advanced HTTP session management is enabled.
     */
    public String getAdvancedHttpSessionManagement()
    {
        return stringConfig.getAdvancedHttpSessionManagement();
    }

    /**
     * Set the fully qualified class name of the ticket resolver to use.
     *
     * @param ticketResolver the class name to set
     */
    public void setTicketResolver( String ticketResolver )
    {
        stringConfig.setTicketResolver( ticketResolver );
    }

    /**
     * Get the fully qualified class name of the ticket resolver to use.
     *
     * @return a TicketResolver class name
     */
    public String getTicketResolver()
    {
        return stringConfig.getTicketResolver();
    }

    /**
     * Set the ","-separated list of redirection interceptors to use.
     *
     * @param redirectionInterceptors the ","-separated list of RedirectionInterceptor class names to set
     */
    public void setRedirectionInterceptors( String redirectionInterceptors )
    {
        stringConfig.setRedirectionInterceptors( redirectionInterceptors );
    }

    /**
     * Get the ","-separated list of redirection interceptors to use.
     *
     * @return the ","-separated list of RedirectionInterceptor class names
     */
    public String getRedirectionInterceptors()
    {
        return stringConfig.getRedirectionInterceptors();
    }

   /**
    * The class information.
    */
   protected static final String INFO =
      "eu.zalsatro.digit.ecas.client.j2ee.tomcat.EcasAuthenticator/5.5-2.5.0";


   /**
    * Tomcat calls this when the valve is attached, and may pass null when it is detached.
    */
   @Override
   public void setContainer(Container container)
   {
      super.setContainer(container);
      // The cast assumes the valve sits on a Context. It is only evaluated when debug logging is
      // on, so a valve on another container type fails here only in that case.
      if (null != container && LOG.isDebugEnabled())
      {
         LOG.debug("set EcasAuthenticator [" + this + "] for context [" + ((Context) container).getPath() + ']');
      }
   }

   /**
    * Return the client tomcat.
    *
    * @param servletContext the servlet context.
    * @param ecasAuthenticator the authenticator; the client is always created for this instance.
    * @return the tomcat client.
    */
   TomcatClient getClient(ServletContext servletContext, EcasAuthenticator ecasAuthenticator)
   {
      // Each call builds a new client bound to this authenticator. authenticate keeps the one it
      // makes in the client field and calls this again only until configuration has succeeded.
      return new TomcatClient(servletContext, this);
   }

   /**
    * Set the request character encoding and pass the request on.
    *
    * @param request  the request.
    * @param response the response.
    * @throws IOException      on an io error.
    * @throws ServletException on a servlet error.
    */
   @Override
   public void invoke(Request request, Response response) throws IOException, ServletException
   {
      // The encoding must be set before super.invoke. Authentication or a later stage may read
      // parameters or the body, and once the request has been parsed a new character encoding no
      // longer changes how it is decoded.
      setRequestCharacterEncoding(request);
      super.invoke(request, response);
   }

   /**
    * Set the request character encoding on the request.
    *
    * @param request the request to set the encoding.
    * @throws UnsupportedEncodingException Unsupported encoding exception.
    */
   protected void setRequestCharacterEncoding(Request request) throws UnsupportedEncodingException
   {
      // A null or whitespace-only value is skipped. Any other value is passed untrimmed, so "
      // UTF-8 " passes this check with its spaces and the name is then taken as written.
      if (null != getRequestCharacterEncoding() && getRequestCharacterEncoding().trim().length() > 0)
      {
         // The declared UnsupportedEncodingException propagates out of invoke for this request,
         // before any authentication is attempted.
         request.setCharacterEncoding(getRequestCharacterEncoding());
      }
   }

   /**
    * Perform authentication intercept using the Ecas client.
    *
    * @param request       the request.
    * @param httpResponse  the response.
    * @param loginConfig   the login configuration.
    * @return true if there is an authenticated user
    * @throws IOException  on an unknown IO exception.
    */
   public boolean authenticate(Request request, HttpServletResponse httpResponse, LoginConfig loginConfig) throws IOException
   {
      // This overload serves callers holding only an HttpServletResponse, and only the Catalina
      // Response is accepted. Any other response, a wrapper included, gets
      // UnsupportedOperationException. A null response ends in NullPointerException while the
      // message is being built.
      if (httpResponse instanceof Response)
      {
         return authenticate(request, (Response) httpResponse, loginConfig);
      }
      else
      {
         throw new UnsupportedOperationException(
            "Unsupported response type(" + httpResponse.getClass().getName() + "): " + httpResponse);
      }
   }

   /**
    * Perform authentication intercept using the Ecas client.
    *
    * @param httpRequest   the request.
    * @param httpResponse  the response.
    * @param loginConfig   the login configuration.
    * @return true if there is an authenticated user
    * @throws IOException  on an unknown IO exception.
    */
   public boolean authenticate(Request httpRequest, Response httpResponse, LoginConfig loginConfig) throws IOException
   {
      try
      {
         // Configuration is deferred to the first request because the servlet context is only
         // reached here through the request. The volatile flag makes a completed configuration
         // visible to later request threads.
         if (!configured)
         {
         synchronized (this)
         {
         if (!configured)
         {
            ServletContext servletContext = httpRequest.getContext().getServletContext();
            // The new client replaces any earlier one, including a client whose configuration
            // attempt failed.
            client = getClient(servletContext, this);
            try
            {
               // If configuration fails, configured stays false, so the next request builds a
               // fresh client and tries again.
               client.putConfigInContext(servletContext);
            }
            catch (ConfigurationException ce)
            {
               // The ConfigurationException is wrapped because this method may only throw
               // IOException. The wrapper is then caught by the IOException handler below, logged
               // and rethrown.
               IOException ioException = new IOException(ce.toString());
               ExceptionVersion.initCause(ioException, ce);
               throw ioException;
            }
            // The flag is set only after putConfigInContext has returned normally. Moving it
            // earlier would let later requests reach protect with a client whose configuration was
            // never stored.
            configured = true;
         }
         }
         }
         // The result goes straight back to AuthenticatorBase. False means there is no
         // authenticated user yet, and the pipeline stops for this request, so the response is
         // left as the client wrote it.
         return client.protect(new TomcatRequestHolder(httpRequest), new TomcatResponseHolder(httpResponse));
      }
      catch (final ServletException se)
      {
         // A ServletException from the client is turned into an IOException, the only checked
         // exception this method declares. The message keeps the text of se.
         final String message = "EcasAuthenticator failed: " + se;
         if (LOG.isEnabledFor(Level.ERROR))
         {
            LOG.error(message, se);
         }
         // Throwing from this catch block does not enter the IOException handler below, so this
         // failure is logged exactly once.
         final IOException ioException = new IOException(message);
         ExceptionVersion.initCause(ioException, se);
         throw ioException;
      }
      catch (final IOException ioe)
      {
         // IOExceptions from protect and the wrapped ConfigurationException end up here. They are
         // logged at ERROR and rethrown unchanged, so the caller sees the original exception
         // object.
         if (LOG.isEnabledFor(Level.ERROR))
         {
            LOG.error("EcasAuthenticator failed: " + ioe, ioe);
         }
         throw ioe;
      }
   }

   /**
    * Return the authenticator method.
    *
    * @return the authenticator method.
    */
   protected String getAuthMethod()
   {
      // The value "ECAS" identifies this mechanism as the authentication method, in the same way
      // as the standard names such as BASIC or FORM.
      return ECAS_METHOD;
   }

   /**
    * Register the principal and set the user principal.
    *
    * @param request       the request.
    * @param response      the response.
    * @param principal     the principal.
    * @param authType      the authentication type.
    * @param username      the name of the user.
    * @param password      the user password if applicable.
    */
   @Override
   protected void register(
      Request request, Response response, Principal principal, String authType,
      String username, String password)
   {
      // This adds nothing to the inherited behaviour. The session and request bookkeeping for the
      // principal stays in AuthenticatorBase.
      super.register(request, response, principal, authType, username, password);
   }

   /**
    * Return the string configuration implementation.
    *
    * @return the string configuration.
    */
   protected StringConfigurationIntf getStringConfiguration()
   {
      // The live configuration object is returned, not a copy. Changes made through it act exactly
      // like calls to this authenticator's setters.
      return stringConfig;
   }

}
