/*
 * Wraps another EcasConfigurationIntf and forwards each overriding getter to it unchanged, except
 * two, so a subclass can override only the settings it wants to alter and inherit the rest.
 * getValidationConfig instead builds a new validation config from this wrapper, so overridden
 * getters feed into validation, and getConfigurationAdapterSelector returns
 * IdemConfigurationAdapterSelector.INSTANCE without asking the wrapped object. equals, hashCode
 * and toString read every setting through this object's own getters, not through the wrapped
 * field, so they reflect whatever a subclass overrides. The wrapped reference is set once in the
 * constructor, checked for null there, and never reassigned.
 */
package eu.zalsatro.digit.ecas.client.configuration;

import eu.zalsatro.digit.ecas.client.constants.ApplicationSecurityLevel;
import eu.zalsatro.digit.ecas.client.constants.AssuranceLevel;
import eu.zalsatro.digit.ecas.client.constants.ProxyGrantingProtocol;
import eu.zalsatro.digit.ecas.client.http.HttpRedirector;
import eu.zalsatro.digit.ecas.client.resolver.service.ServiceResolver;
import eu.zalsatro.digit.ecas.client.resolver.ticket.TicketResolver;
import eu.zalsatro.digit.ecas.client.session.SingleSignOutHandler;
import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfig;
import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfigIntf;
import eu.zalsatro.digit.ecas.client.validation.ExtendedUserDetailsTypeMapper;
import eu.zalsatro.digit.ecas.client.validation.ExtraGroupHandlerIntf;
import eu.zalsatro.digit.ecas.client.validation.LoginDateValidatorIntf;
import eu.zalsatro.digit.ecas.client.validation.ProxyChainTrustHandlerIntf;
import eu.zalsatro.digit.ecas.util.Line;
import eu.zalsatro.digit.ecas.util.SecureURLConfig;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * ECAS configuration wrapper. Should be subclassed by helpers which wish to alter
 * or adapt the available configuration options.
 *
 */
public abstract class AbstractEcasConfigurationWrapper
        implements EcasConfigurationIntf, Serializable {
    /**
     * The wrapped ECAS configuration.
     */
    private final EcasConfigurationIntf ecasConfiguration;

    /**
     * Creates a configuration wrapper.
     *
     * @param ecasConfiguration Non-<code>null</code> configuration.
     *
     * @throws IllegalArgumentException Thrown if the <code>ecasConfiguration</code>
     *                                  is <code>null</code>.
     */
    protected AbstractEcasConfigurationWrapper(final EcasConfigurationIntf ecasConfiguration) {
        // Rejecting null here lets every forwarding getter below dereference ecasConfiguration
        // with no check of its own. A missing argument therefore fails at construction instead of
        // with a NullPointerException at the first getter call.
        if (null == ecasConfiguration) {
            throw new IllegalArgumentException("ecasConfiguration cannot be null");
        }

        // The reference is stored as given, with no copy, so later changes inside the wrapped
        // object show through every forwarding getter. Because the field is neither static nor
        // transient, serializing the wrapper also writes the wrapped object, and that only
        // succeeds if its runtime class is serializable.
        this.ecasConfiguration = ecasConfiguration;
    }

    /**
     * The wrapped object's result passes straight through under the raw List type, so callers get
     * no element type checking and a null or mutable list reaches them as it is. equals and
     * toString both treat null here as an unset value.
     */
    @Override
    public java.util.List getAcceptStrengths() {
        return ecasConfiguration.getAcceptStrengths();
    }

    /**
     * toString prints this value unconditionally, so a null application server shows up as the
     * text null instead of being left out.
     */
    @Override
    public String getApplicationServer() {
        return ecasConfiguration.getApplicationServer();
    }

    /**
     * Kept apart from the single getAuthorizedProxy value; equals, hashCode and toString check and
     * print the two separately, so setting one does not affect how the other is compared.
     */
    @Override
    public java.util.List getAuthorizedProxies() {
        return ecasConfiguration.getAuthorizedProxies();
    }

    /**
     * When this returns null, toString prints "groups: none" instead of leaving the entry out, so
     * the output shows that no groups are configured.
     */
    @Override
    public java.util.List getGroups() {
        return ecasConfiguration.getGroups();
    }

    @Override
    public String getProxyCallbackUrl() {
        return ecasConfiguration.getProxyCallbackUrl();
    }

    /**
     * Handler objects returned here are compared in equals by their own equals method; for a
     * handler class that does not override equals, two wrappers are only equal when both return
     * the very same handler instance.
     */
    @Override
    public ProxyChainTrustHandlerIntf getProxyChainTrustHandler() {
        return ecasConfiguration.getProxyChainTrustHandler();
    }

    /**
     * The port is an Integer, not an int, so an unset port can be null. equals treats null only as
     * equal to null, hashCode counts it as 0, and toString leaves serverPort out when it is null.
     */
    @Override
    public Integer getServerPort() {
        return ecasConfiguration.getServerPort();
    }

    @Override
    public Integer getServerSSLPort() {
        return ecasConfiguration.getServerSSLPort();
    }

    @Override
    public Integer getMaxConnections() {
        return ecasConfiguration.getMaxConnections();
    }

    /**
     * toString appends a milliseconds suffix after this value. The value itself is forwarded
     * untouched, with no range check or conversion.
     */
    @Override
    public Integer getConnectionTimeout() {
        return ecasConfiguration.getConnectionTimeout();
    }

    @Override
    public Boolean getStrictSSLHostnameVerification() {
        return ecasConfiguration.getStrictSSLHostnameVerification();
    }

    @Override
    public ExtraGroupHandlerIntf getExtraGroupHandler() {
        return ecasConfiguration.getExtraGroupHandler();
    }

    @Override
    public SecureURLConfig getSecureURLConfig() {
        return ecasConfiguration.getSecureURLConfig();
    }

    /**
     * Forwarded under the raw List type like the other list settings. Listener lists are compared
     * element by element, in order, through List.equals in equals.
     */
    @Override
    public java.util.List getAuthEventListeners() {
        return ecasConfiguration.getAuthEventListeners();
    }

    /**
     * toString prints this setting unconditionally, even when it is null, unlike most settings,
     * which it prints only when set.
     */
    @Override
    public ConfigurationChain getConfigurationOrder() {
        return ecasConfiguration.getConfigurationOrder();
    }

    /**
     * This URL and the next four signature, transaction and revocation URLs are each printed by
     * toString even when null.
     */
    @Override
    public String getInitSignatureUrl() {
        return ecasConfiguration.getInitSignatureUrl();
    }

    @Override
    public String getSignatureUrl() {
        return ecasConfiguration.getSignatureUrl();
    }

    @Override
    public String getRetrieveSignatureUrl() {
        return ecasConfiguration.getRetrieveSignatureUrl();
    }

    @Override
    public String getTransactionUrl() {
        return ecasConfiguration.getTransactionUrl();
    }

    @Override
    public String getCertificateRevocationUrl() {
        return ecasConfiguration.getCertificateRevocationUrl();
    }

    @Override
    public String getEcasBaseUrl() {
        return ecasConfiguration.getEcasBaseUrl();
    }

    /**
     * The configuration id is the first setting compared in equals and the seed value of hashCode,
     * so two wrappers with different ids stop comparing after the first check.
     */
    @Override
    public String getConfigurationId() {
        return ecasConfiguration.getConfigurationId();
    }

    /**
     * A Boolean with three states: true, false, or null for unset. equals compares the three
     * states exactly, so null and FALSE count as different values.
     */
    @Override
    public Boolean isRequestingUserDetails() {
        return ecasConfiguration.isRequestingUserDetails();
    }

    @Override
    public String getServerProtocol() {
        return ecasConfiguration.getServerProtocol();
    }

    @Override
    public String getServerContextPath() {
        return ecasConfiguration.getServerContextPath();
    }

    @Override
    public ServiceResolver getServiceResolver() {
        return ecasConfiguration.getServiceResolver();
    }

    /**
     * The custom parameter map passes through under the raw Map type. equals compares it with
     * Map.equals, which matches entries regardless of insertion order.
     */
    @Override
    public Map getParams() {
        return ecasConfiguration.getParams();
    }

    @Override
    public LoginDateValidatorIntf getLoginDateValidator() {
        return ecasConfiguration.getLoginDateValidator();
    }

    @Override
    public Boolean getReSubmitPosts() {
        return ecasConfiguration.getReSubmitPosts();
    }

    /**
     * Forwarded unchanged; like the other collaborator objects, it is compared in equals by its
     * own equals method.
     */
    @Override
    public HttpRedirector getHttpRedirector() {
        return ecasConfiguration.getHttpRedirector();
    }

    @Override
    public String getInitLoginUrl() {
        return ecasConfiguration.getInitLoginUrl();
    }

    /**
     * toString shows this setting only when it is TRUE, so both FALSE and null leave it out of the
     * output, although equals still tells them apart.
     */
    @Override
    public Boolean getTrustNonEcasJEESubject() {
        return ecasConfiguration.getTrustNonEcasJEESubject();
    }

    /**
     * The ticket type set is compared with Set.equals, so element order does not matter, but the
     * elements' own equals decides membership.
     */
    @Override
    public Set getAcceptedTicketTypes() {
        return ecasConfiguration.getAcceptedTicketTypes();
    }

    @Override
    public AssuranceLevel getAssuranceLevel() {
        return ecasConfiguration.getAssuranceLevel();
    }

    @Override
    public ProxyGrantingProtocol getProxyGrantingProtocol() {
        return ecasConfiguration.getProxyGrantingProtocol();
    }

    /**
     * Forwarded under the raw List type; in toString it is printed with the list's own toString
     * between quotes.
     */
    @Override
    public List getTrustedCertificates() {
        return ecasConfiguration.getTrustedCertificates();
    }

    /**
     * Declared final and not forwarded: the builder receives this wrapper, not the wrapped
     * configuration, so any getter a subclass overrides changes the validation config that is
     * built. A new EcasValidationConfig is created on each call, so callers that need a single
     * shared instance must keep the result themselves.
     */
    @Override
    public final EcasValidationConfigIntf getValidationConfig() {
        return new EcasValidationConfig.Builder(this).build();
    }

    /**
     * This host name and the following direct and reverse proxy ports are separate settings; each
     * is compared, hashed and printed on its own, and any of them may be null.
     */
    @Override
    public String getEcasServerDirectHostName() {
        return ecasConfiguration.getEcasServerDirectHostName();
    }

    @Override
    public Integer getEcasServerDirectOneWaySslPort() {
        return ecasConfiguration.getEcasServerDirectOneWaySslPort();
    }

    @Override
    public Integer getEcasServerDirectTwoWaySslPort() {
        return ecasConfiguration.getEcasServerDirectTwoWaySslPort();
    }

    @Override
    public String getEcasServerReverseProxyHostName() {
        return ecasConfiguration.getEcasServerReverseProxyHostName();
    }

    @Override
    public Integer getEcasServerReverseProxyPort() {
        return ecasConfiguration.getEcasServerReverseProxyPort();
    }

    /**
     * Forwarded unchanged. Enabling single logout is a separate Boolean setting from
     * getSingleLogOutEnabled, and equals checks the handler and the flag independently.
     */
    @Override
    public SingleSignOutHandler getSingleSignOutHandler() {
        return ecasConfiguration.getSingleSignOutHandler();
    }

    @Override
    public ApplicationSecurityLevel getApplicationSecurityLevel() {
        return ecasConfiguration.getApplicationSecurityLevel();
    }

    @Override
    public Boolean getNegotiatePrivateServiceTicket() {
        return ecasConfiguration.getNegotiatePrivateServiceTicket();
    }

    @Override
    public Boolean getAdvancedHttpSessionManagement() {
        return ecasConfiguration.getAdvancedHttpSessionManagement();
    }

    @Override
    public TicketResolver getTicketResolver() {
        return ecasConfiguration.getTicketResolver();
    }

    @Override
    public List getRedirectionInterceptors() {
        return ecasConfiguration.getRedirectionInterceptors();
    }

    /**
     * The single authorized proxy string sits beside the list from getAuthorizedProxies; toString
     * prints each only when it is non-null.
     */
    @Override
    public String getAuthorizedProxy() {
        return ecasConfiguration.getAuthorizedProxy();
    }

    /**
     * toString prints this login URL, along with the init login, validate and proxy URLs,
     * unconditionally, null included.
     */
    @Override
    public String getLoginUrl() {
        return ecasConfiguration.getLoginUrl();
    }

    /**
     * toString labels this value renew, not forcingRenew, and prints it only when non-null.
     */
    @Override
    public Boolean isForcingRenew() {
        return ecasConfiguration.isForcingRenew();
    }

    @Override
    public String getServerName() {
        return ecasConfiguration.getServerName();
    }

    /**
     * In toString a non-null service URL replaces the separate protocol, server name, ports and
     * context path in the output; those parts are printed only when this returns null.
     */
    @Override
    public String getServiceUrl() {
        return ecasConfiguration.getServiceUrl();
    }

    @Override
    public String getValidateUrl() {
        return ecasConfiguration.getValidateUrl();
    }

    @Override
    public String getProxyUrl() {
        return ecasConfiguration.getProxyUrl();
    }

    @Override
    public ExtendedUserDetailsTypeMapper getExtendedUserDetailsTypeMapper() {
        return ecasConfiguration.getExtendedUserDetailsTypeMapper();
    }

    @Override
    public String getSingleLogoutCallbackUrl() {
        return ecasConfiguration.getSingleLogoutCallbackUrl();
    }

    /**
     * Not forwarded: the base class returns the shared INSTANCE whatever the wrapped object would
     * return, so subclasses that need a different selector must override this method.
     */
    @Override
    public ConfigurationAdapterSelector getConfigurationAdapterSelector() {
        return IdemConfigurationAdapterSelector.INSTANCE;
    }

    @Override
    public String getBaseCallbackUrl() {
        return ecasConfiguration.getBaseCallbackUrl();
    }

    /**
     * Indicates if single signout is enabled.
     *
     * @return <code>true</code> for enabled, <code>false</code> for disabled.
     */
    @Override
    public Boolean getSingleLogOutEnabled() {
        return ecasConfiguration.getSingleLogOutEnabled();
    }

    /**
     * Two objects are equal only when they have the exact same runtime class and every setting
     * read through the getters matches. A wrapper is therefore not equal to the configuration it
     * wraps unless that configuration has the very same class.
     */
    @Override
    public boolean equals(final Object o) {
        // Identity shortcut: an object compared with itself returns true without calling any
        // getter.
        if (this == o) {
            return true;
        }
        // Comparing getClass instead of using instanceof means a subclass instance never equals a
        // base instance, which keeps equals symmetric between them.
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        // The cast cannot fail because both classes were just found identical. This local variable
        // hides the field, so from here on ecasConfiguration means the other object, not the
        // configuration this wrapper holds.
        final EcasConfigurationIntf ecasConfiguration = (EcasConfigurationIntf) o;

        // Null-safe comparison used for every setting: when this side is non-null its equals
        // decides; when it is null, the other side must also be null. Example: id null on both
        // sides continues to the next check, while null against a non-null id returns false. The
        // non-null path calls this getter twice and the other object's getter once.
        if ((getConfigurationId() != null)
                    ? !getConfigurationId().equals(ecasConfiguration.getConfigurationId())
                    : (ecasConfiguration.getConfigurationId() != null)) {
            return false;
        }

        if ((getServerName() != null)
                    ? !getServerName().equals(ecasConfiguration.getServerName())
                    : (ecasConfiguration.getServerName() != null)) {
            return false;
        }

        if ((getServiceUrl() != null)
                    ? !getServiceUrl().equals(ecasConfiguration.getServiceUrl())
                    : (ecasConfiguration.getServiceUrl() != null)) {
            return false;
        }

        if ((getServerPort() != null)
                    ? !getServerPort().equals(ecasConfiguration.getServerPort())
                    : (ecasConfiguration.getServerPort() != null)) {
            return false;
        }

        if ((getServerSSLPort() != null)
                    ? !getServerSSLPort().equals(ecasConfiguration.getServerSSLPort())
                    : (ecasConfiguration.getServerSSLPort() != null)) {
            return false;
        }

        if ((getLoginUrl() != null)
                    ? !getLoginUrl().equals(ecasConfiguration.getLoginUrl())
                    : (ecasConfiguration.getLoginUrl() != null)) {
            return false;
        }

        if ((getValidateUrl() != null)
                    ? !getValidateUrl().equals(ecasConfiguration.getValidateUrl())
                    : (ecasConfiguration.getValidateUrl() != null)) {
            return false;
        }

        if ((getProxyUrl() != null)
                    ? !getProxyUrl().equals(ecasConfiguration.getProxyUrl())
                    : (ecasConfiguration.getProxyUrl() != null)) {
            return false;
        }

        // Groups are compared with List.equals, so the same group names in a different order make
        // the configurations unequal.
        if ((getGroups() != null)
                    ? !getGroups().equals(ecasConfiguration.getGroups())
                    : (ecasConfiguration.getGroups() != null)) {
            return false;
        }

        if ((getAcceptStrengths() != null)
                    ? !getAcceptStrengths().equals(ecasConfiguration.getAcceptStrengths())
                    : (ecasConfiguration.getAcceptStrengths() != null)) {
            return false;
        }

        // Boolean.equals is used, so TRUE matches only TRUE, and an unset null matches only null.
        if ((isForcingRenew() != null)
                    ? !isForcingRenew().equals(ecasConfiguration.isForcingRenew())
                    : (ecasConfiguration.isForcingRenew() != null)) {
            return false;
        }

        if ((getApplicationServer() != null)
                    ? !getApplicationServer().equals(ecasConfiguration.getApplicationServer())
                    : (ecasConfiguration.getApplicationServer() != null)) {
            return false;
        }

        if ((getAuthorizedProxy() != null)
                    ? !getAuthorizedProxy().equals(ecasConfiguration.getAuthorizedProxy())
                    : (ecasConfiguration.getAuthorizedProxy() != null)) {
            return false;
        }

        if ((getAuthorizedProxies() != null)
                    ? !getAuthorizedProxies().equals(ecasConfiguration.getAuthorizedProxies())
                    : (ecasConfiguration.getAuthorizedProxies() != null)) {
            return false;
        }

        if ((getProxyCallbackUrl() != null)
                    ? !getProxyCallbackUrl().equals(ecasConfiguration.getProxyCallbackUrl())
                    : (ecasConfiguration.getProxyCallbackUrl() != null)) {
            return false;
        }

        if ((getProxyChainTrustHandler() != null)
                    ? !getProxyChainTrustHandler().equals(ecasConfiguration.getProxyChainTrustHandler())
                    : (ecasConfiguration.getProxyChainTrustHandler() != null)) {
            return false;
        }

        if ((getMaxConnections() != null)
                    ? !getMaxConnections().equals(ecasConfiguration.getMaxConnections())
                    : (ecasConfiguration.getMaxConnections() != null)) {
            return false;
        }

        if ((getConnectionTimeout() != null)
                    ? !getConnectionTimeout().equals(ecasConfiguration.getConnectionTimeout())
                    : (ecasConfiguration.getConnectionTimeout() != null)) {
            return false;
        }

        if ((getStrictSSLHostnameVerification() != null)
                    ? !getStrictSSLHostnameVerification().equals(ecasConfiguration.getStrictSSLHostnameVerification())
                    : (ecasConfiguration.getStrictSSLHostnameVerification() != null)) {
            return false;
        }

        if ((getExtraGroupHandler() != null)
                    ? !getExtraGroupHandler().equals(ecasConfiguration.getExtraGroupHandler())
                    : (ecasConfiguration.getExtraGroupHandler() != null)) {
            return false;
        }

        if ((getSecureURLConfig() != null)
                    ? !getSecureURLConfig().equals(ecasConfiguration.getSecureURLConfig())
                    : (ecasConfiguration.getSecureURLConfig() != null)) {
            return false;
        }

        if ((getAuthEventListeners() != null)
                    ? !getAuthEventListeners().equals(ecasConfiguration.getAuthEventListeners())
                    : (ecasConfiguration.getAuthEventListeners() != null)) {
            return false;
        }

        if ((getConfigurationOrder() != null)
                    ? !getConfigurationOrder().equals(ecasConfiguration.getConfigurationOrder())
                    : (ecasConfiguration.getConfigurationOrder() != null)) {
            return false;
        }

        if ((getEcasBaseUrl() != null)
                    ? !getEcasBaseUrl().equals(ecasConfiguration.getEcasBaseUrl())
                    : (ecasConfiguration.getEcasBaseUrl() != null)) {
            return false;
        }

        if ((getInitSignatureUrl() != null)
                    ? !getInitSignatureUrl().equals(ecasConfiguration.getInitSignatureUrl())
                    : (ecasConfiguration.getInitSignatureUrl() != null)) {
            return false;
        }

        if ((getSignatureUrl() != null)
                    ? !getSignatureUrl().equals(ecasConfiguration.getSignatureUrl())
                    : (ecasConfiguration.getSignatureUrl() != null)) {
            return false;
        }

        if ((getRetrieveSignatureUrl() != null)
                    ? !getRetrieveSignatureUrl().equals(ecasConfiguration.getRetrieveSignatureUrl())
                    : (ecasConfiguration.getRetrieveSignatureUrl() != null)) {
            return false;
        }

        if ((getTransactionUrl() != null)
                    ? !getTransactionUrl().equals(ecasConfiguration.getTransactionUrl())
                    : (ecasConfiguration.getTransactionUrl() != null)) {
            return false;
        }

        if ((getCertificateRevocationUrl() != null)
                    ? !getCertificateRevocationUrl().equals(ecasConfiguration.getCertificateRevocationUrl())
                    : (ecasConfiguration.getCertificateRevocationUrl() != null)) {
            return false;
        }

        if ((isRequestingUserDetails() != null)
                    ? !isRequestingUserDetails().equals(ecasConfiguration.isRequestingUserDetails())
                    : (ecasConfiguration.isRequestingUserDetails() != null)) {
            return false;
        }

        if ((getServerProtocol() != null)
                    ? !getServerProtocol().equals(ecasConfiguration.getServerProtocol())
                    : (ecasConfiguration.getServerProtocol() != null)) {
            return false;
        }

        if ((getServerContextPath() != null)
                    ? !getServerContextPath().equals(ecasConfiguration.getServerContextPath())
                    : (ecasConfiguration.getServerContextPath() != null)) {
            return false;
        }

        if ((getServiceResolver() != null)
                    ? !getServiceResolver().equals(ecasConfiguration.getServiceResolver())
                    : (ecasConfiguration.getServiceResolver() != null)) {
            return false;
        }

        // The parameter maps must hold equal keys mapped to equal values; a map with an extra
        // entry makes the configurations unequal.
        if ((getParams() != null)
                    ? !getParams().equals(ecasConfiguration.getParams())
                    : (ecasConfiguration.getParams() != null)) {
            return false;
        }

        if ((getLoginDateValidator() != null)
                    ? !getLoginDateValidator().equals(ecasConfiguration.getLoginDateValidator())
                    : (ecasConfiguration.getLoginDateValidator() != null)) {
            return false;
        }

        if ((getReSubmitPosts() != null)
                    ? !getReSubmitPosts().equals(ecasConfiguration.getReSubmitPosts())
                    : (ecasConfiguration.getReSubmitPosts() != null)) {
            return false;
        }

        if ((getHttpRedirector() != null)
                    ? !getHttpRedirector().equals(ecasConfiguration.getHttpRedirector())
                    : (ecasConfiguration.getHttpRedirector() != null)) {
            return false;
        }

        if ((getInitLoginUrl() != null)
                    ? !getInitLoginUrl().equals(ecasConfiguration.getInitLoginUrl())
                    : (ecasConfiguration.getInitLoginUrl() != null)) {
            return false;
        }

        if ((getTrustNonEcasJEESubject() != null)
                    ? !getTrustNonEcasJEESubject().equals(ecasConfiguration.getTrustNonEcasJEESubject())
                    : (ecasConfiguration.getTrustNonEcasJEESubject() != null)) {
            return false;
        }

        // Accepted ticket types are compared as sets, so the order in which types were added does
        // not matter.
        if ((getAcceptedTicketTypes() != null)
                    ? !getAcceptedTicketTypes().equals(ecasConfiguration.getAcceptedTicketTypes())
                    : (ecasConfiguration.getAcceptedTicketTypes() != null)) {
            return false;
        }

        if ((getAssuranceLevel() != null)
                    ? !getAssuranceLevel().equals(ecasConfiguration.getAssuranceLevel())
                    : (ecasConfiguration.getAssuranceLevel() != null)) {
            return false;
        }

        if ((getProxyGrantingProtocol() != null)
                    ? !getProxyGrantingProtocol().equals(ecasConfiguration.getProxyGrantingProtocol())
                    : (ecasConfiguration.getProxyGrantingProtocol() != null)) {
            return false;
        }

        if ((getTrustedCertificates() != null)
                    ? !getTrustedCertificates().equals(ecasConfiguration.getTrustedCertificates())
                    : (ecasConfiguration.getTrustedCertificates() != null)) {
            return false;
        }

        if ((getEcasServerDirectHostName() != null)
                    ? !getEcasServerDirectHostName().equals(ecasConfiguration.getEcasServerDirectHostName())
                    : (ecasConfiguration.getEcasServerDirectHostName() != null)) {
            return false;
        }

        if ((getEcasServerDirectOneWaySslPort() != null)
                    ? !getEcasServerDirectOneWaySslPort().equals(ecasConfiguration.getEcasServerDirectOneWaySslPort())
                    : (ecasConfiguration.getEcasServerDirectOneWaySslPort() != null)) {
            return false;
        }

        if ((getEcasServerDirectTwoWaySslPort() != null)
                    ? !getEcasServerDirectTwoWaySslPort().equals(ecasConfiguration.getEcasServerDirectTwoWaySslPort())
                    : (ecasConfiguration.getEcasServerDirectTwoWaySslPort() != null)) {
            return false;
        }

        if ((getEcasServerReverseProxyHostName() != null)
                    ? !getEcasServerReverseProxyHostName().equals(ecasConfiguration.getEcasServerReverseProxyHostName())
                    : (ecasConfiguration.getEcasServerReverseProxyHostName() != null)) {
            return false;
        }

        if ((getEcasServerReverseProxyPort() != null)
                    ? !getEcasServerReverseProxyPort().equals(ecasConfiguration.getEcasServerReverseProxyPort())
                    : (ecasConfiguration.getEcasServerReverseProxyPort() != null)) {
            return false;
        }

        if ((getSingleSignOutHandler() != null)
                    ? !getSingleSignOutHandler().equals(ecasConfiguration.getSingleSignOutHandler())
                    : (ecasConfiguration.getSingleSignOutHandler() != null)) {
            return false;
        }

        // The Boolean flag is compared as it is, so an unset null does not equal FALSE here,
        // although toString prints both as false.
        if ((getSingleLogOutEnabled() != null)
                    ? !getSingleLogOutEnabled().equals(ecasConfiguration.getSingleLogOutEnabled())
                    : (ecasConfiguration.getSingleLogOutEnabled() != null)) {
            return false;
        }

        if ((getApplicationSecurityLevel() != null)
                    ? !getApplicationSecurityLevel().equals(ecasConfiguration.getApplicationSecurityLevel())
                    : (ecasConfiguration.getApplicationSecurityLevel() != null)) {
            return false;
        }

        if ((getNegotiatePrivateServiceTicket() != null)
                    ? !getNegotiatePrivateServiceTicket().equals(ecasConfiguration.getNegotiatePrivateServiceTicket())
                    : (ecasConfiguration.getNegotiatePrivateServiceTicket() != null)) {
            return false;
        }

        if ((getAdvancedHttpSessionManagement() != null)
                    ? !getAdvancedHttpSessionManagement().equals(ecasConfiguration.getAdvancedHttpSessionManagement())
                    : (ecasConfiguration.getAdvancedHttpSessionManagement() != null)) {
            return false;
        }

        if ((getTicketResolver() != null)
                    ? !getTicketResolver().equals(ecasConfiguration.getTicketResolver())
                    : (ecasConfiguration.getTicketResolver() != null)) {
            return false;
        }

        if ((getRedirectionInterceptors() != null)
                    ? !getRedirectionInterceptors().equals(ecasConfiguration.getRedirectionInterceptors())
                    : (ecasConfiguration.getRedirectionInterceptors() != null)) {
            return false;
        }

        if ((getExtendedUserDetailsTypeMapper() != null)
                    ? !getExtendedUserDetailsTypeMapper().equals(ecasConfiguration.getExtendedUserDetailsTypeMapper())
                    : (ecasConfiguration.getExtendedUserDetailsTypeMapper() != null)) {
            return false;
        }

        if ((getSingleLogoutCallbackUrl() != null)
                    ? !getSingleLogoutCallbackUrl().equals(ecasConfiguration.getSingleLogoutCallbackUrl())
                    : (ecasConfiguration.getSingleLogoutCallbackUrl() != null)) {
            return false;
        }

        // Both objects share one class, so both run the same version of this getter; with the base
        // implementation each returns INSTANCE and this check passes, and it can only fail if a
        // subclass override returns differing selectors.
        if ((getConfigurationAdapterSelector() != null)
                    ? !getConfigurationAdapterSelector().equals(ecasConfiguration.getConfigurationAdapterSelector())
                    : (ecasConfiguration.getConfigurationAdapterSelector() != null)) {
            return false;
        }

        if ((getBaseCallbackUrl() != null)
                    ? !getBaseCallbackUrl().equals(ecasConfiguration.getBaseCallbackUrl())
                    : (ecasConfiguration.getBaseCallbackUrl() != null)) {
            return false;
        }

        // Reached only after every setting above has matched.
        return true;
    }

    /**
     * Combines the same settings equals compares, so objects that are equal under equals always
     * get equal hash codes. Each step multiplies the running value by 29 and adds the next
     * setting's hash, with 0 for null; int overflow wraps around silently, which is allowed for
     * hash codes.
     */
    @Override
    public int hashCode() {
        int result;
        // Seeds the hash with the configuration id, or 0 when it is unset.
        result = ((getConfigurationId() != null) ? getConfigurationId().hashCode() : 0);
        // Example: id null gives 0, then a server name whose String hash is 97 gives 29 * 0 + 97 =
        // 97, and a null service URL next gives 29 * 97 + 0 = 2813.
        result = (29 * result) + ((getServerName() != null) ? getServerName().hashCode() : 0);
        result = (29 * result) + ((getServiceUrl() != null) ? getServiceUrl().hashCode() : 0);
        result = (29 * result) + ((getServerPort() != null) ? getServerPort().hashCode() : 0);
        result = (29 * result) + ((getServerSSLPort() != null) ? getServerSSLPort().hashCode() : 0);
        // The base URL is mixed in at a different position here than in equals; order only changes
        // the hash value, not its agreement with equals, since the same set of settings is used.
        result = (29 * result) + ((getEcasBaseUrl() != null) ? getEcasBaseUrl().hashCode() : 0);
        result = (29 * result) + ((getLoginUrl() != null) ? getLoginUrl().hashCode() : 0);
        result = (29 * result) + ((getValidateUrl() != null) ? getValidateUrl().hashCode() : 0);
        result = (29 * result) + ((getProxyUrl() != null) ? getProxyUrl().hashCode() : 0);
        result = (29 * result) + ((getGroups() != null) ? getGroups().hashCode() : 0);
        result = (29 * result) + ((getAcceptStrengths() != null) ? getAcceptStrengths().hashCode() : 0);
        result = (29 * result) + ((isForcingRenew() != null) ? isForcingRenew().hashCode() : 0);
        result = (29 * result) + ((getApplicationServer() != null) ? getApplicationServer().hashCode() : 0);
        result = (29 * result) + ((getAuthorizedProxy() != null) ? getAuthorizedProxy().hashCode() : 0);
        result = (29 * result) + ((getAuthorizedProxies() != null) ? getAuthorizedProxies().hashCode() : 0);
        result = (29 * result) + ((getProxyCallbackUrl() != null) ? getProxyCallbackUrl().hashCode() : 0);
        result = (29 * result) + ((getProxyChainTrustHandler() != null) ? getProxyChainTrustHandler().hashCode() : 0);
        result = (29 * result) + ((getMaxConnections() != null) ? getMaxConnections().hashCode() : 0);
        result = (29 * result) + ((getConnectionTimeout() != null) ? getConnectionTimeout().hashCode() : 0);
        // Same step as the other lines, only wrapped over two lines for length.
        result = (29 * result)
                + ((getStrictSSLHostnameVerification() != null) ? getStrictSSLHostnameVerification().hashCode() : 0);
        result = (29 * result) + ((getExtraGroupHandler() != null) ? getExtraGroupHandler().hashCode() : 0);
        result = (29 * result) + ((getSecureURLConfig() != null) ? getSecureURLConfig().hashCode() : 0);
        result = (29 * result) + ((getAuthEventListeners() != null) ? getAuthEventListeners().hashCode() : 0);
        result = (29 * result) + ((getConfigurationOrder() != null) ? getConfigurationOrder().hashCode() : 0);
        result = (29 * result) + ((getInitSignatureUrl() != null) ? getInitSignatureUrl().hashCode() : 0);
        result = (29 * result) + ((getSignatureUrl() != null) ? getSignatureUrl().hashCode() : 0);
        result = (29 * result) + ((getRetrieveSignatureUrl() != null) ? getRetrieveSignatureUrl().hashCode() : 0);
        result = (29 * result) + ((getTransactionUrl() != null) ? getTransactionUrl().hashCode() : 0);
        result = (29 * result) + ((getCertificateRevocationUrl() != null) ? getCertificateRevocationUrl().hashCode() : 0);
        result = (29 * result) + ((isRequestingUserDetails() != null) ? isRequestingUserDetails().hashCode() : 0);
        result = (29 * result) + ((getServerProtocol() != null) ? getServerProtocol().hashCode() : 0);
        result = (29 * result) + ((getServerContextPath() != null) ? getServerContextPath().hashCode() : 0);
        result = (29 * result) + ((getServiceResolver() != null) ? getServiceResolver().hashCode() : 0);
        // The Map hash is the sum of its entry hashes, so two maps with equal entries add the same
        // amount whatever their iteration order.
        result = (29 * result) + ((getParams() != null) ? getParams().hashCode() : 0);
        result = (29 * result) + ((getLoginDateValidator() != null) ? getLoginDateValidator().hashCode() : 0);
        result = (29 * result) + ((getReSubmitPosts() != null) ? getReSubmitPosts().hashCode() : 0);
        result = (29 * result) + ((getHttpRedirector() != null) ? getHttpRedirector().hashCode() : 0);
        result = (29 * result) + ((getInitLoginUrl() != null) ? getInitLoginUrl().hashCode() : 0);
        result = (29 * result) + ((getTrustNonEcasJEESubject() != null) ? getTrustNonEcasJEESubject().hashCode() : 0);
        result = (29 * result) + ((getAcceptedTicketTypes() != null) ? getAcceptedTicketTypes().hashCode() : 0);
        result = (29 * result) + ((getAssuranceLevel() != null) ? getAssuranceLevel().hashCode() : 0);
        result = (29 * result) + ((getProxyGrantingProtocol() != null) ? getProxyGrantingProtocol().hashCode() : 0);
        result = (29 * result) + ((getTrustedCertificates() != null) ? getTrustedCertificates().hashCode() : 0);
        result = (29 * result)
                + ((getEcasServerDirectHostName() != null) ? getEcasServerDirectHostName().hashCode() : 0);
        result = (29 * result)
                + ((getEcasServerDirectOneWaySslPort() != null) ? getEcasServerDirectOneWaySslPort().hashCode() : 0);
        result = (29 * result)
                + ((getEcasServerDirectTwoWaySslPort() != null) ? getEcasServerDirectTwoWaySslPort().hashCode() : 0);
        result = (29 * result)
                + ((getEcasServerReverseProxyHostName() != null) ? getEcasServerReverseProxyHostName().hashCode() : 0);
        result = (29 * result)
                + ((getEcasServerReverseProxyPort() != null) ? getEcasServerReverseProxyPort().hashCode() : 0);
        result = (29 * result) + ((getSingleSignOutHandler() != null) ? getSingleSignOutHandler().hashCode() : 0);
        result = (29 * result) + ((getSingleLogOutEnabled() != null) ? getSingleLogOutEnabled().hashCode() : 0);
        result = (29 * result)
                + ((getApplicationSecurityLevel() != null) ? getApplicationSecurityLevel().hashCode() : 0);
        result = (29 * result)
                + ((getNegotiatePrivateServiceTicket() != null) ? getNegotiatePrivateServiceTicket().hashCode() : 0);
        result = (29 * result)
                + ((getAdvancedHttpSessionManagement() != null) ? getAdvancedHttpSessionManagement().hashCode() : 0);
        result = (29 * result) + ((getTicketResolver() != null) ? getTicketResolver().hashCode() : 0);
        result = (29 * result)
                + ((getRedirectionInterceptors() != null) ? getRedirectionInterceptors().hashCode() : 0);
        result = (29 * result)
                + ((getExtendedUserDetailsTypeMapper() != null) ? getExtendedUserDetailsTypeMapper().hashCode() : 0);
        result = (29 * result)
                + ((getSingleLogoutCallbackUrl() != null) ? getSingleLogoutCallbackUrl().hashCode() : 0);
        // With the base getter this always adds the hash of the shared INSTANCE, so it only
        // changes the result between wrappers whose subclasses override the selector.
        result = (29 * result)
                + ((getConfigurationAdapterSelector() != null) ? getConfigurationAdapterSelector().hashCode() : 0);
        result = (29 * result) + ((getBaseCallbackUrl() != null) ? getBaseCallbackUrl().hashCode() : 0);

        // The result can be any int, including negative values produced by overflow.
        return result;
    }

    /**
     * a nice readable ecas configuration
     */
    public String toString() {
        // Each entry is prefixed with Line.EOL followed by a tab, so every setting after the
        // header starts its own indented entry.
        final String formatting = Line.EOL + "\t";
        final StringBuffer sbuf = new StringBuffer();

        // The header uses System.identityHashCode, not hashCode, so two distinct but equal
        // configurations still print different tags.
        sbuf.append(getClass().getName()).append('@').append(System.identityHashCode(this)).append("{");
        // The version comes from the package's implementation version; when the package carries no
        // such value, getImplementationVersion returns null and the text null is printed between
        // the quotes.
        sbuf.append(formatting).append("version=\"").append(getClass().getPackage().getImplementationVersion())
            .append("\"");

        // Most settings below are printed only when set, so a line missing from the output means
        // the getter returned null.
        if (null != getConfigurationId()) {
            sbuf.append(formatting).append("configurationId=\"").append(getConfigurationId()).append("\"");
        }

        if (null != getEcasBaseUrl()) {
            sbuf.append(formatting).append("ecasBaseUrl=\"").append(getEcasBaseUrl()).append("\"");
        }

        // These four URLs are printed without a null check, so an unset URL appears as the text
        // null.
        sbuf.append(formatting).append("initLoginUrl=\"").append(getInitLoginUrl()).append("\"");
        sbuf.append(formatting).append("loginUrl=\"").append(getLoginUrl()).append("\"");
        sbuf.append(formatting).append("validateUrl=\"").append(getValidateUrl()).append("\"");
        sbuf.append(formatting).append("proxyUrl=\"").append(getProxyUrl()).append("\"");

        // Either the service URL or its parts are printed, never both, which keeps the output from
        // showing two descriptions of the same address.
        if (null != getServiceUrl()) {
            sbuf.append(formatting).append("serviceUrl=\"").append(getServiceUrl()).append("\"");
        } else {
            if (null != getServerProtocol()) {
                sbuf.append(formatting).append("serverProtocol=").append(getServerProtocol());
            }

            // Inside the fallback branch the server name is printed even when null, while
            // protocol, ports and context path are each left out when unset.
            sbuf.append(formatting).append("serverName=\"").append(getServerName()).append("\"");

            if (null != getServerPort()) {
                sbuf.append(formatting).append("serverPort=").append(getServerPort());
            }

            if (null != getServerSSLPort()) {
                sbuf.append(formatting).append("serverSSLPort=").append(getServerSSLPort());
            }

            if (null != getServerContextPath()) {
                sbuf.append(formatting).append("serverContextPath=").append(getServerContextPath());
            }
        }

        if (null != isForcingRenew()) {
            sbuf.append(formatting).append("renew=\"").append(isForcingRenew()).append("\"");
        }

        if (null != getAcceptStrengths()) {
            sbuf.append(formatting).append("acceptStrengths=\"").append(getAcceptStrengths()).append("\"");
        }

        // A null group list is written as "groups: none", whereas an empty list prints as its own
        // empty brackets.
        if (null != getGroups()) {
            sbuf.append(formatting).append("groups=\"").append(getGroups()).append("\"");
        } else {
            sbuf.append(formatting).append("groups: none");
        }

        // Labels such as this one keep a trailing pair of parentheses, unlike most others;
        // anything parsing this output must expect both forms.
        sbuf.append(formatting).append("applicationServer()=\"").append(getApplicationServer()).append("\"");

        if (null != getAuthorizedProxy()) {
            sbuf.append(formatting).append("authorizedProxy=\"").append(getAuthorizedProxy()).append("\"");
        }

        if (null != getAuthorizedProxies()) {
            sbuf.append(formatting).append("authorizedProxies=\"").append(getAuthorizedProxies()).append("\"");
        }

        if (null != getProxyCallbackUrl()) {
            sbuf.append(formatting).append("proxyCallbackUrl=\"").append(getProxyCallbackUrl()).append("\"");
        }

        if (null != getProxyChainTrustHandler()) {
            sbuf.append(formatting).append("proxyChainTrustHandler=\"").append(getProxyChainTrustHandler())
                .append("\"");
        }

        if (null != getMaxConnections()) {
            sbuf.append(formatting).append("maxConnections=\"").append(getMaxConnections()).append("\"");
        }

        // The unit text is appended after the closing quote, giving connectionTimeout="value"
        // milliseconds.
        if (null != getConnectionTimeout()) {
            sbuf.append(formatting).append("connectionTimeout=\"").append(getConnectionTimeout())
                .append("\" milliseconds");
        }

        // Built over two statements on the same buffer; the result matches the single-statement
        // entries.
        if (null != getStrictSSLHostnameVerification()) {
            sbuf.append(formatting).append("strictSSLHostnameVerification=\"");
            sbuf.append(getStrictSSLHostnameVerification()).append("\"");
        }

        if (null != getExtraGroupHandler()) {
            sbuf.append(formatting).append("extraGroupHandler=\"").append(getExtraGroupHandler()).append("\"");
        }

        if (null != getSecureURLConfig()) {
            sbuf.append(formatting).append("secureURL=\"").append(getSecureURLConfig()).append("\"");
        }

        if (null != getAuthEventListeners()) {
            sbuf.append(formatting).append("authEventListeners=\"").append(getAuthEventListeners()).append("\"");
        }

        // These settings are printed unconditionally, so unset values show as the text null.
        sbuf.append(formatting).append("configurationOrder()=\"").append(getConfigurationOrder()).append("\"");
        sbuf.append(formatting).append("initSignatureUrl=\"").append(getInitSignatureUrl()).append("\"");
        sbuf.append(formatting).append("signatureUrl=\"").append(getSignatureUrl()).append("\"");
        sbuf.append(formatting).append("retrieveSignatureUrl=\"").append(getRetrieveSignatureUrl()).append("\"");
        sbuf.append(formatting).append("transactionUrl()=\"").append(getTransactionUrl()).append("\"");
        sbuf.append(formatting).append("certificateRevocationUrl()=\"").append(getCertificateRevocationUrl())
            .append("\"");

        if (null != isRequestingUserDetails()) {
            sbuf.append(formatting).append("isRequestingUserDetails=\"").append(isRequestingUserDetails())
                .append("\"");
        }

        if (null != getServiceResolver()) {
            sbuf.append(formatting).append("serviceResolver=\"").append(getServiceResolver()).append("\"");
        }

        if (null != getParams()) {
            sbuf.append(formatting).append("custom params=\"").append(getParams()).append("\"");
        }

        if (null != getLoginDateValidator()) {
            sbuf.append(formatting).append("loginDateValidator()=\"").append(getLoginDateValidator()).append("\"");
        }

        if (null != getReSubmitPosts()) {
            sbuf.append(formatting).append("reSubmitPosts=\"").append(getReSubmitPosts()).append("\"");
        }

        if (null != getHttpRedirector()) {
            sbuf.append(formatting).append("httpRedirector=\"").append(getHttpRedirector()).append("\"");
        }

        // Checking for null first avoids a NullPointerException from unboxing; the entry is
        // written only when the value is TRUE.
        if ((null != getTrustNonEcasJEESubject()) && getTrustNonEcasJEESubject()) {
            sbuf.append(formatting).append("trustNonEcasJEESubject()=\"").append(getTrustNonEcasJEESubject())
                .append("\"");
        }

        if (null != getAcceptedTicketTypes()) {
            // Printed without quotes, using the set's own toString.
            sbuf.append(formatting).append("acceptedTicketTypes=").append(getAcceptedTicketTypes());
        }

        if (null != getAssuranceLevel()) {
            sbuf.append(formatting).append("assuranceLevel=\"").append(getAssuranceLevel()).append("\"");
        }

        if (null != getProxyGrantingProtocol()) {
            sbuf.append(formatting).append("proxyGrantingProtocol=\"").append(getProxyGrantingProtocol())
                .append("\"");
        }

        if (null != getTrustedCertificates()) {
            sbuf.append(formatting).append("trustedCertificates=\"").append(getTrustedCertificates()).append("\"");
        }

        if (null != getEcasServerDirectHostName()) {
            sbuf.append(formatting).append("ecasServerDirectHostName=\"").append(getEcasServerDirectHostName())
                .append("\"");
        }

        if (null != getEcasServerDirectOneWaySslPort()) {
            sbuf.append(formatting).append("ecasServerDirectOneWaySslPort=\"")
                .append(getEcasServerDirectOneWaySslPort()).append("\"");
        }

        if (null != getEcasServerDirectTwoWaySslPort()) {
            sbuf.append(formatting).append("ecasServerDirectTwoWaySslPort=\"")
                .append(getEcasServerDirectTwoWaySslPort()).append("\"");
        }

        if (null != getEcasServerReverseProxyHostName()) {
            sbuf.append(formatting).append("ecasServerReverseProxyHostName=\"")
                .append(getEcasServerReverseProxyHostName()).append("\"");
        }

        if (null != getEcasServerReverseProxyPort()) {
            sbuf.append(formatting).append("ecasServerReverseProxyPort=\"").append(getEcasServerReverseProxyPort())
                .append("\"");
        }

        if (null != getSingleSignOutHandler()) {
            sbuf.append(formatting).append("singleSignOutHandler=\"").append(getSingleSignOutHandler()).append("\"");
        }

        // Always printed; the null check before unboxing makes an unset flag appear as false
        // instead of throwing.
        sbuf.append(formatting).append("isSingleLogOutEnabled=").append(
                (null != getSingleLogOutEnabled()) && getSingleLogOutEnabled());

        if (null != getApplicationSecurityLevel()) {
            sbuf.append(formatting).append("applicationSecurityLevel=\"").append(getApplicationSecurityLevel())
                .append("\"");
        }

        // These Boolean settings are printed only when non-null, so here null and FALSE can be
        // told apart in the output.
        if (null != getNegotiatePrivateServiceTicket()) {
            sbuf.append(formatting).append("negotiatePrivateServiceTicket=\"")
                .append(getNegotiatePrivateServiceTicket()).append("\"");
        }
        if (null != getAdvancedHttpSessionManagement()) {
            sbuf.append(formatting).append("advancedHttpSessionManagement=\"")
                .append(getAdvancedHttpSessionManagement()).append("\"");
        }
        if (null != getTicketResolver()) {
            sbuf.append(formatting).append("ticketResolver=\"").append(getTicketResolver()).append("\"");
        }
        if (null != getRedirectionInterceptors()) {
            sbuf.append(formatting).append("redirectionInterceptors=\"").append(getRedirectionInterceptors())
                .append("\"");
        }

        if (null != getExtendedUserDetailsTypeMapper()) {
            sbuf.append(formatting).append("extendedUserDetailsTypeMapper=\"")
                .append(getExtendedUserDetailsTypeMapper()).append("\"");
        }

        if (null != getSingleLogoutCallbackUrl()) {
            sbuf.append(formatting).append("singleLogoutCallbackUrl=\"").append(getSingleLogoutCallbackUrl())
                .append("\"");
        }

        // The selector is printed with its own toString; with the base getter it is never null, so
        // this entry always appears unless a subclass override returns null.
        if (null != getConfigurationAdapterSelector()) {
            sbuf.append(formatting).append("configurationAdapterSelector=\"")
                .append(getConfigurationAdapterSelector()).append("\"");
        }

        if (null != getBaseCallbackUrl()) {
            sbuf.append(formatting).append("baseCallbackUrl=\"").append(getBaseCallbackUrl()).append("\"");
        }

        // Closes the brace opened in the header after the last optional entry.
        sbuf.append("}");

        // Each printed getter is called twice, once for the null check and once to append, so a
        // subclass getter that builds a new value per call runs twice per toString.
        return sbuf.toString();
    }

    /**
     * Gets the actual wrapped configuration.
     *
     * @return Non-null reference.
     */
    public final EcasConfigurationIntf getEcasConfiguration() {
        // Returns the wrapped object itself, so reading settings through it bypasses every
        // subclass override and the fixed selector and validation config provided by this wrapper.
        return ecasConfiguration;
    }
}
