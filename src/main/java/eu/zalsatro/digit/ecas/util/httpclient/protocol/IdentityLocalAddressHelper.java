package eu.zalsatro.digit.ecas.util.httpclient.protocol;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.LoggerFactory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

/**
 * A Helper that find local interface/address that should be used to
 * make TLS connections to ECAS based on matching the local IP address
 * with the reachability of the ECAS Server using that interface/address.
 */
final class IdentityLocalAddressHelper {
    //~ Static fields initializers =====================================================================================

    private static final Logger LOG = LoggerFactory.getInstance().getLogger(IdentityLocalAddressHelper.class);

    //~ Instance fields ================================================================================================

    /**
     * The maximum number of hops to probe on each path to ECAS with ICMP.
     */
    private final int hops;

    /**
     * Milliseconds of timeout.
     */
    private final int timeoutMillis;

    //~ Constructors ===================================================================================================


    /**
     * Creates a new IdentityLocalAddressHelper object.
     *
     * @param hops           The maximum number of hops to probe on each path to ECAS with ICMP.
     * @param timeoutMillis  Milliseconds of timeout.
     */
    IdentityLocalAddressHelper(final int hops, final int timeoutMillis) {
        // Stored unchecked. timeoutMillis serves as the ICMP timeout, the connect timeout and the
        // probe socket's read timeout, and 0 means no connect timeout.
        this.hops          = hops;
        this.timeoutMillis = timeoutMillis;
    }

    //~ Methods ========================================================================================================

    /**
     * Find a local address associated with a local hostname that matches
     * the CN of the client certificate and can reach the remote
     * ECAS server.
     *
     * @param   clientCert        The client certificate configured for use
     *                            in the HttpClient session.
     * @param   ecasServerAddress The resolved InetAddress used to reach the remote ECAS server.
     * @param   ecasServerPort    The port exposed by the remote ECAS server for TLS
     *
     * @return  The best client IP address to use when connecting to ECAS.
     *
     * @throws IOException
     */
    InetAddress findReachableLocalAddressMatchingCertificate(final X509Certificate                   clientCert,
                                                             final InetAddress                       ecasServerAddress,
                                                             final int                               ecasServerPort)
        throws IOException {

        // A null certificate or server address means no preferred local address.
        if (null != clientCert && null != ecasServerAddress) {

            // getName() yields the RFC 2253 form, e.g. "CN=myhost,O=Org" gives "myhost".
            final String commonName = getCN(clientCert.getSubjectX500Principal().getName());

            // a subject without a CN cannot match any local hostname
            if (null != commonName) {

                return findReachableLocalAddressMatchingCommonName(commonName,
                                                                   ecasServerAddress,
                                                                   ecasServerPort);
            }
        }

        return null;
    } // end method findReachableLocalAddressMatchingCertificate

    /**
     * Find a local address associated with a local hostname that matches
     * the bare Common Name specified and can reach the remote
     * ECAS server.
     *
     * @param   matchingCommonName The CN to use for finding a matching local IP
     *                             address that can reach the ECAS server.
     * @param   ecasServerAddress  The resolved InetAddress used to reach the remote ECAS server.
     * @param   ecasServerPort     The port exposed by the remote ECAS server for TLS
     *
     * @return  The best client IP address to use when connecting to ECAS.
     *
     * @throws IOException
     */
    InetAddress findReachableLocalAddressMatchingCommonName(final String                            matchingCommonName,
                                                            final InetAddress                       ecasServerAddress,
                                                            final int                               ecasServerPort)
        throws IOException {

        // Callers must pass a non-null CN and server address, because this method does not check
        // them. A loopback or wildcard server address skips the whole search and returns null.
        if (   ! ecasServerAddress.isLoopbackAddress()
            && ! ecasServerAddress.isAnyLocalAddress()) {

            // When the CN equals the server's own host name, null is returned and no local address
            // is forced. getHostName may trigger a reverse DNS lookup.
            if (matchingCommonName.equalsIgnoreCase(ecasServerAddress.getHostName())) {
                return null;
            }

            // The properties are read privileged so callers without property permissions still
            // work. The array order is fixed: version, OS name, OS version, original IPv4 setting.
            final String[] systemProperties = AccessController.doPrivileged(

                    new PrivilegedAction<String[]>() {

                            public String[] run() {
                                final String javaVersion           = System.getProperty("java.version");
                                final String osName                = System.getProperty("os.name");
                                final String osVersion             = System.getProperty("os.version");
                                final String preferIPv4StackString = System.getProperty("java.net.preferIPv4Stack");

                                return new String[] { javaVersion, osName, osVersion, preferIPv4StackString };
                                }
                    });

            final String javaVersion           = systemProperties[0];
            final String osName                = systemProperties[1];
            final String osVersionString       = systemProperties[2];
            final String preferIPv4StackString = systemProperties[3];

            // osVersion stays 0 when the property is absent or not a plain number. For example,
            // "6.1" parses to 6.1, but "6.1.7601" throws and stays 0, so no IPv4 preference is
            // applied.
            float        osVersion             = 0;

            if (null != osVersionString) {

                try {
                    osVersion = Float.parseFloat(osVersionString);

                } catch (final NumberFormatException ignore) {
                    /* ignore */
                    }

                }

            // The IPv4 stack is preferred only on Windows with os.version at least 6.0 and a Java
            // version not starting with "1.7". A null os.name or java.version turns it off.
            final boolean preferIPv4Stack = (  null != osName
                                            && osName.startsWith("Windows")
                                            && osVersion >= 6.0
                                            && null != javaVersion
                                            && !javaVersion.startsWith("1.7"));

            // The property is process-wide, so other threads see it during the search. The
            // original value is kept in preferIPv4StackString and put back in the finally block
            // below.
            if (preferIPv4Stack) {
                AccessController.doPrivileged(

                        new PrivilegedAction<Object>() {

                                public Object run() {
                                    System.setProperty("java.net.preferIPv4Stack", "true");

                                    return null;
                                }
                        });
            }

            // The finally block restores the property on every exit, including an IOException from
            // enumerating interfaces.
            try {
                InetAddress bestClientAddress = null;
                final Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();

                final boolean debugEnabled = LOG.isDebugEnabled();

                // The first match wins: interfaces and addresses are visited in enumeration order.
                // The inner loop breaks on success, and the check after it ends the outer loop.
                while (interfaces.hasMoreElements()) {

                    final NetworkInterface ni        = interfaces.nextElement();

                    final Enumeration<InetAddress> addrs = ni.getInetAddresses();

                    while (addrs.hasMoreElements()) {
                        InetAddress addrToMatch = addrs.nextElement();

                        // we only want real, non-local addresses
                        if (    ! addrToMatch.isLoopbackAddress()
                            &&  ! addrToMatch.isAnyLocalAddress()) {

                            final String addrHostName = addrToMatch.getHostName();

                            // Only addresses whose host name equals the CN, ignoring case, are
                            // probed. ICMP through this interface is tried first, then a TCP
                            // connect bound to the address.
                            if (matchingCommonName.equalsIgnoreCase(addrHostName)) {

                                // try ICMP first
                                if (isReachable(ecasServerAddress, ni)) {
                                    bestClientAddress = addrToMatch;

                                    if (debugEnabled) {
                                        LOG.debug("Using client certificate with CN=\""
                                                  + matchingCommonName
                                                  + "\" "
                                                  + "matching ICMP-reachable local IP address: \""
                                                  + bestClientAddress
                                                  + "\", "
                                                  + "using networkInterface: \""
                                                  + ni
                                                  + "\"");
                                        }

                                    break;
                                }

                                // try TCP binding to the interface
                                Socket testSock = null;

                                try {
                                    testSock = new Socket();

                                    // short timeout
                                    testSock.setSoTimeout(timeoutMillis);
                                    testSock.setTcpNoDelay(true);
                                    testSock.setKeepAlive(false);
                                    testSock.setSoLinger(false, 0);

                                    // Binding before connect fixes the source address of the
                                    // probe. Port 0 lets the system pick an ephemeral port.
                                    testSock.bind(new InetSocketAddress(addrToMatch, 0));
                                    // This is a plain TCP connect to the TLS port with no
                                    // handshake. It either connects within timeoutMillis or
                                    // throws.
                                    testSock.connect(new InetSocketAddress(ecasServerAddress, ecasServerPort),
                                                     timeoutMillis);

                                    if (testSock.isConnected()) {
                                        bestClientAddress = addrToMatch;

                                        if (debugEnabled) {
                                            LOG.debug("Using client certificate with CN=\""
                                                      + matchingCommonName
                                                      + "\" "
                                                      + "matching TCP-reachable local IP address: \""
                                                      + bestClientAddress
                                                      + "\", "
                                                      + "using networkInterface: \""
                                                      + ni
                                                      + "\"");
                                            }

                                        break;
                                        }

                                } catch (final IOException unableToConnect) {

                                    // A failed connect is only logged, and the search moves on to
                                    // the next address.
                                    if (debugEnabled) {
                                        LOG.debug(unableToConnect.getMessage(), unableToConnect);
                                        }
                                } finally {

                                    // The probe socket is closed in every case, including success,
                                    // because it only tests reachability.
                                    if (null != testSock) {

                                        try {
                                            testSock.close();

                                        } catch (final IOException ignore) { /* ignore */ }
                                        }
                                    }

                                // This is reached only when both probes failed for a matching
                                // address, because each success path breaks first.
                                if (debugEnabled) {
                                    LOG.debug("Client certificate with CN=\""
                                              + matchingCommonName
                                              + "\" matches "
                                              + "hostname associated with local IP address: \""
                                              + addrToMatch
                                              + "\", "
                                              + "using networkInterface: \""
                                              + ni
                                              + "\", "
                                              + "but ECAS address \""
                                              + ecasServerAddress
                                              + "\" is not "
                                              + "reachable wtih it");

                                    }

                            }
                        }
                    } // end loop over ip addresses per interface

                    if (null != bestClientAddress) {
                        break;
                        }

                } // end loop over interfaces

                // The result is null when no address matching the CN could reach the server.
                return bestClientAddress;
            } finally {

                  if (preferIPv4Stack) {
                      AccessController.doPrivileged(

                              new PrivilegedAction<Object>() {

                                      public Object run() {

                                          // A null original means the property was absent, so it
                                          // is removed rather than set, because System.setProperty
                                          // rejects a null value.
                                          if (null == preferIPv4StackString) {
                                              System.getProperties().remove("java.net.preferIPv4Stack");
                                          } else {
                                              System.setProperty("java.net.preferIPv4Stack", preferIPv4StackString);
                                          }

                                          return null;
                                    }
                              });
              }
            }
        }

        return null;
    } // end method findReachableLocalAddressMatchingCommonName

    @SuppressWarnings("JavaDoc")
    private boolean isReachable(final InetAddress ecasServerAddress,
                                final NetworkInterface networkInterface)
        throws IOException {
        // hops is passed as the TTL. isReachable throws IllegalArgumentException if hops or
        // timeoutMillis is negative.
        return ecasServerAddress.isReachable(networkInterface, hops, timeoutMillis);
    }

    //~ Static Methods =================================================================================================

    /**
     * Gets the common name (CN) of a DN String
     *
     * @param dn  The Distinguished Name of the subject.
     *
     * @return The common name (CN) of a DN String
     */
    static String getCN(final String dn) {

        // Takes the first "CN=" that starts an attribute, matched case-sensitively.
        int i = dn.indexOf("CN=");
        while ((i > 0) && !Java5HostnameVerifierHelper.startsAttribute(dn, i)) {
            i = dn.indexOf("CN=", i + 1);
        }

        if (i == -1) {
            return null;
        }

        final String cn = dn.substring(i + 3);

        final char[] dncs = cn.toCharArray();

        // stop at the first comma that is not escaped
        for (i = 0; i < dncs.length; i++) {

            // An escaped comma stays in the result with its backslash, e.g. "CN=a\,b,O=x" gives
            // "a\,b". A comma at index 0 does not end the value.
            if ( (dncs[i] == ',') && (i > 0) && (dncs[i - 1] != '\\')) {
                break;
            }
        }

        // With no unescaped comma, i equals the length and the whole remainder is returned, e.g.
        // "CN=myhost" gives "myhost".
        return cn.substring(0, i);
    } // end method getCN
} // end class IdentityLocalAddressHelper
