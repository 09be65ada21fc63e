package eu.zalsatro.digit.ecas.client.resolver.container;

/**
 * Represents a behavior object for determining the name, version and info of the currently 
 * running container which the ECAS Client is running in. 
 *  
 */

public interface ContainerResolver 
{
	/**
	 * Returns the name of the currently running container. 
	 * 
	 * @return the name of the currently running container, null if it could not be determined.
	 */
	public abstract String getContainerName();
	
	/**
	 * Returns the verion of the currently running container.
	 * 
	 * @return the version of the currently running container, null if it could not be determined.
	 */
	public abstract String getContainerVersion();

	/**
	 * Returns the full name of the currently running container.
	 * 
	 * @return the name of the currently running container, including the version info (if the container supports it). 
	 */
	public abstract String getContainerInfo();
}
