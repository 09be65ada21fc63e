/*
 * Handles robots as a thin dispatcher: the detector answers whether a request comes from a robot,
 * and the controller decides what happens to it and how redirect responses are marked.
 * interceptOptionalRedirection lets a robot through the filter chain,
 * interceptMandatoryRedirection hands it to the controller, and enrichResponseOnRedirection adds
 * the controller's no-index marking. Both collaborators are fixed at construction and the
 * delegating methods are final, so subclasses can change the hooks but not where detection and
 * control come from.
 */
package eu.zalsatro.digit.ecas.client.http.robot;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.ClientFactory;

import java.io.IOException;
import java.io.Serializable;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This parent class implements {@link RobotInterceptor} interface by delegating robot detection to a
 * {@link RobotDetector} and robot handling to a {@link RobotController}.
 * Subclasses may override {@link #enrichResponseOnRedirection(HttpServletRequest, HttpServletResponse)}.
 *
 * @see RobotInterceptor
 */
public abstract class AbstractRobotInterceptor implements RobotInterceptor, Serializable {
    /**
     * The generated serial version UID.
     */
    private static final long serialVersionUID = 7819988948999144268L;

    /**
     * The logger for the current class.
     */
    private static final Logger LOG = ClientFactory.getInstance().getLogger(AbstractRobotInterceptor.class);

    /**
     * Instance of {@link RobotDetector} which is effectively used by this object.
     */
    private final RobotDetector robotDetector;

    /**
     * Instance of {@link RobotController} which is effectively used by this object.
     */
    private final RobotController robotController;

    /**
     * Constructor.
     *
     * @param robotDetector   Instance of {@link RobotDetector} which is effectively used by this object.
     *                        May not be null.
     * @param robotController may not be null.
     * @throws IllegalArgumentException if a parameter is null.
     */
    protected AbstractRobotInterceptor(final RobotDetector robotDetector, final RobotController robotController)
            throws IllegalArgumentException {
        // Both collaborators are checked here because every method below dereferences them without
        // a null check.
        if (null == robotDetector) {
            throw new IllegalArgumentException("robotDetector cannot be null");
        }
        if (null == robotController) {
            throw new IllegalArgumentException("robotController cannot be null");
        }
        this.robotDetector = robotDetector;
        this.robotController = robotController;
    }

    /**
     * The default implementation of this method asks the robot not to index the redirection and
     * returns <CODE>response</CODE>.
     * <br/><br/>
     * {@inheritDoc}
     */
    public HttpServletResponse enrichResponseOnRedirection(final HttpServletRequest request,
                                                           final HttpServletResponse response) throws IOException, ServletException {
        // Delegates to the controller; with DefaultRobotController this sets X-Robots-Tag to
        // noindex, nofollow, and the same response object is then returned.
        preventRobotIndexingOnRedirection(response);

        return response;
    }

    /**
     * {@inheritDoc}
     */
    public boolean interceptOptionalRedirection(final HttpServletRequest request, final HttpServletResponse response,
                                                final FilterChain chain) throws IOException, ServletException {
        // if robot peek, show something
        if (isRobot(request)) {
            // The guard skips building the message when debug is off; a missing User-Agent header
            // is printed as null by the string concatenation.
            if (LOG.isDebugEnabled()) {
                LOG.debug("Gateway peek requested by a robot (" + request.getHeader("User-Agent") + "): " +
                        request.getRequestURI());
            }

            // show same as for gateway, but only if chain of filter present
            if (null != chain) {
                // Instead of redirecting, the robot is given whatever the rest of the chain
                // produces for an unauthenticated request.
                chain.doFilter(request, response);

                return true;
            }
        }

        // Reached for non-robots and for robots without a chain, in which case the redirection is
        // not intercepted.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public boolean interceptMandatoryRedirection(final HttpServletRequest request, final HttpServletResponse response,
                                                 final FilterChain fc) throws IOException,
            ServletException {
        if (isRobot(request)) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Intercepting robot request for (" + request.getHeader("User-Agent") + "): " +
                        request.getRequestURI());
            }

            // The controller's answer is returned as is; DefaultRobotController always sets 401,
            // flushes and returns true.
            return interceptRobot(request, response, fc);
        }

        return false;
    }

    /**
     * {@inheritDoc}
     */
    public final boolean interceptRobot(final HttpServletRequest req, final HttpServletResponse res,
                                        final FilterChain fc) throws IOException, ServletException {
        // Final, so interceptMandatoryRedirection always reaches the controller given at
        // construction.
        return robotController.interceptRobot(req, res, fc);
    }

    /**
     * {@inheritDoc}
     */
    public final boolean isRobot(final HttpServletRequest request) {
        return robotDetector.isRobot(request);
    }

    /**
     * {@inheritDoc}
     */
    public final void preventRobotIndexingOnRedirection(final HttpServletResponse response) throws IOException,
            ServletException {
        robotController.preventRobotIndexingOnRedirection(response);
    }
}
