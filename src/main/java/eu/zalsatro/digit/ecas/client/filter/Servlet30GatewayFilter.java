/*
 * Lets the Servlet 3.0 container authenticate the request and turns the result into a JAAS Subject
 * for the inherited gateway filter. It does not check the ECAS ticket itself. doAuthenticate calls
 * the container's authenticate, turns its checked failures into LoginException, and builds a
 * Subject from the current JAAS subject or the container's user principal. doImpersonate and
 * doFilter leave impersonation and filtering to GatewayFilter. The ticket and targetService
 * arguments are received but not read here.
 */
package eu.zalsatro.digit.ecas.client.filter;

import eu.zalsatro.digit.ecas.client.jaas.SubjectNotFoundException;
import eu.zalsatro.digit.ecas.client.jaas.SubjectUtil;
import eu.zalsatro.digit.ecas.client.resolver.HttpServletRequestHolder;
import eu.zalsatro.digit.ecas.client.resolver.HttpServletResponseHolder;

import java.io.IOException;
import java.security.Principal;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet 3.0 specific GatewayFilter which changes the authentication method.
 * 
 */
public class Servlet30GatewayFilter extends GatewayFilter {

    /**
     * Returns null when the container reports the request as unauthenticated. Otherwise it returns
     * a non-null Subject, even one with no principals.
     */
    @Override
    protected Subject doAuthenticate(final String ticket,
                                     final String targetService,
                                     final HttpServletRequestHolder requestHolder,
                                     final HttpServletResponseHolder responseHolder)
            throws LoginException {
        final HttpServletRequest req = requestHolder.getHttpServletRequest();
        final HttpServletResponse res = responseHolder.getHttpServletResponse();

        boolean authenticated;
        try {
            // This is the Servlet 3.0 HttpServletRequest.authenticate call. When it returns false,
            // the container's login mechanism may already have written a challenge or redirect to
            // the response.
            authenticated = req.authenticate(res);
        } catch (final IOException ioe) {
            // LoginException has no cause constructor, so the message carries the original
            // toString and initCause keeps the stack trace. The ServletException branch below does
            // the same.
            final LoginException loginException = new LoginException(ioe.toString());
            loginException.initCause(ioe);
            throw loginException;
        } catch (final ServletException se) {
            final LoginException loginException = new LoginException(se.toString());
            loginException.initCause(se);
            throw loginException;
        }

        if (authenticated) {
            try {
                // A subject already bound by SubjectUtil is used first. If it is null, or if
                // SubjectNotFoundException is thrown and swallowed, the code falls through to
                // build a new subject.
                final Subject currentSubject = SubjectUtil.getCurrentSubject();
                if (null != currentSubject) {
                    return currentSubject;
                }
            } catch (final SubjectNotFoundException ignore) {
            }
            // The fresh Subject holds at most the container's user principal. If getUserPrincipal
            // is null, an empty Subject is still returned, so the caller still sees a successful
            // authentication.
            final Subject subject = new Subject();
            final Principal userPrincipal = req.getUserPrincipal();
            if (null != userPrincipal) {
                subject.getPrincipals().add(userPrincipal);
            }
            return subject;
        }
        // A null return signals a failed authentication to the inherited filter logic.
        return null;
    }

    /**
     * The empty body replaces whatever impersonation step the base filter defines, so this class
     * applies none.
     */
    @Override
    protected void doImpersonate(final Subject subject,
                                 final HttpServletRequestHolder requestHolder,
                                 final HttpServletResponseHolder responseHolder) {
    }

    @Override
    public void doFilter(final ServletRequest request, final ServletResponse response,
                         final FilterChain fc) throws IOException, ServletException {
        // Delegates unchanged to GatewayFilter.doFilter.
        super.doFilter(request, response, fc);
    }

}
