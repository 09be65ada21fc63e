/*
 * Declares one factory method that, given the current request and response, returns the response
 * to use.
 */
package eu.zalsatro.digit.ecas.client.resolver.servlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface CookiePreserverHttpServletResponseWrapperFactory {

  HttpServletResponse preserveCookiesOnError(final HttpServletRequest request,
      final HttpServletResponse response);

}
