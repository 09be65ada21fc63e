package eu.zalsatro.digit.ecas.client.jaas;

import eu.zalsatro.digit.ecas.client.signature.UserConfirmationMessage;
import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfigIntf;
import eu.zalsatro.digit.ecas.util.Line;

import javax.servlet.http.HttpServletRequest;

/**
 * Default implementation of a {@link SignedUserConfirmationMessageCallbackIntf signed user
 * confirmation message callback}, holding the user confirmation message, target service,
 * validation configuration and request.
 */
public final class SignedUserConfirmationMessageCallback
        implements SignedUserConfirmationMessageCallbackIntf {
    /**
     * All four fields start null and change only through the setters; no value is checked or
     * copied.
     */
    private UserConfirmationMessage userConfirmationMessage;
    private String targetService;
    private EcasValidationConfigIntf ecasValidationConfig;
    private HttpServletRequest request;

    /**
     * Default constructor. Values of Callback instance properties are expected to be set by the
     * {@link javax.security.auth.callback.CallbackHandler} and retrieved from the Callback.
     */
    public SignedUserConfirmationMessageCallback() {
    }

    /**
     * Gets the user confirmation message used to generate this authentication.
     *
     * @return The user confirmation message.
     */
    public UserConfirmationMessage getUserConfirmationMessage() {
        // Returned as stored, with no copy; null until the setter is called.
        return this.userConfirmationMessage;
    }

    /**
     * Sets the message to be used to generate this authentication.
     *
     * @param userConfirmationMessage The message to be used to generate this authentication.
     */
    public void setUserConfirmationMessage(UserConfirmationMessage userConfirmationMessage) {
        // Stored by reference; null is accepted.
        this.userConfirmationMessage = userConfirmationMessage;
    }

    public String getTargetService() {
        return this.targetService;
    }

    public void setTargetService(String targetService) {
        this.targetService = targetService;
    }

    public EcasValidationConfigIntf getEcasValidationConfig() {
        return this.ecasValidationConfig;
    }

    public void setEcasValidationConfig(final EcasValidationConfigIntf ecasValidationConfig) {
        this.ecasValidationConfig = ecasValidationConfig;
    }

    public HttpServletRequest getRequest() {
        return this.request;
    }

    public void setRequest(HttpServletRequest request) {
        this.request = request;
    }

    /**
     * Format is Object's class@hash, then one field per tab-indented line, e.g.
     * ...@1f[\n\tuserConfirmationMessage='null',\n\ttargetService='null',...].
     */
    public String toString() {
        // Line.EOL followed by a tab goes in front of each field.
        final String formatting = new StringBuffer()
                .append(Line.EOL)
                .append("\t").toString();
        // super.toString() is Object's, since the class extends only Object.
        final StringBuffer sbuff = new StringBuffer(super.toString())
                .append("[");
        // A null field prints as 'null', because StringBuffer.append(Object) writes "null" for
        // null.
        sbuff.append(formatting).append("userConfirmationMessage='").append(this.userConfirmationMessage).append("',");
        sbuff.append(formatting).append("targetService='").append(this.targetService).append("',");
        sbuff.append(formatting).append("ecasValidationConfig='").append(this.ecasValidationConfig).append("',");
        sbuff.append(formatting).append("request='").append(this.request).append("'");
        sbuff.append("]");
        return sbuff.toString();
    }
}
