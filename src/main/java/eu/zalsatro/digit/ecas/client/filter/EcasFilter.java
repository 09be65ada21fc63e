package eu.zalsatro.digit.ecas.client.filter;

import eu.zalsatro.digit.ecas.client.AuthenticationStatus;
import eu.zalsatro.digit.ecas.client.Client;
import eu.zalsatro.digit.ecas.client.configuration.ConfigurationException;
import eu.zalsatro.digit.ecas.client.constants.RequestConstant;
import eu.zalsatro.digit.ecas.client.constants.ServletConfigConstant;
import eu.zalsatro.digit.ecas.client.jaas.FailedTicketValidationException;
import eu.zalsatro.digit.ecas.client.jaas.InvalidUserException;
import eu.zalsatro.digit.ecas.client.jaas.SessionCreationLoginException;
import eu.zalsatro.digit.ecas.client.jaas.UnexpectedLoginException;
import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.HttpServletRequestHolder;
import eu.zalsatro.digit.ecas.client.resolver.HttpServletResponseHolder;
import eu.zalsatro.digit.ecas.client.resolver.logging.ClientFactory;
import eu.zalsatro.digit.ecas.client.resolver.session.SessionCreationRuntimeException;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.login.LoginException;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * {@code javax.servlet.Filter} implementation to safeguard access to URLs using
 * ECAS.
 * </p>
 * Example HTTP Session Redirection in web.xml<pre>
 * {@code
 *  <filter>
 *    <filter-name>MyEcasFilter</filter-name>
 *    <filter-class>eu.zalsatro.digit.ecas.client.filter.EcasFilter</filter-class>
 *    <init-param>
 *      <param-name>use-redirect</param-name>
 *      <param-value>true</param-value>
 *    </init-param>
 *    <init-param>
 *      <param-name>default-error-forward</param-name>
 *      <param-value>/my_ecas_error.jsp</param-value>
 *    </init-param>
 *    <init-param>
 *      <param-name>context-relative</param-name>
 *      <param-value>false</param-value>
 *    </init-param>
 *  </filter>
 *
 *  <filter-mapping>
 *    <filter-name>MyEcasFilter</filter-name>
 *    <url-pattern>/protected/*</url-pattern>
 *  </filter-mapping>
 * }
 * </pre>
 * 
 * </br>
 * </p>
 * <ul>
 *   <li><tt>use-redirect</tt> - either {@code true} or {@code false}; if
 *       {@code true} then if there are any {@code LoginException}
 *       exceptions while processing the request, the client is redirected
 *       to a different URL using {@code HttpServletResponse.sendRedirect};
 *       if {@code false} or not set, then the request is forwarded
 *       using a {@code RequestDispatcher};  the default is {@code false}
 *   </li>
 *   <li><tt>context-relative</tt> - either {@code true} or {@code false}; if
 *       {@code true} or not set, then the forward URL is assumed to be relative
 *       to the current {@code ServletContext}; if using redirection, the
 *       context path of the request is prepended to the URL before calling
 *       {@code HttpServletResponse.sendRedirect(String url)}; if NOT using
 *       redirection, the URL is made to begin with {@code '/'} before obtaining
 *       the {@code RequestDispatcher} from the request
 *   </li>
 *   <li><tt>default-error-forward</tt> - default error forwarding URL;
 *       used when no more specific forwarding URL is set; the forward URL
 *       will be interpreted according to the {@code context-relative} setting
 *   </li>
 *   <li><tt>invalid-user-forward</tt> - optional forwarding URL for invalid users; will
 *       override the default if set
 *   </li>
 *   <li><tt>failed-ticket-validation-forward</tt> - optional forwarding URL for
 *       failed ticket validation; will override the default if set
 *   </li>
 *   <li><tt>unexpected-login-exception-forward</tt> - optional forwarding URL for
 *       unexpected login exception; will override the default if set
 *   </li>
 *   <li><tt>login-exception-forward</tt> - optional forwarding URL for
 *       any login exception; will override the default if set
 *   </li>
 * </ul>
 * </br>
 * <p>
 * The following is an example of how to define the forwarding URL for ECAS-thrown
 * exceptions:
 * <pre>
 * <filter>
 *    <filter-name>EcasService</filter-name>
 *    <filter-class>eu.zalsatro.digit.ecas.client.filter.EcasFilter</filter-class>
 *    <init-param>
 *      <param-name>login-exception-forward</param-name>
 *      <param-value>/error.jsp?exceptiontype=login</param-value>
 *    </init-param>
 *    <init-param>
 *      <param-name>unexpected-login-exception-forward</param-name>
 *      <param-value>/error.jsp?exceptiontype=unexpected-login-exception</param-value>
 *    </init-param>
 *    <init-param>
 *      <param-name>invalid-user-forward</param-name>
 *      <param-value>/error.jsp?exceptiontype=invalid-user</param-value>
 *    </init-param>
 *    <init-param>
 *      <param-name>failed-ticket-validation-forward</param-name>
 *      <param-value>/error.jsp?exceptiontype=failed-ticket-validation</param-value>
 *    </init-param>
 *    <init-param>
 *      <param-name>default-error-forward</param-name>
 *      <param-value>/error.jsp?exceptiontype=default-error</param-value>
 *    </init-param>
 * </filter>
 * </pre>
 * Each {@code LoginException} subclass has a different forwarding URL, and a
 * JSP can use the {@code exceptiontype} parameter to determine which exception
 * was thrown and dispatch different content accordingly.</p>
 * </br>
 * <p>
 * Here is an example JSP that can display alternative content accordingly:
 * <pre><div align="center">
 * {@code
 * <table border="0">
 *   <tr>
 *     <td colspan="2" align="center">
 *       <font color="#ff0000">
 * <%
 * Object exmess =
 *       request.getAttribute(RequestConstant.LOGIN_EXCEPTION_ATTRIBUTE.toString());
 * if (null != exmess) {
 *    out.print(exmess);
 * }
 * %>
 *       </font>
 *     </td>
 *   </tr>
 *   <tr>
 *     <td align="right">Exception Type:</td>
 *     <td>
 * <%
 * String exType = request.getParameter("exceptiontype");
 * if (null != exType) {
 *    out.print(exType);
 * }
 * %>
 *     </td>
 *   </tr>
 * </table>
 * </div>} </pre>
 * </p>
 * <br/>
 * <p>
 * See {@link AbstractErrorDispatchingFilter} for additional background and
 * details. &nbsp;The default implementation forwards to some externally
 * configured request dispatchers.
 * </p>
 */
public class EcasFilter extends Client implements Filter {

   //
   // private constants ------------------------------------------------------
   //

   /**
    * The {@link eu.zalsatro.digit.ecas.client.logging.Logger} instance for this class.
    */
   private static final Logger LOG = ClientFactory.getInstance().getLogger(
      EcasFilter.class);

   /**
    * Represents the convenience string {@code "javax.servlet.jsp.jspException"}
    * which is the request attribute into which this {@code EcasFilter} places
    * the {@code Exception} being dispatched.
    */
   private static final String JAVAX_SERVLET_JSP_JSPEXCEPTION =
      "javax.servlet.jsp.jspException";

   //
   // private members --------------------------------------------------------
   //

   /**
    * The {@code FilterConfig} supplied when {@code init} invoked.
    */
   private FilterConfig filterConfig;

   /**
    * A flag specifying whether or not to use context-relative URLs for servlet
    * forwarding.
    */
   private boolean usingContextRelativeURLs;

   /**
    * A flag specifying whether or not to use redirection rather than forwarding
    * to the servlet specified in the URL
    */
   private boolean usingRedirect;

   /**
    * The default URL to which to forward a request if an error occurs when
    * authenticating it.  Note that if a more specific forwarding URL (namely
    * for the type of exception) is set, that will override this default URL.
    */
   private String defaultErrorForward;

   /**
    * The forwarding URL for requests that fail the InvalidUserException test.
    */
   private String invalidUserForward;

   /**
    * The forwarding URL for requests that fail the FailedTicketValidationException
    * test.
    */
   private String failedTicketValidationForward;

   /**
    * The forwarding URL for requests that fail the UnexpectedLoginException
    * test.
    */
   private String unexpectedLoginExceptionForward;

   /**
    * The forwarding URL for requests that fail the LoginException test.
    */
   private String loginExceptionForward;

   /**
    * Flag used to indicate whether or not to configure using the Filter config
    * or not.
    */
   private boolean forwardConfiguredByFilterConfig = true;

   /**
    * Flag used to indicate whether or not to configure using the
    * {@code ServletContext} or not.
    */
   private boolean forwardConfiguredByServletContext = true;

   /**
    * The forwarding URL for requests whose session creation fails.
    */
   private String sessionCreationExceptionForward;

   //
   // public methods ---------------------------------------------------------
   //

   /**
    * Initialises the EcasFilter.
    *
    * see javax.servlet.Filter#init(javax.servlet.FilterConfig)
    */
   public void init(FilterConfig filterConfig) throws ServletException {
      //
      // the ServletContext is set before doInit() is invoked
      //
      ServletContext servletContext = filterConfig.getServletContext();
      // This must stay ahead of doInit, so that code run during doInit can read the context.
      setServletContext(servletContext);

      try {
         // A ConfigurationException is logged and rethrown as a ServletException. init then stops
         // here and the forward URLs are not read.
         doInit(filterConfig);
      } catch (ConfigurationException ce) {
         if (LOG.isFatalEnabled()) {
            LOG.fatal(ce.toString(), ce);
         }

         throw new ServletException(ce.toString(), ce);
      }

      // Forward URLs set through the setters before init suppress both passes below, so such
      // setters take precedence over init-params.
      Map<String, String> initParamMap = new HashMap<String, String>();
      boolean needsConfig = false;

      //
      // first, get the possible ServletContext init-params
      //
      if (!isAForwardURLConfigured() && forwardConfiguredByServletContext) {
         // Every context init-param is copied; configure only picks the keys it knows.
         for (Enumeration<?> i = servletContext.getInitParameterNames(); i
            .hasMoreElements(); ) {
            String key = (String) i.nextElement();
            String value = servletContext.getInitParameter(key);
            // This keeps the map free of null values, so configure can treat null as an absent
            // key.
            if (null != value) {
               initParamMap.put(key, value);
            }
         }
         // The flag is set even when no parameters were found. configure then always overwrites
         // usingRedirect (false) and usingContextRelativeURLs (true), replacing values set earlier
         // through the setters.
         needsConfig = true;
      }

      //
      // next, get the possible Filter init-params (where applicable)
      //
      if (!isAForwardURLConfigured() && forwardConfiguredByFilterConfig) {
         // Filter init-params go into the same map after the context ones, so a key present in
         // both takes the filter's value. The guard gives the same answer as above, because
         // configure only runs at the end.
         for (Enumeration<?> i = filterConfig.getInitParameterNames(); i
            .hasMoreElements(); ) {
            String key = (String) i.nextElement();
            String value = filterConfig.getInitParameter(key);
            if (null != value) {
               initParamMap.put(key, value);
            }
         }
         needsConfig = true;
      }

      //
      // finally perform the configuration if the ServletContext or
      // FilterConfig parameters were consulted
      //
      if (needsConfig) {
         configure(initParamMap);
      }
   }

   /**
    * Returns {@code true} if any of the possible HTTP forwarding parameters
    * has already been configured.
    *
    * @return {@code true} if and only if at least one HTTP forwarding parameter
    *         is already configured
    */
   private boolean isAForwardURLConfigured() {
      // Any non-null field counts, including an empty string, and suppresses reading init-params.
      return (null != defaultErrorForward) || (null != invalidUserForward)
             || (null != failedTicketValidationForward)
             || (null != unexpectedLoginExceptionForward)
             || (null != loginExceptionForward)
             || (null != sessionCreationExceptionForward);
   }

   /**
    * Configure the {@code Filter} parameters.  This method will look at the
    * parameters, determine the appropriate configuration settings and then
    * perform the configuration.
    *
    * @param initParameters a non-{@code null} {@code Map} containing
    * {@code Filter} parameters
    */
   private void configure(Map<String, String> initParameters) {
      String redirectValue =
         initParameters.get(ServletConfigConstant.USE_REDIRECT
                               .toString());
      // Only "true" in any case enables redirects. The value is not trimmed, so " true" gives
      // false.
      usingRedirect = (null != redirectValue)
                      && "true".equalsIgnoreCase(redirectValue);

      String contextRelativeValue =
         initParameters.get(ServletConfigConstant.CONTEXT_RELATIVE
                               .toString());
      // Unlike use-redirect, this value is trimmed and counts as true unless it equals "false".
      // Absent, empty, "no" or " FALSE " all read as false only in the last case after trimming;
      // "no" gives true.
      usingContextRelativeURLs = (null == contextRelativeValue)
                                 || !"false"
         .equalsIgnoreCase(contextRelativeValue.trim());

      String value;
      // Values are stored untrimmed. An absent key leaves the field as it was.
      if (null != (value = initParameters.get(ServletConfigConstant.DEFAULT_ERROR_FORWARD
                                                 .toString()))) {
         defaultErrorForward = value;
      }

      if (null != (value = initParameters.get(ServletConfigConstant.INVALID_USER_FORWARD
                                                 .toString()))) {
         invalidUserForward = value;
      }

      if (null != (value = initParameters.get(ServletConfigConstant.FAILED_TICKET_VALIDATION_FORWARD
                                                 .toString()))) {
         failedTicketValidationForward = value;
      }

      if (null != (value = initParameters.get(ServletConfigConstant.UNEXPTECTED_LOGIN_EXCEPTION_FORWARD
                                                 .toString()))) {
         unexpectedLoginExceptionForward = value;
      }

      if (null != (value = initParameters.get(ServletConfigConstant.LOGIN_EXCEPTION_FORWARD
                                                 .toString()))) {
         loginExceptionForward = value;
      }

      if (null != (value = initParameters.get(ServletConfigConstant.SESSION_CREATION_EXCEPTION_FORWARD
                                                 .toString()))) {
         sessionCreationExceptionForward = value;
      }
   }

   /*
    * (non-Javadoc)
    * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest,
    * javax.servlet.ServletResponse, javax.servlet.FilterChain)
    */
   public void doFilter(ServletRequest servletRequest,
                        ServletResponse servletResponse, FilterChain filterChain)
         throws IOException, ServletException {

      // All protection logic is inherited through doProtect.
      doProtect(servletRequest, servletResponse, filterChain);
   }

   /*
    * (non-Javadoc)
    * @see javax.servlet.Filter#destroy()
    */
   public void destroy() {
      doDestroy();
   }

   /**
    * Returns the {@code FilterConfig} used when initialising this
    * {@code EcasFilter}.
    */
   public FilterConfig getFilterConfig() {
      // init does not store its argument, so this returns null unless setFilterConfig was used.
      return filterConfig;
   }

   /**
    * Set the {@code FilterConfig} used when initialising and configuring
    * this {@code EcasFilter}.
    *
    * @param filterConfig the {@code FilterConfig}
    */
   public void setFilterConfig(FilterConfig filterConfig) {
      try {
         // The field is assigned before init runs. Only the message of se is carried by the
         // IllegalStateException.
         init(this.filterConfig = filterConfig);
      } catch (ServletException se) {
         if (LOG.isFatalEnabled()) {
            LOG.fatal("unable to configure EcasFilter: " + se, se);
         }

         throw new IllegalStateException("unable to configure EcasFilter: " + se);
      }
   }

   /**
    * A flag indicating whether or not this {@code EcasFilter} is using
    * context-relative URLs for forwarding servlets.
    *
    * @return {@code true} if and only if this {@code EcasFilter} is using
    *         context-relative URLs
    */
   public boolean isUsingContextRelativeURLs() {
      return usingContextRelativeURLs;
   }

   /*
    * (non-Javadoc)
    * @see eu.zalsatro.digit.ecas.client.filter.EcasFilter#setUsingContextRelativeURLs(boolean)
    */
   public void setUsingContextRelativeURLs(boolean usingContextRelativeURLs) {
      this.usingContextRelativeURLs = usingContextRelativeURLs;
   }

   /**
    * Returns a flag indicating whether or not this {@code EcasFilter} is using
    * redirects when forwarding clients to alternative URLs.
    *
    * @return {@code true} if and only if this {@code EcasFilter} is using
    *         redirects
    */
   public boolean isUsingRedirect() {
      return usingRedirect;
   }

   /*
    * (non-Javadoc)
    * @see eu.zalsatro.digit.ecas.client.filter.EcasFilter#setUsingRedirect(boolean)
    */
   public void setUsingRedirect(boolean usingRedirect) {
      this.usingRedirect = usingRedirect;
   }

   /**
    * Returns the default URL to use when forwarding requests to alternative
    * servlets.
    *
    * @return a default servlet forwarding URL
    */
   public String getDefaultErrorForward() {
      return defaultErrorForward;
   }

   /*
    * (non-Javadoc)
    * @see eu.zalsatro.digit.ecas.client.filter.EcasFilter#setDefaultErrorForward(java.lang.String)
    */
   public void setDefaultErrorForward(String defaultErrorForward) {
      this.defaultErrorForward = defaultErrorForward;
   }

   /**
    * Returns the forwarding URL for invalid users.
    *
    * @return the forwarding URL for invalid users
    */
   public String getInvalidUserForward() {
      return invalidUserForward;
   }

   /*
    * (non-Javadoc)
    * @see eu.zalsatro.digit.ecas.client.filter.EcasFilter#setInvalidUserForward(java.lang.String)
    */
   public void setInvalidUserForward(String invalidUserForward) {
      this.invalidUserForward = invalidUserForward;
   }

   /**
    * Returns the forwarding URL used when the login process fails validation.
    *
    * @return the failed-ticket-validation forwarding URL
    */
   public String getFailedTicketValidationForward() {
      return failedTicketValidationForward;
   }

   /*
    * (non-Javadoc)
    * @see eu.zalsatro.digit.ecas.client.filter.EcasFilter#setFailedTicketValidationForward(java.lang.String)
    */
   public void setFailedTicketValidationForward(
         String failedTicketValidationForward) {
      this.failedTicketValidationForward = failedTicketValidationForward;
   }

   /**
    * Returns the forwarding URL used when the login process fails with an
    * {@code UnexpectedLoginException}.
    *
    * @return the unexpected-login-exception forwarding URL
    */
   public String getUnexpectedLoginExceptionForward() {
      return unexpectedLoginExceptionForward;
   }

   /*
    * (non-Javadoc)
    * @see eu.zalsatro.digit.ecas.client.filter.EcasFilter#setUnexpectedLoginExceptionForward(java.lang.String)
    */
   public void setUnexpectedLoginExceptionForward(
         String unexpectedLoginExceptionForward) {
      this.unexpectedLoginExceptionForward = unexpectedLoginExceptionForward;
   }

   /**
    * Returns the forwarding URL used when the login process fails with an
    * {@code LoginException}.
    *
    * @return the login-exception forwarding URL
    */
   public String getLoginExceptionForward() {
      return loginExceptionForward;
   }

   /*
    * (non-Javadoc)
    * @see eu.zalsatro.digit.ecas.client.filter.EcasFilter#setLoginExceptionForward(java.lang.String)
    */
   public void setLoginExceptionForward(String loginExceptionForward) {
      this.loginExceptionForward = loginExceptionForward;
   }

   /**
    * Returns a flag indicating whether or not this {@code EcasFilter} will
    * configure from its {@code FilterConfig}.
    *
    * @return {@code true} if and only if this {@code EcasFilter} is configured
    *         from its {@code FilterConfig}; default is {@code true}
    */
   public boolean isForwardConfiguredByFilterConfig() {
      return forwardConfiguredByFilterConfig;
   }

   /**
    * Flag indicating whether or not to configure using the {@code FilterConfig}
    * or not.&nbsp; The default is {@code true}.
    *
    * @param forwardConfiguredByFilterConfig {@code true} to configure using the
    * initialisation parameters of the {@link FilterConfig}, {@code false}
    * otherwise
    */
   public void setForwardConfiguredByFilterConfig(
         boolean forwardConfiguredByFilterConfig) {
      this.forwardConfiguredByFilterConfig = forwardConfiguredByFilterConfig;
   }

   /**
    * Returns a flag indicating whether or not this {@code EcasFilter} will
    * configure from its {@code ServletContext}.
    *
    * @return {@code true} if and only if this {@code EcasFilter} is configured
    *         from its {@code ServletContext}; default is {@code true}
    */
   public boolean isForwardConfiguredByServletContext() {
      return forwardConfiguredByServletContext;
   }

   /**
    * Flag indicating whether or not to configure using the {@code ServletContext}
    * or not.&nbsp; The default is {@code true}.
    *
    * @param forwardConfiguredByServletContext {@code true} to configure using the
    * initialisation parameters of the {@link ServletContext}, {@code false}
    * otherwise
    */
   public void setForwardConfiguredByServletContext(
         boolean forwardConfiguredByServletContext) {
      this.forwardConfiguredByServletContext = forwardConfiguredByServletContext;
   }

   /**
    * Returns the forwarding URL used when session creation fails while
    * processing the request.
    *
    * @return the session-creation-exception forwarding URL
    */
   public String getSessionCreationExceptionForward() {
      return sessionCreationExceptionForward;
   }

   /*
    * (non-Javadoc)
    * @see eu.zalsatro.digit.ecas.client.filter.EcasFilter#setSessionCreationExceptionForward(java.lang.String)
    */
   public void setSessionCreationExceptionForward(
         String sessionCreationExceptionForward) {
      this.sessionCreationExceptionForward = sessionCreationExceptionForward;
   }

   //
   // Client method override (see Client clas for details) --------------------
   //

   /*
    * (overridden)
    * @see eu.zalsatro.digit.ecas.client.Client#processInvalidUser
    */
   protected void processInvalidUser(HttpServletRequestHolder requestHolder,
                                     HttpServletResponseHolder responseHolder,
                                     InvalidUserException iue) throws ServletException,
                                                                      IOException {

      // The specific URL is passed even when it is null; dispatch then falls back to the default.
      // When neither URL is set, Client's handling applies.
      if ((null != getInvalidUserForward())
          || (null != getDefaultErrorForward())) {
         dispatch(requestHolder.getHttpServletRequest(),
                  responseHolder.getHttpServletResponse(), iue,
                  getInvalidUserForward());
      } else {
         super.processInvalidUser(requestHolder, responseHolder, iue);
      }
   }

   /*
    * (overridden)
    * @see eu.zalsatro.digit.ecas.client.Client#processFailedTicketValidation
    */
   protected void processFailedTicketValidation(HttpServletRequestHolder requestHolder,
                                                HttpServletResponseHolder responseHolder,
                                                FailedTicketValidationException ftve)
         throws ServletException, IOException {

      // Same rule: a specific or default URL dispatches, otherwise Client handles it.
      if ((null != getFailedTicketValidationForward())
          || (null != getDefaultErrorForward())) {
         dispatch(requestHolder.getHttpServletRequest(),
                  responseHolder.getHttpServletResponse(), ftve,
                  getFailedTicketValidationForward());
      } else {
         super.processFailedTicketValidation(requestHolder, responseHolder, ftve);
      }
   }

   /*
    * (overridden)
    * @see eu.zalsatro.digit.ecas.client.Client#processUnexpectedLoginException
    */
   protected void processUnexpectedLoginException(HttpServletRequestHolder requestHolder,
                                                  HttpServletResponseHolder responseHolder,
                                                  UnexpectedLoginException ule)
         throws ServletException, IOException {

      // Same rule: a specific or default URL dispatches, otherwise Client handles it.
      if ((null != getUnexpectedLoginExceptionForward())
          || (null != getDefaultErrorForward())) {
         dispatch(requestHolder.getHttpServletRequest(),
                  responseHolder.getHttpServletResponse(), ule,
                  getUnexpectedLoginExceptionForward());
      } else {
         super.processUnexpectedLoginException(requestHolder, responseHolder, ule);
      }
   }

   /*
    * (overridden)
    * @see eu.zalsatro.digit.ecas.client.Client#processLoginException
    */
   protected void processLoginException(HttpServletRequestHolder requestHolder,
                                        HttpServletResponseHolder responseHolder,
                                        LoginException le)
         throws ServletException, IOException {

      // Same rule: a specific or default URL dispatches, otherwise Client handles it.
      if ((null != getLoginExceptionForward())
          || (null != getDefaultErrorForward())) {
         dispatch(requestHolder.getHttpServletRequest(),
                  responseHolder.getHttpServletResponse(), le,
                  getLoginExceptionForward());
      } else {
         super.processLoginException(requestHolder, responseHolder, le);
      }
   }

   /*
    * (overridden)
    * @see eu.zalsatro.digit.ecas.client.Client#processFlowSessionCreationException
    */
   protected AuthenticationStatus processFlowSessionCreationException(HttpServletRequestHolder requestHolder,
                                                                      HttpServletResponseHolder responseHolder,
                                                                      FilterChain chain,
                                                                      SessionCreationLoginException sce)
         throws ServletException, IOException {
      // After dispatching, FAILURE is returned because the forward or redirect has already
      // committed the response.
      if ((null != getSessionCreationExceptionForward())
          || (null != getDefaultErrorForward())) {
         dispatch(requestHolder.getHttpServletRequest(),
                  responseHolder.getHttpServletResponse(), sce,
                  getSessionCreationExceptionForward());
         return AuthenticationStatus.FAILURE;
      } else {
         return super.processFlowSessionCreationException(requestHolder,
                                                          responseHolder, chain, sce);
      }
   }

   /*
    * (overridden)
    * @see eu.zalsatro.digit.ecas.client.Client#processFlowSessionCreationException
    */
   protected AuthenticationStatus processFlowSessionCreationException(HttpServletRequestHolder requestHolder,
                                                                      HttpServletResponseHolder responseHolder,
                                                                      FilterChain chain,
                                                                      SessionCreationRuntimeException sce)
         throws ServletException, IOException {
      // This is the same rule as the SessionCreationLoginException variant above.
      if ((null != getSessionCreationExceptionForward())
          || (null != getDefaultErrorForward())) {
         dispatch(requestHolder.getHttpServletRequest(),
                  responseHolder.getHttpServletResponse(), sce,
                  getSessionCreationExceptionForward());
         return AuthenticationStatus.FAILURE;
      } else {
         return super.processFlowSessionCreationException(requestHolder,
                                                          responseHolder, chain, sce);
      }
   }

   /**
    * Dispatches the {@code LoginException} to the forward URL in the same
    * way as any other {@code Exception}.
    *
    * @param request
    * @param response
    * @param le
    */
   protected void dispatch(HttpServletRequest request,
                           HttpServletResponse response, LoginException le, String forward)
         throws ServletException, IOException {

      // The cast selects the Exception overload. Without it, overload resolution picks this
      // LoginException method again and the call recurses until the stack overflows.
      dispatch(request, response, (Exception) le, forward);
   }

   /**
    * Dispatches the exception in the request attribute.
    *
    * @param request
    * @param response
    * @param ex
    * @param forward
    * @throws ServletException
    * @throws IOException
    */
   protected void dispatch(HttpServletRequest request,
                           HttpServletResponse response, Exception ex, String forward)
         throws ServletException, IOException {

      // Both attributes hold the same exception for the target page. A redirect starts a new
      // request, so with use-redirect they do not reach the error page.
      request.setAttribute(RequestConstant.LOGIN_EXCEPTION_ATTRIBUTE
                              .toString(), ex);
      request.setAttribute(JAVAX_SERVLET_JSP_JSPEXCEPTION, ex);

      // A null forward falls back to the default. The process methods only call this when at least
      // one of the two is non-null.
      if (null == forward) {
         forward = getDefaultErrorForward();
      }

      if (usingRedirect) {
         if (usingContextRelativeURLs) {
            // for redirects, prefix the forward with the context path of the request
            forward = toContextRelativeURL(request, forward);
         }

         // encodeRedirectURL may add the session id when the client does not use cookies.
         response.sendRedirect(response.encodeRedirectURL(forward));
      } else {
         if (usingContextRelativeURLs) {
            // for forwards, the forward has already been set/configured as being relative
            // to the current ServletContext, so enforce that the string is correct for
            // the getRequestDispatcher() method
            forward = checkContextRelative(forward);
         }

         // With context-relative URLs off, the path is passed unchanged, and a path without a
         // leading '/' is resolved against the current request path.
         request.getRequestDispatcher(forward).forward(request, response);
      }
   }

   /**
    * Returns a URL made from the provided context-relative URL by prefixing
    * it with the context path of the provided request.
    *
    * @param request the non-{@code null} {@link HttpServletRequest} to be used
    * @param relativeURL the non-{@code null} string representing the
    * {@link ServletContext}-relative URL to be converted
    */
   protected String toContextRelativeURL(HttpServletRequest request,
                                         String relativeURL) {
      // With context path "/app", both "error.jsp" and "/error.jsp" give "/app/error.jsp". For the
      // root context "" the result is "/error.jsp". An empty relativeURL throws
      // StringIndexOutOfBoundsException.
      return (('/' == relativeURL.charAt(0)) ? request.getContextPath()
                                               + relativeURL
            : request.getContextPath() + '/'
              + relativeURL);
   }

   /**
    * Effectively ensures that the provided {@link ServletContext}-relative
    * URL begins with a {@code '/'} char.
    *
    * @param contextRelativeURL
    */
   protected String checkContextRelative(String contextRelativeURL) {
      // "error.jsp" becomes "/error.jsp", and "/error.jsp" is unchanged. An empty string throws
      // StringIndexOutOfBoundsException.
      return (('/' == contextRelativeURL.charAt(0)) ? contextRelativeURL
                                                      : "/" + contextRelativeURL);
   }
}
