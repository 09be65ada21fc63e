package eu.zalsatro.digit.ecas.util.commons.net;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Tells IPv6 address literals from host names.
 */
public final class IPAddressUtil
{

	/**
	 * @return whether the text is an IPv6 literal without brackets, such as "::1" or "fe80::1%eth0"
	 *         (a scope after '%' is not checked). Nothing is looked up on the network.
	 */
	public static boolean isIPv6LiteralAddress(String src) {
		final int percentIndex = src.indexOf('%');
		final String address = percentIndex == -1 ? src : src.substring(0, percentIndex);
		// InetAddress parses text that starts so and holds a ':' as a literal and never resolves it.
		if (address.indexOf(':') == -1 || (address.charAt(0) != ':' && Character.digit(address.charAt(0), 16) == -1)) {
			return false;
		}
		try {
			InetAddress.getByName(address);
			return true;
		} catch (UnknownHostException e) {
			return false;
		}
	}

	private IPAddressUtil() {}
}
