/*
 * A mutable holder handed to a CallbackHandler during login.
 * SignedAuthenticatedMessageCallbackHandler fills all four properties through the setters, and the
 * login code reads them back through the getters. Each field is null until its setter runs, and
 * the setters accept null without checks. toString renders every field on its own line for debug
 * logging.
 */
package eu.zalsatro.digit.ecas.client.jaas;

import eu.zalsatro.digit.ecas.client.signature.AuthenticatedMessage;
import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfigIntf;
import eu.zalsatro.digit.ecas.util.Line;

import javax.servlet.http.HttpServletRequest;

/**
 * Default implementation of a {@link SignedAuthenticatedMessageCallbackIntf signed authenticated
 * message callback}, holding the authenticated message, target service, validation configuration
 * and request.
 */
public final class SignedAuthenticatedMessageCallback
        implements SignedAuthenticatedMessageCallbackIntf {
    /**
     * Null until a handler sets it. It is stored as given, with no copy.
     */
    private AuthenticatedMessage authenticatedMessage;
    private String targetService;
    private EcasValidationConfigIntf ecasValidationConfig;
    /**
     * May stay null when the handler was built without a request.
     */
    private HttpServletRequest request;

    /**
     * Default constructor. Values of Callback instance properties are expected to be set by the
     * {@link javax.security.auth.callback.CallbackHandler} and retrieved from the Callback.
     */
    public SignedAuthenticatedMessageCallback() {
        // Leaves all four fields null; only the setters fill them.
        super();
    }

    public AuthenticatedMessage getAuthenticatedMessage() {
        return this.authenticatedMessage;
    }

    public void setAuthenticatedMessage(AuthenticatedMessage authenticatedMessage) {
        this.authenticatedMessage = authenticatedMessage;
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

    public String toString() {
        // The separator placed before each field: Line.EOL followed by a tab.
        final String formatting = new StringBuffer()
                .append(Line.EOL)
                .append("\t").toString();
        // Object.toString gives the class name, then @, then the hex hash code, which is followed
        // by the opening bracket.
        final StringBuffer sbuff = new StringBuffer(super.toString())
                .append("[");
        // StringBuffer.append of a null object writes the text null, so unset fields still print
        // safely without special handling.
        sbuff.append(formatting).append("authenticatedMessage='").append(this.authenticatedMessage).append("',");
        sbuff.append(formatting).append("targetService='").append(this.targetService).append("',");
        sbuff.append(formatting).append("ecasValidationConfig='").append(this.ecasValidationConfig).append("',");
        // The last field has no trailing comma before the closing bracket.
        sbuff.append(formatting).append("request='").append(this.request).append("'");
        sbuff.append("]");
        return sbuff.toString();
    }
}
