/*
 * Plugs ECAS authentication into WebLogic security as one object that serves as the authentication
 * provider, the identity asserter and the source of servlet authentication filters. WebLogic must
 * call initialize first. It sets the loggers, principal validator, description, JAAS control flag
 * and default validation configuration, and the later calls read those fields. Both JAAS
 * configuration getters build their entry through getConfiguration. assertIdentity runs a
 * TicketLoginModule login on the supplied callback handler and returns the outcome wrapped in a
 * callback handler, so a failed login reaches the caller as a handler and not as an exception.
 */
package eu.zalsatro.digit.ecas.client.j2ee.weblogic;

import com.bea.common.logger.spi.LoggerSpi;
import com.bea.common.security.legacy.ExtendedSecurityServices;
import com.bea.common.security.legacy.spi.LegacyConfigInfoSpi;

import eu.zalsatro.digit.ecas.client.configuration.BackEndReadOnlyConfigurationHelper;
import eu.zalsatro.digit.ecas.client.configuration.ConfigurationException;
import eu.zalsatro.digit.ecas.client.configuration.Configurator;
import eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf;
import eu.zalsatro.digit.ecas.client.configuration.EmptyConfigurator;
import eu.zalsatro.digit.ecas.client.constants.LoginModuleConstant;
import eu.zalsatro.digit.ecas.client.jaas.TicketLoginModule;
import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.logging.weblogic.WebLogic9LoggerFactory;
import eu.zalsatro.digit.ecas.client.resolver.configuration.MBeanConfigurator;
import eu.zalsatro.digit.ecas.client.resolver.logging.LoggerFactory;
import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfigIntf;

import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.LoginException;
import javax.servlet.Filter;

import weblogic.management.security.ProviderMBean;
import weblogic.management.security.RealmMBean;
import weblogic.management.security.authentication.AuthenticatorMBean;
import weblogic.security.service.ContextHandler;
import weblogic.security.shared.LoggerWrapper;
import weblogic.security.spi.AuthenticationProviderV2;
import weblogic.security.spi.IdentityAsserterV2;
import weblogic.security.spi.IdentityAssertionException;
import weblogic.security.spi.PrincipalValidator;
import weblogic.security.spi.SecurityServices;
import weblogic.security.spi.ServletAuthenticationFilter;
import weblogic.security.utils.SecurityUtils;

/**
 * Weblogic MBean provider that support ECAS token authentication.
 */
public final class EcasIdentityAsserterV2ProviderImpl
        implements AuthenticationProviderV2, IdentityAsserterV2, ServletAuthenticationFilter {

    /**
     * Token types that assertIdentity processes. For any other non-null type with a non-null
     * token, it returns null.
     */
    static final String ECAS_TOKEN_TYPE = "ECAS";
    static final String TICKET_TOKEN_TYPE = "ECAS_TICKET";
    static final String SIGNATURE_TOKEN_TYPE = "ECAS_SIGNATURE";
    static final String TRANSACTION_TOKEN_TYPE = "ECAS_TRANSACTION";
    private static final String LOGIN_MODULE_CLASS =
            "eu.zalsatro.digit.ecas.client.j2ee.weblogic.EcasIAV2LoginModule";
    /**
     * Option key set to "true" only by getAssertionModuleConfiguration;
     * getLoginModuleConfiguration leaves it out.
     */
    private static final String IDENTITY_ASSERTION = "IdentityAssertion";
    /**
     * Service names that initialize passes to ExtendedSecurityServices.getLogger to obtain logATN
     * and logIA.
     */
    private static String AUTHENTICATION_SERVICE_NAME =
            "com.bea.common.security.service.JAASAuthenticationService";
    private static String IDENTITY_ASSERTION_SERVICE_NAME =
            "com.bea.common.security.service.IdentityAssertionService";
    /**
     * One of two log sinks; the private debug, info and error helpers write to both this and the
     * ECAS logger below.
     */
    private static LoggerWrapper LOGGER = LoggerWrapper.getInstance("SecurityAtn");
    private static Logger WEBLOGIC_LOG = WebLogic9LoggerFactory.getInstance()
            .getLogger(EcasIdentityAsserterV2ProviderImpl.class);
    /**
     * Read once when the class loads, so later changes to the context-handler logging setting do
     * not affect assertIdentity.
     */
    protected static final boolean DUMP_CTX = SecurityUtils.logContextHandlerEnabled();
    /**
     * Static, so all instances share it; initialize overwrites it with the fixed name from
     * getProviderName.
     */
    private static String providerName = null;
    /**
     * Set only in initialize, from ExtendedSecurityServices. The login configuration, initialize's
     * debug message and shutdown read it, so initialize must have succeeded before any of them
     * runs.
     */
    private LoggerSpi logATN;
    private LoggerSpi logIA;
    /**
     * Principal validator.
     */
    private PrincipalValidator principalValidator;
    /**
     * Description.
     */
    private String description;
    /**
     * Control flag.
     */
    private AppConfigurationEntry.LoginModuleControlFlag controlFlag;

    /**
     * Read from the MBean in initialize. getConfiguration puts it into the options of every JAAS
     * entry under the ECAS_VALIDATION_CONFIG key.
     */
    private EcasValidationConfigIntf defaultValidationConfig;

    /**
     * Each logger is checked separately, so a message reaches whichever of the two has debug
     * enabled, or both.
     */
    private void debug(final String msg, final Throwable t) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(msg, t);
        }
        if(WEBLOGIC_LOG.isDebugEnabled()) {
            WEBLOGIC_LOG.debug(msg, t);
        }
    }

    private void debug(final String msg) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(msg);
        }
        if(WEBLOGIC_LOG.isDebugEnabled()) {
            WEBLOGIC_LOG.debug(msg);
        }
    }

    /**
     * LoggerWrapper gets info messages without a level check; only the ECAS logger is guarded.
     */
    private void info(final String msg) {
        LOGGER.info(msg);
        if(WEBLOGIC_LOG.isInfoEnabled()) {
            WEBLOGIC_LOG.info(msg);
        }
    }

    private void error(final String msg) {
        LOGGER.error(msg);
        if(WEBLOGIC_LOG.isErrorEnabled()) {
            WEBLOGIC_LOG.error(msg);
        }
    }

    /**
     * {@inheritDoc}
     */
    public CallbackHandler assertIdentity(String tokenType, Object token, ContextHandler ctxH)
            throws IdentityAssertionException {
        debug("assertIdentity() called");
        // A null tokenType also lands here, because equals returns false for null. A null type or
        // a null token is rejected, and any other foreign token type yields null.
        if (!ECAS_TOKEN_TYPE.equals(tokenType) && !TICKET_TOKEN_TYPE.equals(tokenType)
                && !TRANSACTION_TOKEN_TYPE.equals(tokenType)
                && !SIGNATURE_TOKEN_TYPE.equals(tokenType)) {
            if (tokenType == null) {
                throw new IdentityAssertionException(
                        "Identity Assertion token type cannot be null");
            }
            if (token == null) {
                throw new IdentityAssertionException("Identity Assertion token cannot be null");
            }
            return null;
        }
        // ECAS types must carry a CallbackHandler. A null token fails this instanceof test too.
        if (!(token instanceof CallbackHandler)) {
            throw new IdentityAssertionException(
                    "Invalid Identity Assertion token '" + token + "' for type '" + tokenType + '\'');
        }
        debug("tokenType is '" + tokenType + "'");
        // Use the helper to dump the context handler
        if (DUMP_CTX) {
            SecurityUtils.logContextHandler("EcasIdentityAsserterV2ProviderImpl", LOGGER, ctxH);
        }
        // Each call creates a new Subject and new empty shared-state and option maps, so no login
        // state carries over from one assertion to the next.
        try {
            final Subject subject = new Subject();
            CallbackHandler callbackHandler = CallbackHandler.class.cast(token);
            Map sharedState = new HashMap();
            Map options = new HashMap();
            final TicketLoginModule ticketLoginModule =
                    new TicketLoginModule(subject, callbackHandler, sharedState, options);
            ticketLoginModule.login();
            return new EcasIAV2CallbackHandler(ticketLoginModule);
        } catch (LoginException le) {
            debug(le.toString(), le);
            final Logger log =
                    LoggerFactory.getInstance().getLogger(EcasIdentityAsserterV2ProviderImpl.class);
            if (log.isDebugEnabled()) {
                log.debug(le.toString(), le);
            }
            return new LoginExceptionCallbackHandler(le);
        }
    }

    /**
     * {@inheritDoc}
     */
    public final AppConfigurationEntry getAssertionModuleConfiguration() {
        HashMap options = new HashMap();
        options.put(IDENTITY_ASSERTION, "true");
        // Debug is requested when any of the three loggers has it on. Reading logIA requires
        // initialize to have set it.
        if (LOGGER.isDebugEnabled() || WEBLOGIC_LOG.isDebugEnabled() || logIA.isDebugEnabled()) {
            options.put("debug", "true");
        }
        return getConfiguration(options);
    }

    /**
     * Shared by both configuration getters. It adds to the caller's map and needs controlFlag from
     * initialize, because AppConfigurationEntry rejects a null flag with IllegalArgumentException.
     */
    private AppConfigurationEntry getConfiguration(final HashMap options) {
        options.put(LoginModuleConstant.ECAS_VALIDATION_CONFIG.getName(), defaultValidationConfig);
        return new AppConfigurationEntry(LOGIN_MODULE_CLASS, this.controlFlag, options);
    }

    /**
     * {@inheritDoc}
     */
    public String getDescription() {
        return this.description;
    }

    /**
     * {@inheritDoc}
     */
    public IdentityAsserterV2 getIdentityAsserter() {
        return this;
    }

    /**
     * {@inheritDoc}
     */
    public final AppConfigurationEntry getLoginModuleConfiguration() {
        HashMap options = new HashMap();
        if (logATN.isDebugEnabled()) {
            options.put("debug", "true");
        }
        // Only the login-module entry sets this option; the assertion entry does not.
        options.put("PropagateCauseForLoginException", "true");
        return getConfiguration(options);
    }

    /**
     * {@inheritDoc}
     */
    public PrincipalValidator getPrincipalValidator() {
        return this.principalValidator;
    }

    private String getProviderName() {
        return "EcasIdentityAsserterV2";
    }

    /**
     *
     * @return The servlet authentication filters
     */
    public Filter[] getServletAuthenticationFilters() {
        // Builds a new array and a new filter instance on every call.
        return new Filter[]{new EcasContextClassLoaderServletAuthenticationFilter()};
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("deprecation")
    public void initialize(ProviderMBean mbean, SecurityServices securityServices) {
        // Assigned before any argument check, so the shared static name is set even when
        // initialize returns early.
        providerName = getProviderName();
        debug("initialize() called with: " + mbean + " and: " + securityServices);
        // With a null MBean, initialize only logs and returns, which leaves every configured field
        // null for later calls.
        if (mbean == null) {
            error("ProviderMBean arg is null");
            return;
        }
        // A null SecurityServices is logged but does not return here. It then fails the instanceof
        // test below and ends in the AssertionError for an unresolved domain.
        if (securityServices == null) {
            error("SecurityServices arg is null");
        }
        // Any MBean that is not an AuthenticatorMBean throws ClassCastException here.
        final AuthenticatorMBean ecasIdentityAsserterV2MBean = (AuthenticatorMBean) mbean;
        String domainName = null;
        // The loggers, principal validator and domain name come only from the extended services
        // and their legacy configuration; without these, domainName stays null.
        if ((securityServices instanceof ExtendedSecurityServices)) {
            ExtendedSecurityServices ess = (ExtendedSecurityServices) securityServices;
            this.logATN = ess.getLogger(AUTHENTICATION_SERVICE_NAME);
            this.logIA = ess.getLogger(IDENTITY_ASSERTION_SERVICE_NAME);
            final LegacyConfigInfoSpi lcis = ess.getLegacyConfig();
            if (null != lcis) {
                this.principalValidator = lcis.getPrincipalValidator(logATN);
                domainName = lcis.getDomainName();
            }
        }
        if (null == domainName) {
            throw new AssertionError("Could not resolve domain (" + securityServices + " - "
                    + (securityServices instanceof ExtendedSecurityServices) + ')');
        }
        if (this.logATN.isDebugEnabled()) {
            RealmMBean realmMBean = ecasIdentityAsserterV2MBean.getRealm();
            String realmName = realmMBean.getName();
            this.logATN.debug(
                    "Initialized ECAS authentication, realm = " + realmName + ", domain = " + domainName);
        }
        this.description = ecasIdentityAsserterV2MBean.getDescription();
        final String flag = ecasIdentityAsserterV2MBean.getControlFlag();
        debug("configured control flag in mbean: \"" + flag + '\"');
        // Case-insensitive mapping from the MBean string to a JAAS flag. For example, "sufficient"
        // gives SUFFICIENT. A null or any other text throws IllegalArgumentException and leaves
        // controlFlag unchanged.
        if ("REQUIRED".equalsIgnoreCase(flag)) {
            this.controlFlag = AppConfigurationEntry.LoginModuleControlFlag.REQUIRED;
        } else if ("OPTIONAL".equalsIgnoreCase(flag)) {
            this.controlFlag = AppConfigurationEntry.LoginModuleControlFlag.OPTIONAL;
        } else if ("REQUISITE".equalsIgnoreCase(flag)) {
            this.controlFlag = AppConfigurationEntry.LoginModuleControlFlag.REQUISITE;
        } else if ("SUFFICIENT".equalsIgnoreCase(flag)) {
            this.controlFlag = AppConfigurationEntry.LoginModuleControlFlag.SUFFICIENT;
        } else {
            throw new IllegalArgumentException("invalid flag value" + flag);
        }
        debug("using control flag: \"" + this.controlFlag + '\"');

        try {
            // The helper reads container settings through an MBeanConfigurator over this
            // provider's MBean, so the default configuration is tied to this provider's MBean.
            final BackEndReadOnlyConfigurationHelper cfgHelper = new BackEndReadOnlyConfigurationHelper(
                    new EmptyConfigurator() {
                        protected Configurator getContainerConfigurator() {
                            return new MBeanConfigurator(ecasIdentityAsserterV2MBean);
                        }
                    }
            );

            EcasConfigurationIntf config = cfgHelper.configure();
            this.defaultValidationConfig = config.getValidationConfig();
            info("Default ECAS configuration for whole IdentityAsserter: " + config);
        } catch (ConfigurationException ce) {
            throw new IllegalStateException(ce);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void shutdown() {
        // Releases nothing and only logs. Reading logATN requires a prior successful initialize.
        final String msg = "Shutting down ECAS Authentication - noop";
        debug(msg);
        if (this.logATN.isDebugEnabled()) {
            this.logATN.debug(msg);
        }
    }
}
