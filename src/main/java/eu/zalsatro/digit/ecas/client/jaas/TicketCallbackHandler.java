/*
 * Copies a ticket, target service, validation configuration and HTTP request, fixed at
 * construction, into each callback given to handle that is a TicketCallbackIntf or can be wrapped
 * as one through ConventionalNameProxy. Any other callback goes to handleOtherCallback, which
 * throws UnsupportedCallbackException and ends the loop; callbacks earlier in the array have
 * already been filled by then.
 */
package eu.zalsatro.digit.ecas.client.jaas;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.logging.TicketAnonymizer;
import eu.zalsatro.digit.ecas.client.resolver.ConventionalNameProxy;
import eu.zalsatro.digit.ecas.client.resolver.logging.ClientFactory;
import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfigIntf;
import eu.zalsatro.digit.ecas.util.Line;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.servlet.http.HttpServletRequest;

/**
 * An implementation of {@link javax.security.auth.callback.CallbackHandler} which sets the ticket,
 * target service, validation configuration and request into each {@link TicketCallbackIntf}
 * or proxied {@link TicketCallbackIntf}.
 */
public final class TicketCallbackHandler
        implements TicketCallbackHandlerIntf {

    private static final Logger LOG = ClientFactory.getInstance().getLogger(TicketCallbackHandler.class);

    private String ticket;
    private String targetService;
    private EcasValidationConfigIntf ecasValidationConfig;
    private HttpServletRequest request;

    public TicketCallbackHandler(String ticket, String targetService, EcasValidationConfigIntf ecasValidationConfig,
                                 HttpServletRequest request) {
        super();
        this.ticket = ticket;
        this.targetService = targetService;
        this.ecasValidationConfig = ecasValidationConfig;
        this.request = request;
    }

    public void handle(final Callback[] callbacks)
            throws IOException, UnsupportedCallbackException {

        // A null array returns without error; an empty array does nothing in the loop.
        if (null == callbacks) {
            return;
        }

        for (int i = 0; i < callbacks.length; i++) {
            TicketCallbackIntf ticketCallback = null;

            // Direct instances are used as they are; the name-based proxy check runs only when
            // this type check fails.
            if (callbacks[i] instanceof TicketCallbackIntf) {
                ticketCallback = (TicketCallbackIntf) callbacks[i];
            } else if (ConventionalNameProxy.implementsInterfaceNames(callbacks[i],
                    new Class[]{TicketCallbackIntf.class})) {
                // The setters below act on the proxy returned here rather than on the raw
                // callback.
                ticketCallback = (TicketCallbackIntf) ConventionalNameProxy.newInstance(callbacks[i],
                        new Class[]{TicketCallbackIntf.class});
            }

            if (null != ticketCallback) {
                // Every matching callback gets the same four values, including nulls passed at
                // construction.
                ticketCallback.setTicket(ticket);
                ticketCallback.setTargetService(targetService);
                ticketCallback.setEcasValidationConfig(ecasValidationConfig);
                ticketCallback.setRequest(request);

                if (LOG.isDebugEnabled()) {
                    // Only the class name is logged, so the ticket just set does not reach the
                    // debug output.
                    LOG.debug("ticket callback handled: "
                            + ticketCallback.getClass().getName());
                }
            } else {
                handleOtherCallback(callbacks[i]);
            }
        }
    }

    /**
     * The default rejects each callback that is not a ticket callback by throwing with that
     * callback.
     */
    protected void handleOtherCallback(final Callback callback)
            throws IOException, UnsupportedCallbackException {
        throw new UnsupportedCallbackException(callback);
    }

    public String toString() {

        final String formatting = Line.EOL + "\t";

        final StringBuffer sbuff = new StringBuffer(super.toString()).append("[");
        sbuff.append(formatting);
        // The ticket goes through TicketAnonymizer, so this string can be logged without printing
        // the raw ticket.
        sbuff.append("ticket='").append(TicketAnonymizer.anonymize(ticket)).append("',");
        sbuff.append(formatting);
        sbuff.append("targetService='").append(targetService).append("',");
        sbuff.append(formatting);
        sbuff.append("ecasValidationConfig='").append(ecasValidationConfig).append("',");
        sbuff.append(formatting);
        sbuff.append("request='").append(request).append("'");

        sbuff.append("]");
        return sbuff.toString();
    }

}
