package eu.zalsatro.digit.ecas.client.jaas;

import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfigIntf;

import javax.servlet.http.HttpServletRequest;

/**
 * Callback that provides the ticket for the SSO session and the validation config to use - and access
 * to the request.
 */
public final class EcasCallback implements eu.zalsatro.digit.ecas.client.j2ee.jaas.EcasCallbackIntf
{

    //--------------------------------------------------------------------------
    //	@Fields.
    //--------------------------------------------------------------------------

    private static final String EOL = System.getProperty("line.separator", "\n");
    /**
     * Plain mutable holder: every field starts null and is filled by whichever handler processes
     * this callback, without validation.
     */
    private String ticket;
    private String targetService;
    private EcasValidationConfigIntf ecasValidationConfig;
    private HttpServletRequest request;


    //--------------------------------------------------------------------------
    //	@Methods.
    //--------------------------------------------------------------------------

    /**
     * Returns the ticket to be validated.
     *
     */
    public String getTicket()
    {
        return this.ticket;
    }

    /**
     * Sets The service (or Login) ticket as provided by ECAS.
     */
    public void setTicket
    (
        final String ticket)
    {
        this.ticket = ticket;
    }


    /**
     * Returns The target service URL as encoded and expected in the ticket.
     */
    public String getTargetService()
    {
        return this.targetService;
    }

    /**
     * Sets The target service URL as encoded and expected in the ticket.
     */
    public void setTargetService
    (
        final String targetService)
    {
        this.targetService = targetService;
    }


    /**
     * Return the custom ECAS validation configuration parameters to use
     * in this (validation) session.
     */
    public EcasValidationConfigIntf getEcasValidationConfig()
    {
        return this.ecasValidationConfig;
    }

    /**
     * Set the custom ECAS validation configuration parameters to use
     * in this (validation) session.
     */
    public void setEcasValidationConfig
    (
        final EcasValidationConfigIntf ecasValidationConfig)
    {
        this.ecasValidationConfig = ecasValidationConfig;
    }


    /**
     * Return the current servlet request (if available).
     */
    public HttpServletRequest getRequest()
    {
        // Null unless setRequest was called.
        return this.request;
    }

    /**
     * Set the current servlet request.
     */
    public void setRequest
    (
        final HttpServletRequest request)
    {
        this.request = request;
    }


    public String toString()
    {
        // EOL falls back to "\n" when the line.separator property is absent; each field is printed
        // on its own tab-indented line.
        final String formatting = new StringBuffer().append(EOL).append("\t").toString();
        final StringBuffer sbuff = new StringBuffer(super.toString()).append("[");

        sbuff.append(formatting);
        sbuff.append("ticket='").append(this.ticket).append("',");
        sbuff.append(formatting);
        sbuff.append("targetService='").append(this.targetService).append("',");
        sbuff.append(formatting);
        sbuff.append("ecasValidationConfig='").append(this.ecasValidationConfig).append("',");
        sbuff.append(formatting);
        // Last field, hence no trailing comma before the closing bracket.
        sbuff.append("request='").append(this.request).append("'");
        sbuff.append("]");

        return sbuff.toString();
    }

}
