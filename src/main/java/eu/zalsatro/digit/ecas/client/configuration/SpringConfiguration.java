/*
 * Exposes every ECAS client configuration property through public setters on a concrete subclass
 * of EcasConfiguration. The object can be built empty and filled one property at a time, or seeded
 * from another EcasConfigurationIntf. Each method here calls the same-named method of
 * EcasConfiguration and adds no state, check or conversion of its own, so storage, defaults and
 * validation are whatever the parent does. Because each method is declared again in this class,
 * reflection that reads only declared methods finds the full property set on SpringConfiguration
 * itself.
 */
package eu.zalsatro.digit.ecas.client.configuration;

import eu.zalsatro.digit.ecas.client.constants.ApplicationSecurityLevel;
import eu.zalsatro.digit.ecas.client.constants.AssuranceLevel;
import eu.zalsatro.digit.ecas.client.constants.ProxyGrantingProtocol;
import eu.zalsatro.digit.ecas.client.http.HttpRedirector;
import eu.zalsatro.digit.ecas.client.resolver.service.ServiceResolver;
import eu.zalsatro.digit.ecas.client.resolver.ticket.TicketResolver;
import eu.zalsatro.digit.ecas.client.session.SingleSignOutHandler;
import eu.zalsatro.digit.ecas.client.validation.ExtendedUserDetailsTypeMapper;
import eu.zalsatro.digit.ecas.client.validation.ExtraGroupHandlerIntf;
import eu.zalsatro.digit.ecas.client.validation.LoginDateValidatorIntf;
import eu.zalsatro.digit.ecas.client.validation.ProxyChainTrustHandlerIntf;
import eu.zalsatro.digit.ecas.util.SecureURLConfig;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * ECAS configuration Spring wrapper
 */
public class SpringConfiguration extends EcasConfiguration implements EcasConfigurationIntf, Serializable {

    /**
     * Fixed version for Java serialization. Previously serialized instances only deserialize while
     * this value stays the same; a different value makes reading them fail with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -1412670640859393655L;

    /**
     * Starts with only what the implicit no-argument EcasConfiguration constructor sets up; values
     * then arrive one at a time through the setters below.
     */
    public SpringConfiguration() {
    }

    /**
     * Hands the source configuration to the parent constructor, which decides which values are
     * taken over and how a null argument is treated.
     */
    public SpringConfiguration(EcasConfigurationIntf configuration) {
        super(configuration);
    }

    /**
     * Like every setter in this class, passes its argument on untouched, null included, so the
     * stored value is exactly what EcasConfiguration keeps.
     */
    @Override
    public void setConfigurationId(final String configurationId) {
        super.setConfigurationId(configurationId);
    }

    /**
     * Raw List, so element types are not checked at compile time and whatever the list contains
     * reaches the parent as is.
     */
    @Override
    public void setAcceptStrengths(final List acceptStrengths) {
        super.setAcceptStrengths(acceptStrengths);
    }

    @Override
    public void setApplicationServer(final String applicationServer) {
        super.setApplicationServer(applicationServer);
    }

    @Override
    public void setAuthorizedProxies(final List authorizedProxies) {
        super.setAuthorizedProxies(authorizedProxies);
    }

    /**
     * The caller's list reference is what gets forwarded; whether a later change to that list is
     * seen depends on the parent, not on this method.
     */
    @Override
    public void setGroups(final List groups) {
        super.setGroups(groups);
    }

    @Override
    public void setProxyCallbackUrl(final String proxyCallbackUrl) {
        super.setProxyCallbackUrl(proxyCallbackUrl);
    }

    /**
     * Takes a live handler object, whereas StringConfiguration holds only a string under the same
     * property name.
     */
    @Override
    public void setProxyChainTrustHandler(final ProxyChainTrustHandlerIntf proxyChainTrustHandler) {
        super.setProxyChainTrustHandler(proxyChainTrustHandler);
    }

    /**
     * Boxed Integer, so null is a legal argument and is forwarded as null rather than being turned
     * into 0 here.
     */
    @Override
    public void setServerPort(final java.lang.Integer serverPort) {
        super.setServerPort(serverPort);
    }

    @Override
    public void setServerSSLPort(final java.lang.Integer serverSSLPort) {
        super.setServerSSLPort(serverSSLPort);
    }

    @Override
    public void setMaxConnections(final java.lang.Integer maxConnections) {
        super.setMaxConnections(maxConnections);
    }

    @Override
    public void setConnectionTimeout(final java.lang.Integer connectionTimeout) {
        super.setConnectionTimeout(connectionTimeout);
    }

    /**
     * Boolean rather than boolean, so three states (TRUE, FALSE and null) can reach the parent.
     */
    @Override
    public void setStrictSSLHostnameVerification(final java.lang.Boolean strictSSLHostnameVerification) {
        super.setStrictSSLHostnameVerification(strictSSLHostnameVerification);
    }

    @Override
    public void setExtraGroupHandler(final ExtraGroupHandlerIntf extraGroupHandler) {
        super.setExtraGroupHandler(extraGroupHandler);
    }

    @Override
    public void setSecureURLConfig(final SecureURLConfig secureURLConfig) {
        super.setSecureURLConfig(secureURLConfig);
    }

    @Override
    public void setAuthEventListeners(final List authEventListeners) {
        super.setAuthEventListeners(authEventListeners);
    }

    /**
     * Takes a ConfigurationChain object; StringConfiguration keeps the same setting as plain text.
     */
    @Override
    public void setConfigurationOrder(final ConfigurationChain configurationOrder) {
        super.setConfigurationOrder(configurationOrder);
    }

    @Override
    public void setEcasBaseUrl(final String ecasBaseUrl) {
        super.setEcasBaseUrl(ecasBaseUrl);
    }

    @Override
    public void setInitSignatureUrl(final String initSignatureUrl) {
        super.setInitSignatureUrl(initSignatureUrl);
    }

    @Override
    public void setSignatureUrl(final String signatureUrl) {
        super.setSignatureUrl(signatureUrl);
    }

    @Override
    public void setRetrieveSignatureUrl(final String retrieveSignatureUrl) {
        super.setRetrieveSignatureUrl(retrieveSignatureUrl);
    }

    @Override
    public void setTransactionUrl(final String transactionUrl) {
        super.setTransactionUrl(transactionUrl);
    }

    @Override
    public void setCertificateRevocationUrl(final String certificateRevocationUrl) {
        super.setCertificateRevocationUrl(certificateRevocationUrl);
    }

    @Override
    public void setAuthorizedProxy(final String authorizedProxy) {
        super.setAuthorizedProxy(authorizedProxy);
    }

    @Override
    public void setLoginUrl(final String loginUrl) {
        super.setLoginUrl(loginUrl);
    }

    @Override
    public void setForcingRenew(final Boolean forcingRenew) {
        super.setForcingRenew(forcingRenew);
    }

    @Override
    public void setServerName(final String serverName) {
        super.setServerName(serverName);
    }

    @Override
    public void setServiceUrl(final String serviceUrl) {
        super.setServiceUrl(serviceUrl);
    }

    @Override
    public void setValidateUrl(final String validateUrl) {
        super.setValidateUrl(validateUrl);
    }

    @Override
    public void setProxyUrl(final String proxyUrl) {
        super.setProxyUrl(proxyUrl);
    }

    @Override
    public void setRequestingUserDetails(final Boolean requestingUserDetails) {
        super.setRequestingUserDetails(requestingUserDetails);
    }

    @Override
    public void setServerProtocol(final String serverProtocol) {
        super.setServerProtocol(serverProtocol);
    }

    @Override
    public void setServerContextPath(final String serverContextPath) {
        super.setServerContextPath(serverContextPath);
    }

    @Override
    public void setServiceResolver(final ServiceResolver serviceResolver) {
        super.setServiceResolver(serviceResolver);
    }

    /**
     * Raw Map: neither key nor value types are checked at compile time.
     */
    @Override
    public void setParams(final Map params) {
        super.setParams(params);
    }

    @Override
    public void setLoginDateValidator(final LoginDateValidatorIntf loginDateValidator) {
        super.setLoginDateValidator(loginDateValidator);
    }

    @Override
    public void setReSubmitPosts(final Boolean reSubmitPosts) {
        super.setReSubmitPosts(reSubmitPosts);
    }

    @Override
    public void setHttpRedirector(final HttpRedirector httpRedirector) {
        super.setHttpRedirector(httpRedirector);
    }

    @Override
    public void setInitLoginUrl (final String initLoginUrl) {
        super.setInitLoginUrl(initLoginUrl);
    }

    @Override
    public void setTrustNonEcasJEESubject(final Boolean trustNonEcasJEESubject) {
        super.setTrustNonEcasJEESubject(trustNonEcasJEESubject);
    }

    /**
     * A Set holds no duplicates by its contract, so any repeated ticket type has already been
     * collapsed before this call.
     */
    @Override
    public void setAcceptedTicketTypes(final Set acceptedTicketTypes) {
        super.setAcceptedTicketTypes(acceptedTicketTypes);
    }

    /**
     * Typed as the AssuranceLevel enum, so only its declared constants or null can be passed,
     * unlike the free text StringConfiguration accepts.
     */
    @Override
    public void setAssuranceLevel(AssuranceLevel assuranceLevel) {
        super.setAssuranceLevel(assuranceLevel);
    }

    @Override
    public void setProxyGrantingProtocol(ProxyGrantingProtocol proxyGrantingProtocol) {
        super.setProxyGrantingProtocol(proxyGrantingProtocol);
    }

    /**
     * For JavaBeans property binding the property name comes from the method name,
     * trustedCertificates, not from the parameter name additionalTrustedCertificates.
     */
    @Override
    public void setTrustedCertificates(List additionalTrustedCertificates) {
        super.setTrustedCertificates(additionalTrustedCertificates);
    }

    @Override
    public void setEcasServerDirectHostName(String ecasServerDirectHostName) {
        super.setEcasServerDirectHostName(ecasServerDirectHostName);
    }

    @Override
    public void setEcasServerDirectOneWaySslPort(Integer ecasServerDirectOneWaySslPort) {
        super.setEcasServerDirectOneWaySslPort(ecasServerDirectOneWaySslPort);
    }

    @Override
    public void setEcasServerDirectTwoWaySslPort(Integer ecasServerDirectTwoWaySslPort) {
        super.setEcasServerDirectTwoWaySslPort(ecasServerDirectTwoWaySslPort);
    }

    @Override
    public void setEcasServerReverseProxyHostName(String ecasServerReverseProxyHostName) {
        super.setEcasServerReverseProxyHostName(ecasServerReverseProxyHostName);
    }

    @Override
    public void setEcasServerReverseProxyPort(Integer ecasServerReverseProxyPort) {
        super.setEcasServerReverseProxyPort(ecasServerReverseProxyPort);
    }

    @Override
    public void setSingleSignOutHandler(SingleSignOutHandler singleSignOutHandler) {
        super.setSingleSignOutHandler(singleSignOutHandler);
    }

    @Override
    public void setApplicationSecurityLevel(ApplicationSecurityLevel applicationSecurityLevel) {
        super.setApplicationSecurityLevel(applicationSecurityLevel);
    }

    @Override
    public void setNegotiatePrivateServiceTicket(Boolean negotiatePrivateServiceTicket) {
        super.setNegotiatePrivateServiceTicket(negotiatePrivateServiceTicket);
    }

    @Override
    public void setAdvancedHttpSessionManagement(Boolean advancedHttpSessionManagement) {
        super.setAdvancedHttpSessionManagement(advancedHttpSessionManagement);
    }

    @Override
    public void setTicketResolver(TicketResolver ticketResolver) {
        super.setTicketResolver(ticketResolver);
    }

    /**
     * Raw List again; the order of the list is whatever the caller built, since this method does
     * not sort or filter it.
     */
    @Override
    public void setRedirectionInterceptors(List redirectionInterceptors) {
        super.setRedirectionInterceptors(redirectionInterceptors);
    }

    @Override
    public void setExtendedUserDetailsTypeMapper(ExtendedUserDetailsTypeMapper extendedUserDetailsTypeMapper) {
        super.setExtendedUserDetailsTypeMapper(extendedUserDetailsTypeMapper);
    }

    @Override
    public void setSingleLogoutCallbackUrl(String singleLogoutCallbackUrl) {
        super.setSingleLogoutCallbackUrl(singleLogoutCallbackUrl);
    }

    /**
     * Only two getters are redeclared in this class, this one and getBaseCallbackUrl; both return
     * the parent's value unchanged.
     */
    @Override
    public ConfigurationAdapterSelector getConfigurationAdapterSelector() {
        return super.getConfigurationAdapterSelector();
    }

    @Override
    public String getBaseCallbackUrl() {
        return super.getBaseCallbackUrl();
    }

    /**
     * Receives a ConfigurationAdapterSelector object, where StringConfiguration keeps this setting
     * as a string.
     */
    @Override
    public void setConfigurationAdapterSelector(ConfigurationAdapterSelector configurationAdapterSelector) {
        super.setConfigurationAdapterSelector(configurationAdapterSelector);
    }
}
