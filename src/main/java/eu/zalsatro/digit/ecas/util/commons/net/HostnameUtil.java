package eu.zalsatro.digit.ecas.util.commons.net;

import eu.zalsatro.digit.ecas.client.DesktopUtil;

/**
 * Prepares the hostname for inclusion in a URL.
 */
public final class HostnameUtil
{

	/**
	 * IPv6 literals come back in brackets, with a '%' scope separator written as "%25" unless "25"
	 * already follows it. Null and other hosts are returned unchanged.
	 */
	public static String getHostnameForUrl(String hostname) {
		if (null == hostname) {
			return hostname;
		}
		if (IPAddressUtil.isIPv6LiteralAddress(hostname)) {
			int percentIndex = hostname.indexOf('%');
			if (percentIndex != -1) {
				// IPv6 host with a scope ID: escape the scope ID
				if (hostname.length() > percentIndex + 2 && (hostname.charAt(percentIndex + 1) == '2' && hostname.charAt(percentIndex + 2) == '5')) {
					// do nothing: percent is already escaped
				} else {
					hostname = DesktopUtil.replace(hostname, "%", "%25", 1);
				}
			}
			return '[' + hostname + ']';
		}
		return hostname;
	}

	private HostnameUtil() {}
}
