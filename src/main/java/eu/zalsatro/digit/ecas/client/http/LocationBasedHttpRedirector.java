package eu.zalsatro.digit.ecas.client.http;

import eu.zalsatro.digit.ecas.client.configuration.ConfigurationDependent;
import eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf;
import eu.zalsatro.digit.ecas.client.resolver.session.SessionCreationRuntimeException;

import java.io.IOException;
import java.io.Serializable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Location-based HTTP redirector.  The redirection URL is obtained from a
 * {@link LocationEngine} and sent through a {@link RedirectionEngine}.
 */
public abstract class LocationBasedHttpRedirector
    implements HttpRedirector, Serializable
  {
    private static final long serialVersionUID = 2789630365897451957L;

    private EcasConfigurationIntf configuration;

    protected final RedirectionEngine redirectionEngine;

    protected final LocationEngine locationEngine;


    /**
     * Neither engine is checked for null. A null location engine first fails with a
     * NullPointerException in setConfiguration, and a null redirection engine fails when a
     * redirect is sent.
     */
    protected LocationBasedHttpRedirector(final RedirectionEngine redirectionEngine, final LocationEngine locationEngine)
      {
        this.redirectionEngine = redirectionEngine;
        this.locationEngine = locationEngine;
      }

    public void setConfiguration(EcasConfigurationIntf configuration)
      {
        // Null is rejected before any state changes. The configuration is stored before the
        // engines are configured, so it stays set even if an engine throws.
        if (null == configuration) throw new IllegalArgumentException("illegal null configuration");

        this.configuration = configuration;

        // The redirection engine is configured only when it implements ConfigurationDependent.
        // LocationEngine declares setConfiguration itself, so the location engine is always
        // configured.
        if (this.redirectionEngine instanceof ConfigurationDependent)
          {
            ((ConfigurationDependent) this.redirectionEngine).setConfiguration(configuration);
          }

        this.locationEngine.setConfiguration(configuration);
      }

    protected EcasConfigurationIntf getConfiguration()
      {
        // Returns null until setConfiguration has been called.
        return this.configuration;
      }

    public void sendRedirect(final HttpServletRequest request, final HttpServletResponse response, final LoginParameters loginParameters)
        throws IOException, ServletException, SessionCreationRuntimeException
      {
        // The URL is obtained before the commit check because the location engine receives the
        // response and may commit it. In that case no redirect is sent and the URL is dropped.
        final String redirectionUrl = doGetRedirectionUrl(request, response, loginParameters);
        if (!response.isCommitted())
          {
            doSendRedirect(request, response, redirectionUrl);
          }
      }

    /**
     * Send the redirect.
     *
     * @param request HTTP request
     * @param response HTTP response
     * @param redirectionUrl redirection URL
     * @throws IOException if the engine throws it or if it otherwise occurs
     * @throws ServletException if the engine throws it or if it otherwise
     * occurs
     */
    protected void doSendRedirect(final HttpServletRequest request, final HttpServletResponse response, final String redirectionUrl)
        throws IOException, ServletException
      {
        this.redirectionEngine.engineSendRedirect(request, response, redirectionUrl);
      }

    /**
     * Get the redirection URL.
     *
     * @param request HTTP request
     * @param response HTTP response
     * @param loginParameters login parameters
     * @return the redirect location
     * @throws IOException if the engine throws it or if it otherwise occurs
     * @throws ServletException if the engine throws it or if it otherwise
     * occurs
     * @throws SessionCreationRuntimeException if it occurs while getting the
     * redirection URL
     */
    protected String doGetRedirectionUrl(final HttpServletRequest request, final HttpServletResponse response, final LoginParameters loginParameters)
        throws IOException, ServletException, SessionCreationRuntimeException
      {
        return this.locationEngine.engineGetRedirectionUrl(request, response, loginParameters);
      }

    public String toString()
      {
        return new StringBuffer().append(super.toString()).append('{').append("redirectionEngine=").append(this.redirectionEngine).append(", locationEngine=")
                .append(this.locationEngine).append('}').toString();
      }
  }
