/*
 * Exposes the setters of EcasConfiguration on a subclass that a Spring container can create with
 * its no-args constructor and then fill property by property. Each setter here forwards its
 * argument unchanged to the inherited setter, so all storage stays in EcasConfiguration, and being
 * declared public here makes each one a public property setter of this class. Because an instance
 * is an EcasConfiguration, ReadOnlyConfigurationHelper takes its mutable branch: it fills missing
 * resolvers, redirector and interceptors in place through these same setters, then wraps the
 * object in an EcasConfigurationView.
 */
package eu.zalsatro.digit.ecas.client.configuration;

import eu.zalsatro.digit.ecas.client.constants.ApplicationSecurityLevel;
import eu.zalsatro.digit.ecas.client.constants.AssuranceLevel;
import eu.zalsatro.digit.ecas.client.constants.ProxyGrantingProtocol;
import eu.zalsatro.digit.ecas.client.http.HttpRedirector;
import eu.zalsatro.digit.ecas.client.resolver.service.ServiceResolver;
import eu.zalsatro.digit.ecas.client.resolver.ticket.TicketResolver;
import eu.zalsatro.digit.ecas.client.session.SingleSignOutHandler;
import eu.zalsatro.digit.ecas.client.validation.ExtraGroupHandlerIntf;
import eu.zalsatro.digit.ecas.client.validation.LoginDateValidatorIntf;
import eu.zalsatro.digit.ecas.client.validation.ProxyChainTrustHandlerIntf;
import eu.zalsatro.digit.ecas.util.SecureURLConfig;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class allows Spring Configuration to use a subclass to directly set up the ECAS configuration.
 */
public class SpringConfiguration extends EcasConfiguration implements EcasConfigurationIntf, Serializable {

    /**
     * Kept fixed so that a serialized instance can still be read after the class is recompiled, as
     * long as its serialized fields stay compatible.
     */
    private static final long serialVersionUID = -1412670640859393655L;

    /**
     * Needed for bean creation; leaves every property as the EcasConfiguration no-args constructor
     * sets it.
     */
    public SpringConfiguration() {
    }

    /**
     * Starts from the values of an existing configuration through
     * EcasConfiguration(EcasConfigurationIntf), the same constructor ReadOnlyConfigurationHelper
     * uses when a supplied configuration fails its invariant check.
     */
    public SpringConfiguration(final EcasConfigurationIntf configuration) {
        super(configuration);
    }

    @Override
    public void setConfigurationId(final String configurationId) {
        super.setConfigurationId(configurationId);
    }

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

    @Override
    public void setGroups(final List groups) {
        super.setGroups(groups);
    }

    @Override
    public void setProxyCallbackUrl(final String proxyCallbackUrl) {
        super.setProxyCallbackUrl(proxyCallbackUrl);
    }

    /**
     * ReadOnlyConfigurationHelper passes this handler to configureComponent, which gives it the
     * configuration view if it is ConfigurationDependent and a servlet context reference or proxy
     * if it is aware of one.
     */
    @Override
    public void setProxyChainTrustHandler(final ProxyChainTrustHandlerIntf proxyChainTrustHandler) {
        super.setProxyChainTrustHandler(proxyChainTrustHandler);
    }

    @Override
    public void setServerPort(final Integer serverPort) {
        super.setServerPort(serverPort);
    }

    @Override
    public void setServerSSLPort(final Integer serverSSLPort) {
        super.setServerSSLPort(serverSSLPort);
    }

    @Override
    public void setMaxConnections(final Integer maxConnections) {
        super.setMaxConnections(maxConnections);
    }

    @Override
    public void setConnectionTimeout(final Integer connectionTimeout) {
        super.setConnectionTimeout(connectionTimeout);
    }

    @Override
    public void setStrictSSLHostnameVerification(final Boolean strictSSLHostnameVerification) {
        super.setStrictSSLHostnameVerification(strictSSLHostnameVerification);
    }

    /**
     * Handled like the proxy chain trust handler: configureComponent is applied to it once per
     * configure run.
     */
    @Override
    public void setExtraGroupHandler(final ExtraGroupHandlerIntf extraGroupHandler) {
        super.setExtraGroupHandler(extraGroupHandler);
    }

    @Override
    public void setSecureURLConfig(final SecureURLConfig secureURLConfig) {
        super.setSecureURLConfig(secureURLConfig);
    }

    /**
     * ReadOnlyConfigurationHelper casts every element to AuthenticationEventListener, so a list
     * holding any other type fails with ClassCastException; a null list is skipped.
     */
    @Override
    public void setAuthEventListeners(final List authEventListeners) {
        super.setAuthEventListeners(authEventListeners);
    }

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

    /**
     * If this resolver is null, ReadOnlyConfigurationHelper sets a DefaultServiceResolver here; if
     * the result is not a StatefulServiceResolver, this setter is called again with a
     * StatefulServiceResolverWrapper around it, which then receives the configuration view and the
     * servlet authentication.
     */
    @Override
    public void setServiceResolver(final ServiceResolver serviceResolver) {
        super.setServiceResolver(serviceResolver);
    }

    @Override
    public void setParams(final Map params) {
        super.setParams(params);
    }

    /**
     * Receives configureComponent from ReadOnlyConfigurationHelper, after the authentication event
     * listeners and before the service resolver.
     */
    @Override
    public void setLoginDateValidator(final LoginDateValidatorIntf loginDateValidator) {
        super.setLoginDateValidator(loginDateValidator);
    }

    @Override
    public void setReSubmitPosts(final Boolean reSubmitPosts) {
        super.setReSubmitPosts(reSubmitPosts);
    }

    /**
     * A null value is replaced through this setter by a DefaultHttpRedirector; the helper then
     * calls setConfiguration on whatever redirector is set, passing the configuration view.
     */
    @Override
    public void setHttpRedirector(final HttpRedirector httpRedirector) {
        super.setHttpRedirector(httpRedirector);
    }

    @Override
    public void setInitLoginUrl(final String initLoginUrl) {
        super.setInitLoginUrl(initLoginUrl);
    }

    @Override
    public void setTrustNonEcasJEESubject(final Boolean trustNonEcasJEESubject) {
        super.setTrustNonEcasJEESubject(trustNonEcasJEESubject);
    }

    @Override
    public void setAcceptedTicketTypes(final Set acceptedTicketTypes) {
        super.setAcceptedTicketTypes(acceptedTicketTypes);
    }

    @Override
    public void setAssuranceLevel(final AssuranceLevel assuranceLevel) {
        super.setAssuranceLevel(assuranceLevel);
    }

    @Override
    public void setProxyGrantingProtocol(final ProxyGrantingProtocol proxyGrantingProtocol) {
        super.setProxyGrantingProtocol(proxyGrantingProtocol);
    }

    @Override
    public void setTrustedCertificates(final List additionalTrustedCertificates) {
        super.setTrustedCertificates(additionalTrustedCertificates);
    }

    @Override
    public void setEcasServerDirectHostName(final String ecasServerDirectHostName) {
        super.setEcasServerDirectHostName(ecasServerDirectHostName);
    }

    @Override
    public void setEcasServerDirectOneWaySslPort(final Integer ecasServerDirectOneWaySslPort) {
        super.setEcasServerDirectOneWaySslPort(ecasServerDirectOneWaySslPort);
    }

    @Override
    public void setEcasServerDirectTwoWaySslPort(final Integer ecasServerDirectTwoWaySslPort) {
        super.setEcasServerDirectTwoWaySslPort(ecasServerDirectTwoWaySslPort);
    }

    @Override
    public void setEcasServerReverseProxyHostName(final String ecasServerReverseProxyHostName) {
        super.setEcasServerReverseProxyHostName(ecasServerReverseProxyHostName);
    }

    @Override
    public void setEcasServerReverseProxyPort(final Integer ecasServerReverseProxyPort) {
        super.setEcasServerReverseProxyPort(ecasServerReverseProxyPort);
    }

    /**
     * When the object goes through ReadOnlyConfigurationHelper.ensureInvariants, this value is
     * overwritten with the helper's own handler, which may be null, so a handler set here does not
     * survive that step.
     */
    @Override
    public void setSingleSignOutHandler(final SingleSignOutHandler singleSignOutHandler) {
        super.setSingleSignOutHandler(singleSignOutHandler);
    }

    public void setApplicationSecurityLevel(final ApplicationSecurityLevel applicationSecurityLevel) {
        super.setApplicationSecurityLevel(applicationSecurityLevel);
    }

    @Override
    public void setNegotiatePrivateServiceTicket(final Boolean negotiatePrivateServiceTicket) {
        super.setNegotiatePrivateServiceTicket(negotiatePrivateServiceTicket);
    }

    @Override
    public void setAdvancedHttpSessionManagement(final Boolean advancedHttpSessionManagement) {
        super.setAdvancedHttpSessionManagement(advancedHttpSessionManagement);
    }

    /**
     * A null resolver is replaced by a DefaultTicketResolver; the helper then gives the resolver
     * the configuration view and the servlet authentication.
     */
    @Override
    public void setTicketResolver(final TicketResolver ticketResolver) {
        super.setTicketResolver(ticketResolver);
    }

    /**
     * A null or empty list is replaced by a one-element list holding a DefaultRobotInterceptor;
     * elements are read as RedirectionInterceptor, so any other element type fails with
     * ClassCastException.
     */
    @Override
    public void setRedirectionInterceptors(final List redirectionInterceptors) {
        super.setRedirectionInterceptors(redirectionInterceptors);
    }

}
