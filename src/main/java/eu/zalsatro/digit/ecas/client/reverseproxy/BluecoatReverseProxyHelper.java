/*
 * Works out a request's client address behind a reverse proxy. It prefers the Client-IP header,
 * then the first entry of X-Forwarded-For, then the connection's own address. One shared instance
 * is created lazily through the holder class.
 */
package eu.zalsatro.digit.ecas.client.reverseproxy;

import javax.servlet.http.HttpServletRequest;

/**
 * Implementation for Bluecoat reverse proxy.
 */
public final class BluecoatReverseProxyHelper implements ReverseProxyHelper {

  public static final String CLIENT_IP_HEADER = "Client-IP";
  public static final String X_FORWARDED_FOR_HEADER = "X-Forwarded-For";

  private static final class Instance {

    static final BluecoatReverseProxyHelper INSTANCE = new BluecoatReverseProxyHelper();
  }

  private BluecoatReverseProxyHelper() {
  }

  public static BluecoatReverseProxyHelper getInstance() {
    return Instance.INSTANCE;
  }

  public String getRemoteAddr(final HttpServletRequest request) {
    String candidateIp = request.getHeader(CLIENT_IP_HEADER);
    if (null == candidateIp || candidateIp.trim().length() == 0) {
      candidateIp = request.getHeader(X_FORWARDED_FOR_HEADER);
      // For a value such as "a , b", only "a" is kept, trimmed. A value with no comma passes
      // through untrimmed.
      if (null != candidateIp && candidateIp.indexOf(',') >= 0) {
        candidateIp = candidateIp.substring(0, candidateIp.indexOf(',')).trim();
      }
    }
    // A blank forwarded header is treated the same as a missing one.
    if (null == candidateIp || candidateIp.trim().length() == 0) {
      // No proxy header present, fall back to the connection's address
      candidateIp = request.getRemoteAddr();
    }
    return candidateIp;
  }
}
