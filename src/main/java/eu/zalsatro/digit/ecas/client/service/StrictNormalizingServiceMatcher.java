package eu.zalsatro.digit.ecas.client.service;

import eu.zalsatro.digit.ecas.client.EcasUtil;
import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.LoggerFactory;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * This strategy performs a "strict" matching between an ECAS Ticket and a requested
 * service, with minor normalization operations:
 * <ul>
 * <li>use case-insensitive comparison of URL values</li>
 * <li>treat a missing default port as equal to an explicit one if <code>protocol</code> is <em>http</em> and
 * port is <em>:80</em> or if <code>protocol</code> is <em>https</em> and
 * port is <em>:443</em></li>
 * <li>replace all occurrences of <em>//</em> with <em>/</em></li>
 * <li>drop the trailing portion of the path starting at the first <em>;</em> (path segment param)</li>
 * <li>match URLs with or without a trailing slash in path</li>
 * </ul>
 * In short, the comparison operation ceases as soon as a comparison of the fragments 
 * returns a <em>false</em> value.<br>
 * In all other cases a boolean comparison is performed.
 */
public final class StrictNormalizingServiceMatcher extends ServiceMatcher {
	
	private static final Logger LOG = LoggerFactory.getInstance().getLogger(StrictNormalizingServiceMatcher.class);

	/**
	 * <ul>
	 * <li>use case-insensitive comparison of URL values</li>
	 * <li>treat a missing default port as equal to an explicit one if <code>protocol</code> is <em>http</em> and
	 * port is <em>:80</em> or if <code>protocol</code> is <em>https</em> and
	 * port is <em>:443</em></li>
	 * <li>replace all occurrences of <em>//</em> with <em>/</em></li>
	 * <li>drop the trailing portion of the path starting at the first <em>;</em> (path segment param)</li>
	 * <li>match URLs with or without a trailing slash in path</li>
	 * </ul>
	 * 
	 * @param storedService
	 * @param submittedService
	 */
	public boolean matches(String storedService, String submittedService) {

		// Fast path: strings equal ignoring case, or both null, match before any URL parsing.
		if (equalsIgnoreCase(storedService, submittedService)) {
			return true;
		}

		// Past the fast path, a single null can never match; this also keeps null out of the URL
		// constructor.
		if (null == storedService || null == submittedService) {
			return false;
		}

		try {
			URL storedurl = new URL(storedService);
			URL submittedUrl = new URL(submittedService);

			// Identical external forms match; hosts are compared as strings, never by resolved
			// address.
			if (storedurl.toExternalForm().equals(submittedUrl.toExternalForm())) {
				return true;
			}

			String protocol = storedurl.getProtocol();
			// Both protocols now agree ignoring case; the stored one picks the default port used
			// below.
			if (!equalsIgnoreCase(protocol, submittedUrl.getProtocol())) {
				return false;
			}

			// authority is "host:port" but may also include the user info
			String storedAuthority = storedurl.getAuthority();
			String submittedAuthority = submittedUrl.getAuthority();
			if (!equalsIgnoreCase(storedAuthority, submittedAuthority)) {
				// Hosts must agree, so only a port written on one side and omitted on the other is
				// left to reconcile.
				if (!equalsIgnoreCase(storedurl.getHost(), submittedUrl.getHost())) {
					return false;
				}
				// Only the side lacking the default port gets it appended, e.g. "host" and
				// "host:443" both become "host:443".
				if ("https".equals(protocol)) {
					// examine port
					if (storedAuthority.endsWith(":443") && !submittedAuthority.endsWith(":443")) {
						submittedAuthority += ":443";
					} else {
						if (submittedAuthority.endsWith(":443") && !storedAuthority.endsWith(":443")) {
							storedAuthority += ":443";
						}
					}
				} else if ("http".equals(protocol)) {
					if (storedAuthority.endsWith(":80") && !submittedAuthority.endsWith(":80")) {
						submittedAuthority += ":80";
					} else {
						if (submittedAuthority.endsWith(":80") && !storedAuthority.endsWith(":80")) {
							storedAuthority += ":80";
						}
					}
				}
				// Any other authority difference, such as user info or a non-default port, fails
				// here.
				if (!equalsIgnoreCase(storedAuthority, submittedAuthority)) {
					return false;
				}
			}

			// Queries are compared whole and ignoring case, so parameter order matters; two
			// missing queries match.
			if (!equalsIgnoreCase(storedurl.getQuery(), submittedUrl.getQuery())) {
				return false;
			}

			String storedPath = storedurl.getPath();
			String submittedPath = submittedUrl.getPath();
			if (equalsIgnoreCase(storedPath, submittedPath)) {
				return true;
			}
			// Repeats until no "//" remains, e.g. "/a///b" becomes "/a/b".
			while (storedPath.indexOf("//") != -1) {
				storedPath = EcasUtil.replace(storedPath, "//", "/", -1);
			}
			while (submittedPath.indexOf("//") != -1) {
				submittedPath = EcasUtil.replace(submittedPath, "//", "/", -1);
			}
			// drop path segment params
			int storedPathSegmentParamIdx = storedPath.indexOf(';');
			// Everything from the first ';' on is dropped, later segments included, e.g.
			// "/app;x=1/page" becomes "/app".
			if (storedPathSegmentParamIdx != -1) {
				storedPath = storedPath.substring(0, storedPathSegmentParamIdx);
			}
			int submittedPathSegmentParamIdx = submittedPath.indexOf(';');
			if (submittedPathSegmentParamIdx != -1) {
				submittedPath = submittedPath.substring(0, submittedPathSegmentParamIdx);
			}
			// match URLs with or without trailing slash
			if (storedPath.endsWith("/") && !submittedPath.endsWith("/")) {
				submittedPath += "/";
			} else {
				if (submittedPath.endsWith("/") && !storedPath.endsWith("/")) {
					storedPath += "/";
				}
			}
			return equalsIgnoreCase(storedPath, submittedPath);
		} catch (MalformedURLException mue) {
			// A malformed URL on either side is a mismatch, since matchers must not throw.
			if (LOG.isWarnEnabled()) {
				LOG.warn("Comparing malformed service URLs: " + "storedService=\"" + storedService + "\", " + "submittedService=\"" + submittedService + "\"");
			}
		}

		return false;
	}

}
