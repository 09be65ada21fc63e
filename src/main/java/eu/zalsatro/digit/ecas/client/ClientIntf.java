package eu.zalsatro.digit.ecas.client;

/**
 * General contract of an ECAS client.
 */
public interface ClientIntf {

  /**
   * Determines if this client is configured.
   *
   * @return <code>true</code> if this client is configured, <code>false</code> otherwise.
   */
  boolean isConfigured();
}
