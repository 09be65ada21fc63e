package eu.zalsatro.digit.ecas.client.resolver.container;

/**
 * This ContainerResolver returns null for the container name, version and info, as they cannot be determined.
 * 
 */

public final class UnknownContainerResolver implements ContainerResolver 
{
	
	/**
	 * Creates a new UnknownContainerResolver instance.
	 */
	public UnknownContainerResolver()
	{
		// no-op
	}
	
	/** 
	 * @see ContainerResolver#getContainerName()
	 */
	public String getContainerName()
	{
		// All three methods return null, the value the interface defines as undetermined. Callers
		// must handle null from each of them.
		return null;
	}

	/** 
	 * @see ContainerResolver#getContainerVersion()
	 */
	public String getContainerVersion()
	{
		return null;
	}

	/**
	 * @see ContainerResolver#getContainerInfo()
	 */
	public String getContainerInfo()
	{
		return null;
	}

}
