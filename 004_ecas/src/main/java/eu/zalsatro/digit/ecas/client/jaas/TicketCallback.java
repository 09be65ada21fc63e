/*
 * Holds a ticket string, a target service, an ECAS validation configuration and the HTTP request
 * as four independent mutable fields with plain getters and setters. Each field reads as null
 * until set and can be reassigned any number of times. No method checks formats or combinations of
 * values. toString prints all four fields on indented lines.
 */
package eu.zalsatro.digit.ecas.client.jaas;

import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfigIntf;
import eu.zalsatro.digit.ecas.util.Line;

import javax.servlet.http.HttpServletRequest;

/**
 * Callback object used by application to supply a ticket, a target service,
 * and a {@link EcasValidationConfigIntf EcasValidationConfig} to an
 * {@link javax.security.auth.spi.LoginModule LoginModule}.
 */
public final class TicketCallback implements TicketCallbackIntf {

    /**
     * Kept as a plain string: an empty value, a blank value or null is stored and returned
     * unchanged.
     */
    private String ticket;
    private String targetService;
    private EcasValidationConfigIntf ecasValidationConfig;
    private HttpServletRequest request;

    /**
     * @see eu.zalsatro.digit.ecas.client.jaas.TicketCallbackIntf#getTicket()
     */
    public String getTicket() {
        return this.ticket;
    }

    /**
     * @see eu.zalsatro.digit.ecas.client.jaas.TicketCallbackIntf#setTicket(String)
     */
    public void setTicket(final String ticket) {
        this.ticket = ticket;
    }

    /**
     * @see eu.zalsatro.digit.ecas.client.jaas.TicketCallbackIntf#getTargetService()
     */
    public String getTargetService() {
        return this.targetService;
    }

    /**
     * @see eu.zalsatro.digit.ecas.client.jaas.TicketCallbackIntf#setTargetService(String)
     */
    public void setTargetService(final String targetService) {
        this.targetService = targetService;
    }

    /**
     * @see eu.zalsatro.digit.ecas.client.jaas.TicketCallbackIntf#getEcasValidationConfig()
     */
    public EcasValidationConfigIntf getEcasValidationConfig() {
        return this.ecasValidationConfig;
    }

    /**
     * @see eu.zalsatro.digit.ecas.client.jaas.TicketCallbackIntf#setEcasValidationConfig(EcasValidationConfigIntf)
     */
    public void setEcasValidationConfig(EcasValidationConfigIntf ecasValidationConfig) {
        this.ecasValidationConfig = ecasValidationConfig;
    }

    /**
     * @return Returns the request.
     */
    public HttpServletRequest getRequest() {
        return request;
    }

    /**
     * @param request The request to set.
     */
    public void setRequest(HttpServletRequest request) {
        this.request = request;
    }

    /**
     * Readable description of the object.
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // Each field goes on a new line that starts with a tab, so the output spans five lines.
        final String formatting = Line.EOL + "\t";
        // Starts from Object's identity text, so the output also tells apart two callbacks holding
        // equal values.
        final StringBuffer sbuff = new StringBuffer(super.toString()).append("[");
        sbuff.append(formatting);
        // With nothing set, this entry prints as ticket='null', because appending a null reference
        // yields the text null.
        sbuff.append("ticket='").append(ticket).append("',");
        sbuff.append(formatting);
        sbuff.append("targetService='").append(targetService).append("',");
        sbuff.append(formatting);
        sbuff.append("ecasValidationConfig=").append("'").append(ecasValidationConfig).append("',");
        sbuff.append(formatting);
        // The final entry omits the trailing comma used by the three entries before it.
        sbuff.append("request=").append("'").append(request).append("'");
        sbuff.append("]");
        return sbuff.toString();
    }

}
