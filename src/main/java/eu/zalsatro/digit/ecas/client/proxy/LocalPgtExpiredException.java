/*
 * Signals, as a LoginException, that a PGT IOU found no proxy granting ticket in the local cache;
 * ProxyTicketHelper throws it when that cache lookup returns null.
 */
package eu.zalsatro.digit.ecas.client.proxy;

import eu.zalsatro.digit.ecas.client.jaas.LoginException;

/**
 * Signals an error retrieving a PGT from the local cache
 * 
 */
public class LocalPgtExpiredException extends LoginException
{
	private static final long serialVersionUID = 7860440225069198250L;

	public LocalPgtExpiredException()
	{
		super();
	}

	public LocalPgtExpiredException(Throwable cause)
	{
		super(cause);
	}

	public LocalPgtExpiredException(String msg)
	{
		super(msg);
	}

	public LocalPgtExpiredException(String msg, Throwable cause)
	{
		super(msg, cause);
	}

}
