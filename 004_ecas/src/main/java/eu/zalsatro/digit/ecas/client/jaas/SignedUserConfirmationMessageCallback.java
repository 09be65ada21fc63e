/*
 * Carries a user confirmation message, a target service name, an ECAS validation configuration and
 * an HTTP request as one object. The filling side uses the setters and the consuming side reads
 * the values back with the getters. Every field starts as null. A setter accepts any value,
 * including null, and simply overwrites the old reference. No method here checks values or how
 * they combine. toString renders the four fields on separate lines for logging.
 */
package eu.zalsatro.digit.ecas.client.jaas;

import eu.zalsatro.digit.ecas.client.signature.UserConfirmationMessage;
import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfigIntf;
import eu.zalsatro.digit.ecas.util.Line;

import javax.servlet.http.HttpServletRequest;

/**
 * Callback object used by application to supply a signed user confirmation message.
 */
public final class SignedUserConfirmationMessageCallback implements SignedUserConfirmationMessageCallbackIntf {

    private UserConfirmationMessage userConfirmationMessage;
    private String targetService;
    private EcasValidationConfigIntf ecasValidationConfig;
    private HttpServletRequest request;

    /**
     * @see eu.zalsatro.digit.ecas.client.jaas.SignedUserConfirmationMessageCallbackIntf#getUserConfirmationMessage()
     */
    public UserConfirmationMessage getUserConfirmationMessage() {
        return this.userConfirmationMessage;
    }

    /**
     * @see eu.zalsatro.digit.ecas.client.jaas.SignedUserConfirmationMessageCallbackIntf#setUserConfirmationMessage(UserConfirmationMessage)
     */
    public void setUserConfirmationMessage(final UserConfirmationMessage userConfirmationMessage) {
        this.userConfirmationMessage = userConfirmationMessage;
    }

    /**
     * @see eu.zalsatro.digit.ecas.client.jaas.SignedUserConfirmationMessageCallbackIntf#getTargetService()
     */
    public String getTargetService() {
        return this.targetService;
    }

    /**
     * @see eu.zalsatro.digit.ecas.client.jaas.SignedUserConfirmationMessageCallbackIntf#setTargetService(String)
     */
    public void setTargetService(final String targetService) {
        this.targetService = targetService;
    }

    /**
     * @see eu.zalsatro.digit.ecas.client.jaas.SignedUserConfirmationMessageCallbackIntf#getEcasValidationConfig()
     */
    public EcasValidationConfigIntf getEcasValidationConfig() {
        return this.ecasValidationConfig;
    }

    /**
     * @see eu.zalsatro.digit.ecas.client.jaas.SignedUserConfirmationMessageCallbackIntf#setEcasValidationConfig(EcasValidationConfigIntf)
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
        // Separator placed before every field entry: a platform line break from Line.EOL followed
        // by one tab.
        final String formatting = Line.EOL + "\t";
        // Opens with the inherited Object text (class name and identity hash), then a bracket that
        // encloses the field list.
        final StringBuffer sbuff = new StringBuffer(super.toString()).append("[");
        sbuff.append(formatting);
        // A field that was never set shows as 'null', since appending a null reference to a
        // StringBuffer writes the four letters null.
        sbuff.append("userConfirmationMessage='").append(userConfirmationMessage).append("',");
        sbuff.append(formatting);
        sbuff.append("targetService='").append(targetService).append("',");
        sbuff.append(formatting);
        sbuff.append("ecasValidationConfig=").append("'").append(ecasValidationConfig).append("',");
        sbuff.append(formatting);
        // Final entry, written without the trailing comma that ends each earlier entry, right
        // before the closing bracket.
        sbuff.append("request=").append("'").append(request).append("'");
        sbuff.append("]");
        return sbuff.toString();
    }

}
