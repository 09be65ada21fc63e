/*
 * Strategy contract for finding the server port: callers first ask canResolve for a request and,
 * once a strategy accepts, use getRealServerPort from it.
 */
package eu.zalsatro.digit.ecas.client.resolver.port;

import javax.servlet.http.HttpServletRequest;

/**
 * Strategy interface for implementations with behavior to return the real remote server Port
 * number.
 *
 *
 */
public interface ServerPortResolver {

    /**
     * Returns the port for the current connection, in a behind-the-f5-load-balancer-safe way. To
     * achieve that an appropriate technique needs to be used for every type of web container.
     * Different techniques can be implemented using the strategy pattern.
     *
     * @param request The HTTP request
     * @return The server's port
     */
    int getRealServerPort(final HttpServletRequest request);

    /**
     * Returning true makes the factory pick this strategy and keep it.
     */
    boolean canResolve(final HttpServletRequest request);

}
