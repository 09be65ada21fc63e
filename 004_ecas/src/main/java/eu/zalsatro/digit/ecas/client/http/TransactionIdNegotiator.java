/*
 * Builds an immutable, serializable negotiator that turns a servlet request and login parameters
 * into a login-request id. The builder takes two flags and a required configuration. From that
 * configuration it derives the validation config, and from that the secure URL object. Each
 * negotiateTransactionId call resolves the client address, makes sure an HTTP session exists,
 * wraps both in a session-backed cache, and hands everything to a freshly built helper that
 * produces the id. The two derived objects are transient and are rebuilt from the configuration
 * after deserialization.
 */
package eu.zalsatro.digit.ecas.client.http;

import eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf;
import eu.zalsatro.digit.ecas.client.resolver.session.HttpSessionHandlerStrategy;
import eu.zalsatro.digit.ecas.client.resolver.session.SessionCreationRuntimeException;
import eu.zalsatro.digit.ecas.client.reverseproxy.BluecoatReverseProxyHelper;
import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfig;
import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfigIntf;
import eu.zalsatro.digit.ecas.util.SecureURLFactory;
import eu.zalsatro.digit.ecas.util.SecureURLIntf;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Attempts to negotiate a login-request-id to use.
 *
 */
public final class TransactionIdNegotiator implements Serializable {
    private static final long serialVersionUID = -8220338888306340290L;

    /**
     * Collects settings before construction. The two booleans stay false when their setters are
     * not called, and ecasValidationConfig and secureURL are filled only inside build.
     */
    public static final class Builder {
        private boolean clientFingerprintEnabled;
        private boolean browserPOST;
        private EcasConfigurationIntf configuration;
        private EcasValidationConfigIntf ecasValidationConfig;
        private SecureURLIntf secureURL;

        public Builder clientFingerprintEnabled(final boolean clientFingerprintEnabled) {
            this.clientFingerprintEnabled = clientFingerprintEnabled;
            return this;
        }

        public Builder browserPOST(final boolean browserPOST) {
            this.browserPOST = browserPOST;
            return this;
        }

        public Builder configuration(final EcasConfigurationIntf configuration) {
            this.configuration = configuration;
            return this;
        }

        /**
         * Configuration is the one required input. The validation config must be derived before
         * the secure URL, because the URL object is created from its secure-URL config.
         */
        public TransactionIdNegotiator build() {
            if (null == configuration) {
                throw new IllegalArgumentException("illegal null configuration");
            }
            this.ecasValidationConfig = new EcasValidationConfig.Builder(configuration).build();
            this.secureURL = SecureURLFactory.getSecureURL(ecasValidationConfig.getSecureURLConfig());

            return new TransactionIdNegotiator(this);
        }

    }

    public static Builder builder() {
        return new Builder();
    }

    private final boolean clientFingerprintEnabled;
    private final boolean browserPOST;
    private final EcasConfigurationIntf configuration;
    /**
     * Left out of serialization and recreated in readObject from configuration, so only the two
     * flags and the configuration are written to the stream.
     */
    private transient EcasValidationConfigIntf ecasValidationConfig;
    private transient SecureURLIntf secureURL;

    private TransactionIdNegotiator(final Builder builder) {
        clientFingerprintEnabled = builder.clientFingerprintEnabled;
        browserPOST = builder.browserPOST;
        configuration = builder.configuration;
        ecasValidationConfig = builder.ecasValidationConfig;
        secureURL = builder.secureURL;
    }

    public boolean isClientFingerprintEnabled() {
        return clientFingerprintEnabled;
    }

    public boolean isBrowserPOST() {
        return browserPOST;
    }

    public EcasConfigurationIntf getConfiguration() {
        return configuration;
    }

    public EcasValidationConfigIntf getEcasValidationConfig() {
        return ecasValidationConfig;
    }

    /**
     * Builds a new cache and helper on every call, so no per-request state is kept on this
     * instance. Exceptions from session handling and from the helper propagate to the caller.
     */
    public String negotiateTransactionId(
            final HttpServletRequest request,
            final HttpServletResponse response,
            final LoginParameters loginParameters)
            throws IOException, ServletException, SessionCreationRuntimeException {

        // The client address is resolved through the reverse proxy helper rather than read
        // directly from the request, and is passed into the cache below.
        final String remoteAddr = BluecoatReverseProxyHelper.getInstance().getRemoteAddr(request);

        // Create a session if necessary
        HttpSessionHandlerStrategy.getInstance().getOrCreateSession(request);

        // A single cache object fills three roles in the helper: client fingerprint handler,
        // private service ticket handler and transaction id cache.
        final HttpSessionTransactionIdCache transactionIdCache = new HttpSessionTransactionIdCache(remoteAddr, request);

        final TransactionIdNegotiatorHelper transactionIdNegotiatorHelper = new TransactionIdNegotiatorHelper.Builder()
                .clientFingerprintEnabled(clientFingerprintEnabled)
                .browserPOST(browserPOST)
                .configuration(configuration)
                .ecasValidationConfig(ecasValidationConfig)
                .secureURL(secureURL)
                // Pass the cache to both methods so that it can determine the actions to undertake
                .clientFingerprintHandler(transactionIdCache)
                .privateServiceTicketHandler(transactionIdCache)
                .transactionIdCache(transactionIdCache)
                .build();

        return transactionIdNegotiatorHelper.negotiateTransactionId(loginParameters);
    }

    private void readObject(final ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        // Restores the non-transient fields first, so configuration is available for the rebuild
        // below.
        in.defaultReadObject();
        // As a pre-requisite, the configuration object must have already been restored.
        this.ecasValidationConfig = new EcasValidationConfig.Builder(configuration).build();
        this.secureURL = SecureURLFactory.getSecureURL(ecasValidationConfig.getSecureURLConfig());
    }

}
