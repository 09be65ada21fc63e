package eu.zalsatro.digit.ecas.client.resolver.container;

import org.apache.catalina.util.ServerInfo;

/**
 * The Tomcat implementation of the {@link ContainerResolver} interface. 
 * This implementation uses the {@link ServerInfo} class to determine the container name, version and info.   
 *  
 */

public final class TomcatContainerResolver implements ContainerResolver 
{
	/**
	 * Creates a new TomcatContainerResolver instance.
	 */
	public TomcatContainerResolver()
	{
		// no-op
	}
	
	/**
	 * @see ContainerResolver#getContainerName()
	 */
	public String getContainerName()
	{
		String serverInfo = ServerInfo.getServerInfo();
        // The server info has the form name/version, and the name is the text before the first
        // slash, e.g. "Server/1.2" gives "Server". With no slash, null is returned.
        int slash = serverInfo.indexOf("/");
        return slash < 0 ? null : serverInfo.substring(0, slash);
   	}

	/**
	 * @see ContainerResolver#getContainerVersion()
	 */
	public String getContainerVersion()
	{
		String serverInfo = ServerInfo.getServerInfo();
        // This returns the text after the first slash, e.g. "Server/1.2" gives "1.2". With no
        // slash, indexOf gives -1 and the whole string is returned.
        return serverInfo.substring(serverInfo.indexOf("/") + 1, serverInfo.length());
	}

	/**
	 * @see ContainerResolver#getContainerInfo()
	 */
	public String getContainerInfo()
	{
		return ServerInfo.getServerInfo();
	}

}
