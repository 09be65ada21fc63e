package eu.zalsatro.digit.ecas.client.filter;

import eu.zalsatro.digit.ecas.client.jaas.FailedTicketValidationException;
import eu.zalsatro.digit.ecas.client.jaas.InvalidUserException;
import eu.zalsatro.digit.ecas.client.jaas.UnexpectedLoginException;
import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.ClientFactory;

import java.io.IOException;

import javax.security.auth.login.LoginException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Public NoErrorDispatchingFilter log and rethrow errors.
 */
public class NoErrorDispatchingFilter extends AbstractErrorDispatchingFilter {

    /**
     * This runs while the class initializes and stores the looked-up class in
     * noErrorDispatchingFilterClass, declared further down.
     */
    private static final Logger LOG = ClientFactory.getInstance()
            .getLogger(NoErrorDispatchingFilter.noErrorDispatchingFilterClass == null ? (NoErrorDispatchingFilter.noErrorDispatchingFilterClass = loadClass("eu.zalsatro.digit.ecas.client.filter.NoErrorDispatchingFilter")) : NoErrorDispatchingFilter.noErrorDispatchingFilterClass);

    /**
     * Dispatches the Invalid User to a ServletException.
     *
     * @param request the HttpServletRequest of the current Session.
     * @param res     the HttpServletResponse of the current Session.
     * @param iue     the InvalidUserException to dispatch.
     * @throws ServletException Error wrapping an InvalidUserException.
     * @throws IOException      if the Error could not be dispatched.
     */
    protected void dispatchInvalidUser(HttpServletRequest request, HttpServletResponse res,
                                       InvalidUserException iue) throws ServletException, IOException {
        // An invalid user is logged at warn level without a stack trace; the exception still
        // propagates, wrapped with its own message.
        if (LOG.isWarnEnabled()) {
            LOG.warn(iue.toString());
        }
        throw new ServletException(iue.getMessage(), iue);
    }

    /**
     * Dispatches the failed ticket validation to a ServletException.
     *
     * @param request the HttpServletRequest of the Current session.
     * @param res     the HttpServletResponse of the Current session.
     * @param ftve    the FailedTicketValidationException to dispatch.
     * @throws ServletException Error wrapping an FailedTicketValidationException.
     * @throws IOException      if the Error could not be dispatched.
     */
    protected void dispatchFailedTicketValidation(HttpServletRequest request,
                                                  HttpServletResponse res, FailedTicketValidationException ftve) throws ServletException, IOException {
        if (LOG.isFatalEnabled()) {
            // A failed ticket validation is logged as fatal, with its stack trace, before being
            // rethrown.
            LOG.fatal(ftve.toString(), ftve);
        }
        throw new ServletException(ftve.getMessage(), ftve);
    }

    /**
     * Dispatches any unexpectedLoginException.
     *
     * @param request the HttpServletRequest of the Current Session.
     * @param res     the HttpServletResponse of the current Session.
     * @param ule     the UnexpectedLoginException to dispatch.
     * @throws ServletException Error wrapping an UnexpectedLoginException.
     * @throws IOException      if the Error could not be dispatched.
     */
    protected void dispatchUnexpectedLoginException(HttpServletRequest request,
                                                    HttpServletResponse res, UnexpectedLoginException ule) throws ServletException,
            IOException {
        // Not logged here. The wrapper message uses toString, so it includes the exception class
        // name.
        throw new ServletException(ule.toString(), ule);
    }

    /**
     * Dispatches another LoginException.
     *
     * @param request the HttpServletRequest of the Current Session.
     * @param res     the HttpServletResponse of the current Session.
     * @param le      the LoginException to dispatch.
     * @throws ServletException Error wrapping an LoginException.
     * @throws IOException      if the Error could not be dispatched.
     */
    protected void dispatchLoginException(HttpServletRequest request, HttpServletResponse res,
                                          LoginException le) throws ServletException, IOException {
        throw new ServletException(le.toString(), le);
    }

    /**
     * Must keep no initializer. The LOG initializer above already assigns this field, and an
     * explicit "= null" would run afterwards and clear it.
     */
    static Class noErrorDispatchingFilterClass;

    /**
     * Converts the checked exception to an Error so it can be called from a static field
     * initializer.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
