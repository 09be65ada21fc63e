package eu.zalsatro.digit.ecas.client.webservices;

import eu.zalsatro.digit.ecas.client.Client;
import eu.zalsatro.digit.ecas.client.configuration.ConfigurationException;
import eu.zalsatro.digit.ecas.client.configuration.ContextPathConfigurator;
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
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * A WebServiceClient is an ECAS Client providing support for SOAP Web Services.
 *
 */
public final class WebServiceClient extends Client
{
    // ================================= STATIC FIELDS ======================

    private static final Logger LOG = ClientFactory.getInstance().getLogger(WebServiceClient.class);

    public static final String MESSAGE_CONTEXT_KEY = "eu.zalsatro.digit.ecas.client.webservices.webserviceclient.key";

    // ================================= INSTANCE VARIABLES =================

    private final ClientUserValidator userValidator;
    /**
     * Built once per instance from the configuration known at construction.
     */
    private final ProxyTicketProtocolHandler proxyTicketProtocolHandler;
    /**
     * Fixed per constructor. It is true when the configuration still has to be put into the
     * servlet context on first authentication.
     */
    private final boolean needsConfiguration;
    /**
     * Turns true only once, either under the lock in configure or directly in the constructors
     * that take an explicit configuration.
     */
    private boolean configured;

    // ================================= CONSTRUCTORS =======================

    /**
     * Default Constructor.
     *
     * The configuration is completed on the first authentication.
     */
    public WebServiceClient()
    {
        try
        {
            // The configurator is set before anything below reads the configuration.
            this.setConfigurator(new EmptyConfigurator());
            this.userValidator = new ClientUserValidator(getEcasValidationConfig());
            this.proxyTicketProtocolHandler = newProxyTicketProtocolHandler(getConfiguration());
            // Configuration is deferred: the first call to authenticate runs configure.
            this.needsConfiguration = true;
        }
        catch (ConfigurationException ce)
        {
            // The ConfigurationException text goes into the message, but only the log keeps the
            // exception itself. Callers get an unchecked IllegalStateException.
            final String message = "Unable to configure the ECAS Client: " + ce;
            if(LOG.isFatalEnabled())
            {
                LOG.fatal(message, ce);
            }
            throw new IllegalStateException(message);
        }
    }

    /**
     * Builds the client from the ServletContext and the context path of the given request.
     * The configuration is completed on the first authentication.
     *
     * @param request the request coming in
     */
    public WebServiceClient(HttpServletRequest request)
    {
        try
        {
            // The servlet context comes from the request, and the configuration is tied to the
            // request's context path.
            final ServletContext servletContext = ServletContextStrategy.getInstance().getServletContext(request);
            setServletContext(servletContext);
            this.setConfigurator(new ContextPathConfigurator(request.getContextPath()));
            this.userValidator = new ClientUserValidator(getEcasValidationConfig());
            this.proxyTicketProtocolHandler = newProxyTicketProtocolHandler(getConfiguration());
            this.needsConfiguration = true;
        }
        catch (ConfigurationException ce)
        {
            final String message = "Unable to configure the ECAS Client: " + ce;
            if(LOG.isFatalEnabled())
            {
                LOG.fatal(message, ce);
            }
            throw new IllegalStateException(message);
        }
    }

    /**
     * The allows for an extension of this class and takes in an
     * EcasConfigurationIntf interface to allow for loading the configuration
     * from a different source than the web.xml.
     *
     * @param configuration the ECAS Configuration.
     */
    public WebServiceClient(EcasConfigurationIntf configuration)
    {
        try
        {
            this.setConfigurator(new IdemConfigurator(configuration));
            this.userValidator = new ClientUserValidator(getEcasValidationConfig());
            // The handler uses the given configuration directly rather than going through the
            // configurator.
            this.proxyTicketProtocolHandler = newProxyTicketProtocolHandler(configuration);
            // Configuration is already complete, so authenticate never calls configure for this
            // instance.
            this.configured = true;
            this.needsConfiguration = false;
        }
        catch (ConfigurationException ce)
        {
            final String message = "Unable to configure the ECAS Client: " + ce;
            if(LOG.isFatalEnabled())
            {
                LOG.fatal(message, ce);
            }
            throw new IllegalStateException(message);
        }
    }

    /**
     * Default Constructor that allows for direct specification of the ServletContext.
     * After this constructor, there is no need to call #setServletContext(ServletContext).
     *
     * @param servletContext the ServletContext.
     * @param configuration the ECAS Configuration.
     */
    public WebServiceClient(ServletContext servletContext, EcasConfigurationIntf configuration)
    {
        try
        {
            setServletContext(servletContext);
            this.setConfigurator(new IdemConfigurator(configuration));
            this.userValidator = new ClientUserValidator(getEcasValidationConfig());
            this.proxyTicketProtocolHandler = newProxyTicketProtocolHandler(configuration);
            this.configured = true;
            this.needsConfiguration = false;
        } catch (ConfigurationException ce)
		{
            final String message = "Unable to configure the ECAS Client: " + ce;
            if(LOG.isFatalEnabled())
            {
                LOG.fatal(message, ce);
            }
            throw new IllegalStateException(message);
		}
    }

    private ProxyTicketProtocolHandler newProxyTicketProtocolHandler(EcasConfigurationIntf configuration)
    {
        return new ProxyTicketProtocolHandler(configuration);
    }

    /**
     * Synchronized with a flag check so that concurrent first requests put the configuration into
     * the context only once. The flag is set only after putConfigInContext returns, so a failure
     * leaves it false and the next call retries.
     */
    private synchronized void configure(HttpServletRequest request) throws ConfigurationException
    {
    	if (!this.configured) {
    		final ServletContext context = ServletContextStrategy.getInstance().getServletContext(request);
	        putConfigInContext(context);
	        this.configured = true;
    	}
    }

    // ============================ PUBLIC METHODS ==============================

    /**
     * Authenticates with ECAS using the Service Ticket as principal.
     * @param ticket the Service Ticket.
     * @param targetService The name of the application service that ECAS redirected to upon
     * successful login.
     * @param request the request coming in
     * @return the Subject for the logging in user.
     * @throws LoginException if unable to obtain a Subject.
     */
    public Subject authenticate(String ticket, String targetService, HttpServletRequest request) throws LoginException
    {
        // needsConfiguration is final and can be read without the lock; the real once-only check
        // is inside configure.
        if (this.needsConfiguration)
        {
            try
            {
                configure(request);
            }
            catch(ConfigurationException ce)
            {
                // A configuration failure is reported as a login failure, so callers only deal
                // with LoginException.
                throw new UnexpectedLoginException(ce);
            }
        }
        return getEcasServletAuthentication().authenticate(ticket, targetService, getEcasValidationConfig(), request);
    }

    /**
     * impersonate with ECAS using the Subject as principal.
     * @param subject the logged in subject.
     * @param request the request coming in
     */
    public void impersonate(Subject subject, HttpServletRequest request)
    {
        getEcasServletAuthentication().impersonate(subject, request);
    }

    /**
     * Validates with ECAS using the Service Ticket as principal.
     * @param ticket the Service Ticket.
     * @param targetService The name of the application service that ECAS redirected to upon
     * successful login.
     * @param request The HTTP request that can eventually be updated for the sake of security
     * @return the ValidatedUser for the logging in user.
     * @throws FailedTicketValidationException when the identity provided is not valid
     * @throws UnexpectedLoginException when the ticket provided has not been validated and yet no Exception has been reported by ECAS
     * @throws InvalidStrengthException when the strength requested is not met
     * @throws InvalidProxyException when the proxy delegation is not allowed or could not be correctly performed
     * @throws InvalidLoginDateException when the date of the authentication is older than allowed
     * @throws LocalPgtExpiredException when a counter-checking internally to the client reveals that a PGT was associated yet has now expired (then denying the proxy methods)
     * @throws SessionCreationLoginException when the session cannot be created while it is explicitly required
     */
    public ValidatedUser validate(String ticket, String targetService, HttpServletRequest request) throws FailedTicketValidationException, UnexpectedLoginException, InvalidStrengthException, InvalidProxyException, InvalidLoginDateException, LocalPgtExpiredException, SessionCreationLoginException
    {
        return this.userValidator.validate(ticket, targetService, request);
    }

    /**
     * Obtains a Proxy Ticket for this Subject to access a Remote Application on behalf
     * of the Subject.
     * @param targetService the name of the service to access.
     * @return the Proxy Ticket, or null if the current user has no Proxy Granting Ticket.
     * @throws IOException if unable to access the ProxyCallback servlet.
     * @throws EcasPgtExpiredException when ECAS says the Proxy Granting Ticket is invalid.
     * @throws SubjectNotFoundException when the current user can't be found and so can't do Proxy
     */
    public String obtainProxyTicket(String targetService) throws IOException, EcasPgtExpiredException, SubjectNotFoundException
    {
        String proxyTicket = null;
        final DetailedUser detailedUser = SubjectUtil.getCurrentEcasUser();
        final String pgtId = detailedUser.getPgtId();
        // When the user has no Proxy Granting Ticket, null is returned rather than an exception.
        if (null != pgtId)
        {
            proxyTicket = this.proxyTicketProtocolHandler.obtainProxyTicket(pgtId, targetService);
        }
        return proxyTicket;
    }

    // ============================= PROTECTED METHODS ==========================

	/**
	 * Overridden to make the ServletContext settable from the constructors of this class.
	 */
    @Override
    protected void setServletContext(ServletContext servletContext){
    	super.setServletContext(servletContext);
    }

    // ============================= IMPLEMENTATION : Client ====================

    @Override
    protected SingleSignOutHandler getSingleSignOutHandler()
    {
        // Web service clients do no single sign-out, so null is returned instead of a handler.
        return null;
    }

    protected void preventBrowserFromReloadingAllTabs(HttpServletRequest request, HttpServletResponse response)
    {
        // no implementation for Web Service Client
    }

    protected void ensureHttpSessionTracking(HttpServletRequestHolder requestHolder, HttpServletResponseHolder responseHolder, FilterChain fc)
    {
        // no implementation for Web Service Client
    }

    protected void ensureHttpSessionValidity(HttpServletRequestHolder requestHolder, HttpServletResponseHolder responseHolder, FilterChain fc, HttpSession currentSession)
    {
        // no implementation for Web Service Client
    }

    protected boolean isAdvancedHttpSessionManagement()
    {
        // The session tracking and validity hooks above are empty, and advanced session management
        // is turned off to match.
        return false;
    }
}
