package eu.zalsatro.digit.ecas.client.proxy;

/**
 * This the interface that must be implemented by any proxy granting ticket
 * caching objects.
 * 
 */
public interface ProxyGrantingTicketCacheIntf
{

	/**
	 * Shutdown the cache if has any extra resource overhead
	 */
	void shutdown();

	/**
	 * Stores a pgt and pgtIou in the cache.
	 * 
	 * @param pgtIou proxy granting ticket IOU
	 * @param pgt proxy granting ticket
	 */
	void addProxyGrantingTicket(String pgtIou, String pgt);

	/**
	 * Retrieve the opaque proxy granting ticket.
	 * 
	 * @param pgtIou The ProxyGrantingTicket IOU in string format
	 * @return PGT corresponding to the passed IOU
	 */
	String retrieveProxyGrantingTicket(String pgtIou);

	/**
	 * Remove the proxy granting ticket from the cache
	 * 
	 * @param pgtIou The ProxyGrantingTicket IOU in string format
	 * @return the removed PGT, or null if none
	 */
	String deleteProxyGrantingTicket(String pgtIou);
}
