package eu.zalsatro.digit.ecas.client.http;

import eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Location engine interface.  This interface defines a mechanism for
 * producing redirection URLs.
 */
public interface LocationEngine
  {

    /**
     * Get the redirection URL for an HTTP request.
     *
     * @param request HTTP request
     * @param response HTTP response
     * @param loginParameters login parameters
     * @return redirection URL
     * @throws IOException if it occurs
     * @throws ServletException if it occurs
     */
    String engineGetRedirectionUrl(final HttpServletRequest request, final HttpServletResponse response, final LoginParameters loginParameters)
        throws IOException, ServletException;

    /**
     * Sets the configuration instance.
     *
     * @param configuration configuration instance
     */
    void setConfiguration(final EcasConfigurationIntf configuration);
  }
