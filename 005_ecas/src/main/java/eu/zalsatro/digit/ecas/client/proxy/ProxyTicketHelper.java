package eu.zalsatro.digit.ecas.client.proxy;

import eu.zalsatro.digit.ecas.client.Client;
import eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf;
import eu.zalsatro.digit.ecas.client.constants.ContextConstant;
import eu.zalsatro.digit.ecas.client.constants.SessionConstant;
import eu.zalsatro.digit.ecas.client.jaas.ProxiedUser;
import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.LoggerFactory;
import eu.zalsatro.digit.ecas.client.resolver.session.HttpSessionHandlerStrategy;
import eu.zalsatro.digit.ecas.client.reverseproxy.BluecoatReverseProxyHelper;
import eu.zalsatro.digit.ecas.util.SecureURLConfigIntf;

import java.io.IOException;
import java.security.Principal;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Obtains ECAS proxy tickets from proxy granting tickets or their IOUs.
 *
 */
public class ProxyTicketHelper implements ProxyTicketHelperIntf {
    /** Logging facility. */
    private static final Logger LOG = LoggerFactory.getInstance().getLogger(ProxyTicketHelper.class);
    /**
     * This is captured once, when the helper is built. A PGT cache attribute stored in the context
     * later is not seen by the shared instance.
     */
    private final ProxyGrantingTicketCacheIntf clientPGTCache;
    private final ProxyTicketProtocolHandler proxyTicketProtocolHandler;

    /**
     * The secure URL configuration is not read; this resolves to the same per-context instance as
     * the one-argument form.
     */
    public static ProxyTicketHelperIntf getInstance(final ServletContext application, final SecureURLConfigIntf secureURLConfig) {
        return getInstance(application);
    }

    /**
     * This creates one helper per ServletContext, kept under ECAS_PT_HELPER and reused by later
     * calls. If the constructor throws, nothing is stored and the next call tries again.
     */
    public static ProxyTicketHelperIntf getInstance(final ServletContext application) {
        ProxyTicketHelperIntf instance = (ProxyTicketHelperIntf) application.getAttribute(
            ContextConstant.ECAS_PT_HELPER.toString());
        if (null == instance) {
            instance = new ProxyTicketHelper(application);
            application.setAttribute(ContextConstant.ECAS_PT_HELPER.toString(), instance);
        }
        return instance;
    }

    /**
     * Obtains a PGTicketId from the PGTicketIOU stored under this context.
     * @param application The servlet context to use
     * @param pgtIou The PGTIOU previously retrieved from PgtIOU callback
     * @return the PGTid from the given PGTIOU
     * @throws LocalPgtExpiredException If the PGTIOU cannot be resolved in the PGT cache
     */
    public static String getPgtId(final ServletContext application, final String pgtIou) throws LocalPgtExpiredException {
        // The cache is read from the context on every call here, unlike the instance methods,
        // which use the cache captured at construction.
        final ProxyGrantingTicketCacheIntf clientPGTCache = retrieveProxyGrantingTicketCache(application);

        if (null == clientPGTCache) {
            // A missing cache is an IllegalStateException here, while getProxyTicketWithPgtIou
            // reports the same condition as IOException.
            throw new IllegalStateException("no PGT cache initialized");
        }

        final String pgtId = clientPGTCache.retrieveProxyGrantingTicket(pgtIou);
        if (pgtId == null) {
            throw new LocalPgtExpiredException("Unable to retrieve pgtIou ['" + pgtIou + "'], invalid or expired");
        }

        return pgtId;
    }

    /**
     * Retrieves the PGT cache from the servlet context attribute.
     * @param application The servlet context
     * @return The PGT cache, if it is present. Otherwise, null.
     */
    private static ProxyGrantingTicketCacheIntf retrieveProxyGrantingTicketCache(final ServletContext application) {
        return (ProxyGrantingTicketCacheIntf) application.getAttribute(ContextConstant.PGT_CACHE.toString());
    }

    public ProxyTicketHelper(final ServletContext application, final SecureURLConfigIntf secureURLConfig) {
        this(application);
    }

    public ProxyTicketHelper(final ServletContext application) {
        super();
        this.clientPGTCache = ProxyTicketHelper.retrieveProxyGrantingTicketCache(application);

        final EcasConfigurationIntf ecasConfiguration = Client.getConfigFromContext(application);

        // The proxy URL is checked before the protocol handler is built. Without it, the helper is
        // never created and never cached in the context.
        if (null == ecasConfiguration || null == ecasConfiguration.getProxyUrl()) {
            final String message = "The mandatory ECAS Server ProxyURL is not configured.  "
                + "Check your ECAS client configuration file(s).";

            if (LOG.isFatalEnabled()) {
                LOG.fatal(message);
            }

            throw new IllegalStateException(message);
        }

        this.proxyTicketProtocolHandler = new ProxyTicketProtocolHandler(ecasConfiguration);
    }

    public String getProxyTicketWithPgtIou(final String pgtIou,
                                           final String targetService,
                                           final String realRemoteAddr) throws IOException, LocalPgtExpiredException, EcasPgtExpiredException {

        if (null == this.clientPGTCache) {
            throw new IOException("no PGT cache initialized");
        }

        final String pgtId = this.clientPGTCache.retrieveProxyGrantingTicket(pgtIou);
        if (pgtId == null) {
            throw new LocalPgtExpiredException("Unable to retrieve pgtIou ['" + pgtIou + "'], invalid or expired");
        }
        return getProxyTicketWithPgtId(pgtId, targetService, realRemoteAddr);
    }

    public String getProxyTicketWithPgtId(final String pgtId, final String targetService,
                                          final String realRemoteAddr) throws IOException, EcasPgtExpiredException {
        // A null PGT is a caller error, signalled with an unchecked exception instead of an
        // IOException.
        if (null == pgtId) {
            throw new IllegalArgumentException("The PGT cannot be null");
        }

        return this.proxyTicketProtocolHandler.obtainProxyTicket(pgtId, targetService, realRemoteAddr);
    }

    /**
     * Removes the PGT registered under the given PGT IOU from the PGT cache.
     *
     * @param pgtIou The PGT IOU to be removed
     * @return the value returned by the cache, or null if there is no PGT cache
     */
    public String deleteProxyTicket(final String pgtIou) {
        if (null != clientPGTCache) {
            return clientPGTCache.deleteProxyGrantingTicket(pgtIou);
        }

        return null;
    }

    /**
     * Retrieves an ECAS ProxyTicket for the specified target service, using the PGT of the
     * request's ProxiedUser principal if available, otherwise the PGT stored in the
     * existing HttpSession.
     */
    public String getProxyTicket(final HttpServletRequest request,
                                 final String targetService) throws IOException, LocalPgtExpiredException, EcasPgtExpiredException {

        // This resolves the client address once, via the reverse-proxy helper, and passes it to
        // every path that requests a ticket.
        final String realRemoteAddr = BluecoatReverseProxyHelper.getInstance().getRemoteAddr(request);

        final Principal callerPrincipal = request.getUserPrincipal();
        if (callerPrincipal instanceof ProxiedUser) {
            final ProxiedUser proxiedUser = (ProxiedUser) callerPrincipal;

            // prefer the PGT held by the principal, then its IOU resolved through the cache
            String pgtId = proxiedUser.getPgtId();
            if (null != pgtId) {
                return getProxyTicketWithPgtId(pgtId, targetService,
                    realRemoteAddr);
            }
            final String pgtIou = proxiedUser.getPgtIou();
            // If the IOU is unknown to the cache, or there is no cache, this does not throw
            // LocalPgtExpiredException. Control falls through to the HttpSession lookup instead.
            if (null != pgtIou && null != this.clientPGTCache) {
                pgtId = this.clientPGTCache.retrieveProxyGrantingTicket(pgtIou);
                if (null != pgtId) {
                    return getProxyTicketWithPgtId(pgtId, targetService,
                        realRemoteAddr);
                }
            }
        }
        // Every principal-based attempt has failed at this point. If no existing session is
        // returned, the overload below fails with IOException.
        final HttpSession session = HttpSessionHandlerStrategy.getInstance().getExistingSession(request);

        return getProxyTicket(session, targetService, realRemoteAddr);
    }

    /**
     * Retrieves an ECAS ProxyTicket for the specified target service from the given HttpSession.
     * If we have a PGT in the HttpSession then use it directly, otherwise
     * retrieve the ProxyGrantingTicket from the ProxyGrantingCache via its IOU.
     */
    public String getProxyTicket(final HttpSession session,
                                 final String targetService,
                                 final String realRemoteAddr) throws IOException,
                                                                     LocalPgtExpiredException, EcasPgtExpiredException {


        final String pt;

        if (null != session) {
            final String pgtId;

            //session with ProxyGrantingTicket object
            if (null != (pgtId = (String) session.getAttribute(SessionConstant.PGT_ID.toString()))) {
                pt = getProxyTicketWithPgtId(pgtId, targetService, realRemoteAddr);
            } else {
                final String pgtIou;
                if (null == (pgtIou = (String) session.getAttribute(SessionConstant.PGT_IOU.toString()))) {
                    throw new IOException(
                        "cannot obtain ProxyTicket because no PGT session attribute can be found for this HttpSession: " + session);
                } else {
                    //session with pgtIou
                    pt = getProxyTicketWithPgtIou(pgtIou, targetService, realRemoteAddr);
                }
            }
        } else {
            // Without a session there is no PGT or IOU to look up, so a null session is always an
            // IOException.
            throw new IOException("cannot obtain ProxyTicket because HttpSession is null");
        }

        return pt;
    }
}
