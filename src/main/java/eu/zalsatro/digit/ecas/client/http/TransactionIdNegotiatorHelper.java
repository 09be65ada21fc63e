/*
 * Builds a list of name/value parameters from the login parameters and builder settings, posts it
 * to the configured init-login URL, and reads a login request id from the XML reply. The Builder
 * gathers flags and collaborators, rejects a missing configuration, validation config or
 * secureURL, and hands itself to the private constructor, which copies everything into final
 * fields. negotiateTransactionId first asks an optional cache for an earlier id and sends it
 * along. After a successful parse it stores the returned id back in the cache and, when a private
 * service ticket was requested, passes the response id and ticket to an optional handler. Failures
 * surface as TransactionIdNotFoundException, or as an IOException wrapping the SAX error.
 */
package eu.zalsatro.digit.ecas.client.http;

import eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf;
import eu.zalsatro.digit.ecas.client.constants.ApplicationSecurityLevel;
import eu.zalsatro.digit.ecas.client.constants.RequestConstant;
import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.logging.TicketAnonymizer;
import eu.zalsatro.digit.ecas.client.resolver.ExceptionVersion;
import eu.zalsatro.digit.ecas.client.resolver.logging.ClientFactory;
import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfigIntf;
import eu.zalsatro.digit.ecas.util.Line;
import eu.zalsatro.digit.ecas.util.NameValuePair;
import eu.zalsatro.digit.ecas.util.NameValuePairIntf;
import eu.zalsatro.digit.ecas.util.SecureURLIntf;
import eu.zalsatro.digit.ecas.util.xml.XMLReaderPool;
import eu.zalsatro.digit.ecas.util.xml.XMLReaderPoolFactory;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Helpers to negotiate the loginRequestId with the ECAS server.
 *
 */
public final class TransactionIdNegotiatorHelper {

    /**
     * This is only a substring probe, not a parse: a reply without this text anywhere is rejected
     * before any XML reader is borrowed from the pool.
     */
    private static final String LOGIN_REQUEST_START = "<loginRequest";

    /**
     * Shared by all instances and obtained once, from the ClientFactory singleton, when the class
     * loads.
     */
    private static final Logger LOG = ClientFactory.getInstance().getLogger(TransactionIdNegotiatorHelper.class);


    /**
     * Has an effect only together with a non-null clientFingerprintHandler; both are checked
     * before fingerprint parameters are added.
     */
    private final boolean clientFingerprintEnabled;
    private final boolean browserPOST;
    private final EcasConfigurationIntf configuration;
    private final EcasValidationConfigIntf ecasValidationConfig;
    private final SecureURLIntf secureURL;
    /**
     * This handler and the two fields below may be null: null turns off fingerprint parameters,
     * private service ticket handling and id caching.
     */
    private final ClientFingerprintHandler clientFingerprintHandler;
    private final PrivateServiceTicketHandler privateServiceTicketHandler;
    private final TransactionIdCache transactionIdCache;


    /**
     * Copies the builder without checking it again, because build() has already rejected null
     * configuration, ecasValidationConfig and secureURL. Builder changes made after construction
     * do not reach this instance.
     */
    private TransactionIdNegotiatorHelper(final Builder builder) {
        this.clientFingerprintEnabled = builder.clientFingerprintEnabled;
        this.browserPOST = builder.browserPOST;
        this.configuration = builder.configuration;
        this.ecasValidationConfig = builder.ecasValidationConfig;
        this.secureURL = builder.secureURL;
        this.clientFingerprintHandler = builder.clientFingerprintHandler;
        this.privateServiceTicketHandler = builder.privateServiceTicketHandler;
        this.transactionIdCache = builder.transactionIdCache;
    }


    public boolean isClientFingerprintEnabled() {
        return this.clientFingerprintEnabled;
    }


    public boolean isBrowserPOST() {
        return this.browserPOST;
    }


    public EcasConfigurationIntf getConfiguration() {
        return this.configuration;
    }


    public EcasValidationConfigIntf getEcasValidationConfig() {
        return this.ecasValidationConfig;
    }


    /**
     * Internal method to call the ECAS Server to initialise the login with pre-arranged configuration parameters and obtain a login request id.
     */
    public String negotiateTransactionId(final LoginParameters loginParameters) throws IOException {
        // Stays null when there is no cache or the cache has nothing for these parameters. In that
        // case no LOGIN_REQUEST_ID is sent.
        String cachedLoginRequestId = null;
        if (null != this.transactionIdCache) {
            cachedLoginRequestId = this.transactionIdCache.getTransactionId(loginParameters);
        }

        // Pairs are appended in the order below and turned into an array in that same order.
        final List parameterList = new ArrayList();

        if (null != cachedLoginRequestId) {
            parameterList.add(new NameValuePair(RequestConstant.LOGIN_REQUEST_ID.toString(), cachedLoginRequestId));
        }

        // Unlike the optional parameters below, the Service entry is fetched and cast with no null
        // check, so loginParameters is expected to hold a LoginParameter.Service.
        parameterList.add(new NameValuePair(RequestConstant.SERVICE.toString(), ((LoginParameter.Service)loginParameters.get(LoginParameter.Service.class)).getService()));
        // The value is the comma-separated list of accepted strengths from the validation config's
        // strength manager, sent only when EnableStrength.TRUE is among the login parameters.
        if (loginParameters.contains(LoginParameter.EnableStrength.TRUE)) {
            parameterList.add(new NameValuePair(RequestConstant.ACCEPT_STRENGTHS.toString(), getEcasValidationConfig().getStrengthManager().getAcceptedStrengthsAsCSVString()));
        }
        if (loginParameters.contains(LoginParameter.Renew.TRUE)) {
            parameterList.add(new NameValuePair(RequestConstant.RENEW.toString(), "true"));
        }
        if (loginParameters.contains(LoginParameter.Gateway.TRUE)) {
            parameterList.add(new NameValuePair(RequestConstant.GATEWAY.toString(), "true"));
        }
        // Comes from the builder flag, so it is the same for every call on this instance, whatever
        // the login parameters say.
        if (isBrowserPOST()) {
            parameterList.add(new NameValuePair(RequestConstant.BROWSER_POST.toString(), "true"));
        }
        // The optional parameters all follow one pattern: look the entry up by its class and add a
        // pair only when it is present.
        final LoginParameter.LocaleParameter locale = (LoginParameter.LocaleParameter) loginParameters.get(LoginParameter.LocaleParameter.class);
        if (null != locale) {
            parameterList.add(new NameValuePair(RequestConstant.LOCALE.toString(), locale.getLocale().toString()));
        }
        final LoginParameter.TimeZoneParameter timeZone = (LoginParameter.TimeZoneParameter) loginParameters.get(LoginParameter.TimeZoneParameter.class);
        if (null != timeZone) {
            parameterList.add(new NameValuePair(RequestConstant.TIME_ZONE.toString(), timeZone.getTimeZone().getID()));
        }
        final LoginParameter.DomainParameter domain = (LoginParameter.DomainParameter) loginParameters.get(LoginParameter.DomainParameter.class);
        if (null != domain) {
            parameterList.add(new NameValuePair(RequestConstant.DOMAIN.toString(), domain.getDomain().toString()));
        }
        final LoginParameter.DisplayedDescription displayedDescription = (LoginParameter.DisplayedDescription) loginParameters.get(LoginParameter.DisplayedDescription.class);
        if (null != displayedDescription) {
            parameterList.add(new NameValuePair(RequestConstant.DISPLAYED_DESCRIPTION.toString(), displayedDescription.getDisplayedDescription()));
        }
        // The handler can add several pairs at once, which is why addAll is used.
        if (isClientFingerprintEnabled() && null != this.clientFingerprintHandler) {
            // add the client fingerprint information.
            parameterList.addAll(this.clientFingerprintHandler.generateClientFingerprintParameters());
        }
        final LoginParameter.ApplicationSecurityLevelParameter applicationSecurityLevel = (LoginParameter.ApplicationSecurityLevelParameter) loginParameters.get(LoginParameter.ApplicationSecurityLevelParameter.class);
        if (null != applicationSecurityLevel) {
            // NO_SECURITY leaves the parameter out entirely. Any other level is sent as its
            // getLevel() in decimal; for example, a level whose getLevel() returns 3 is sent as
            // "3".
            if (ApplicationSecurityLevel.NO_SECURITY != applicationSecurityLevel.getApplicationSecurityLevel()) {
                parameterList.add(new NameValuePair(RequestConstant.APPLICATION_SECURITY_LEVEL.toString(), String.valueOf(applicationSecurityLevel.getApplicationSecurityLevel().getLevel())));
            }
        }

        // Kept in a local because the same test later decides whether the private service ticket
        // handler is called.
        final boolean privateServiceTicketRequested = loginParameters.contains(LoginParameter.PrivateServiceTicket.TRUE);
        if (privateServiceTicketRequested) {
            parameterList.add(new NameValuePair(RequestConstant.PRIVATE_SERVICE_TICKET.toString(), "true"));
        }

        final LoginParameter.UserAddressParameter userAddr = (LoginParameter.UserAddressParameter) loginParameters.get(LoginParameter.UserAddressParameter.class);
        if (null != userAddr) {
            parameterList.add(new NameValuePair(RequestConstant.USER_ADDRESS.toString(), userAddr.getUserAddress()));
        }

        // Builds a typed array for doPost. An array sized to the list is filled in place by
        // toArray.
        final NameValuePairIntf[] parameters = (NameValuePairIntf[]) parameterList.toArray(new NameValuePairIntf[parameterList.size()]);

        // Any IOException thrown by doPost reaches the caller unchanged, and no reader has been
        // borrowed at this point.
        final String transactionResponse = this.secureURL.doPost(getConfiguration().getInitLoginUrl(), parameters);

        // The reply is logged and thrown in full. TransactionIdNotFoundException extends
        // IOException, so callers that catch IOException also catch this case.
        if (transactionResponse.indexOf(LOGIN_REQUEST_START) == -1) {
            final String message = "Could not obtain a login request id:" + Line.EOL + transactionResponse;
            if (LOG.isErrorEnabled()) LOG.error(message);
            throw new TransactionIdNotFoundException(message);
        } else {
            // the response contains a loginRequest element: parse it.
            final LoginRequestSaxHandler handler = new LoginRequestSaxHandler();

            XMLReader xmlReader = null;
            // A reader borrowed from this pool must go back to it; the finally block below returns
            // it on success, on failure and when a SAXException is thrown.
            final XMLReaderPool nonValidatingPool = XMLReaderPoolFactory.getInstance().getNonValidatingPool();

            try {
                // If get() throws, xmlReader stays null and the finally block skips release.
                xmlReader = nonValidatingPool.get();

                // The handler overrides none of DefaultHandler's error methods. Fatal parse errors
                // therefore arrive as SAXException, while recoverable errors and warnings are
                // ignored.
                xmlReader.setContentHandler(handler);
                xmlReader.setErrorHandler(handler);
                xmlReader.parse(new InputSource(new StringReader(transactionResponse)));

                // Parsing finished
                final String loginRequestId = handler.loginRequestId;
                // Both parts are required: a loginRequestSuccess element must have started and a
                // loginRequestId element must have ended. A reply with a loginRequestId but no
                // loginRequestSuccess goes to the failure branch.
                if (handler.success && null != loginRequestId) {
                    // we got the loginRequestId.

                    if (privateServiceTicketRequested && (null != this.privateServiceTicketHandler)) {
                        // Either value is null when its element was absent from the reply; it is
                        // passed to the handler as is.
                        final String loginResponseId = handler.loginResponseId;
                        final String privateServiceTicket = handler.privateServiceTicket;
                        this.privateServiceTicketHandler.handle(loginResponseId, privateServiceTicket);
                    }

                    // The returned id is stored even when it equals the cached one, so the cache
                    // always ends up holding the server's latest answer.
                    if (null != this.transactionIdCache) {
                        // Cache the real login request id.
                        this.transactionIdCache.setTransactionId(loginParameters, loginRequestId);
                    }
                    if (LOG.isDebugEnabled()) {
                        // When no id was cached, cachedLoginRequestId is null and equals returns
                        // false, so a first negotiation is logged as a new id.
                        if (loginRequestId.equals(cachedLoginRequestId)) {
                            LOG.debug("Reusing cached loginRequestId: \"" + TicketAnonymizer.anonymize(loginRequestId) + "\"");
                        } else {
                            LOG.debug("Obtained new loginRequestId: \"" + TicketAnonymizer.anonymize(loginRequestId) + "\"" +
                                    (null == handler.loginResponseId ? "" : " and loginResponseId: \"" + TicketAnonymizer.anonymize(handler.loginResponseId) + "\"") +
                                    (null == handler.privateServiceTicket ? "" : " and privateServiceTicket: \"" + TicketAnonymizer.anonymize(handler.privateServiceTicket) + "\"")
                            );
                        }
                    }

                    return loginRequestId;
                } else {
                    // the server did not return a loginRequestId: fail
                    String message;
                    // errorCode is filled only from the code attribute of a loginRequestFailure
                    // element. errorMessage is that element's trimmed text.
                    final String errorCode = handler.errorCode;
                    final String errorMessage = handler.errorMessage;
                    // When no code was found, either because the failure element lacks the
                    // attribute or because there was no failure element at all, the raw reply is
                    // reported instead.
                    if (null != errorCode) {
                        message = "Could not obtain a login request id: errorCode=\"" + errorCode + "\", errorMessage=\"" + errorMessage + "\"";
                    } else {
                        message = "Could not obtain a login request id:" + Line.EOL + transactionResponse;
                    }
                    if (LOG.isErrorEnabled()) LOG.error(message);
                    throw new TransactionIdNotFoundException(message);
                }
            } catch (SAXException se) {
                // Turns the SAXException into an IOException so that IOException stays the only
                // checked exception of this method. ExceptionVersion.initCause links the original
                // exception as its cause.
                if (LOG.isErrorEnabled()) LOG.error("Could not parse loginRequest response: \"" + transactionResponse + "\" because of " + se, se);
                final IOException ioException = new IOException(se.getMessage());
                ExceptionVersion.initCause(ioException, se);
                throw ioException;
            } finally {
                // give the reader back to the pool
                if (null != xmlReader) {
                    // Runs before any exception from the try block reaches the caller, so the pool
                    // gets the reader back on every path where one was borrowed.
                    nonValidatingPool.release(xmlReader);
                }
            }
        }
    }


    /**
     * LoginRequestSaxHandler is used to parse the loginRequest/Response
     */
    static final class LoginRequestSaxHandler extends DefaultHandler {
        /**
         * Each tag constant is compared with the SAX localName, not the qualified name.
         */
        private static final String LOGIN_REQUEST_SUCCESS_TAG = "loginRequestSuccess";
        private static final String LOGIN_REQUEST_FAILURE_TAG = "loginRequestFailure";
        private static final String LOGIN_REQUEST_ID_TAG = "loginRequestId";
        private static final String LOGIN_RESPONSE_ID_TAG = "loginResponseId";
        private static final String PRIVATE_SERVICE_TICKET_TAG = "privateServiceTicket";
        private static final String ERROR_CODE_ATTRIBUTE = "code";

        /**
         * These fields are package-private and read directly after parsing. Each stays false or
         * null when its element is missing, and a repeated element overwrites the earlier value.
         */
        boolean success;
        String loginRequestId;
        String loginResponseId;
        String privateServiceTicket;

        String errorCode;
        String errorMessage;

        /**
         * Holds the text seen since the most recent start tag. For example, for a loginRequestId
         * element containing "abc" surrounded by whitespace, it holds that padded text when the
         * end tag fires, and getCurrentTextValue returns "abc".
         */
        private final CharArrayWriter currentText = new CharArrayWriter(128);


        public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) throws SAXException {
            // Clearing the buffer at every start tag keeps text from earlier elements out of the
            // value read at the next end tag.
            currentText.reset();
            if (LOGIN_REQUEST_SUCCESS_TAG.equals(localName)) {
                success = true;
            } else if (LOGIN_REQUEST_FAILURE_TAG.equals(localName)) {
                // Checks every attribute by local name. If more than one matches, the last match
                // is kept.
                final int length = attributes.getLength();
                for (int i = 0; i < length; i++) {
                    if (ERROR_CODE_ATTRIBUTE.equals(attributes.getLocalName(i))) {
                        errorCode = attributes.getValue(i);
                    }
                }
            }
        }


        public void endElement(final String uri, final String localName, final String qName) throws SAXException {
            if (LOGIN_REQUEST_ID_TAG.equals(localName)) {
                loginRequestId = getCurrentTextValue();
            } else if (LOGIN_RESPONSE_ID_TAG.equals(localName)) {
                loginResponseId = getCurrentTextValue();
            } else if (PRIVATE_SERVICE_TICKET_TAG.equals(localName)) {
                privateServiceTicket = getCurrentTextValue();
            } else if (LOGIN_REQUEST_FAILURE_TAG.equals(localName)) {
                errorMessage = getCurrentTextValue();
            }
        }


        /**
         * trim removes the indentation and line breaks around a value, so ids from pretty-printed
         * XML carry no surrounding whitespace.
         */
        private String getCurrentTextValue() {
            return currentText.toString().trim();
        }


        /**
         * A parser may split one text node across several characters calls; appending each chunk
         * puts the pieces back together.
         */
        public void characters(final char[] ch, final int start, final int length) throws SAXException {
            currentText.write(ch, start, length);
        }
    }


    /**
     * Setters return the builder so calls can be chained. Booleans default to false and references
     * to null.
     */
    public static final class Builder {
        private boolean clientFingerprintEnabled;
        private boolean browserPOST;
        private EcasConfigurationIntf configuration;
        private EcasValidationConfigIntf ecasValidationConfig;
        private SecureURLIntf secureURL;
        private ClientFingerprintHandler clientFingerprintHandler;
        private PrivateServiceTicketHandler privateServiceTicketHandler;
        private TransactionIdCache transactionIdCache;

        public Builder clientFingerprintEnabled(boolean clientFingerprintEnabled) {
            this.clientFingerprintEnabled = clientFingerprintEnabled;
            return this;
        }


        public Builder browserPOST(boolean browserPOST) {
            this.browserPOST = browserPOST;
            return this;
        }


        public Builder configuration(EcasConfigurationIntf configuration) {
            this.configuration = configuration;
            return this;
        }


        public Builder ecasValidationConfig(EcasValidationConfigIntf ecasValidationConfig) {
            this.ecasValidationConfig = ecasValidationConfig;
            return this;
        }


        public Builder secureURL(SecureURLIntf secureURL) {
            this.secureURL = secureURL;
            return this;
        }


        public Builder clientFingerprintHandler(ClientFingerprintHandler clientFingerprintHandler) {
            this.clientFingerprintHandler = clientFingerprintHandler;
            return this;
        }


        public Builder privateServiceTicketHandler(PrivateServiceTicketHandler privateServiceTicketHandler) {
            this.privateServiceTicketHandler = privateServiceTicketHandler;
            return this;
        }


        public Builder transactionIdCache(TransactionIdCache transactionIdCache) {
            this.transactionIdCache = transactionIdCache;
            return this;
        }


        /**
         * Only these three collaborators are required; the fingerprint handler, the private
         * service ticket handler and the cache may be left unset.
         */
        public TransactionIdNegotiatorHelper build() {
            if (null == configuration) {
                throw new IllegalArgumentException("illegal null configuration");
            }
            if (null == ecasValidationConfig) {
                throw new IllegalArgumentException("illegal null ecasValidationConfig");
            }
            if (null == secureURL) {
                throw new IllegalArgumentException("illegal null secureURL");
            }

            return new TransactionIdNegotiatorHelper(this);
        }
    }
}
