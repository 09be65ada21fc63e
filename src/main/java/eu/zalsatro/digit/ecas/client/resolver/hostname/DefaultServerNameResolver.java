/*
 * Resolves the server name a single time, from the local host's name, and returns that same value
 * for every request. It falls back to localhost when the name cannot be looked up.
 */
package eu.zalsatro.digit.ecas.client.resolver.hostname;

import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.servlet.http.HttpServletRequest;

/**
 * {@inheritDoc} This default implementation will return the hostname of the local host that the
 * application is running on. If this name cannot be read, the default hostname
 * <code> localhost </code> is returned. <p/> Write another implementation or use {@link Servlet25ServerNameResolver}
 * instead.
 *
 */
public final class DefaultServerNameResolver implements ServerNameResolver {
	/** The detected server name local hostname */
	private final String serverName;

	/**
	 * This constructor will just try to detect the local hostname of this computer that the
	 * application is running on. If this value cannot be detected, <code> localhost </code> will be
	 * the set value.
	 */
	public DefaultServerNameResolver() {
		super();

		String serverName;
		
		try {
			// Looked up once at construction because InetAddress.getLocalHost can involve a
			// name-service lookup; the result stays fixed for this object's life.
			serverName = InetAddress.getLocalHost().getHostName();
		}
		catch (UnknownHostException uhe) {
			serverName = "localhost";
		} //end catch

		this.serverName = serverName;
	} //end DefaultServerNameResolver()

	/**
	 * {@inheritDoc} This particular implementation will return a previously detected local hostname
	 * from the previous constructor of this class. If this name was not able to be detected, it will
	 * default to <code> localhost </code>.
	 *
	 * @param request {@inheritDoc}
	 * @return the local hostname of the actual machine that ECAS client is running on
	 */
	public String getConfiguredServerName(final HttpServletRequest request) {
		// The request is ignored, so every request gets the name read at construction, whatever
		// host name it was addressed to.
		return serverName;
	} //end getConfiguredServerName()
} //end class DefaultServerNameResolver
