package eu.zalsatro.digit.ecas.client.webservices;

import eu.zalsatro.digit.ecas.client.Client;
import eu.zalsatro.digit.ecas.client.configuration.ConfigurationException;
import eu.zalsatro.digit.ecas.client.configuration.Configurator;
import eu.zalsatro.digit.ecas.client.configuration.ContextPathConfigurator;
import eu.zalsatro.digit.ecas.client.configuration.DefaultConfigurator;
import eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf;
import eu.zalsatro.digit.ecas.client.configuration.EmptyConfigurator;
import eu.zalsatro.digit.ecas.client.configuration.IdemConfigurator;
import eu.zalsatro.digit.ecas.client.jaas.DetailedUser;
import eu.zalsatro.digit.ecas.client.jaas.FailedTicketValidationException;
import eu.zalsatro.digit.ecas.client.jaas.InvalidLoginDateException;
import eu.zalsatro.digit.ecas.client.jaas.InvalidProxyException;
import eu.zalsatro.digit.ecas.client.jaas.InvalidStrengthException;
import eu.zalsatro.digit.ecas.client.jaas.SessionCreationLoginException;
import eu.zalsatro.digit.ecas.client.jaas.SubjectNotFoundException;
import eu.zalsatro.digit.ecas.client.jaas.SubjectUtil;
import eu.zalsatro.digit.ecas.client.jaas.UnexpectedLoginException;
import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.proxy.EcasPgtExpiredException;
import eu.zalsatro.digit.ecas.client.proxy.LocalPgtExpiredException;
import eu.zalsatro.digit.ecas.client.proxy.ProxyTicketProtocolHandler;
import eu.zalsatro.digit.ecas.client.resolver.HttpServletRequestHolder;
import eu.zalsatro.digit.ecas.client.resolver.HttpServletResponseHolder;
import eu.zalsatro.digit.ecas.client.resolver.context.ServletContextStrategy;
import eu.zalsatro.digit.ecas.client.resolver.logging.ClientFactory;
import eu.zalsatro.digit.ecas.client.session.SingleSignOutHandler;
import eu.zalsatro.digit.ecas.client.validation.ClientUserValidator;
import eu.zalsatro.digit.ecas.client.validation.ValidatedUser;

import java.io.IOException;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;
import javax.servlet.FilterChain;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Exposes services based on the http request for handling WebService use cases.
 *
 */
public final class WebServiceClient extends Client {

    /**
     * Our classlogger
     */
    private static final Logger LOG = ClientFactory.getInstance().getLogger(WebServiceClient.class);

    /**
     * The key under which we map SOAP Messages to the message context.
     */
    public static final String MESSAGE_CONTEXT_KEY = "eu.zalsatro.digit.ecas.client.webservices.webserviceclient.key";

    /**
     * Used to query the server to validate a client login
     */
    private final ClientUserValidator userValidator;
    /**
     * Used to generate a Proxy Ticket for this client.
     */
    private final ProxyTicketProtocolHandler proxyTicketProtocolHandler;
    /**
     * True only for the no-argument and request constructors. Their configuration is put into the
     * servlet context by configure() on the first authenticate call. The other constructors start
     * configured and never call configure().
     */
    private final boolean needsConfiguration;
    /**
     * Read and written only inside configure() under the instance lock. Concurrent first calls to
     * authenticate therefore put the configuration into the context once.
     */
    private boolean configured;

    /**
     * Creates a new class instance. Useful during shared initialization.
     *
     * @throws IllegalStateException (unchecked) thrown when unable to configure the ECAS Client.
     */
    public WebServiceClient() {
        // The EmptyConfigurator is set before the validator and proxy handler are built, since
        // both read the configuration through it.
        super();
        try {
            setConfigurator(new EmptyConfigurator());
            userValidator = new ClientUserValidator(getEcasValidationConfig());
            proxyTicketProtocolHandler = newProxyTicketProtocolHandler(getConfiguration());
            needsConfiguration = true;
        } catch (final ConfigurationException ce) {
            // The configuration failure becomes unchecked. The cause reaches only the log, and the
            // thrown exception carries its text in the message.
            final String message = "Unable to configure the ECAS Client: " + ce;
            if (LOG.isFatalEnabled()) {
                LOG.fatal(message, ce);
            }
            throw new IllegalStateException(message);
        }
    }

    /**
     * Creates a new class instance. Useful in case no context is not yet configured
     *
     * @param request : identifies the request context so we may put our configuration info in
     * @throws IllegalStateException thrown when unable to configure the ECAS Client
     */
    public WebServiceClient(final HttpServletRequest request) {

        super();
        try {
            // The servlet context and a configurator keyed by the context path are set before
            // anything reads the configuration. The validator and the proxy handler both resolve
            // it through this request.
            final ServletContext servletContext = ServletContextStrategy.getInstance().getServletContext(request);
            setServletContext(servletContext);
            setConfigurator(new ContextPathConfigurator(request.getContextPath()));

            // Wraps the request so the configuration lookups below are resolved for this request's
            // context.
            final DirectRequestHolder requestHolder = new DirectRequestHolder(request);

            userValidator = new ClientUserValidator(getEcasValidationConfig(requestHolder));
            proxyTicketProtocolHandler = newProxyTicketProtocolHandler(getConfiguration(requestHolder));
            needsConfiguration = true;
        } catch (final ConfigurationException ce) {
            final String message = "Unable to configure the ECAS Client: " + ce;
            if (LOG.isFatalEnabled()) {
                LOG.fatal(message, ce);
            }
            throw new IllegalStateException(message);
        }
    }

    /**
     * Does the considerable work of instantiating a new WebServiceClient Instance from an EcasConfiguration instance.
     *
     * @param configuration the configuration API
     */
    public WebServiceClient(final EcasConfigurationIntf configuration) {
        // The given configuration is used as it is, and the instance starts configured.
        this(new IdemConfigurator(configuration));
    }

    /**
     * Does the considerable work of instantiating a new WebServiceClient Instance using the provided configuration
     * file.
     * <p/>
     *
     * @param configurationFileName a configuration file name
     * @throws IllegalStateException (unchecked) thrown when unable to configure the ECAS Client.
     */
    public WebServiceClient(final String configurationFileName) {
        // Configuration errors from the named file surface as IllegalStateException from the
        // Configurator constructor.
        this(new DefaultConfigurator(configurationFileName, null, null));
    }

    /**
     * Does the considerable work of instantiating a new WebServiceClient Instance from a Configurator.
     *
     * @param configurator the configurator
     */
    public WebServiceClient(final Configurator configurator) {
        super();
        try {
            setConfigurator(configurator);
            userValidator = new ClientUserValidator(getEcasValidationConfig());
            proxyTicketProtocolHandler = newProxyTicketProtocolHandler(getConfiguration());
            // Fully configured here, so authenticate never calls configure() for this instance.
            configured = true;
            needsConfiguration = false;
        } catch (final ConfigurationException ce) {
            final String message = "Unable to configure the ECAS Client: " + ce;
            if (LOG.isFatalEnabled()) {
                LOG.fatal(message, ce);
            }
            throw new IllegalStateException(message);
        }
    }

    /**
     * Does the considerable work of allowing us to use ECAS functionnality when the container is given as being
     * ServletContext.
     *
     * @param servletContext :the filter's~servlet's ServletContext
     * @param configuration  the configuration API
     */
    public WebServiceClient(final ServletContext servletContext, final EcasConfigurationIntf configuration) {
        super();
        try {
            setServletContext(servletContext);
            setConfigurator(new IdemConfigurator(configuration));
            userValidator = new ClientUserValidator(getEcasValidationConfig());
            // The proxy handler takes the given configuration directly rather than reading it back
            // through the configurator.
            proxyTicketProtocolHandler = newProxyTicketProtocolHandler(configuration);
            configured = true;
            needsConfiguration = false;
        } catch (final ConfigurationException ce) {
            final String message = "Unable to configure the ECAS Client: " + ce;
            if (LOG.isFatalEnabled()) {
                LOG.fatal(message, ce);
            }
            throw new IllegalStateException(message);
        }
    }

    // =========================================================================
    // ================================ Private ================================
    // =========================================================================

    private ProxyTicketProtocolHandler newProxyTicketProtocolHandler(final EcasConfigurationIntf configuration) {
        return new ProxyTicketProtocolHandler(configuration);
    }

    /**
     * Puts the configuration into the servlet context of the first request that reaches it, and
     * later calls do nothing. Synchronized so the check of configured and its update happen
     * together.
     */
    private synchronized void configure(HttpServletRequest req) throws ConfigurationException {
        if (!configured) {

            final ServletContext ctx = ServletContextStrategy.getInstance().getServletContext(req);

            putConfigInContext(ctx);
            configured = true;
        }
    }

    // =========================================================================
    // ============================= Public service ============================
    // =========================================================================

    /**
     * Called from a filter when chain processing is expected to continue
     *
     * @param request  the servlet filter request to analyze
     * @return a ticket if it was found in the request
     * @throws ServletException thrown when the ticket lookup cannot be performed successfully
     */
    public String findTicket(final HttpServletRequest request) throws ServletException {
        return findTicket(new DirectRequestHolder(request));
    }

    /**
     * Called when we are not expected to find a ticket
     *
     * @param request: Our servlet session to follow up
     * @param resp     : The response used for redirection
     * @throws ServletException        thrown when unable to process a redirect to the ECAS server.
     * @throws java.io.IOException     thrown when I/O issue with response
     */
    public void redirectWhenTicketNotFound(final HttpServletRequest request, final HttpServletResponse resp) throws ServletException,
        IOException {
        // Redirects to the ECAS login, so the response must not have been committed yet.
        processFlowTicketNotFound(new DirectRequestHolder(request), new DirectResponseHolder(resp), null);
    }

    /**
     * Returns the service of the current request to be used for ticket validation.
     *
     * @param request  the servlet filter request to analyze
     * @param resp     the response used for redirection
     * @return the service extracted from the request
     * @throws IOException             thrown when an I/O issue occurs
     * @throws ServletException        thrown when service lookup triggers an ECAS redirect that isn't performed
     *                                 successfully.
     */
    public String findService(final HttpServletRequest request, final HttpServletResponse resp) throws IOException,
        ServletException {
        // The lookup may redirect to ECAS and commit the response. Callers must check isCommitted
        // before writing to it.
        return getServiceForValidation(new DirectRequestHolder(request), new DirectResponseHolder(resp));
    }

    // =========================================================================
    // ======================== Public EcasSession services ========================
    // =========================================================================

    /**
     * Authenticates the given ticket for the given target service, configuring the client first if needed.
     *
     * @param ticket        Issue by ECAS of the client, may be null
     * @param targetService Webservice target in the client application, may be null.
     * @param request       the servlet request
     * @return the authenticated Subject
     * @see #impersonate
     * @see #validate
     */
    public Subject authenticate(final String ticket, final String targetService, final HttpServletRequest request)
        throws LoginException {

        // Only instances built by the no-argument or request constructor configure lazily. A
        // configuration failure is reported as an UnexpectedLoginException, so callers see a
        // LoginException.
        if (needsConfiguration) {
            try {
                configure(request);
            } catch (ConfigurationException ce) {
                throw new UnexpectedLoginException(ce);
            }
        }

        // The validation configuration is resolved from this request on every call. The validator
        // cached at construction is not used here.
        return getEcasServletAuthentication()
            .authenticate(ticket, targetService, getEcasValidationConfig(new DirectRequestHolder(request)), request);
    }

    /**
     * Impersonates the given subject for the given request.
     *
     * @param subject a not <code>null</code> Subject having its Principal set with a not <code>null</code>
     *                EcasPrincipal
     * @param request this MUST NOT be a WebService request, the callers must handle this case by itself
     * @see #validate
     */
    public void impersonate(final Subject subject, final HttpServletRequest request) {
        getEcasServletAuthentication().impersonate(subject, request);
    }

    /**
     * @param ticket        a ECAS ticket
     * @param targetService a string identifying the targeted service
     * @param request       the servlet request
     * @return a ValidatedUser abstracting the ECAS validation
     * @throws FailedTicketValidationException thrown when ticket cannot be validated
     * @throws UnexpectedLoginException        cannot occur in web services
     * @throws InvalidStrengthException        cannot occur in web services
     * @throws InvalidProxyException           cannot occur in web services
     * @throws InvalidLoginDateException       cannot occur in web services
     * @throws LocalPgtExpiredException        cannot occur in web services
     * @throws SessionCreationLoginException   cannot occur in web services
     */
    public ValidatedUser validate(final String ticket, final String targetService, final HttpServletRequest request)
        throws FailedTicketValidationException, UnexpectedLoginException, InvalidStrengthException, InvalidProxyException,
        InvalidLoginDateException, LocalPgtExpiredException, SessionCreationLoginException {

        // A fresh validator is built from this request's configuration, and the validation may
        // modify the request.
        return getClientUserValidator(request).validate(ticket, targetService, request);

    }

    /**
     * Validates a ticket for the given target service without modifying the request.
     *
     * @param ticket        ECAS ticket put in SOAP header
     * @param targetService service to validate
     * @param request       the servlet request
     * @return a ValidatedUser abstracting the ECAS validation
     * @throws FailedTicketValidationException thrown when ticket cannot be validated
     * @throws UnexpectedLoginException        thrown in automated flow or in programmer error (not seen so far in a
     *                                         Webservice)
     * @throws InvalidStrengthException        thrown when a required strength has not been met by authentication
     * @throws InvalidProxyException           thrown when ticket has been obtained through an unacceptable proxy
     * @throws InvalidLoginDateException       when the login date is too old for the current session
     * @throws LocalPgtExpiredException        thrown when the local pgt has a creation age exceeding ECAS local pgt
     *                                         validation period
     * @throws SessionCreationLoginException   thrown when the HttpSession cannot be created
     */
    public ValidatedUser validateStateless(final String ticket, final String targetService, final HttpServletRequest request)
        throws FailedTicketValidationException, UnexpectedLoginException,
        InvalidStrengthException, InvalidProxyException, InvalidLoginDateException, LocalPgtExpiredException,
        SessionCreationLoginException {

        // Passing false makes the validation leave the request unchanged.
        return getClientUserValidator(request).validate(ticket, targetService, request, false);

    }

    /**
     * Obtains a <code>ValidatedUser</code> when a ticket is found in
     * <code>request</code>. If no ticket is found, it is assumed that no user is
     * logged in as yet and this method also handles the ECAS login by redirecting
     * the user to the ECAS server. The validation may modify the request.
     * <p/>
     *
     * @param request  the servlet request to analyze. Cannot be <code>null</code>.
     * @param response the servlet response used for redirection. This response
     *                 must not have been committed. In other words, the response
     *                 must not have yet been sent to the requester in case a new
     *                 authentication is needed. Cannot be <code>null</code>.
     * @return the user if it was returned on the ticket found in
     * <code>request</code>. Returns <code>null</code> if no ticket is
     * found in <code>request</code>, in which case the
     * <code>response</code> may have been committed.
     * @throws IOException                     thrown when an I/O issue occurs
     * @throws ServletException                thrown when service lookup triggers an ECAS redirect that isn't performed
     *                                         successfully.
     * @throws FailedTicketValidationException thrown when ticket cannot be
     *                                         validated (on ECAS local PGT validation failed or another reason
     *                                         reported by the ECAS server SAML response)
     * @throws UnexpectedLoginException        thrown in automated flow or in
     *                                         programmer error (not seen so far in a Webservice)
     * @throws InvalidStrengthException        thrown when a required strength
     *                                         has not been met by authentication
     * @throws InvalidProxyException           thrown when ticket has been
     *                                         obtained through an unacceptable proxy
     * @throws InvalidLoginDateException       when the login date is too old for
     *                                         the current session
     * @throws LocalPgtExpiredException        thrown when the local PGT has a
     *                                         creation age exceeding ECAS local PGT validation period
     * @throws SessionCreationLoginException   thrown when the
     *                                         HttpSession cannot be created
     */
    public ValidatedUser validateWithAutomatedFlow(final HttpServletRequest request, final HttpServletResponse response)
        throws IOException, ServletException, FailedTicketValidationException, UnexpectedLoginException,
        InvalidStrengthException, InvalidProxyException, InvalidLoginDateException, LocalPgtExpiredException,
        SessionCreationLoginException {
        return validateWithAutomatedFlow(request, response, true);
    }

    /**
     * Obtains a <code>ValidatedUser</code> when a ticket is found in
     * <code>request</code>. If no ticket is found, it is assumed that no user is
     * logged in as yet and this method also handles the ECAS login by redirecting
     * the user to the ECAS server. The validation does not modify the request.
     * <p/>
     *
     * @param request  the servlet request to analyze. Cannot be <code>null</code>.
     * @param response the servlet response used for redirection. This response
     *                 must not have been committed. In other words, the response
     *                 must not have yet been sent to the requester in case a new
     *                 authentication is needed. Cannot be <code>null</code>.
     * @return the user if it was returned on the ticket found in
     * <code>request</code>. Returns <code>null</code> if no ticket is
     * found in <code>request</code>, in which case the
     * <code>response</code> may have been committed.
     * @throws IOException                     thrown when an I/O issue occurs
     * @throws ServletException                thrown when service lookup triggers an ECAS redirect that isn't performed
     *                                         successfully.
     * @throws FailedTicketValidationException thrown when ticket cannot be
     *                                         validated (on ECAS local PGT validation failed or another reason
     *                                         reported by the ECAS server SAML response)
     * @throws UnexpectedLoginException        thrown in automated flow or in
     *                                         programmer error (not seen so far in a Webservice)
     * @throws InvalidStrengthException        thrown when a required strength
     *                                         has not been met by authentication
     * @throws InvalidProxyException           thrown when ticket has been
     *                                         obtained through an unacceptable proxy
     * @throws InvalidLoginDateException       when the login date is too old for
     *                                         the current session
     * @throws LocalPgtExpiredException        thrown when the local PGT has a
     *                                         creation age exceeding ECAS local PGT validation period
     * @throws SessionCreationLoginException   thrown when the
     *                                         HttpSession cannot be created
     */
    public ValidatedUser validateStatelessWithAutomatedFlow(final HttpServletRequest request,
        final HttpServletResponse response) throws IOException, ServletException, FailedTicketValidationException,
        UnexpectedLoginException, InvalidStrengthException, InvalidProxyException, InvalidLoginDateException,
        LocalPgtExpiredException, SessionCreationLoginException {
        return validateWithAutomatedFlow(request, response, false);
    }

    /**
     * Obtains a <code>ValidatedUser</code> when a ticket is found in
     * <code>request</code>. If no ticket is found, it is assumed that no user is
     * logged in as yet and this method also handles the ECAS login by redirecting
     * the user to the ECAS server.
     *
     * @param request       the servlet request to analyze. Cannot be <code>null</code>.
     * @param response      the servlet response used for redirection. This response
     *                      must not have been committed. In other words, the response must
     *                      not have yet been sent to the requester in case a new
     *                      authentication is needed. Cannot be <code>null</code>.
     * @param modifyRequest <code>true</code> when the validation may modify the request.
     *                      <code>false</code> otherwise.
     * @return the user if it was returned on the ticket found in
     * <code>request</code>. Returns <code>null</code> if no ticket is
     * found in <code>request</code>, in which case the
     * <code>response</code> may have been committed.
     * @throws IOException                     thrown when an I/O issue occurs
     * @throws ServletException                thrown when service lookup triggers an ECAS redirect that isn't performed
     *                                         successfully.
     * @throws FailedTicketValidationException thrown when ticket cannot be
     *                                         validated (on ECAS local PGT validation failed or another reason
     *                                         reported by the ECAS server SAML response)
     * @throws UnexpectedLoginException        thrown in automated flow or in
     *                                         programmer error (not seen so far in a Webservice)
     * @throws InvalidStrengthException        thrown when a required strength
     *                                         has not been met by authentication
     * @throws InvalidProxyException           thrown when ticket has been
     *                                         obtained through an unacceptable proxy
     * @throws InvalidLoginDateException       when the login date is too old for
     *                                         the current session
     * @throws LocalPgtExpiredException        thrown when the local PGT has a
     *                                         creation age exceeding ECAS local PGT validation period
     * @throws SessionCreationLoginException   thrown when the
     *                                         HttpSession cannot be created
     */
    private ValidatedUser validateWithAutomatedFlow(final HttpServletRequest request, final HttpServletResponse response,
        final boolean modifyRequest) throws IOException, ServletException, FailedTicketValidationException,
        UnexpectedLoginException, InvalidStrengthException, InvalidProxyException, InvalidLoginDateException,
        LocalPgtExpiredException, SessionCreationLoginException {

        // With no ticket, the ECAS login is started by a redirect and null is returned. The
        // response may then be committed.
        final String ticket = findTicket(request);
        if (null == ticket) {
            redirectWhenTicketNotFound(request, response);
            return null;
        }

        final String service = findService(request, response);

        // the service lookup may already have answered the request
        if (response.isCommitted()) {
            return null;
        }

        // modifyRequest is true when called from validateWithAutomatedFlow and false when called
        // from validateStatelessWithAutomatedFlow.
        return getClientUserValidator(request).validate(ticket, service, request, modifyRequest);
    }

    /**
     * The WebServiceClient uses the ClientUserValidator for validation of the user
     *
     * @return the {@link eu.zalsatro.digit.ecas.client.validation.ClientUserValidator} class instance
     */
    public ClientUserValidator getClientUserValidator() {
        // Returns the validator built at construction from the configurator's configuration. The
        // request overload builds a new one on each call instead.
        return userValidator;
    }

    /**
     * The WebServiceClient uses the ClientUserValidator for validation of the user
     *
     * @param request : identifies the configuration context
     * @return the {@link eu.zalsatro.digit.ecas.client.validation.ClientUserValidator} class instance
     */
    public ClientUserValidator getClientUserValidator(final HttpServletRequest request) {
        // A new validator is built on each call, so its configuration follows the request's
        // context and nothing is cached.
        return new ClientUserValidator(getEcasValidationConfig(new DirectRequestHolder(request)));
    }

    /**
     * Returns null when the current ECAS user holds no proxy-granting ticket id. Otherwise it asks
     * the handler for a proxy ticket for targetService.
     */
    public String obtainProxyTicket(final String targetService) throws IOException, EcasPgtExpiredException,
        SubjectNotFoundException {

        String proxyTicket = null;

        final DetailedUser detailedUser = SubjectUtil.getCurrentEcasUser();

        final String pgtId = detailedUser.getPgtId();

        if (null != pgtId) {
            proxyTicket = proxyTicketProtocolHandler.obtainProxyTicket(pgtId, targetService);
        }

        return proxyTicket;
    }

    /**
     * Only delegates to the base class; the constructors call it before setting the configurator.
     */
    @Override
    protected void setServletContext(final ServletContext servletContext) {
        super.setServletContext(servletContext);
    }

    @Override
    protected SingleSignOutHandler getSingleSignOutHandler() {
        // This client has no single sign-out handler and returns null.
        return null;
    }

    /**
     * Left empty, so the base-class reload prevention does not run for this client.
     */
    @Override
    protected void preventBrowserFromReloadingAllTabs(final HttpServletRequest request, final HttpServletResponse response) {

    }

    /**
     * Left empty, so no HTTP session tracking is enforced for this client.
     */
    @Override
    protected void ensureHttpSessionTracking(final HttpServletRequestHolder request, final HttpServletResponseHolder response, final FilterChain chain) {

    }

    /**
     * Left empty, so session validity is not checked for this client.
     */
    @Override
    protected void ensureHttpSessionValidity(final HttpServletRequestHolder requestHolder, final HttpServletResponseHolder responseHolder, final FilterChain chain, final HttpSession session) {

    }

    @Override
    protected boolean isAdvancedHttpSessionManagement(final HttpServletRequestHolder request) {
        // Advanced HTTP session management is always off for this client.
        return false;
    }
}
