/*
 * Implements RobotInterceptor with no effect at all: every request is treated as a human one,
 * nothing is intercepted, no header is added and the response comes back unchanged. It fills the
 * place of a RobotInterceptor when robot handling should stay off, and unlike
 * DefaultRobotInterceptor it needs no detector, controller or resource files, so its construction
 * cannot fail.
 */
package eu.zalsatro.digit.ecas.client.http.robot;

import java.io.IOException;
import java.io.Serializable;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This simple implementation of {@link RobotInterceptor} never detects robots and never intercepts anything.
 *
 * @see RobotInterceptor
 */
public final class BlindRobotInterceptor implements RobotInterceptor, Serializable {
    /**
     * The generated serial version UID.
     */
    private static final long serialVersionUID = -7497936804137723454L;

    /**
     * Never detects a robot.
     *
     * @param request the HTTP request.
     * @return <CODE>false</CODE>.
     * @see RobotInterceptor#isRobot(HttpServletRequest)
     */
    public final boolean isRobot(final HttpServletRequest request) {
        // Returns false without reading the request, so even a null request is accepted.
        return false;
    }

    /**
     * Do nothing at all.
     * <br/><br/>
     * {@inheritDoc}
     */
    public final void preventRobotIndexingOnRedirection(final HttpServletResponse response) throws IOException,
            ServletException {
        // Do NOTHING!!!!
    }

    /**
     * Always return <CODE>false</CODE> in order to not perform any operation.
     * <br/><br/>
     * {@inheritDoc}
     */
    public final boolean interceptRobot(final HttpServletRequest request, final HttpServletResponse response,
                                        final FilterChain ignore) throws IOException, ServletException {
        // Returning false reports that the robot was not handled; the response is left untouched
        // and uncommitted.
        return false;
    }

    /**
     * The given response will be returned unchanged.
     * <br/><br/>
     * {@inheritDoc}
     */
    public HttpServletResponse enrichResponseOnRedirection(final HttpServletRequest request,
                                                           final HttpServletResponse response) throws IOException, ServletException {
        // The same object is returned, not a wrapper, so no X-Robots-Tag header is added here,
        // unlike in AbstractRobotInterceptor.
        return response;
    }

    /**
     * Always return <CODE>false</CODE> in order to not perform any operation.
     * <br/><br/>
     * {@inheritDoc}
     */
    public boolean interceptOptionalRedirection(final HttpServletRequest request,
                                                final HttpServletResponse response,
                                                final FilterChain ignore) throws IOException, ServletException {
        // Always return (do nothing)
        return false;
    }

    /**
     * This method is blind too.  So there is nothing to do in any case.
     * <br/><br/>
     * Always return <CODE>false</CODE> in order to not perform any operation.
     * <br/><br/>
     * {@inheritDoc}
     */
    public boolean interceptMandatoryRedirection(final HttpServletRequest request,
                                                 final HttpServletResponse response,
                                                 final FilterChain ignore) throws IOException, ServletException {
        // Always return (do nothing)
        return false;
    }
}
