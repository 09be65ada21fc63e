package eu.zalsatro.digit.ecas.client.reverseproxy;

import javax.servlet.http.HttpServletRequest;

/**
 * Gives the address of the client behind a reverse proxy.
 */
public interface ReverseProxyHelper {

  /**
   * Returns the address of the client that sent the request.
   *
   * @param request the current request.
   * @return the client IP address.
   */
  String getRemoteAddr(HttpServletRequest request);
}
