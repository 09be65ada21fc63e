/*
 * Extends SpringConfiguration with a constructor that passes null to each setter it calls,
 * covering both CAS settings such as login, validate and proxy URLs and the ECAS settings, so the
 * instance starts with these properties unset.
 */
package eu.zalsatro.digit.ecas.client.configuration;

/**
 * Spring configuration where all properties are initialised to null.
 */

public class ChainableSpringConfiguration extends SpringConfiguration {

	/**
	 * Fixed serialization identifier, so a class change does not alter the derived value.
	 */
	private static final long serialVersionUID = -4731279491773720696l;
	
	/**
	 * Initialises an empty configuration.
	 */
	public ChainableSpringConfiguration() {
		// The implicit superclass constructor runs before these calls, so any value it assigned to
		// these properties is replaced by null.
		setAcceptStrengths(null);
		setApplicationServer(null);
		setAuthorizedProxies(null);
		setGroups(null);
		setProxyCallbackUrl(null);
		setProxyChainTrustHandler(null);
		setServerPort(null);
		setServerSSLPort(null);
		setMaxConnections(null);
		setConnectionTimeout(null);
		setStrictSSLHostnameVerification(null);
		setExtraGroupHandler(null);
		setSecureURLConfig(null);
		setAuthEventListeners(null);
		setConfigurationOrder(null);
		setEcasBaseUrl(null);
		setInitSignatureUrl(null);
		setSignatureUrl(null);
		setRetrieveSignatureUrl(null);
		setTransactionUrl(null);
		setCertificateRevocationUrl(null);
		setConfigurationId(null);
		setRequestingUserDetails(null);
		setServerProtocol(null);
		setServerContextPath(null);
		setServiceResolver(null);
		setParams(null);
		setLoginDateValidator(null);
		setAuthorizedProxy(null);
		setLoginUrl(null);
		setForcingRenew(null);
		setServerName(null);
		setServiceUrl(null);
		setValidateUrl(null);
		setProxyUrl(null);
		setReSubmitPosts(null);
		setHttpRedirector(null);
		setInitLoginUrl(null);
		setTrustNonEcasJEESubject(null);
		setAcceptedTicketTypes(null);
		setAssuranceLevel(null);
		setProxyGrantingProtocol(null);
		setTrustedCertificates(null);
		setEcasServerDirectHostName(null);
		setEcasServerDirectOneWaySslPort(null);
		setEcasServerDirectTwoWaySslPort(null);
		setEcasServerReverseProxyHostName(null);
		setEcasServerReverseProxyPort(null);
		setSingleSignOutHandler(null);
		setApplicationSecurityLevel(null);
		setNegotiatePrivateServiceTicket(null);
		setAdvancedHttpSessionManagement(null);
		setTicketResolver(null);
		setRedirectionInterceptors(null);
		setExtendedUserDetailsTypeMapper(null);
		setSingleLogoutCallbackUrl(null);
		setConfigurationAdapterSelector(null);
		setBaseCallbackUrl(null);
	}
}
