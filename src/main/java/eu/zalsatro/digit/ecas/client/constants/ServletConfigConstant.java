/*
 * Names the servlet configuration parameters this client reads as shared constants. There is no
 * lookup by name. Each constructor call takes the next ordinal, and VALUES repeats the constants
 * in that order so readResolve can return the shared instance for a deserialized copy.
 */
package eu.zalsatro.digit.ecas.client.constants;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * Parameters which can be configured in the servlet configuration
 */
public final class ServletConfigConstant extends AbstractConstant implements Constant, Serializable {

	private static final long serialVersionUID = 1016260090878009735L;
    public static final ServletConfigConstant FORCED_REDIRECTION_PAGE = new ServletConfigConstant("eu.zalsatro.digit.ecas.formAuth.forcedRedirectionPage");
    public static final ServletConfigConstant FALLBACK_PAGE = new ServletConfigConstant("eu.zalsatro.digit.ecas.formAuth.fallBackPage");
    public static final ServletConfigConstant CONTEXT_RELATIVE = new ServletConfigConstant("eu.zalsatro.digit.ecas.formAuth.contextRelativeURLs");
	public static final ServletConfigConstant USE_REDIRECT = new ServletConfigConstant("eu.zalsatro.digit.ecas.client.dispatch.useRedirect");
	public static final ServletConfigConstant DEFAULT_ERROR_FORWARD = new ServletConfigConstant("eu.zalsatro.digit.ecas.client.dispatch.forward.defaultError");
	public static final ServletConfigConstant INVALID_USER_FORWARD = new ServletConfigConstant("eu.zalsatro.digit.ecas.client.dispatch.forward.invalidUser");
    public static final ServletConfigConstant FAILED_TICKET_VALIDATION_FORWARD = new ServletConfigConstant("eu.zalsatro.digit.ecas.client.dispatch.forward.failedTicketValidation");
    public static final ServletConfigConstant UNEXPTECTED_LOGIN_EXCEPTION_FORWARD = new ServletConfigConstant("eu.zalsatro.digit.ecas.client.dispatch.forward.unexpectedLoginException");
    public static final ServletConfigConstant LOGIN_EXCEPTION_FORWARD = new ServletConfigConstant("eu.zalsatro.digit.ecas.client.dispatch.forward.loginException");
    /**
     * The only key here built from EcasConfigurationConstant.ECAS_PREFIX; the others are literals
     * that keep their value if that prefix changes.
     */
    public static final ServletConfigConstant SERVLET_CONTEXT_EXTERNAL_CONFIGURATION_KEY = new ServletConfigConstant(EcasConfigurationConstant.ECAS_PREFIX + ".externalConfigurationKey");
    /**
     * Last constant, so it takes the highest ordinal and must stay last in VALUES.
     */
    public static final ServletConfigConstant SESSION_CREATION_EXCEPTION_FORWARD = new ServletConfigConstant("eu.zalsatro.digit.ecas.client.dispatch.forward.sessionCreationException");
    
    /**
     * Private, so no other class can create new instances through it.
     */
    private ServletConfigConstant(final String name) {
        super(name);
    }


    /**
     * Declared after the constants, which therefore get ordinals 0 to 10 from the default 0; this
     * later reset touches none of them.
     */
    private static int nextOrdinal = 0;

    private final int ordinal = nextOrdinal++;

    
    private static final ServletConfigConstant[] VALUES = {
        FORCED_REDIRECTION_PAGE, FALLBACK_PAGE, CONTEXT_RELATIVE, USE_REDIRECT, DEFAULT_ERROR_FORWARD, INVALID_USER_FORWARD,
        FAILED_TICKET_VALIDATION_FORWARD, UNEXPTECTED_LOGIN_EXCEPTION_FORWARD, LOGIN_EXCEPTION_FORWARD, SERVLET_CONTEXT_EXTERNAL_CONFIGURATION_KEY,
        SESSION_CREATION_EXCEPTION_FORWARD
    };

    
    @Override
	Object readResolve() throws ObjectStreamException {
        // Example: a deserialized CONTEXT_RELATIVE carries ordinal 2 and is replaced by VALUES[2],
        // the shared CONTEXT_RELATIVE.
        return VALUES[ordinal]; // Canonicalize
    }
}
