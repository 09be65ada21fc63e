/*
 * Mutable holder for a ticket, target service, validation configuration and HTTP request, each
 * null until its setter runs. TicketCallbackHandler.handle fills all four through the setters, and
 * the getters return exactly what was last set, with no copying or checks.
 */
package eu.zalsatro.digit.ecas.client.jaas;

import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfigIntf;
import eu.zalsatro.digit.ecas.util.Line;

import javax.servlet.http.HttpServletRequest;

/**
 * Default {@link javax.security.auth.callback.Callback} which holds a {@link String} ticket.
 *
 */
public final class TicketCallback
        implements TicketCallbackIntf {

    private String ticket;
    private String targetService;
    private EcasValidationConfigIntf ecasValidationConfig;
    private HttpServletRequest request;

    public TicketCallback() {
        super();
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(final String ticket) {
        this.ticket = ticket;
    }

    public String getTargetService() {
        return targetService;
    }

    public void setTargetService(final String targetService) {
        this.targetService = targetService;
    }

    public EcasValidationConfigIntf getEcasValidationConfig() {
        return ecasValidationConfig;
    }

    public void setEcasValidationConfig(final EcasValidationConfigIntf ecasValidationConfig) {
        this.ecasValidationConfig = ecasValidationConfig;
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public void setRequest(final HttpServletRequest request) {
        this.request = request;
    }

    /**
     * Prints the ticket exactly as stored, whereas TicketCallbackHandler.toString passes its
     * ticket through TicketAnonymizer first, so logging this callback reveals the full ticket
     * value.
     */
    public String toString() {

        final String formatting = Line.EOL + "\t";

        final StringBuffer sbuff = new StringBuffer(super.toString()).append("[");
        sbuff.append(formatting);
        sbuff.append("ticket='").append(ticket).append("',");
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
