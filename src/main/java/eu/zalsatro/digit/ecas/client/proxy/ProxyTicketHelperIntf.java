package eu.zalsatro.digit.ecas.client.proxy;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

/**
 * Helper class that will allow a remote client to obtain a proxy ticket.
 * 
 * @see ProxyTicketHelper
 * 
 */
public interface ProxyTicketHelperIntf
{

    /**
    * Acquire a proxy ticket for the passed targetService, presumably one it 
    * had authenticated previously to, corresponding to the ProxyGrantingTicket IOU.
    * @param pgtiou proxy granting ticket IOU from which we will acquire the 
    * proxy granting ticket, from which we will be able to acquire the proxy
    * ticket.
    * @param targetService the targetService for which to acquire proxy ticket.
    * @param realRemoteAddr the real remote IP address of the original client
    * @return the ProxyTicket
    */
    public String getProxyTicketWithPgtIou(String pgtiou, String targetService, String realRemoteAddr)
        throws IOException, LocalPgtExpiredException, EcasPgtExpiredException;

    /**
    * Acquire a proxy ticket for the passed targetService, presumably one it 
    * had authenticated previously to, corresponding to the ProxyGrantingTicket.
    * @param pgtId the proxy granting ticket of the original user.
    * @param targetService the targetService for which to acquire proxy ticket.
    * @param realRemoteAddr the real remote IP address of the original client
    * @return the ProxyTicket
    */
    public String getProxyTicketWithPgtId(String pgtId, String targetService, String realRemoteAddr)
        throws IOException, EcasPgtExpiredException;

    /**
    * Removes the proxy granting ticket for the given IOU from the cache.
    * @param pgtIOU the PGTIOU associated with the account.
    * @return the removed proxy granting ticket, or null if none.
    */
    public String deleteProxyTicket(String pgtIOU);

    /**
     * Method which provides a proxy ticket to the caller. To do so, it will
     * first look to see if a PGT is in the session using the HttpSessionHandlerStrategy.
     * <p/>
     * If the PGT is found, then it will use it to obtain a proxy ticket for the
     * CAS client calling this method.
     * <p/>
     * If not, it will look for the PGT IOU. If that is found, it will use the
     * cache to look up the PGT from it.
     * <p/>
     * In either case, the PGT is now there, it will use it to obtain a proxy
     * ticket for the CAS client calling this method.
     * <p/>
     * By doing this, and storing either the pgtId or pgtIou in the session, a
     * CAS web application can use this method of obtaining the Proxy Ticket
     * without having to worry about where the PGT is stored as it is using a
     * HttpSession object.
     * <p/>
     * @param request the HTTP servlet request
     * @param targetService the target service for which to acquire a proxy ticket
     * @return the ProxyTicket
     * @throws IOException if no PGT can be found or the request fails
     * @throws LocalPgtExpiredException if the PGT can not be retrieved from the cache
     * @throws EcasPgtExpiredException if the PGT can not be used to obtain a Proxy Ticket
     */
    public String getProxyTicket(HttpServletRequest request, String targetService)
        throws IOException, LocalPgtExpiredException, EcasPgtExpiredException;
}
