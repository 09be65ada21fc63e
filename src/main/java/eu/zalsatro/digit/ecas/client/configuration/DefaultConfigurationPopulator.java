/*
 * Merges one configuration source into an existing EcasConfiguration. populate first folds in any
 * external .xml or .properties file named by the config-file parameter, using a nested populator,
 * and then reads each known parameter through the PopulatorHandler and applies it. Each reading is
 * tri-state: null leaves the previous value, the handler's removal marker clears it or restores a
 * default, and any other value replaces it. Class names are turned into instances through
 * ConventionalNameProxy with the shared configuration class loader. Derived settings, the trusted
 * proxies on the proxy-chain handler and the SecureURLConfig, are computed only after their
 * inputs, and populated() is called last.
 */
package eu.zalsatro.digit.ecas.client.configuration;

import eu.zalsatro.digit.ecas.client.DesktopUtil;
import eu.zalsatro.digit.ecas.client.constants.AssuranceLevel;
import eu.zalsatro.digit.ecas.client.constants.EcasConfigurationConstant;
import eu.zalsatro.digit.ecas.client.constants.ProxyGrantingProtocol;
import eu.zalsatro.digit.ecas.client.constants.SystemProperty;
import eu.zalsatro.digit.ecas.client.constants.TicketType;
import eu.zalsatro.digit.ecas.client.event.AuthenticationEventListener;
import eu.zalsatro.digit.ecas.client.http.HttpRedirector;
import eu.zalsatro.digit.ecas.client.http.RedirectionInterceptor;
import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.ConventionalNameProxy;
import eu.zalsatro.digit.ecas.client.resolver.authentication.EcasServletAuthenticationFactory;
import eu.zalsatro.digit.ecas.client.resolver.logging.ClientFactory;
import eu.zalsatro.digit.ecas.client.resolver.service.InteractiveServiceResolver;
import eu.zalsatro.digit.ecas.client.resolver.service.ServiceResolver;
import eu.zalsatro.digit.ecas.client.resolver.service.StatefulServiceResolver;
import eu.zalsatro.digit.ecas.client.resolver.ticket.TicketResolver;
import eu.zalsatro.digit.ecas.client.validation.ExtraGroupHandlerIntf;
import eu.zalsatro.digit.ecas.client.validation.LoginDateValidatorIntf;
import eu.zalsatro.digit.ecas.client.validation.ProxyChainTrustHandler;
import eu.zalsatro.digit.ecas.client.validation.ProxyChainTrustHandlerIntf;
import eu.zalsatro.digit.ecas.client.validation.UserDetailsExtraGroupHandlerIntf;
import eu.zalsatro.digit.ecas.util.SecureURLConfig;

import java.io.File;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Populates a configuration from a given configuration source.
 */
final class DefaultConfigurationPopulator implements ConfigurationPopulator {

    private static final Logger LOG = ClientFactory.getInstance().getLogger(DefaultConfigurationPopulator.class);

    /**
     * Each of these arrays lists interfaces in the order newInstance should prefer them when the
     * configured class does not implement them directly; the array chosen for a parameter fixes
     * which types that parameter's class may satisfy.
     */
    private static final Class[] AUTHENTICATION_EVENT_LISTENER_INTERFACES = {AuthenticationEventListener.class};
    private static final Class[] EXTRA_GROUP_HANDLER_INTERFACES = {UserDetailsExtraGroupHandlerIntf.class, ExtraGroupHandlerIntf.class};
    private static final Class[] PROXY_CHAIN_TRUST_HANDLER_INTERFACES = {ProxyChainTrustHandlerIntf.class};
    private static final Class[] SERVICE_RESOLVER_INTERFACES = {InteractiveServiceResolver.class, StatefulServiceResolver.class, ServiceResolver.class};
    private static final Class[] HTTP_REDIRECTOR_INTERFACES = {HttpRedirector.class};
    private static final Class[] LOGIN_DATE_VALIDATOR_INTERFACES = {LoginDateValidatorIntf.class};
    /**
     * Mixin interfaces handed to every instantiation alongside the preferred interfaces, so a
     * proxied instance can also expose ConfigurationDependent and ServletContextAware.
     */
    private static final Class[] MIXIN_INTERFACES = {ConfigurationDependent.class, ServletContextAware.class};

    private final PopulatorHandler populatorHandler;
    /**
     * Captured once in the constructor and reused for every class-name instantiation made by this
     * populator.
     */
    private final ClassLoader configurationClassLoader;
    /**
     * Null means the built-in default configuration in the debug prefix; nested populators built
     * for an external file receive that file name here.
     */
    private final String configId;
    /**
     * Used only in the debug and error prefixes and handed on unchanged to nested populators for
     * external files.
     */
    private final String contextPath;

    /**
     * The class loader is resolved here, so any loader change made after construction does not
     * affect this populator.
     */
    DefaultConfigurationPopulator(PopulatorHandler populatorHandler, final String configId, final String contextPath) {
        this.populatorHandler = populatorHandler;
        this.configId = configId;
        this.contextPath = contextPath;
        this.configurationClassLoader = getConfigurationClassLoader();
    }

    ClassLoader getConfigurationClassLoader() {
        return BaseConfigurator.getClassLoader();
    }

    /**
     * Applies every parameter of this source on top of baseConfiguration and returns it; the same
     * object is mutated unless a nested external populate returned a different one. Comparisons
     * against "" and the BaseConfigurator.REMOVE_* constants use ==, so only the handler's marker
     * instances mean removal; an equal but separately built empty string is treated as an ordinary
     * value. Any invalid value or failed instantiation throws ConfigurationException, leaving the
     * settings already applied in place.
     */
    public EcasConfiguration populate(EcasConfiguration baseConfiguration) throws ConfigurationException {
        // External values go in first, so every parameter of this source applied below overrides
        // what the referenced file set.
        baseConfiguration = retrieveExternalConfiguration(baseConfiguration);

        String tBasePrefix = null;

        // The prefix is built only when debug logging is on; otherwise tBasePrefix stays null and
        // the error messages below append it as it is.
        final boolean debugEnabled = LOG.isDebugEnabled();
        if (debugEnabled) {
            final StringBuffer prefix = new StringBuffer();
            if (null != contextPath) {
                prefix.append("context \"").append(contextPath).append("\": ");
            }

            if (null == configId) {
                prefix.append("default configuration: ");
            } else {
                prefix.append("configuring from \"").append(configId).append("\": ");
            }

            // Example: contextPath "/app" with a null configId gives the prefix: context "/app":
            // default configuration: .
            tBasePrefix = prefix.toString();

            LOG.debug(new StringBuffer().append(tBasePrefix).append("overriding previous configuration: ").append(baseConfiguration).toString());
        }

        // the empty string instance returned by the handler is the removal marker
        String stringValue = getString(EcasConfiguration.CONFIGURATION_ID_PARAM);
        if ("" == stringValue) {
            // if config id is an empty string, remove it.
            baseConfiguration.setConfigurationId(null);
        } else if (null != stringValue) {
            // only replace if there is an entry in the module / properties file for current configuration.
            baseConfiguration.setConfigurationId(stringValue);
        }

        // Removal does not clear the base URL; it resets it to the fixed default server URL.
        stringValue = getString(EcasConfiguration.ECAS_BASE_URL_PARAM);
        if ("" == stringValue) {
            baseConfiguration.setEcasBaseUrl("https://auth-server.example:7002");
        } else if (null != stringValue) {
            if (!stringValue.startsWith("https://")) {
                throw new ConfigurationException(new StringBuffer()
                    .append("ECAS can only be accessed using HTTPS, please provide a valid ")
                    .append(EcasConfigurationConstant.ECAS_BASE_URL)
                    .append(" value corresponding to the URL prefix ")
                    .append("of your ECAS server").toString());
            }
            baseConfiguration.setEcasBaseUrl(stringValue);
        }


        // Login URL, validate URL, proxy URL and application server can only be replaced here; the
        // removal marker and absence both leave the previous value.
        stringValue = getString(CasConfiguration.LOGIN_URL_PARAM);
        if (null != stringValue && "" != stringValue) {
            baseConfiguration.setLoginUrl(stringValue);
        }

        stringValue = getString(CasConfiguration.SERVICE_URL_PARAM);
        if ("" == stringValue) {
            baseConfiguration.setServiceUrl(null);
        } else if (null != stringValue) {
            baseConfiguration.setServiceUrl(stringValue);
        }

        // Boolean parameters follow the same pattern, with REMOVE_BOOLEAN as the removal marker
        // clearing the value to null.
        Boolean booleanValue = getBoolean(CasConfiguration.RENEW_PARAM);
        if (BaseConfigurator.REMOVE_BOOLEAN == booleanValue) {
            baseConfiguration.setForcingRenew(null);
        } else if (null != booleanValue) {
            baseConfiguration.setForcingRenew(booleanValue);
        }

        stringValue = getString(CasConfiguration.SERVER_NAME_PARAM);
        if ("" == stringValue) {
            baseConfiguration.setServerName(null);
        } else if (null != stringValue) {
            baseConfiguration.setServerName(stringValue);
        }

        // Integer parameters use REMOVE_INTEGER as the marker; for the two server ports removal
        // clears the value to null instead of restoring a default.
        Integer integerValue = getInteger(EcasConfiguration.SERVER_PORT_PARAM);
        if (BaseConfigurator.REMOVE_INTEGER == integerValue) {
            baseConfiguration.setServerPort(null);
        } else if (null != integerValue) {
            baseConfiguration.setServerPort(integerValue);
        }

        integerValue = getInteger(EcasConfiguration.SERVER_SSL_PORT_PARAM);
        if (BaseConfigurator.REMOVE_INTEGER == integerValue) {
            baseConfiguration.setServerSSLPort(null);
        } else if (null != integerValue) {
            baseConfiguration.setServerSSLPort(integerValue);
        }

        stringValue = getString(EcasConfiguration.APPLICATION_SERVER_PARAM);
        if (null != stringValue && "" != stringValue) {
            baseConfiguration.setApplicationServer(stringValue);
            // Besides storing the name, this pushes it into the global
            // EcasServletAuthenticationFactory singleton, so the effect reaches beyond this
            // configuration object.
            configureApplicationServer(stringValue);
        }


        stringValue = getString(CasConfiguration.AUTHORIZED_PROXY_PARAM);
        if ("" == stringValue) {
            baseConfiguration.setAuthorizedProxy(null);
        } else if (null != stringValue) {
            baseConfiguration.setAuthorizedProxy(stringValue);
        }

        // Split on commas without upper-casing, so proxy URLs keep their case; the list marker
        // clears the whole list.
        List listValue = getList(EcasConfiguration.AUTHORIZED_PROXIES_PARAM, ",", false);
        if (BaseConfigurator.REMOVE_LIST == listValue) {
            baseConfiguration.setAuthorizedProxies(null);
        } else if (null != listValue) {
            baseConfiguration.setAuthorizedProxies(listValue);
        }

        List actualAuthorizedProxies;

        // A single authorizedProxy takes precedence over the list: with authorizedProxy "a" and
        // authorizedProxies [b, c], the trusted proxies become just ["a"]. This is computed after
        // both are updated so it reflects the merged configuration.
        if (null != baseConfiguration.getAuthorizedProxy()) {
            actualAuthorizedProxies = new ArrayList();
            actualAuthorizedProxies.add(baseConfiguration.getAuthorizedProxy());
        } else {
            actualAuthorizedProxies = baseConfiguration.getAuthorizedProxies();
        }


        // Generic name/value parameters come in pairs of keys sharing a suffix; a null set of
        // property names skips this step and leaves the existing params untouched.
        final Set propertyNames = getPropertyNames();
        if (null != propertyNames) {
            // Entries are added to or removed from the map returned by getParams, or a new map
            // when there is none, and the map is then set back on the configuration.
            Map map = baseConfiguration.getParams();

            if (null == map) {
                map = new HashMap();
            }

            String propertyName;
            String paramValue;
            String paramName;

            for (final Iterator iter = propertyNames.iterator(); iter.hasNext();) {
                propertyName = (String) iter.next();

                // Example: a key PARAM_NAME_PREFIX_PARAM + "1" holds the parameter's name, and its
                // value is read from PARAM_VALUE_PREFIX_PARAM + "1", built by swapping the prefix
                // on the same suffix.
                if (propertyName.startsWith(EcasConfiguration.PARAM_NAME_PREFIX_PARAM)) {
                    paramName = getString(propertyName);
                    paramValue = getString(
                        new StringBuffer()
                            .append(EcasConfiguration.PARAM_VALUE_PREFIX_PARAM)
                            .append(propertyName.substring(EcasConfiguration.PARAM_NAME_PREFIX_PARAM.length()))
                            .toString());


                    // The removal marker deletes the named entry; a missing value key leaves any
                    // existing entry unchanged.
                    if ("" == paramValue) {
                        map.remove(paramName);
                    } else if (null != paramValue) {
                        map.put(paramName, paramValue);
                    }
                }
            }

            // An empty map is stored as null, so callers see either null or at least one entry.
            if (map.isEmpty()) {
                baseConfiguration.setParams(null);
            } else {
                baseConfiguration.setParams(map);
            }
        }

        // The removal marker clears the handler and falls through to the no-class-name branch
        // below, which installs a fresh default handler if authorized proxies are configured.
        String proxyChainTrustHandlerClassName = getString(EcasConfiguration.PROXY_CHAIN_TRUST_HANDLER_PARAM);
        if ("" == proxyChainTrustHandlerClassName) {
            proxyChainTrustHandlerClassName = null;
            baseConfiguration.setProxyChainTrustHandler(null);
        }

        if (null == proxyChainTrustHandlerClassName) {
            // A default ProxyChainTrustHandler is created only when proxies need checking and none
            // is already set, so a handler from an earlier source is kept when this source names
            // no class.
            if (null != actualAuthorizedProxies && null == baseConfiguration.getProxyChainTrustHandler()) {
                baseConfiguration.setProxyChainTrustHandler(new ProxyChainTrustHandler());
            }
        } else {
            try {
                // The result is cast to ProxyChainTrustHandlerIntf, so an instance that satisfies
                // none of the listed interfaces fails here and is reported like any other
                // instantiation failure.
                final ProxyChainTrustHandlerIntf proxyChainTrustHandler = (ProxyChainTrustHandlerIntf) newInstance(proxyChainTrustHandlerClassName, PROXY_CHAIN_TRUST_HANDLER_INTERFACES);
                baseConfiguration.setProxyChainTrustHandler(proxyChainTrustHandler);
            } catch (Exception tEx) {
                final String message = new StringBuffer()
                    .append("unable to instantiate the configured ProxyChainTrustHandler: \"")
                    .append(proxyChainTrustHandlerClassName)
                    .append("\"")
                    .toString();

                if (LOG.isErrorEnabled()) {
                    LOG.error(new StringBuffer()
                        .append("EcasClient configuration: ")
                        .append(tBasePrefix)
                        .append(message).toString(), tEx);
                }

                throw new ConfigurationException(message, tEx);
            }
        }

        if (null != actualAuthorizedProxies) {
            // A handler exists whenever actualAuthorizedProxies is non-null: either one was just
            // instantiated, one was already set, or a default was created above. Its trusted list
            // is replaced with the merged proxies on every populate.
            baseConfiguration.getProxyChainTrustHandler().setTrustedProxies((String[]) actualAuthorizedProxies
                .toArray(new String[actualAuthorizedProxies.size()]));
        }

        // Strengths are upper-cased as they are read; the older single-strength parameter is
        // consulted only when the newer plural one is absent from this source.
        listValue = getList(EcasConfiguration.ACCEPT_STRENGTHS_PARAM, ",", true);
        if (BaseConfigurator.REMOVE_LIST == listValue) {
            baseConfiguration.setAcceptStrengths(null);
        } else if (null != listValue) {
            baseConfiguration.setAcceptStrengths(listValue);
        } else if (null == listValue) {
            // fall back to the older parameter name
            listValue = getList(EcasConfiguration.ACCEPT_STRENGTH_PARAM, ",", true);
            if (BaseConfigurator.REMOVE_LIST == listValue) {
                baseConfiguration.setAcceptStrengths(null);
            } else if (null != listValue) {
                baseConfiguration.setAcceptStrengths(listValue);
            }
        }

        // Groups are upper-cased too; removal clears them and absence keeps the previous list.
        listValue = getList(EcasConfiguration.GROUPS_PARAM, ",", true);
        if (BaseConfigurator.REMOVE_LIST == listValue) {
            baseConfiguration.setGroups(null);
        } else if (null != listValue) {
            baseConfiguration.setGroups(listValue);
        }

        // Removal clears the proxy callback URL to null.
        stringValue = getString(EcasConfiguration.PROXY_CALLBACK_URL_PARAM);
        if ("" == stringValue) {
            baseConfiguration.setProxyCallbackUrl(null);
        } else if (null != stringValue) {
            baseConfiguration.setProxyCallbackUrl(stringValue);
        }

        stringValue = getString(EcasConfiguration.VALIDATE_URL_PARAM);
        if (null != stringValue && "" != stringValue) {
            baseConfiguration.setValidateUrl(stringValue);
        }

        stringValue = getString(EcasConfiguration.PROXY_URL_PARAM);
        if (null != stringValue && "" != stringValue) {
            baseConfiguration.setProxyUrl(stringValue);
        }

        // For connection limits, timeouts and the SSL hostname flag, removal restores the
        // documented default and absence fills in the default only when nothing was set before, so
        // these values are never null once populate finishes; the SecureURLConfig below relies on
        // that.
        integerValue = getInteger(EcasConfiguration.MAX_CONNECTIONS_PARAM);
        if (BaseConfigurator.REMOVE_INTEGER == integerValue) {
            // remove
            baseConfiguration.setMaxConnections(new Integer(EcasConfiguration.MAX_CONNECTIONS_DEFAULT_VALUE));
        } else if (null != integerValue) {
            baseConfiguration.setMaxConnections(integerValue);
        } else if (null == baseConfiguration.getMaxConnections()) {
            baseConfiguration.setMaxConnections(new Integer(EcasConfiguration.MAX_CONNECTIONS_DEFAULT_VALUE));
        }

        integerValue = getInteger(EcasConfiguration.CONNECTION_TIMEOUT_PARAM);
        if (BaseConfigurator.REMOVE_INTEGER == integerValue) {
            // remove
            baseConfiguration.setConnectionTimeout(new Integer(EcasConfiguration.CONNECTION_TIMEOUT_DEFAULT_VALUE));
        } else if (null != integerValue) {
            baseConfiguration.setConnectionTimeout(integerValue);
        } else if (null == baseConfiguration.getConnectionTimeout()) {
            baseConfiguration.setConnectionTimeout(new Integer(EcasConfiguration.CONNECTION_TIMEOUT_DEFAULT_VALUE));
        }

        booleanValue = getBoolean(EcasConfiguration.STRICT_SSL_HOSTNAME_VERIFICATION_PARAM);
        if (BaseConfigurator.REMOVE_BOOLEAN == booleanValue) {
            // remove
            baseConfiguration.setStrictSSLHostnameVerification(EcasConfiguration.STRICT_SSL_HOSTNAME_VERIFICATION_DEFAULT_VALUE);
        } else if (null != booleanValue) {
            baseConfiguration.setStrictSSLHostnameVerification(booleanValue);
        } else if (null == baseConfiguration.getStrictSSLHostnameVerification()) {
            baseConfiguration.setStrictSSLHostnameVerification(EcasConfiguration.STRICT_SSL_HOSTNAME_VERIFICATION_DEFAULT_VALUE);
        }

        // The handler class may implement either extra-group handler interface, with the
        // user-details variant preferred.
        String extraGroupHandlerClassName = getString(EcasConfiguration.EXTRA_GROUP_HANDLER_PARAM);
        if ("" == extraGroupHandlerClassName) {
            baseConfiguration.setExtraGroupHandler(null);
        } else if (null != extraGroupHandlerClassName) {
            try {
                ExtraGroupHandlerIntf extraGroupHandler = (ExtraGroupHandlerIntf) newInstance(extraGroupHandlerClassName, EXTRA_GROUP_HANDLER_INTERFACES);
                baseConfiguration.setExtraGroupHandler(extraGroupHandler);
            } catch (Exception tEx) {
                final String message = new StringBuffer()
                    .append("unable to instantiate the configured ExtraGroupHandler: \"")
                    .append(extraGroupHandlerClassName)
                    .append("\"")
                    .toString();

                if (LOG.isErrorEnabled()) {
                    LOG.error(new StringBuffer()
                        .append("EcasClient configuration: ")
                        .append(tBasePrefix)
                        .append(message).toString(), tEx);
                }

                throw new ConfigurationException(message, tEx);
            }
        }

        // Names are trimmed and blank entries between commas are skipped, so "a, ,b" yields two
        // listeners in list order.
        List authEventListenerStrings = getList(EcasConfiguration.AUTH_EVENT_LISTENERS_PARAM, ",", false);
        if (BaseConfigurator.REMOVE_LIST == authEventListenerStrings) {
            baseConfiguration.setAuthEventListeners(null);
        } else if (null != authEventListenerStrings) {
            List authEventListeners = new ArrayList();

            for (Iterator i = authEventListenerStrings.iterator(); i.hasNext();) {
                final String authEventListenersClassName = ((String) i.next()).trim();

                if (authEventListenersClassName.length() > 0) {
                    try {
                        AuthenticationEventListener authEventListener = (AuthenticationEventListener) newInstance(authEventListenersClassName, AUTHENTICATION_EVENT_LISTENER_INTERFACES);
                        authEventListeners.add(authEventListener);
                    } catch (Exception tEx) {
                        final String message = new StringBuffer()
                            .append("unable to instantiate the configured AuthEventListener: \"")
                            .append(authEventListenersClassName)
                            .append("\"")
                            .toString();

                        if (LOG.isErrorEnabled()) {
                            LOG.error(new StringBuffer()
                                .append("EcasClient configuration: ")
                                .append(tBasePrefix)
                                .append(message).toString(), tEx);
                        }
                        // One failing class aborts the whole configuration; listeners already
                        // built for this list are discarded and the previous list is left as it
                        // was.
                        throw new ConfigurationException(message, tEx);
                    }
                }
            }

            // A list made only of blank entries is stored as null, not as an empty list.
            if (authEventListeners.isEmpty()) {
                authEventListeners = null;
            }

            baseConfiguration.setAuthEventListeners(authEventListeners);
        }

        // Each comma-separated entry is turned into a certificate object; the list is built in
        // full before being set, so a bad entry throws without replacing the previous
        // certificates.
        listValue = getList(EcasConfiguration.TRUSTED_CERTIFICATES_PARAM, ",", false);
        if (BaseConfigurator.REMOVE_LIST == listValue) {
            baseConfiguration.setTrustedCertificates(null);
        } else if (null != listValue) {
            final int size = listValue.size();

            List certList = new ArrayList(size);

            String certAsString;

            for (int i = 0; i < size; i++) {
                certAsString = (String) listValue.get(i);

                try {
                    certList.add(DesktopUtil.stringToCertificate(certAsString));
                } catch (CertificateException ce) {
                    throw new ConfigurationException(new StringBuffer().append("Invalid certificate in trustedCertificates: ").append(ce).toString(), ce);
                }
            }
            baseConfiguration.setTrustedCertificates(certList);
        }

        // Removal restores the fixed default direct host name rather than clearing it.
        stringValue = getString(EcasConfiguration.ECAS_SERVER_DIRECT_HOST_NAME_PARAM);
        if ("" == stringValue) {
            baseConfiguration.setEcasServerDirectHostName("auth-server.example");
        } else if (null != stringValue) {
            baseConfiguration.setEcasServerDirectHostName(stringValue);
        }

        // Both direct SSL ports follow the default-restoring pattern, while the reverse proxy host
        // and port below are simply cleared on removal.
        integerValue = getInteger(EcasConfiguration.ECAS_SERVER_DIRECT_ONE_WAY_SSL_PORT_PARAM);
        if (BaseConfigurator.REMOVE_INTEGER == integerValue) {
            // remove
            baseConfiguration.setEcasServerDirectOneWaySslPort(new Integer(EcasConfiguration.ECAS_SERVER_DIRECT_ONE_WAY_SSL_PORT_DEFAULT_VALUE));
        } else if (null != integerValue) {
            // replace
            baseConfiguration.setEcasServerDirectOneWaySslPort(integerValue);
        } else if (null == baseConfiguration.getEcasServerDirectOneWaySslPort()) {
            // keep - but set to default value if empty
            baseConfiguration.setEcasServerDirectOneWaySslPort(new Integer(EcasConfiguration.ECAS_SERVER_DIRECT_ONE_WAY_SSL_PORT_DEFAULT_VALUE));
        }

        integerValue = getInteger(EcasConfiguration.ECAS_SERVER_DIRECT_TWO_WAY_SSL_PORT_PARAM);
        if (BaseConfigurator.REMOVE_INTEGER == integerValue) {
            // remove
            baseConfiguration.setEcasServerDirectTwoWaySslPort(new Integer(EcasConfiguration.ECAS_SERVER_DIRECT_TWO_WAY_SSL_PORT_DEFAULT_VALUE));
        } else if (null != integerValue) {
            // replace
            baseConfiguration.setEcasServerDirectTwoWaySslPort(integerValue);
        } else if (null == baseConfiguration.getEcasServerDirectTwoWaySslPort()) {
            // keep - but set to default value if empty
            baseConfiguration.setEcasServerDirectTwoWaySslPort(new Integer(EcasConfiguration.ECAS_SERVER_DIRECT_TWO_WAY_SSL_PORT_DEFAULT_VALUE));
        }

        stringValue = getString(EcasConfiguration.ECAS_SERVER_REVERSE_PROXY_HOST_NAME_PARAM);
        if ("" == stringValue) {
            baseConfiguration.setEcasServerReverseProxyHostName(null);
        } else if (null != stringValue) {
            baseConfiguration.setEcasServerReverseProxyHostName(stringValue);
        }

        integerValue = getInteger(EcasConfiguration.ECAS_SERVER_REVERSE_PROXY_PORT_PARAM);
        if (BaseConfigurator.REMOVE_INTEGER == integerValue) {
            // remove
            baseConfiguration.setEcasServerReverseProxyPort(null);
        } else if (null != integerValue) {
            // replace
            baseConfiguration.setEcasServerReverseProxyPort(integerValue);
        }

        // need to reset the secure URL config after potential configuration changes
        final EcasServerLocator ecasServerLocator = new EcasServerLocator.Builder(baseConfiguration).build();

        // The intValue and booleanValue calls depend on the default-filling above having made
        // these three settings non-null; trusted certificates may still be null here.
        baseConfiguration.setSecureURLConfig(
                new SecureURLConfig(baseConfiguration.getMaxConnections().intValue(),
                        baseConfiguration.getConnectionTimeout().intValue(),
                        baseConfiguration.getStrictSSLHostnameVerification().booleanValue(),
                        ecasServerLocator.getEcasBackendHostname(),
                        ecasServerLocator.getEcasBackEndPort(),
                        baseConfiguration.getTrustedCertificates())
        );

        // Removal and absence-when-unset both give the default chain; otherwise the string is
        // parsed by ConfigurationChain.
        stringValue = getString(EcasConfiguration.CONFIGURATION_ORDER_PARAM);
        if ("" == stringValue) {
            // remove
            baseConfiguration.setConfigurationOrder(EcasConfiguration.CONFIGURATION_ORDER_DEFAULT_VALUE);
        } else if (null != stringValue) {
            // replace
            try {
                baseConfiguration.setConfigurationOrder(new ConfigurationChain(stringValue));
            } catch (IllegalArgumentException iae) {
                // Only the parser's message is kept; the original exception is not attached as the
                // cause.
                throw new ConfigurationException(iae.getMessage());
            }
        } else if (null == baseConfiguration.getConfigurationOrder()) {
            // keep - but set to default value if empty
            baseConfiguration.setConfigurationOrder(EcasConfiguration.CONFIGURATION_ORDER_DEFAULT_VALUE);
        }

        // The signature, transaction and revocation URLs all restore fixed default paths on
        // removal and keep their previous value when absent.
        stringValue = getString(EcasConfiguration.INIT_SIGNATURE_URL_PARAM);
        if ("" == stringValue) {
            // remove
            baseConfiguration.setInitSignatureUrl("/cas/signature/init");
        } else if (null != stringValue) {
            baseConfiguration.setInitSignatureUrl(stringValue);
        }

        stringValue = getString(EcasConfiguration.SIGNATURE_URL_PARAM);
        if ("" == stringValue) {
            // remove
            baseConfiguration.setSignatureUrl("/cas/signature/sign.do");
        } else if (null != stringValue) {
            baseConfiguration.setSignatureUrl(stringValue);
        }

        stringValue = getString(EcasConfiguration.RETRIEVE_SIGNATURE_URL_PARAM);
        if ("" == stringValue) {
            // remove
            baseConfiguration.setRetrieveSignatureUrl("/cas/signature/get");
        } else if (null != stringValue) {
            baseConfiguration.setRetrieveSignatureUrl(stringValue);
        }

        stringValue = getString(EcasConfiguration.TRANSACTION_URL_PARAM);
        if ("" == stringValue) {
            baseConfiguration.setTransactionUrl("/cas/transaction/sign");
        } else if (null != stringValue) {
            baseConfiguration.setTransactionUrl(stringValue);
        }

        stringValue = getString(EcasConfiguration.CERTIFICATE_REVOCATION_URL_PARAM);
        if ("" == stringValue) {
            baseConfiguration.setCertificateRevocationUrl("/cas/signature/certValidate");
        } else if (null != stringValue) {
            baseConfiguration.setCertificateRevocationUrl(stringValue);
        }

        // Removal clears the flag to null rather than restoring a default.
        booleanValue = getBoolean(EcasConfiguration.REQUESTING_USER_DETAILS_PARAM);
        if (BaseConfigurator.REMOVE_BOOLEAN == booleanValue) {
            baseConfiguration.setRequestingUserDetails(null);
        } else if (null != booleanValue) {
            baseConfiguration.setRequestingUserDetails(booleanValue);
        }

        stringValue = getString(EcasConfiguration.SERVER_PROTOCOL_PARAM);
        if (null != stringValue) {
            // The marker test runs first; otherwise the value is trimmed and lower-cased in place,
            // so " HTTPS " is stored as "https", and "Dynamic" clears the protocol so it is chosen
            // at run time.
            if ("" == stringValue || (stringValue = stringValue.trim().toLowerCase()).equals("dynamic")) {
                baseConfiguration.setServerProtocol(null);
            } else if (stringValue.length() != 0) {
                if (!"http".equals(stringValue)
                        && !"https".equals(stringValue)) {
                    throw new ConfigurationException(new StringBuffer()
                            .append("Invalid protocol scheme: \"")
                            .append(stringValue)
                            .append("\" only dynamic, http and https are valid protocol values")
                            .toString());
                }

                baseConfiguration.setServerProtocol(stringValue);
            } // else keep old setting if empty string
        }

        stringValue = getString(EcasConfiguration.SERVER_CONTEXT_ROOT_PARAM);
        if ("" == stringValue) {
            baseConfiguration.setServerContextPath(null);
        } else if (null != stringValue) {
            // The context root is trimmed before checking: " /app " is stored as "/app", "app"
            // throws, and whitespace alone keeps the old value.
            stringValue = stringValue.trim();

            if (stringValue.length() > 0) {
                if (!stringValue.startsWith("/")) {
                    throw new ConfigurationException(new StringBuffer()
                            .append("Invalid context path: \"")
                            .append(stringValue)
                            .append("\", context path must start with a slash '/'")
                            .toString());
                }

                baseConfiguration.setServerContextPath(stringValue);
            }
        }

        String serviceResolverClassName = getString(EcasConfiguration.SERVICE_RESOLVER_PARAM);
        if ("" == serviceResolverClassName) {
            baseConfiguration.setServiceResolver(null);
        } else if (null != serviceResolverClassName) {
            try {
                // The resolver may satisfy the interactive, stateful or plain resolver interface,
                // tried in that order of preference.
                ServiceResolver serviceResolver = (ServiceResolver) newInstance(serviceResolverClassName, SERVICE_RESOLVER_INTERFACES);
                baseConfiguration.setServiceResolver(serviceResolver);
            } catch (Exception tEx) {
                final String message = new StringBuffer()
                    .append("unable to instantiate the configured ServiceResolver: \"")
                    .append(serviceResolverClassName)
                    .append("\"")
                    .toString();

                if (LOG.isErrorEnabled()) {
                    LOG.error(new StringBuffer()
                        .append("EcasClient configuration: ")
                        .append(tBasePrefix)
                        .append(message).toString(), tEx);
                }

                throw new ConfigurationException(message, tEx);
            }
        }

        // Same replace-or-clear pattern as the other single-class settings, with failures logged
        // and rethrown.
        String loginDateValidatorClassName = getString(EcasConfiguration.LOGIN_DATE_VALIDATOR_PARAM);
        if ("" == loginDateValidatorClassName) {
            baseConfiguration.setLoginDateValidator(null);
        } else if (null != loginDateValidatorClassName) {
            try {
                LoginDateValidatorIntf loginDateValidator = (LoginDateValidatorIntf) newInstance(loginDateValidatorClassName, LOGIN_DATE_VALIDATOR_INTERFACES);
                baseConfiguration.setLoginDateValidator(loginDateValidator);
            } catch (Exception tEx) {
                final String message = new StringBuffer()
                    .append("unable to instantiate the configured LoginDateValidator: \"")
                    .append(loginDateValidatorClassName)
                    .append("\"")
                    .toString();

                if (LOG.isErrorEnabled()) {
                    LOG.error(new StringBuffer()
                        .append("EcasClient configuration: ")
                        .append(tBasePrefix)
                        .append(message).toString(), tEx);
                }

                throw new ConfigurationException(message, tEx);
            }
        }

        // Removal restores the default for re-submitting posts; absence fills it only when unset.
        booleanValue = getBoolean(EcasConfiguration.RE_SUBMIT_POSTS_PARAM);
        if (BaseConfigurator.REMOVE_BOOLEAN == booleanValue) {
            // remove
            baseConfiguration.setReSubmitPosts(EcasConfiguration.RE_SUBMIT_POSTS_DEFAULT_VALUE);
        } else if (null != booleanValue) {
            baseConfiguration.setReSubmitPosts(booleanValue);
        } else if (null == baseConfiguration.getReSubmitPosts()) {
            baseConfiguration.setReSubmitPosts(EcasConfiguration.RE_SUBMIT_POSTS_DEFAULT_VALUE);
        }

        // Removal clears the redirector to null.
        String httpRedirectorClassName = getString(EcasConfiguration.HTTP_REDIRECTOR_PARAM);
        if ("" == httpRedirectorClassName) {
            baseConfiguration.setHttpRedirector(null);
        } else if (null != httpRedirectorClassName) {
            try {
                HttpRedirector httpRedirector = (HttpRedirector) newInstance(httpRedirectorClassName, HTTP_REDIRECTOR_INTERFACES);
                baseConfiguration.setHttpRedirector(httpRedirector);
            } catch (Exception tEx) {
                final String message = new StringBuffer()
                    .append("unable to instantiate the configured httpRedirector: \"")
                    .append(httpRedirectorClassName)
                    .append("\"")
                    .toString();

                if (LOG.isErrorEnabled()) {
                    LOG.error(new StringBuffer()
                        .append("EcasClient configuration: ")
                        .append(tBasePrefix)
                        .append(message).toString(), tEx);
                }

                throw new ConfigurationException(message, tEx);
            }
        }

        // Redirection interceptors: class names, built like the AuthEventListeners above.
        listValue = getList(EcasConfiguration.REDIRECTION_INTERCEPTORS_PARAM, ",", false);
        if (BaseConfigurator.REMOVE_LIST == listValue) {
            baseConfiguration.setRedirectionInterceptors(null);
        } else if (null != listValue) {
            final List redirectionInterceptors = new ArrayList();
            for (Iterator i = listValue.iterator(); i.hasNext();) {
                final String redirectionInterceptorClassName = ((String) i.next()).trim();
                // Blank names are skipped, but unlike the listeners an all-blank list is stored as
                // an empty list, not null.
                if (redirectionInterceptorClassName.length() == 0) {
                    continue;
                }
                try {
                    redirectionInterceptors.add(newInstance(redirectionInterceptorClassName, new Class[] {RedirectionInterceptor.class}));
                } catch (Exception tEx) {
                    // The message names the whole configured list, not the single class that
                    // failed.
                    throw new ConfigurationException("unable to instantiate the configured redirectionInterceptors: \"" + listValue + "\"", tEx);
                }
            }
            baseConfiguration.setRedirectionInterceptors(redirectionInterceptors);
        }

        // Ticket resolver: a class name, built like the httpRedirector above.
        stringValue = getString(EcasConfiguration.TICKET_RESOLVER_PARAM);
        // The class must yield a TicketResolver; removal clears it to null.
        if ("" == stringValue) {
            baseConfiguration.setTicketResolver(null);
        } else if (null != stringValue) {
            try {
                baseConfiguration.setTicketResolver((TicketResolver) newInstance(stringValue, new Class[] {TicketResolver.class}));
            } catch (Exception tEx) {
                throw new ConfigurationException("unable to instantiate the configured ticketResolver: \"" + stringValue + "\"", tEx);
            }
        }

        // Removal restores the fixed default init-login path.
        stringValue = getString(EcasConfiguration.INIT_LOGIN_URL_PARAM);
        if ("" == stringValue) {
            // remove
            baseConfiguration.setInitLoginUrl("/cas/login/init");
        } else if (null != stringValue) {
            baseConfiguration.setInitLoginUrl(stringValue);
        }

        // Removal restores the default trust flag; absence fills it only when unset.
        booleanValue = getBoolean(EcasConfiguration.TRUST_NON_ECAS_JEE_SUBJECT_PARAM);
        if (BaseConfigurator.REMOVE_BOOLEAN == booleanValue) {
            // remove
            baseConfiguration.setTrustNonEcasJEESubject(EcasConfiguration.TRUST_NON_ECAS_JEE_SUBJECT_DEFAULT_VALUE);
        } else if (null != booleanValue) {
            baseConfiguration.setTrustNonEcasJEESubject(booleanValue);
        } else if (null == baseConfiguration.getTrustNonEcasJEESubject()) {
            baseConfiguration.setTrustNonEcasJEESubject(EcasConfiguration.TRUST_NON_ECAS_JEE_SUBJECT_DEFAULT_VALUE);
        }

        // Removal restores the default ticket types rather than clearing them; names are
        // upper-cased before conversion.
        listValue = getList(EcasConfiguration.ACCEPTED_TICKET_TYPES_PARAM, ",", true);
        if (BaseConfigurator.REMOVE_LIST == listValue) {
            baseConfiguration.setAcceptedTicketTypes(EcasConfiguration.ACCEPTED_TICKET_TYPES_DEFAULT_VALUE);
        } else if (null != listValue) {
            Set set = new HashSet();
            final int n = listValue.size();
            for (int i = 0; i < n; i++) {
                // Converting into a HashSet drops duplicates, so "A,A,B" gives two types, and the
                // set is wrapped as unmodifiable before storing.
                set.add(TicketType.fromString((String) listValue.get(i)));
            }
            baseConfiguration.setAcceptedTicketTypes(Collections.unmodifiableSet(set));
        }

        stringValue = getString(EcasConfiguration.ASSURANCE_LEVEL_PARAM);
        if (null != stringValue) {
            // The marker restores the default level; an empty string that is not the marker
            // instance has length 0 and keeps the previous level.
            if ("" == stringValue) {
                // remove
                baseConfiguration.setAssuranceLevel(EcasConfiguration.ASSURANCE_LEVEL_DEFAULT_VALUE);
            } else if (stringValue.length() != 0) {
                // look up by alias first - if not found then try an exact match...
                AssuranceLevel assuranceLevel = AssuranceLevel.Alias.fromString(stringValue);
                // The alias lookup runs first, and the exact-name lookup is used only when no
                // alias matches.
                if (null == assuranceLevel) {
                    assuranceLevel = AssuranceLevel.fromString(stringValue);
                }
                baseConfiguration.setAssuranceLevel(assuranceLevel);
            } // else keep old setting if empty string
        }

        stringValue = getString(EcasConfiguration.PROXY_GRANTING_PROTOCOL_PARAM);
        if (null != stringValue) {
            if ("" == stringValue) {
                // remove
                baseConfiguration.setProxyGrantingProtocol(EcasConfiguration.PROXY_GRANTING_PROTOCOL_DEFAULT_VALUE);
            } else if (stringValue.length() != 0) {
                // The name is converted by ProxyGrantingProtocol.fromString; removal restores the
                // default protocol.
                ProxyGrantingProtocol proxyGrantingProtocol = ProxyGrantingProtocol.fromString(stringValue);
                baseConfiguration.setProxyGrantingProtocol(proxyGrantingProtocol);
            } // else keep old setting if empty string
        }

        // Called once all parameters and derived settings are in place, after the last change made
        // by this populate.
        baseConfiguration.populated();

        if (debugEnabled) {
            LOG.debug(new StringBuffer()
                .append(tBasePrefix)
                .append("finished - new configuration is: ").append(baseConfiguration)
                .toString());
        }

        return baseConfiguration;
    }

    /**
     * Loads the named class through the configuration class loader and returns it directly or as a
     * proxy over the preferred interfaces plus the mixins; any loading or construction failure
     * surfaces as one of the declared exceptions, which callers turn into ConfigurationException.
     */
    Object newInstance(final String className, final Class[] interfaceClassesByPreferredOrder)
        throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        return ConventionalNameProxy.newDirectOrProxiedInstance(className, configurationClassLoader, interfaceClassesByPreferredOrder, MIXIN_INTERFACES);
    }

    /**
     * An external configuration file might be referenced through the {@link SystemProperty#CONFIG_FILE} parameter.
     * The file can either be .xml, or .properties format. Try to open and parse the file.
     *
     * @param baseConfiguration any existing configuration.
     *
     * @return baseConfiguration with overridden properties.
     *
     * @throws ConfigurationException if populating the configuration object fails.
     */
    EcasConfiguration retrieveExternalConfiguration(EcasConfiguration baseConfiguration) throws ConfigurationException {
        // The file name is read from this populator's own source, so an external file can itself
        // name another, which its nested populator then follows before its own values.
        final String externalConfigFile = getString(SystemProperty.CONFIG_FILE.toString());

        // An empty or absent name skips the whole step; a name the locator cannot resolve is also
        // ignored without error.
        if (null != externalConfigFile && externalConfigFile.length() > 0) {
            final UrlResource resource = UrlResourceLocator.getInstance().getResource(externalConfigFile);

            if (null != resource) {
                try {
                    if (LOG.isDebugEnabled()) {
                        LOG.debug(new StringBuffer().append("Opening referenced configuration from: \"").append(externalConfigFile).append('\"').toString());
                    }

                    // The extension test is case-insensitive, so "Config.XML" takes the XML path;
                    // any other extension throws.
                    if (externalConfigFile.toLowerCase().endsWith(".xml")) {
                        // assume an XML configuration...
                        baseConfiguration = new DefaultConfigurationPopulator(new XMLPopulatorHandler(resource.getInputStream()), externalConfigFile, contextPath).populate(baseConfiguration);
                    } else if (externalConfigFile.toLowerCase().endsWith(".properties")) {
                        // assume a properties file...
                        try {
                            // The properties are wrapped in an anonymous ParameterHandler so the
                            // standard DefaultPopulatorHandler can read them like any other
                            // source.
                            final Properties properties = new Properties();
                            properties.load(resource.getInputStream());
                            // The nested populator gets the file name as its configId, so its
                            // debug prefix shows where each value came from.
                            baseConfiguration = new DefaultConfigurationPopulator(new DefaultPopulatorHandler(new ParameterHandler() {
                                public String getValue(final String parameter) {
                                    return properties.getProperty(parameter);
                                }

                                public Set getKeys() {
                                    return properties.keySet();
                                }
                            }), externalConfigFile, contextPath).populate(baseConfiguration);
                        } catch (IOException ioe) {
                            // must be a missing file or not parsible...

                            final String message = new StringBuffer()
                                .append("Unable to configure the ECAS client: ")
                                .append(ioe).toString();

                            if (LOG.isFatalEnabled()) {
                                LOG.fatal(message, ioe);
                            }

                            throw new ConfigurationException(message, ioe);
                        }
                    } else {
                        throw new ConfigurationException(new StringBuffer()
                            .append("Only .xml and .properties configuration files are supported, not [")
                            .append(externalConfigFile)
                            .append("]").toString());
                    }
                } finally {
                    // The resource's input stream is closed in every outcome, including after a
                    // thrown ConfigurationException, and close failures are ignored.
                    try {
                        resource.getInputStream().close();
                    } catch (IOException ioe) {
                        // ignore
                    }
                }

                if (LOG.isDebugEnabled()) {
                    LOG.debug(new StringBuffer()
                        .append("Finished adding referenced configuration from: \"")
                        .append(externalConfigFile)
                        .append("\": - new configuration is: ").append(baseConfiguration).toString());
                }

                // Only resources backed by a real file are recorded in the configuration's file
                // list; a resource loaded from the classpath has no file and is skipped.
                final File resourceFile = resource.getFile();
                if (null != resourceFile) {
                    // only when the config file is available on the file system (ie: have not been loaded as an internal resource) ...
                    baseConfiguration.getConfigurationFiles().add(resourceFile);
                }
            }
        }

        return baseConfiguration;
    }

    /**
     * These accessors delegate to the populator handler, which returns null for an absent
     * parameter and its marker instance for a removal.
     */
    String getString(String parameter)
        throws ConfigurationException { return populatorHandler.getString(parameter); }

    Integer getInteger(String parameter)
        throws ConfigurationException { return populatorHandler.getInteger(parameter); }

    Boolean getBoolean(String parameter)
        throws ConfigurationException { return populatorHandler.getBoolean(parameter); }

    /**
     * The delimiter splits the raw value, and toUpperCase decides whether entries are upper-cased
     * before they are returned.
     */
    List getList(final String parameter, final String delim, final boolean toUpperCase)
        throws ConfigurationException { return populatorHandler.getList(parameter, delim, toUpperCase); }

    Set getPropertyNames()
        throws ConfigurationException { return populatorHandler.getPropertyNames(); }


    /**
     * Passes the configured application server on to the servlet authentication factory.
     *
     * @param applicationServer the configured application server.
     */
    void configureApplicationServer(final String applicationServer) {
        // Sets the server on the shared factory instance, so the last populate that names an
        // application server wins for every configuration.
        EcasServletAuthenticationFactory.getInstance().setApplicationServer(applicationServer);
    }

}
