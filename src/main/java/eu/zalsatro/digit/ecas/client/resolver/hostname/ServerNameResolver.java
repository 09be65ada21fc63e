package eu.zalsatro.digit.ecas.client.resolver.hostname;

import javax.servlet.http.HttpServletRequest;

/**
 * The ServerNameResolver is a strategy whose job is to return the <bold>correct </bold> server name
 * that this application is running on. The implementors should create their own code that will parse
 * out the server name to insure that it's correct. Please note that if an improper proxied or
 * configured server name is binded, it is possible to get the client application into an infinite
 * redirect loop.
 *
 */
public interface ServerNameResolver {
	/**
	 * This method will return the correct server name this application is running on.
	 *
	 * @param request the current request
	 * @return the correct name of the server that this application is running on
	 */
	String getConfiguredServerName(HttpServletRequest request);
} //end interface ServerNameResolver
