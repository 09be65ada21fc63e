package eu.zalsatro.digit.ecas.client.jaas;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.logging.TicketAnonymizer;
import eu.zalsatro.digit.ecas.client.resolver.ConventionalNameProxy;
import eu.zalsatro.digit.ecas.client.resolver.logging.ClientFactory;
import eu.zalsatro.digit.ecas.client.validation.DefaultValidationConfigurationDecorator;
import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfigIntf;
import eu.zalsatro.digit.ecas.client.validation.ValidationConfigurationDecorator;
import eu.zalsatro.digit.ecas.util.Line;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.servlet.http.HttpServletRequest;

/**
 * A CallbackHandler able to handle ECAS Callbacks.
 *
 */
public final class TicketCallbackHandler implements TicketCallbackHandlerIntf {

    /**
     * Logger.
     */
    private static final Logger LOG = ClientFactory.getInstance().getLogger(TicketCallbackHandler.class);

    /**
     * The ECAS-issued ticket.
     */
    private String ticket;

    /**
     * The URL of the receiver to which the ECAS-issued ticket has been issued for.
     * In other words the URL of the service that protects the resource the principal wishes to access.
     */
    private String targetService;

    /**
     * The configuration of the connection to the ECAS server.
     */
    private EcasValidationConfigIntf ecasValidationConfig;

    /**
     * The HTTP request that is being processed.
     */
    private HttpServletRequest request;

    /**
     * Component in charge of decorating the ECAS validation configuration for the current request.
     */
    private final ValidationConfigurationDecorator validationConfigurationDecorator;

    /**
     * Constructor.
     * @param ticket an ECAS-issued ticket.
     * @param targetService a target service URL.
     * @param ecasValidationConfig the configuration of the connection to the validation service.
     * @param request the servlet request that is being processed.
     */
    public TicketCallbackHandler(final String ticket, final String targetService, final EcasValidationConfigIntf ecasValidationConfig, final HttpServletRequest request) {
        // Values are stored as given and none is checked for null here. A null ticket, target
        // service or config is only rejected when TicketLoginModule reads it back from the
        // callback after handle().
        this.ticket = ticket;
        this.targetService = targetService;
        this.ecasValidationConfig = ecasValidationConfig;
        this.request = request;
        this.validationConfigurationDecorator = new DefaultValidationConfigurationDecorator();
    }

    /**
     * Handles each callback.
     *
     * {@inheritDoc}
     */
    @Override
    public void handle(final Callback[] callbacks) throws IOException, UnsupportedCallbackException {
        // A null array counts as nothing to handle rather than as an error.
        if (null == callbacks) {
            return;
        }

        for (int i=0; i<callbacks.length; i++) {
            TicketCallbackIntf ticketCallback = null;
            if (callbacks[i] instanceof TicketCallbackIntf) {
                ticketCallback = (TicketCallbackIntf) callbacks[i];
            } else if (ConventionalNameProxy.implementsInterfaceNames(callbacks[i], new Class[] {TicketCallbackIntf.class})) {
                ticketCallback = (TicketCallbackIntf) ConventionalNameProxy.newInstance(callbacks[i], new Class[] {TicketCallbackIntf.class});
            }
            if (null != ticketCallback) {
                ticketCallback.setTicket(ticket);
                ticketCallback.setTargetService(targetService);
                // The configuration is decorated again for each ticket callback against the
                // current request, rather than once in the constructor.
                final EcasValidationConfigIntf actualValidationConfig = validationConfigurationDecorator.decorate(ecasValidationConfig, request);
                ticketCallback.setEcasValidationConfig(actualValidationConfig);
                ticketCallback.setRequest(request);
                if (LOG.isDebugEnabled()) {
                    LOG.debug("ticket callback handled: " + ticketCallback.getClass().getName());
                }
            } else {
                // Any other callback throws from handleOtherCallback, which ends the loop. Ticket
                // callbacks earlier in the array have already been filled by then.
                handleOtherCallback(callbacks[i]);
            }
        }
    }

    /**
     * Handles other types of callbacks.
     * This implementation throws an UnsupportedCallbackException.
     * @param callback any Callback other than a TicketCallback.
     * @exception IOException upon input/output errors.
     * @exception UnsupportedCallbackException if a Callback is not a TicketCallback.
     */
    protected void handleOtherCallback(final Callback callback) throws IOException, UnsupportedCallbackException {
        throw new UnsupportedCallbackException(callback);
    }

    /**
     * {@inheritDoc}
     * Returns a String representation of this object.
     */
    public String toString() {
        final String formatting = Line.EOL + "\t";
        // Null fields print as 'null'. The ticket value is included in the output.
        final StringBuffer sbuff = new StringBuffer(super.toString()).append("[");

        sbuff.append(formatting);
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
