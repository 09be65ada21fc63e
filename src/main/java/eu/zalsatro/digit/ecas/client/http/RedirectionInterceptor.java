package eu.zalsatro.digit.ecas.client.http;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Hook run around the redirection of a user to the ECAS Server: it may take over a request that must be
 * redirected, let a gateway request through, or add to the redirection response.
 */
public interface RedirectionInterceptor {

    /**
     * @return {@code true} if this interceptor took over a request that would have been redirected.
     */
    boolean interceptMandatoryRedirection(HttpServletRequest request, HttpServletResponse response, FilterChain fc)
            throws IOException, ServletException;

    /**
     * @return {@code true} if this interceptor took over a request whose redirection is optional (gateway).
     */
    boolean interceptOptionalRedirection(HttpServletRequest request, HttpServletResponse response, FilterChain fc)
            throws IOException, ServletException;

    /**
     * Adds to the redirection response before it is sent; must not commit it.
     */
    HttpServletResponse enrichResponseOnRedirection(HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException;
}
