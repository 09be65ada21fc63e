/*
 * A LoginException subtype that ProxyTicketHelper declares for failures when a proxy ticket is
 * requested with a PGT; each constructor passes its arguments unchanged to LoginException.
 */
package eu.zalsatro.digit.ecas.client.proxy;

import eu.zalsatro.digit.ecas.client.jaas.LoginException;

public class EcasPgtExpiredException extends LoginException
{

	private static final long serialVersionUID = -7249272679127644356L;

	public EcasPgtExpiredException()
	{
		super();
	}

	public EcasPgtExpiredException(Throwable cause)
	{
		super(cause);
	}

	public EcasPgtExpiredException(String msg)
	{
		super(msg);
	}

	public EcasPgtExpiredException(String msg, Throwable cause)
	{
		super(msg, cause);
	}

}
