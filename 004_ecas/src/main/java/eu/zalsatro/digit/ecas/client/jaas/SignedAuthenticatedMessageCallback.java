/*
 * Bundles an authenticated message, a target service name, an ECAS validation configuration and
 * the HTTP request so they travel together. One party fills it through the setters and another
 * reads the same values back through the getters. Each field is null until its setter runs.
 * Setters accept any value, including null, and replace the previous one, storing the reference as
 * given. toString lists all four fields for diagnostics.
 */
package eu.zalsatro.digit.ecas.client.jaas;

import eu.zalsatro.digit.ecas.client.signature.AuthenticatedMessage;
import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfigIntf;
import eu.zalsatro.digit.ecas.util.Line;

import javax.servlet.http.HttpServletRequest;

/**
 * Callback object used by application to supply a signed authenticated message.
 */
public final class SignedAuthenticatedMessageCallback implements SignedAuthenticatedMessageCallbackIntf {

    private AuthenticatedMessage authenticatedMessage;
    private String targetService;
    private EcasValidationConfigIntf ecasValidationConfig;
    private HttpServletRequest request;

    /**
     * @see eu.zalsatro.digit.ecas.client.jaas.SignedAuthenticatedMessageCallbackIntf#getAuthenticatedMessage()
     */
    public AuthenticatedMessage getAuthenticatedMessage() {
        return this.authenticatedMessage;
    }

    /**
     * @see eu.zalsatro.digit.ecas.client.jaas.SignedAuthenticatedMessageCallbackIntf#setAuthenticatedMessage(AuthenticatedMessage)
     */
    public void setAuthenticatedMessage(final AuthenticatedMessage authenticatedMessage) {
        this.authenticatedMessage = authenticatedMessage;
    }

    /**
     * @see eu.zalsatro.digit.ecas.client.jaas.SignedAuthenticatedMessageCallbackIntf#getTargetService()
     */
    public String getTargetService() {
        return this.targetService;
    }

    /**
     * @see eu.zalsatro.digit.ecas.client.jaas.SignedAuthenticatedMessageCallbackIntf#setTargetService(String)
     */
    public void setTargetService(final String targetService) {
        this.targetService = targetService;
    }

    /**
     * @see eu.zalsatro.digit.ecas.client.jaas.SignedAuthenticatedMessageCallbackIntf#getEcasValidationConfig()
     */
    public EcasValidationConfigIntf getEcasValidationConfig() {
        return this.ecasValidationConfig;
    }

    /**
     * @see eu.zalsatro.digit.ecas.client.jaas.SignedAuthenticatedMessageCallbackIntf#setEcasValidationConfig(EcasValidationConfigIntf)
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
        // Puts each field on its own line, indented by one tab, using Line.EOL as the line break.
        final String formatting = Line.EOL + "\t";
        // Begins with Object's default class-name-and-hash text, so two instances with identical
        // fields still print differently.
        final StringBuffer sbuff = new StringBuffer(super.toString()).append("[");
        sbuff.append(formatting);
        // An unset field prints as the word null inside the quotes, because
        // StringBuffer.append(Object) writes "null" for a null reference; with nothing set, this
        // line reads authenticatedMessage='null',.
        sbuff.append("authenticatedMessage='").append(authenticatedMessage).append("',");
        sbuff.append(formatting);
        sbuff.append("targetService='").append(targetService).append("',");
        sbuff.append(formatting);
        sbuff.append("ecasValidationConfig=").append("'").append(ecasValidationConfig).append("',");
        sbuff.append(formatting);
        // The last entry has no trailing comma, unlike the three before it, and is followed
        // directly by the closing bracket.
        sbuff.append("request=").append("'").append(request).append("'");
        sbuff.append("]");
        return sbuff.toString();
    }

}
