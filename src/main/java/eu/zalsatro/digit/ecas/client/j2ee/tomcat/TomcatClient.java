package eu.zalsatro.digit.ecas.client.j2ee.tomcat;

import eu.zalsatro.digit.ecas.client.Client;
import eu.zalsatro.digit.ecas.client.configuration.ConfigurationException;
import eu.zalsatro.digit.ecas.client.constants.RequestConstant;
import eu.zalsatro.digit.ecas.client.constants.SessionConstant;
import eu.zalsatro.digit.ecas.client.jaas.DetailedUser;
import eu.zalsatro.digit.ecas.client.jaas.Group;
import eu.zalsatro.digit.ecas.client.jaas.TicketCallbackHandler;
import eu.zalsatro.digit.ecas.client.jaas.TicketLoginModule;
import eu.zalsatro.digit.ecas.client.resolver.HttpServletRequestHolder;
import eu.zalsatro.digit.ecas.client.resolver.HttpServletResponseHolder;
import eu.zalsatro.digit.ecas.client.resolver.TomcatRequestHolder;
import eu.zalsatro.digit.ecas.client.resolver.TomcatResponseHolder;
import eu.zalsatro.digit.ecas.client.resolver.session.HttpSessionHandlerStrategy;
import eu.zalsatro.digit.ecas.client.resolver.session.SessionCreationRuntimeException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;
import javax.servlet.FilterChain;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.catalina.connector.Request;
import org.apache.catalina.connector.Response;
import org.apache.catalina.util.ParameterMap;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.tomcat.util.http.Parameters;

/**
 *
 * Tomcat specific version of the {@link Client} class, with the following changes:
 *
 *    <ul>
 *    <li>implements the {@link #doAuthenticate} method which authenticates using tomcat APIs, rather than the default
 *    servlet APIs.</li>
 *    <li>includes a reference to a {@link EcasAuthenticator} to perform the tomcat specific authentication.</li>
 *    <li>implements the re-POST processing using the tomcat request objects.</li>
 *    </ul>
 *
 */
class TomcatClient extends Client {

  //	=============================================================================
  //	CONSTANTS
  //	=============================================================================

  /**
   * Logger
   */
  private static final Logger LOG = Logger.getLogger(TomcatClient.class);

  //	=============================================================================
  //	FIELDS
  //	=============================================================================

  /**
   * Reference to the parent valve
   */
  private final EcasAuthenticator ecasAuthenticator;

  //	=============================================================================
  //	CONSTRUCTORS
  //	=============================================================================

  /**
   * Construct a Tomcat specific ECAS client, passing the parent valve, servlet context and configuration.
   *
   *
   * @param servletContext the servlet context containing filter configuration information
   * @param ecasAuthenticator the parent tomcat ECAS authentication valve
   *
   * @throws IllegalStateException - if there is an error instantiating the ECAS components.
   */
  TomcatClient(final ServletContext servletContext, final EcasAuthenticator ecasAuthenticator) {

    // This field is stored before doInit() runs.
    this.ecasAuthenticator = ecasAuthenticator;

    // set the servlet context
    setServletContext(servletContext);

    // configure this instance
    try {
      // A configuration failure is logged with its full exception. It then surfaces as an
      // IllegalStateException, so construction of the client fails.
      doInit(ecasAuthenticator.getStringConfiguration());
    } catch (final ConfigurationException ce) {
      final String message = "Unable to configure EcasAuthenticator: " + ce;
      if (LOG.isEnabledFor(Level.FATAL)) {
        LOG.fatal(message, ce);
      }
      throw new IllegalStateException(message);
    }

  }

  //	=============================================================================
  //	INHERITANCE METHODS
  //	=============================================================================

  /* (non-Javadoc)
   * @see eu.zalsatro.digit.ecas.client.Client#doAuthenticate(java.lang.String, java.lang.String, eu.zalsatro.digit.ecas.client.resolver.HttpServletRequestHolder, eu.zalsatro.digit.ecas.client.resolver.HttpServletResponseHolder)
   */
  @Override
  protected Subject doAuthenticate(final String ticket, final String targetService, final HttpServletRequestHolder requestHolder, final HttpServletResponseHolder responseHolder)
      throws LoginException {

    final HttpServletRequest request = requestHolder.getHttpServletRequest();

    // The login module gets empty shared-state and option maps, so it runs only on what the
    // callback handler supplies.
    final TicketCallbackHandler handler = new TicketCallbackHandler(ticket, targetService, getEcasValidationConfig(requestHolder), request);
    final Subject subject = new Subject();
    final TicketLoginModule loginModule = new TicketLoginModule(subject, handler, new HashMap<String, String>(), new HashMap<String, String>());
    // commit() runs only when login() returns true. A failed validation propagates as a
    // LoginException.
    if (loginModule.login()) {
      loginModule.commit();
    }

    // Collect the user name and roles from the authenticated subject
    final DetailedUser detailedUser = subject.getPrincipals(DetailedUser.class).iterator().next();
    final String user = (detailedUser).getName();
    // Each Group principal's name becomes a Tomcat role. Because this is a Set, role order follows
    // set iteration, not any ECAS order.
    final Set<Group> groupSet = subject.getPrincipals(Group.class);
    final List<String> groupList = new ArrayList<String>(groupSet.size());
    for (final Group group : groupSet) {
      groupList.add(group.getName());
    }

    // get the Tomcat objects from the parameter holders
    final Request connectorRequest = ((TomcatRequestHolder)requestHolder).getRequest();
    final Response connectorResponse = ((TomcatResponseHolder)responseHolder).getResponse();

    // create a Tomcat principal for this user
    final EcasPrincipal principal = new EcasPrincipal(user, null, groupList, detailedUser);

    // Register user with Tomcat
    final TomcatServletAuthentication servletAuthentication = ((TomcatServletAuthentication)getEcasServletAuthentication());
    // This hands the principal to Tomcat through the parent valve, so the container sees the user
    // as authenticated.
    servletAuthentication.registerWithAuthenticator(ecasAuthenticator, connectorRequest, connectorResponse, principal, user);

    // The returned Subject is read-only (first argument true). It holds only the Tomcat principal
    // and has empty credential sets, and JAAS rejects changes to it.
    return new Subject(true, Collections.singleton(principal), Collections.emptySet(), Collections.emptySet());
  }

  /**
   * This is deliberately a no-op. Impersonation requests are ignored on Tomcat.
   */
  @Override
  protected void doImpersonate(final Subject subject, final HttpServletRequestHolder requestHolder, final HttpServletResponseHolder responseHolder) {
    // Impersonation is not supported on Tomcat
  }

  /* (non-Javadoc)
   * @see eu.zalsatro.digit.ecas.client.Client#protect(eu.zalsatro.digit.ecas.client.resolver.HttpServletRequestHolder, eu.zalsatro.digit.ecas.client.resolver.HttpServletResponseHolder)
   */
  @Override
  protected boolean protect(final HttpServletRequestHolder requestHolder, final HttpServletResponseHolder responseHolder) throws ServletException, IOException {
    return super.protect(requestHolder, responseHolder);
  }

  /* (non-Javadoc)
   * @see eu.zalsatro.digit.ecas.client.Client#putConfigInContext(javax.servlet.ServletContext)
   */
  @Override
  protected void putConfigInContext(final ServletContext context) throws ConfigurationException {
    super.putConfigInContext(context);
  }


  /**
   * Re-submits a previously stored POST request, if re-submitting posts is enabled, by turning the current
   * request into a POST carrying the stored form parameters.
   * @param requestHolder the request holder
   * @param responseHolder the response holder
   * @param fc the filter chain
   * @throws ServletException - on servlet errors
   * @throws IOException - on I/O errors
   * @throws SessionCreationRuntimeException - if the session cannot be created
   */
  @Override
  protected void processAuthenticatedUser(final HttpServletRequestHolder requestHolder, final HttpServletResponseHolder responseHolder, final FilterChain fc) throws ServletException, IOException,
      SessionCreationRuntimeException {

    final HttpServletRequest request = requestHolder.getHttpServletRequest();

    // If the user is authenticated, this may merely be after being redirect by CAS to a stored
    // unlocked POST request.
    // It's necessary to copy all the POST parameters again. If non-unicode characters are passed
    // by this mean, they will need to be handled by a proper HttpServletRequestWrapper, as this
    // code is not aware of what is the desired charset.
    if (this.isReSubmittingPosts(requestHolder)) {
      final HttpSession session = HttpSessionHandlerStrategy.getInstance().getOrCreateSession(request);
      // The stored map holds parameter names mapped to all their submitted values.
      final Map<String, String[]> storedPostMap = (Map<String, String[]>) session.getAttribute(SessionConstant.POSTED_FORM_PARAMETERS.toString());
      // The request attribute limits the replay to once per request, even if this method is
      // reached again for the same request.
      if ((null != storedPostMap)
          && (null == request.getAttribute(RequestConstant.RE_SUBMIT_POST_ALREADY_PROCESSED_ATTRIBUTE.toString()))) {

        // The request is flagged and the stored form removed before the request is rewritten. A
        // later pass, in this request or a new one, then cannot replay the same POST twice.
        request.setAttribute(RequestConstant.RE_SUBMIT_POST_ALREADY_PROCESSED_ATTRIBUTE.toString(),
            Boolean.TRUE);
        // Now, just in case, we have to remove the session attribute, otherwise the user cannot revisit
        // the first page without additional browser prompts. Indicator attribute in the request will
        // prevent the Ticket filter to mis-interpret this.
        session.removeAttribute(SessionConstant.POSTED_FORM_PARAMETERS.toString());

        // Now, replace the request content by the POST content we store, turning this request into a POST
        final Request connectorRequest = ((TomcatRequestHolder)requestHolder).getRequest();

        final org.apache.coyote.Request coyoteRequest = connectorRequest.getCoyoteRequest();
        // set method to POST and the parameter list to the previously stored map
        coyoteRequest.method().setString("POST");
        // addParameter appends, so stored values are added to any parameters the request already
        // has. A key stored with {"x","y"} adds two values under that key.
        final Parameters parameters = coyoteRequest.getParameters();
        for (final Map.Entry<String, String[]> entry : storedPostMap.entrySet()) {

          final String parameterKey = entry.getKey();
          final String[] parameterValues = entry.getValue();
          for (final String parameterValue : parameterValues) {
            parameters.addParameter(parameterKey, parameterValue);
          }
        }

        // force the request parameter map to be recreated when next requested
        final ParameterMap parameterMap = (ParameterMap)connectorRequest.getParameterMap();
        // Tomcat builds the parameter map on the first getParameterMap() call and locks it.
        // Unlocking lets the next call rebuild it from the coyote parameters, so the replayed
        // values become visible.
        if (parameterMap.isLocked()) {
          parameterMap.setLocked(false);
        }
      }
    }
  }

  /**
   * Whether POST parameters stored before the login are replayed: when the configuration says so
   * ("reSubmitPosts") and neither the request parameter nor the session attribute
   * {@link RequestConstant#IGNORE_RE_SUBMIT_POST} is present.
   */
  protected boolean isReSubmittingPosts(final HttpServletRequestHolder requestHolder) throws ServletException {
    final HttpServletRequest request = requestHolder.getHttpServletRequest();
    final HttpSession session = request.getSession(false);
    if (null != request.getParameter(RequestConstant.IGNORE_RE_SUBMIT_POST.toString())
        || (null != session && null != session.getAttribute(RequestConstant.IGNORE_RE_SUBMIT_POST.toString()))) {
      return false;
    }
    try {
      return Boolean.TRUE.equals(getConfiguration().getReSubmitPosts());
    } catch (final ConfigurationException ce) {
      throw new ServletException(ce);
    }
  }

  /**
   * Authentication is always left to the container.
   */
  protected boolean isContainerAuthenticationRequired() {
      // This is always true for the Tomcat client.
      return true;
  }

}
