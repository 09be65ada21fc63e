package eu.zalsatro.digit.ecas.client.proxy;

import eu.zalsatro.digit.ecas.client.Client;
import eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf;
import eu.zalsatro.digit.ecas.client.constants.ContextConstant;
import eu.zalsatro.digit.ecas.client.constants.SessionConstant;
import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.LoggerFactory;
import eu.zalsatro.digit.ecas.client.resolver.session.HttpSessionHandlerStrategy;
import eu.zalsatro.digit.ecas.client.reverseproxy.BluecoatReverseProxyHelper;
import eu.zalsatro.digit.ecas.util.SecureURLConfigIntf;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Default implementation of the Proxy Ticket Helper interface.
 * <p>
 * This implementation attempts to simplify the job of the client who wishes
 * the target service to acquire a proxy ticket on behalf of them.  
 * <p>
 * Create a new ProxyTicketHelper using one of the two constructors or create it
 * using the static getInstance() method. 
 * <p>
 *
 *
 */
public class ProxyTicketHelper implements ProxyTicketHelperIntf 
{
    /**
     * Logger.
     */
    private static final Logger LOG = 
    	LoggerFactory.getInstance().getLogger(ProxyTicketHelper.class);

    /** proxy ticket cache. */
    private final ProxyGrantingTicketCacheIntf clientPGTCache;

    /** proxy ticket procurer. */
    private final ProxyTicketProtocolHandler proxyTicketProtocolHandler;
       
    /**
     * Same as getInstance( ServletContext ); the secureURLConfig is ignored.
     */
    public static ProxyTicketHelperIntf getInstance( ServletContext application, SecureURLConfigIntf secureURLConfig ) {
        return getInstance( application );
    }
    
    /**
     * get or create helper from the servlet context.
     * 
     * @param application the servlet context
     * @return the helper stored in the servlet context
     */
    public static ProxyTicketHelperIntf getInstance( ServletContext application) 
    {
    	// The first call creates the helper and stores it in the context; later calls return the
    	// stored one. Creation fails if no proxy URL is configured.
    	ProxyTicketHelperIntf instance = 
    		(ProxyTicketHelperIntf)application.getAttribute( ContextConstant.ECAS_PT_HELPER.toString());
    	
    	if( null == instance) {
    		instance = new ProxyTicketHelper( application );
    		application.setAttribute( ContextConstant.ECAS_PT_HELPER.toString(), instance );
    	}
    	return instance;
    }

    /**
     * Shortcut to retrieve the PGT from the configured ProxyGrantingTicketCacheIntf
     * @param application servlet context object through which the 
     *  ProxyGrantingTicketCacheIntf can be retrieved.
     * @param pgtIou the PGTIOU used to retrieve the PGT.
     * @return the pgt
     * @throws LocalPgtExpiredException if the PGT can not be retrieved (invalid 
     * or not found in the cache.
     */
    public static String getPgtId( ServletContext application, String pgtIou) throws LocalPgtExpiredException
    {
        // Unlike getProxyTicketWithPgtIou, a missing cache here is an IllegalStateException, not
        // an IOException.
        ProxyGrantingTicketCacheIntf clientPGTCache = retrieveProxyGrantingTicketCache(application);
        if(null == clientPGTCache)
        {
            throw new IllegalStateException("no PGT cache initialized");
        }
        
        // A null result covers an expired, deleted or never-received IOU; these cases cannot be
        // told apart.
        String pgtId = clientPGTCache.retrieveProxyGrantingTicket(pgtIou);
        if(pgtId == null)
        {
            throw new LocalPgtExpiredException("Unable to retrieve pgtIou ['" + pgtIou + "'], invalid or expired");
        }
        return pgtId;
    }
    
	/**
	 * get the cache from the servlet context if any.
	 * 
	 * @param application servlet context
	 * @return the cache
	 */
	private static ProxyGrantingTicketCacheIntf retrieveProxyGrantingTicketCache(
			ServletContext application)
	{
		// Returns null when ProxyCacheInit has not stored a cache.
		return (ProxyGrantingTicketCacheIntf) application
				.getAttribute(ContextConstant.PGT_CACHE.toString());
	}
    
    /**
     * Same as ProxyTicketHelper(ServletContext); the secureURLConfig is ignored.
     */
    public ProxyTicketHelper(ServletContext application, SecureURLConfigIntf secureURLConfig) 
    {
        this( application );
    }
    
    /**
     * create the proxy ticket helper for the servlet context
     * <p>
     * The PGT cache is taken from the servlet context, if any. The ECAS
     * proxy URL must be configured.
     * 
     * @param application the servlet context
     */
    public ProxyTicketHelper(ServletContext application)
    {
        //need the reference to the pgt cache.
        this.clientPGTCache =  retrieveProxyGrantingTicketCache(application);
        
        //get the config so can determine whether has proxy url
        EcasConfigurationIntf ecasConfiguration = Client.getConfigFromContext(application);
        // The cache may be absent; only the proxy URL is mandatory. Without a cache, IOU lookups
        // throw and deleteProxyTicket returns null.
        if(null != ecasConfiguration && null != ecasConfiguration.getProxyUrl()) 
        {
        	//have all the pieces to create our protocol handler
            this.proxyTicketProtocolHandler = 
            	new ProxyTicketProtocolHandler(ecasConfiguration);
        } 
        else 
        {
            String message =  "The mandatory ECAS Server ProxyURL is not configured.  Check your ECAS client configuration file(s).";
            if(LOG.isFatalEnabled()) 
            {
                LOG.fatal(message);
            }
            // Thrown unchecked, so callers of getInstance see it as a runtime failure.
            throw new IllegalStateException(message);
        }
    }
    
    /**
     * Obtain the proxy ticket granting ticket (PGT) string from the cache and 
     * obtain the proxy ticket for the targetService passed.
     * @param pgtIou the PGT IOU from which to obtain the actual PGT
     * @param targetService the target service for which to acquire a proxy 
     * ticket.
     * @return the ProxyTicket
     * @throws IOException if no cache initialized or if error requesting ProxyTicket from server
     * @throws LocalPgtExpiredException if the PGT can not be retrieved
     */
	public String getProxyTicketWithPgtIou(String pgtIou,
			String targetService, String realRemoteAddr)
			throws IOException, LocalPgtExpiredException, EcasPgtExpiredException
	{
		// Checked on each call because the constructor accepts a missing cache.
		if (null == clientPGTCache)
		{
			throw new IOException("no PGT cache initialized");
		}
		String pgtId = clientPGTCache.retrieveProxyGrantingTicket(pgtIou);
		if (pgtId == null)
		{
			throw new LocalPgtExpiredException("Unable to retrieve pgtIou ['"
					+ pgtIou + "'], invalid or expired");
		}
		// The IOU is only a local lookup key; the server is contacted with the PGT itself.
		return getProxyTicketWithPgtId(pgtId, targetService, realRemoteAddr);
	}
    
    /**
     * Delegate to ProxyTicketProtocolHandler to contact the CAS server and 
     * obtain a ProxyTicket for the service passed.
     * @param pgtId the PGT from which the proxy ticket will be granted.
     * @param targetService the targetService for which to acquire a proxy ticket
     * @return the ProxyTicket
     * @throws IOException if error requesting ProxyTicket from server
     * @throws EcasPgtExpiredException if ProxyTicket not acquired due to invalid PGT
     */
    
	public String getProxyTicketWithPgtId(String pgtId,
			String targetService, String realRemoteAddr)
			throws IOException, EcasPgtExpiredException {
		// A null PGT is a caller error, so it is unchecked, unlike the lookup failures.
		if (null == pgtId)
		{
			throw new IllegalArgumentException("The PGT cannot be null");
		}
		// A PGT the server rejects surfaces here as EcasPgtExpiredException.
		return this.proxyTicketProtocolHandler.obtainProxyTicket(pgtId,
				targetService, realRemoteAddr);
	}
    
    /**
     * Delete an entry from the PGT cache.  If the client has obtained all the proxy ticket's
     * for a particular session it can call this method to delete the PGT from the cache.  If
     * it is not called, the cache will delete it when the pgt token times out.
     * @param pgtIou the corresponding pgtIou which should be removed from the cache.
     * @return the string, null if none.
     */
    public String deleteProxyTicket(String pgtIou)
    {
        if(null != this.clientPGTCache)
        {
            return this.clientPGTCache.deleteProxyGrantingTicket(pgtIou);
        }
        return null; 
    }

	/**
	 * Acquire a proxy ticket using the PGT or PGT-IOU stored in the session
	 * of the request.
	 * 
	 * @param request HTTP servlet request
	 * @param targetService to acquire the proxy ticket for 
	 * @return the ProxyTicket
	 * @throws IOException if error requesting proxy tickets
	 * @throws LocalPgtExpiredException if the stored reference to the PGT no longer valid.
	 * @throws EcasPgtExpiredException if the PGT can not be used to obtain tickets
	 */
    public String getProxyTicket(HttpServletRequest request, String targetService) throws IOException, LocalPgtExpiredException,
        EcasPgtExpiredException
    {
        // A null session from the strategy makes the overload below throw IOException.
        HttpSession session =
            HttpSessionHandlerStrategy.getInstance().getExistingSession(request);
        // The address from the reverse proxy helper is passed through unchanged to the ticket
        // request.
        String realRemoteAddr = BluecoatReverseProxyHelper.getInstance().getRemoteAddr(request);

        return getProxyTicket(session, targetService, realRemoteAddr);
    }

	/**
	 * Method which provides a proxy ticket to the caller. To do so, it will
	 * first look to see if a PGT is in the session.
	 * <p>
	 * If the PGT is found, then it will use it to obtain a proxy ticket for the
	 * CAS client calling this method.
	 * </p>
	 * <p>
	 * If not, it will look for the PGT IOU. If that is found, it will use the
	 * cache to look up the PGT from it.
	 * </p>
	 * <p>
	 * In either case, the PGT is now there, it will use it to obtain a proxy
	 * ticket for the CAS client calling this method.
	 * </p>
	 * <p>
	 * By doing this, and storing either the pgtId or pgtIou in the session, a
	 * CAS web application can use this method of obtaining the Proxy Ticket
	 * without having to worry about where the PGT is stored as it is using a
	 * HttpSession object.
	 * </p>
	 * @param httpSession the HttpSession
	 * @param targetService the target service for which to acquire a proxy ticket
	 * @param realRemoteAddr the real remote address if known
	 * @return the ProxyTicket
	 * @throws IOException if the session is null or no PGT session attribute can be
	 * found for this HttpSession
	 * @throws LocalPgtExpiredException if the PGT can not be retrieved from the cache
	 * @throws EcasPgtExpiredException if the PGT can not be used to obtain a Proxy Ticket
	 */
	public String getProxyTicket(HttpSession httpSession,
			String targetService, String realRemoteAddr) throws IOException,
			LocalPgtExpiredException, EcasPgtExpiredException
	{
		String pt = null;
		if (null != httpSession)
		{
			// A PGT id in the session takes precedence over an IOU; the cache is consulted only
			// when no id is stored.
			String pgtId = null;
			String pgtIou = null;

			// look for a pgtId first
			if ((pgtId = (String) httpSession
					.getAttribute(SessionConstant.PGT_ID.toString())) != null)
			{
				// if there is one, use it
				pt = getProxyTicketWithPgtId(pgtId, targetService, realRemoteAddr);
			}
			else
			{
				// no pgtId, look for the pgtIou.
				if ((pgtIou = (String) httpSession
						.getAttribute(SessionConstant.PGT_IOU.toString())) != null)
				{
					// get our proxy ticket using that.
					pt = getProxyTicketWithPgtIou(pgtIou, targetService, realRemoteAddr);
				}
				else
				{
					// Neither attribute being set means the session never received a PGT or IOU.
					throw new IOException(
							"cannot obtain ProxyTicket because no PGT session attribute can be found for this HttpSession: "
									+ httpSession);
				}
			}
		}
		else
		{
			// no session was sent in
			throw new IOException(
					"cannot obtain ProxyTicket because HttpSession is null");
		}
		return pt;
	}

}
