/*
 * Declares the ECAS-specific read-only view added on top of CasConfigurationIntf: getters for
 * server URLs, host names and ports, connection limits, proxy and ticket settings, and handler,
 * resolver and mapper objects. It declares no setters, so values come from whatever builds the
 * implementing object. Numeric and flag settings use Integer and Boolean rather than primitives,
 * so an implementation can return null for them.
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
import eu.zalsatro.digit.ecas.client.validation.ExtendedUserDetailsTypeMapper;
import eu.zalsatro.digit.ecas.client.validation.ExtraGroupHandlerIntf;
import eu.zalsatro.digit.ecas.client.validation.LoginDateValidatorIntf;
import eu.zalsatro.digit.ecas.client.validation.ProxyChainTrustHandlerIntf;
import eu.zalsatro.digit.ecas.util.SecureURLConfig;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * ECAS-specific extensions of the core CAS configuration.
 * 
 * @see CasConfigurationIntf
 */
public interface EcasConfigurationIntf extends CasConfigurationIntf
{
    /**
     * Raw List, like the other List, Set and Map getters here, so the element type is not declared
     * and callers must cast elements.
     */
    public List getAcceptStrengths();

    public String getApplicationServer();

    public List getAuthorizedProxies();

    public List getGroups();

    public String getProxyCallbackUrl();

    public ProxyChainTrustHandlerIntf getProxyChainTrustHandler();

    public Integer getServerPort();

    public Integer getServerSSLPort();

    public Integer getMaxConnections();

    public Integer getConnectionTimeout();

    public Boolean getStrictSSLHostnameVerification();

    public ExtraGroupHandlerIntf getExtraGroupHandler();

    public SecureURLConfig getSecureURLConfig();

    public List getAuthEventListeners();

    public ConfigurationChain getConfigurationOrder();

    public String getInitSignatureUrl();

    public String getSignatureUrl();

    public String getRetrieveSignatureUrl();

    public String getTransactionUrl();

    public String getCertificateRevocationUrl();

    public String getEcasBaseUrl();
    
    public String getConfigurationId();
    
    /**
     * Returns a Boolean despite the "is" prefix, so a caller unboxing it directly must handle
     * null.
     */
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

    /**
     * Declared without the public modifier, but interface methods are implicitly public, so it is
     * exposed like the others.
     */
    EcasValidationConfigIntf getValidationConfig();

    /**
     * The direct host has separate one-way and two-way SSL ports, while the reverse proxy host
     * below has a single port.
     */
    public String getEcasServerDirectHostName();

    public Integer getEcasServerDirectOneWaySslPort();

    public Integer getEcasServerDirectTwoWaySslPort();

    public String getEcasServerReverseProxyHostName();

    public Integer getEcasServerReverseProxyPort();
    
    public SingleSignOutHandler getSingleSignOutHandler();

    public Boolean getSingleLogOutEnabled();

    public ApplicationSecurityLevel getApplicationSecurityLevel();

    public Boolean getNegotiatePrivateServiceTicket();

    public Boolean getAdvancedHttpSessionManagement();

    public TicketResolver getTicketResolver();

    public List getRedirectionInterceptors();

    public ExtendedUserDetailsTypeMapper getExtendedUserDetailsTypeMapper();

    public String getSingleLogoutCallbackUrl();

    public ConfigurationAdapterSelector getConfigurationAdapterSelector();
    
    public String getBaseCallbackUrl();
}
