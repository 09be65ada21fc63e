package eu.zalsatro.digit.ecas.client.filter;

import eu.zalsatro.digit.ecas.client.configuration.CasConfiguration;
import eu.zalsatro.digit.ecas.client.constants.RequestConstant;
import eu.zalsatro.digit.ecas.client.constants.SessionConstant;
import eu.zalsatro.digit.ecas.client.http.LoginRequestTransaction;
import eu.zalsatro.digit.ecas.client.http.RedirectionInterceptor;
import eu.zalsatro.digit.ecas.client.jaas.InvalidUserException;
import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.HttpServletRequestHolder;
import eu.zalsatro.digit.ecas.client.resolver.HttpServletResponseHolder;
import eu.zalsatro.digit.ecas.client.resolver.logging.ClientFactory;
import eu.zalsatro.digit.ecas.client.resolver.session.HttpSessionHandlerStrategy;
import eu.zalsatro.digit.ecas.client.resolver.session.SessionCreationRuntimeException;

import java.io.IOException;
import java.util.List;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Filter with gateway mode enabled: it peeks once at ECAS and grants anonymous access
 * when the user is not authenticated.
 *
 */
public class GatewayFilter extends EcasFilter {

  private static final Logger LOG = ClientFactory.getInstance().getLogger(GatewayFilter.class);

  /**
   * {@inheritDoc}
   */
  @Override
  public void doFilter(final ServletRequest request, final ServletResponse response, final FilterChain fc)
      throws IOException, ServletException {
    super.doFilter(request, response, fc);
  }

  /**
   * Gateway mode is always enabled for this filter.
   *
   * @return true
   */
  protected boolean isGatewayEnabled() {
    // Always true here; subclasses can override.
    return true;
  }

  /**
   * Asks each redirection interceptor in turn whether it intercepts the optional redirection.
   *
   * @return true if the redirection was intercepted, false if the redirection
   * was not intercepted.
   */
  protected boolean interceptRedirection(final HttpServletRequestHolder requestHolder,
                                         final HttpServletResponseHolder responseHolder,
                                         final FilterChain fc) throws IOException, ServletException {
    // Element order decides precedence: the first interceptor returning true stops the loop. An
    // empty list yields false.
    final List redirectionInterceptors = getRedirectionInterceptors(requestHolder);

    final HttpServletRequest request = requestHolder.getHttpServletRequest();
    final HttpServletResponse response = responseHolder.getHttpServletResponse();

    final int n = redirectionInterceptors.size();
    for (int i = 0; i < n; i++) {
      final RedirectionInterceptor interceptor = (RedirectionInterceptor) redirectionInterceptors.get(i);
      if (interceptor.interceptOptionalRedirection(request, response, fc)) {
        return true;
      }
    }

    return false;
  }

  /**
   * If the gateway peek was already performed, the request continues down the chain.
   * Otherwise the peek is marked in the session and the user is redirected to ECAS.
   *
   * @throws ServletException
   * @throws IOException
   * @throws SessionCreationRuntimeException
   */
  @Override
  protected void processTicketNotFound(final HttpServletRequestHolder requestHolder,
                                       final HttpServletResponseHolder responseHolder,
                                       final FilterChain fc) throws ServletException, IOException, SessionCreationRuntimeException {
    final HttpServletRequest request = requestHolder.getHttpServletRequest();
    final HttpServletResponse response = responseHolder.getHttpServletResponse();
    // Creates a session if none exists, because the peek marker must be stored in it.
    final HttpSession session = HttpSessionHandlerStrategy.getInstance().getOrCreateSession(request);
    // Either IGNORE_GATEWAY marker, as request parameter or attribute, forces a new redirect even
    // after a peek. Otherwise a set peek attribute means ECAS was already asked.
    if ((null == request.getParameter(RequestConstant.IGNORE_GATEWAY.toString()))
        && (null == request.getAttribute(RequestConstant.IGNORE_GATEWAY.toString()))
        && (null != session.getAttribute(SessionConstant.GATEWAY_PEEK_ATTRIBUTE.toString()))) {

      if (LOG.isDebugEnabled()) {
        LOG.debug("Gateway peek already performed: " + request.getRequestURI());
      }

      // post peek
      LoginRequestTransaction.remove(request);

      // With no chain, nothing is written to the response.
      if (null != fc) {
        fc.doFilter(request, response);
      }

    } else {
      // peek via gateway on ECAS itself

      final String loginUrl = getLoginUrl(requestHolder);
      // A redirect to ECAS is impossible without a login URL, so this is a configuration error.
      if (loginUrl == null) {
        throw new ServletException("When EcasClient protects pages that do not receive a \""
            + RequestConstant.TICKET.toString()
            + "\" " + "parameter, it needs a \"" + CasConfiguration.LOGIN_URL_PARAM + "\" parameter");
      }

      // Marked before redirecting so the ticketless return from ECAS takes the pass-through
      // branch. Nothing here clears it, so later ticketless requests in this session also pass
      // through.
      session.setAttribute(SessionConstant.GATEWAY_PEEK_ATTRIBUTE.toString(), Boolean.TRUE);

      super.processTicketNotFound(requestHolder, responseHolder, fc);

      if (LOG.isDebugEnabled()) {
        LOG.debug("Gateway redirecting to ECAS for peek: " + request.getRequestURI());
      }

    }
  }

  /**
   * When an invalid user is detected, if there is a chain, the request is forwarded to it with anonymous access.
   *
   * @return false
   * @throws ServletException
   * @throws IOException
   */
  protected boolean processInvalidUser(final HttpServletRequestHolder requestHolder, final HttpServletResponseHolder responseHolder, final FilterChain fc, final InvalidUserException iue) throws ServletException, IOException {

    final HttpServletRequest request = requestHolder.getHttpServletRequest();
    final HttpServletResponse response = responseHolder.getHttpServletResponse();
    
    if (LOG.isDebugEnabled())
    {
      String uri;
      // For an included request the include URI is logged, not the outer request's URI.
      if ((uri = (String) request.getAttribute("javax.servlet.include.request_uri")) == null)
      {
        uri = request.getRequestURI();
      }
      LOG.debug("Invalid user is granted anonymous access to: " + uri);
    }
    
    // The invalid user reaches the chain unauthenticated; with no chain nothing is written.
    if (null != fc) {
      fc.doFilter(request, response);
    }

    // Always false, even after the chain has run.
    return false;
  }
}
