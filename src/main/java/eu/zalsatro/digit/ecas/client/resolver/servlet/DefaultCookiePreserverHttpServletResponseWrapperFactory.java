/*
 * Implements the factory by returning the given response unchanged and ignoring the request, so no
 * wrapper is created.
 */
package eu.zalsatro.digit.ecas.client.resolver.servlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class DefaultCookiePreserverHttpServletResponseWrapperFactory implements
        CookiePreserverHttpServletResponseWrapperFactory {

  @Override
  public HttpServletResponse preserveCookiesOnError(final HttpServletRequest request,
      final HttpServletResponse response) {
    return response;
  }

}
