/*
 * Narrows EcasPgtExpiredException for a presented proxy granting ticket that is invalid, so
 * handlers catching the parent also catch it.
 */
package eu.zalsatro.digit.ecas.client.proxy;

/**
 * The presented Proxy Granting Ticket is invalid
 * 
 */
public final class InvalidProxyGrantingTicketException extends EcasPgtExpiredException
{
	/**
	 * Relies on the implicit call to the parent's no-argument constructor.
	 */
	public InvalidProxyGrantingTicketException()
	{
	}

	public InvalidProxyGrantingTicketException(Throwable cause)
	{
		super(cause);
	}

	public InvalidProxyGrantingTicketException(String msg)
	{
		super(msg);
	}

	public InvalidProxyGrantingTicketException(String msg, Throwable cause)
	{
		super(msg, cause);
	}
}
