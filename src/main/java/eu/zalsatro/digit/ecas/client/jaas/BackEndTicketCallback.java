/*
 * A mutable JAAS callback for back-end ticket validation. It carries the ticket, the target
 * service and an optional validation configuration from whoever fills it to whoever reads it. The
 * object has no logic of its own. The setters can be called in any order, and each getter returns
 * exactly what was last set, or null if nothing was.
 */
package eu.zalsatro.digit.ecas.client.jaas;

import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfigIntf;
import eu.zalsatro.digit.ecas.util.Line;

/**
 * @see BackEndTicketCallbackIntf
 */
public class BackEndTicketCallback implements BackEndTicketCallbackIntf {

    /**
     * May be null until set; toString then prints it as 'null'.
     */
    private String ticket;
    private String targetService;
    private EcasValidationConfigIntf ecasValidationConfig;

    /**
     * @see BackEndTicketCallbackIntf#getTicket()
     */
    public String getTicket() {
        return ticket;
    }

    /**
     * @see BackEndTicketCallbackIntf#setTicket(java.lang.String)
     */
    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    /**
     * @see BackEndTicketCallbackIntf#getTargetService()
     */
    public String getTargetService() {
        return targetService;
    }

    /**
     * @see BackEndTicketCallbackIntf#setTargetService(java.lang.String)
     */
    public void setTargetService(String targetService) {
        this.targetService = targetService;
    }

    /**
     * @see ValidationCallbackIntf#getEcasValidationConfig()
     */
    public EcasValidationConfigIntf getEcasValidationConfig() {
        return ecasValidationConfig;
    }

    /**
     * @see ValidationCallbackIntf#setEcasValidationConfig(eu.zalsatro.digit.ecas.client.validation.EcasValidationConfigIntf)
     */
    public void setEcasValidationConfig(EcasValidationConfigIntf ecasValidationConfig) {
        this.ecasValidationConfig = ecasValidationConfig;
    }

    /**
     * For logging
     */
    public String toString() {
        // Each field is placed on its own tab-indented line, so the log output stays readable when
        // the configuration's own toString spans several lines.
        final String formatting = Line.EOL + "\t";
        // Starts with Object's default class-name-and-hash text, which tells apart separate
        // callback instances in the log.
        final StringBuffer sbuff = new StringBuffer(super.toString());

        sbuff.append("[");

        sbuff.append(formatting);
        sbuff.append("ticket='").append(ticket).append("',");
        sbuff.append(formatting);
        sbuff.append("targetService='").append(targetService).append("',");
        sbuff.append(formatting);
        sbuff.append("ecasValidationConfig='").append(ecasValidationConfig).append("'");
        sbuff.append("]");

        return sbuff.toString();
    }
}
