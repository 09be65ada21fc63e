package eu.zalsatro.digit.ecas.client.proxy;

import eu.zalsatro.digit.ecas.client.Client;
import eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf;
import eu.zalsatro.digit.ecas.client.constants.ContextConstant;
import eu.zalsatro.digit.ecas.client.constants.RequestConstant;
import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.logging.TicketAnonymizer;
import eu.zalsatro.digit.ecas.client.resolver.logging.ClientFactory;
import eu.zalsatro.digit.ecas.util.Line;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * ECAS's proxy ticket receptor.  Upon initialization, acquires a
 * reference to the ProxyGrantingTicketCacheIntf stored in the servlet context
 * under ContextConstant.PGT_CACHE and caches it.  Initialization fails if
 * the ECAS proxy URL is not configured or if no cache is present.
 */
public class EcasProxyTicketReceptor extends HttpServlet
{

	private static final long serialVersionUID = 1882720706923430624L;
	/**
	 * Logger.
	 */
	private static final Logger LOG = ClientFactory.getInstance().getLogger(EcasProxyTicketReceptor.class);
    
    /**
     * the ProxyGrantingTicket cache that will hold the proxy granting 
     * ticket ids sent to us.
     */
    protected ProxyGrantingTicketCacheIntf clientPGTCache = null;

    /** configuration object. */
    private EcasConfigurationIntf ecasConfig;
    
    /**
     * Needs ProxyCacheInit to have stored the cache first; context listeners run before servlets
     * are initialized, so registering it as a listener is enough. A missing proxy URL or cache
     * stops this servlet from starting.
     */
    public void init(ServletConfig config) throws ServletException {
    
        super.init(config);

        ServletContext app = config.getServletContext();
        this.ecasConfig = Client.getConfigFromContext(app);
              
        if(null != ecasConfig && null != ecasConfig.getProxyUrl()) 
        {        
            this.clientPGTCache = (ProxyGrantingTicketCacheIntf)app.getAttribute(ContextConstant.PGT_CACHE.toString());
            if(null == clientPGTCache) 
            {
                // A null attribute means ProxyCacheInit did not run or is not registered for this
                // application.
                throw new ServletException("need a ProxyGrantingTicketCacheIntf cache under the ServletContext attribute " + ContextConstant.PGT_CACHE.toString());
            }
            
            if(LOG.isDebugEnabled()) 
            {
                StringBuffer msg =  new StringBuffer();
                msg.append("init(").append(config).append(")").append(Line.EOL);
                msg.append("-clientPGTCache: ").append(clientPGTCache).append(Line.EOL);
                msg.append("-casProxyUrl: ").append(this.ecasConfig.getProxyUrl());
                LOG.debug(msg.toString());
            }
        } 
        else 
        {
            String message = "The mandatory ECAS Server ProxyURL is not configured.  Check your ECAS client configuration file(s).";
            throw new ServletException(message);
        }
    }
    
    /**
     * Process the HTTP Get request.
     *
     * @param request the HTTP Servlet request.
     * @param response the HTTP Servlet response.
     * @throws ServletException on error
     * @throws IOException on error
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
    {
        // The callback is accepted by GET or POST alike, with the same parameters.
        doPost(request, response);
    }
    
    /**
     * Handles a callback from CAS to store a PGT and PGTIOU.
     *
     * @param request the request
     * @param response the response
     * @throws ServletException the servlet exception
     * @throws IOException Signals that an I/O exception has occurred
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
    {
        String pgtId = request.getParameter(RequestConstant.PGT_ID.toString());
        String pgtIou = request.getParameter(RequestConstant.PGT_IOU.toString());
       
       // Both parameters are required; if either is missing, nothing is stored and only a text
       // message is written.
       if ((pgtId != null) && (pgtIou != null)) 
       {
            // The ticket is stored before the success reply is written, so the server hears of
            // success only once the IOU can be resolved.
            this.clientPGTCache.addProxyGrantingTicket(pgtIou, pgtId);
            PrintWriter out = response.getWriter();
            out.println("<proxySuccess xmlns=\"http://www.yale.edu/tp/casClient\"/>");
            
            // Commits the reply right away rather than when the request ends.
            response.flushBuffer();

            if(LOG.isDebugEnabled()) 
            {
                StringBuffer msg =  new StringBuffer();
                msg.append("doPost:").append(Line.EOL);
                // Ticket values are anonymized before logging.
                msg.append("-pgtId: ").append(TicketAnonymizer.anonymize(pgtId)).append(Line.EOL);
                msg.append("-pgtIou: ").append(TicketAnonymizer.anonymize(pgtIou)).append(Line.EOL);
                msg.append("-clientPGTCache: ").append(this.clientPGTCache).append(Line.EOL); 
                msg.append("-casProxyUrl: ").append(this.ecasConfig.getProxyUrl());
                LOG.debug(msg.toString());
            }
        } 
        else 
        {
            PrintWriter out = response.getWriter();
            out.println("'" + RequestConstant.PGT_ID.toString() + "' and '" + RequestConstant.PGT_IOU.toString() + "' parameters are both required ");
            response.flushBuffer();
        }
    }
}
