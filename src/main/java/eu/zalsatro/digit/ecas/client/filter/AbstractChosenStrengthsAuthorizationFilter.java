/*
 * Adds role-based authorization to the auxiliary ECAS filter. Its configuration adapter wraps the
 * configuration the base filter builds: the accepted strengths come from the subclass, and trust
 * of a non-ECAS JEE subject is always off. Both authenticated-user paths go through one check that
 * lets the superclass handling run only if the request is in the role from getRoleName(), and
 * otherwise answers 403. Subclasses supply only the strengths and the role name.
 */
package eu.zalsatro.digit.ecas.client.filter;

import eu.zalsatro.digit.ecas.client.configuration.AbstractEcasConfigurationWrapper;
import eu.zalsatro.digit.ecas.client.configuration.ConfigurationAdapter;
import eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf;
import eu.zalsatro.digit.ecas.client.resolver.HttpServletRequestHolder;
import eu.zalsatro.digit.ecas.client.resolver.HttpServletResponseHolder;
import eu.zalsatro.digit.ecas.client.resolver.session.SessionCreationRuntimeException;

import java.io.IOException;
import java.util.List;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jetbrains.annotations.NotNull;

/**
 * Abstract base class that adds client side role based authorization to an application.
 * Authenticated users that are not in the role given by {@link #getRoleName()} are denied access.
 */
public abstract class AbstractChosenStrengthsAuthorizationFilter extends AuxiliaryEcasFilter {

  protected void denyAccess(@NotNull final HttpServletResponse response) throws IOException {
    // Sends a 403 and does not call the chain, so the protected resource is never reached for this
    // request.
    response.sendError(HttpServletResponse.SC_FORBIDDEN);
    // Flushing commits the response, so nothing later in this request can replace the error page.
    response.flushBuffer();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void doFilter(@NotNull ServletRequest request, @NotNull ServletResponse response, @NotNull FilterChain fc)
          throws IOException, ServletException {
    super.doFilter(request, response, fc);
  }

  /**
   * Get list of strengths that should be accepted.
   * The result replaces the accepted strengths of the wrapped configuration.
   * Example:
   * ["strong", "basic"]
   *
   * @return - list of strengths accepted by application. e.g. ["strong", "basic"]
   */
  @NotNull
  protected abstract List<String> getAcceptStrengths();

  /**
   * Get name of a role that should be assigned to user.
   *
   * @return - name of a role that should be assigned to user.
   */
  @NotNull
  protected abstract String getRoleName();

  /**
   * {@inheritDoc}
   */
  @Override
  protected final ConfigurationAdapter initConfigurationAdapter(@NotNull final FilterConfig config) {
    // Built directly instead of through newInstance, so this filter never reads the
    // configuration-adapter-class init-param and does not require it.
    return new ConfigurationAdapter() {
      @Override
      public EcasConfigurationIntf adapt(final EcasConfigurationIntf original) {
        // Only the two getters below differ; every other value is taken from the original
        // configuration passed in by the decorator.
        return new AbstractEcasConfigurationWrapper(original) {
          @SuppressWarnings({"unchecked"})
          @Override
          public List<String> getAcceptStrengths() {
            // Calls the subclass on every query, so the list is read from getAcceptStrengths()
            // each time rather than stored in the wrapper.
            return AbstractChosenStrengthsAuthorizationFilter.this.getAcceptStrengths();
          }

          @Override
          public Boolean getTrustNonEcasJEESubject() {
            // Returns false whatever the original configuration holds.
            return false;
          }
        };
      }
    };
  }

  /**
   * Relies on the container's role mapping for the request's current principal; subclasses may
   * override this to check roles another way.
   */
  protected boolean isUserInRole(@NotNull final HttpServletRequest request) {
    return request.isUserInRole(getRoleName());
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected final void processAlreadyAuthenticatedUser(@NotNull final HttpServletRequestHolder requestHolder,
                                                       @NotNull final HttpServletResponseHolder responseHolder,
                                                       @NotNull final FilterChain fc) throws ServletException, IOException, SessionCreationRuntimeException {
    // The callback defers to the superclass only after the role check passes.
    acceptAuthenticatedUserConsumer(requestHolder, responseHolder, fc, new ClientConsumer<HttpServletRequestHolder, HttpServletResponseHolder, FilterChain>() {
      @Override
      public void accept(final HttpServletRequestHolder httpServletRequestHolder,
                         final HttpServletResponseHolder httpServletResponseHolder,
                         final FilterChain filterChain) throws ServletException, IOException, SessionCreationRuntimeException {
        // The qualified Outer.super call is needed: a plain call would reach this final override
        // again and repeat the role check without end.
        AbstractChosenStrengthsAuthorizationFilter.super.processAlreadyAuthenticatedUser(requestHolder, responseHolder, fc);
      }
    });
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected final void processAuthenticatedUser(@NotNull final HttpServletRequestHolder requestHolder,
                                                @NotNull final HttpServletResponseHolder responseHolder,
                                                @NotNull final FilterChain fc) throws ServletException, IOException, SessionCreationRuntimeException {
    acceptAuthenticatedUserConsumer(requestHolder, responseHolder, fc, new ClientConsumer<HttpServletRequestHolder, HttpServletResponseHolder, FilterChain>() {
      @Override
      public void accept(final HttpServletRequestHolder httpServletRequestHolder,
                         final HttpServletResponseHolder httpServletResponseHolder,
                         final FilterChain filterChain) throws ServletException, IOException, SessionCreationRuntimeException {
        // Same pattern as the already-authenticated path, but for a user who has just completed
        // ECAS authentication.
        AbstractChosenStrengthsAuthorizationFilter.super.processAuthenticatedUser(requestHolder, responseHolder, fc);
      }
    });
  }

  /**
   * Shared role check for both authenticated paths. Example: with getRoleName() returning "admin",
   * a user without that role gets 403 and the consumer is never called.
   */
  private void acceptAuthenticatedUserConsumer(@NotNull final HttpServletRequestHolder requestHolder,
                                               @NotNull final HttpServletResponseHolder responseHolder,
                                               @NotNull final FilterChain fc,
                                               @NotNull final ClientConsumer<HttpServletRequestHolder, HttpServletResponseHolder, FilterChain> consumer)
          throws ServletException, IOException, SessionCreationRuntimeException {
    final HttpServletRequest request = requestHolder.getHttpServletRequest();
    if (isUserInRole(request)) {
      consumer.accept(requestHolder, responseHolder, fc);
    } else {
      denyAccess(responseHolder.getHttpServletResponse());
    }
  }

  /**
   * Callback taking three arguments and allowed to throw the filter's checked exceptions. The
   * request, response and chain are passed through unchanged, which lets the check call a
   * different superclass method per path.
   */
  interface ClientConsumer<T, U, V> {
    void accept(T requestHolder, U responseHolder,
                V filterChain) throws ServletException, IOException, SessionCreationRuntimeException;
  }

}
