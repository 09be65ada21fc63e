/*
 * Declares the typed getters of an ECAS client configuration, extending the CAS configuration
 * contract with ECAS server addresses, ports, service URLs, proxy, group and validation settings,
 * and pluggable handlers. EcasConfigurationProxyFactory in this document backs this interface with
 * a dynamic proxy whose calls all go to ClassLoaderLocalInvocationHandler, so callers never depend
 * on a concrete implementation. The interface fixes no call order; every member is a
 * side-effect-free accessor by signature.
 */
package eu.zalsatro.digit.ecas.client.configuration;

import eu.zalsatro.digit.ecas.client.constants.ApplicationSecurityLevel;
import eu.zalsatro.digit.ecas.client.constants.AssuranceLevel;
import eu.zalsatro.digit.ecas.client.constants.ProxyGrantingProtocol;
import eu.zalsatro.digit.ecas.client.http.HttpRedirector;
import eu.zalsatro.digit.ecas.client.resolver.service.ServiceResolver;
import eu.zalsatro.digit.ecas.client.resolver.ticket.TicketResolver;
import eu.zalsatro.digit.ecas.client.session.SingleSignOutHandler;
import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfigIntf;
import eu.zalsatro.digit.ecas.client.validation.ExtraGroupHandlerIntf;
import eu.zalsatro.digit.ecas.client.validation.LoginDateValidatorIntf;
import eu.zalsatro.digit.ecas.client.validation.ProxyChainTrustHandlerIntf;
import eu.zalsatro.digit.ecas.util.SecureURLConfig;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Extends the CasConfigurationIntf interface to add the ECAS specific configuration parameters.
 */
public interface EcasConfigurationIntf extends CasConfigurationIntf {

	/**
	 * Raw List, Set and Map return types throughout leave element types unchecked by the compiler,
	 * so callers must cast elements themselves.
	 */
	public List getAcceptStrengths();

	public String getApplicationServer();

	public List getAuthorizedProxies();

	public List getGroups();

	public String getProxyCallbackUrl();

	public ProxyChainTrustHandlerIntf getProxyChainTrustHandler();

	/**
	 * Ports, limits and flags are boxed Integer and Boolean, so unlike primitives a null return is
	 * allowed and callers must test for it before unboxing.
	 */
	public Integer getServerPort();

	public Integer getServerSSLPort();
	
	public Integer getMaxConnections();

	public Integer getConnectionTimeout();

	public Boolean getStrictSSLHostnameVerification();

	public ExtraGroupHandlerIntf getExtraGroupHandler();

	public SecureURLConfig getSecureURLConfig();

    public List getAuthEventListeners();

    /**
     * The returned ConfigurationChain is the order of configuration sources the implementation
     * reports.
     */
    public ConfigurationChain getConfigurationOrder();

    public String getInitSignatureUrl();

    public String getSignatureUrl();

    public String getRetrieveSignatureUrl();

    public String getTransactionUrl();

    public String getCertificateRevocationUrl();

    public String getEcasBaseUrl();

    public String getConfigurationId();

    public Boolean isRequestingUserDetails();

    public String getServerProtocol();

    public String getServerContextPath();

    public ServiceResolver getServiceResolver();

    public Map getParams();

    public LoginDateValidatorIntf getLoginDateValidator();

    public Boolean getReSubmitPosts();

    public HttpRedirector getHttpRedirector();

    public String getInitLoginUrl();

    public Boolean getTrustNonEcasJEESubject();

    public Set getAcceptedTicketTypes();

    public AssuranceLevel getAssuranceLevel();

    public ProxyGrantingProtocol getProxyGrantingProtocol();

    public List getTrustedCertificates();

    public EcasValidationConfigIntf getValidationConfig();

	/**
	 * The direct host and its one-way and two-way SSL ports form one group of ECAS server address
	 * settings, and the reverse-proxy host and port below form a second one.
	 */
	public String getEcasServerDirectHostName();

    public Integer getEcasServerDirectOneWaySslPort();

    public Integer getEcasServerDirectTwoWaySslPort();

    public String getEcasServerReverseProxyHostName() ;
    
    public Integer getEcasServerReverseProxyPort() ;

    public SingleSignOutHandler getSingleSignOutHandler();

    public ApplicationSecurityLevel getApplicationSecurityLevel();

    public Boolean getNegotiatePrivateServiceTicket();

    public Boolean getAdvancedHttpSessionManagement();

    public TicketResolver getTicketResolver();

    public List getRedirectionInterceptors();

}
