/*
 * Handles detected robots by ending the exchange with a bare 401 status, and marks redirect
 * responses with an X-Robots-Tag header asking search engines neither to index nor to follow them.
 * It keeps no state; both methods act only on the response they are given.
 */
package eu.zalsatro.digit.ecas.client.http.robot;

import java.io.IOException;
import java.io.Serializable;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * {@inheritDoc}
 * <p/>
 * Indicates UNAUTHORIZED for intercepted crawlers and a header indicating non-indexing for redirections.
 */
public final class DefaultRobotController implements RobotController, Serializable {
    /**
     * The generated serial version UID.
     */
    private static final long serialVersionUID = 4188827300776043766L;

    /**
     * Returns an HTTP UNAUTHORIZED (401) status so that the robot does not get into whatever did get redirected,
     * possibly indexing some of the content, for example.
     * <br/><br/>
     * {@inheritDoc}
     */
    public final boolean interceptRobot(@SuppressWarnings("unused") final HttpServletRequest req,
                                        final HttpServletResponse res,
                                        @SuppressWarnings("unused") final FilterChain ignore) throws IOException,
            ServletException {
        // Set before flushing, because the status is fixed once the response is committed.
        res.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        res.flushBuffer();

        // Always true, after the response has been committed, so every robot passed here counts as
        // handled.
        return true;
    }

    /**
     * Ask the robot does not index the redirected URL.
     * <br/><br/>
     * {@inheritDoc}
     */
    public final void preventRobotIndexingOnRedirection(final HttpServletResponse response) throws IOException,
            ServletException {
        // add header indicating no index, no follow for pages intercepted
        response.setHeader("X-Robots-Tag", "noindex, nofollow");
    }
}
