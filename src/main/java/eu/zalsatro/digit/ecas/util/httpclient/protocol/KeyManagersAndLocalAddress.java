package eu.zalsatro.digit.ecas.util.httpclient.protocol;

import java.net.InetAddress;
import java.util.Map;

import javax.net.ssl.KeyManager;

/**
 * <p>
 * Class {@code KeyManagersAndLocalAddress} is a simple data transfer object with getter methods to retrieve an array
 * {@code KeyManagers[]}, {@code InetAddress} and {@code Map}.
 * </p>
 * 
 */
final class KeyManagersAndLocalAddress {

  /** The key managers. */
  private final KeyManager[] keyManagers;

  /** The local address. */
  private final InetAddress localAddress;
  
  /** The serverDetails map. */
  private final Map serverDetails;

  /**
   * Constructs a new {@code KeyManagersAndLocalAddress} instance.
   * 
   * @param keyManagers
   *          the key managers.
   * @param inetAddress
   *          the local address.
   * @param serverDetails
   *          the server details.
   */
  KeyManagersAndLocalAddress(
      final KeyManager[] keyManagers,
      final InetAddress inetAddress,
      final Map serverDetails) {
    // References are stored as given, without copying, so later changes by the caller to the array
    // or map are visible through the getters.
    this.keyManagers = keyManagers;
    this.localAddress = inetAddress;
    this.serverDetails = serverDetails;
  }

  /**
   * @return the key managers.
   */
  KeyManager[] getKeyManagers() {
    // Returns the stored array itself, so changes made by callers affect every other holder of
    // this object.
    return this.keyManagers;
  }

  /**
   * @return the local address.
   */
  InetAddress getLocalAddress() {
    return this.localAddress;
  }

  /**
   * @return the serverDetails.
   */
  Map getServerDetails() {
    return this.serverDetails;
  }


}
