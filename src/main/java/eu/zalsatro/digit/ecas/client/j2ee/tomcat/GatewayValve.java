package eu.zalsatro.digit.ecas.client.j2ee.tomcat;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import org.apache.catalina.connector.Request;
import org.apache.catalina.connector.Response;

/**
 * Gateway mode to ECAS. If a resource received by the servlet container is unprotected, then it will be opened. However, if a
 * ticket is present, it will be validated. If a SSO session exists on ECAS, it will also be extracted and applied.<br>
 * However, if no ticket is present the value may not be protected. Thus, we perform a dummy forward request to let ECAS dig into
 * the user's browser state and try to find an SSO session, and if found it sends a ticket.
 *
 */
public final class GatewayValve extends EcasAuthenticator {

    // ==============================================================================
    // CONSTANTS
    // ==============================================================================

    /**
     * Descriptive information about this implementation.
     */
    protected static final String INFO =
        "eu.zalsatro.digit.ecas.client.j2ee.tomcat.GatewayValve/8.0-3.11.2";

    // =============================================================================
    // INHERITANCE METHODS
    // =============================================================================

    /* (non-Javadoc)
     * @see eu.zalsatro.digit.ecas.client.j2ee.tomcat.EcasAuthenticator#getClient(javax.servlet.ServletContext, eu.zalsatro.digit.ecas.client.j2ee.tomcat.EcasAuthenticator)
     */
    @Override
    TomcatClient getClient(final ServletContext servletContext, final EcasAuthenticator ecasAuthenticator) {
        // The ecasAuthenticator argument is not used. The client is always bound to this valve.
        return new GatewayClient(servletContext, this);
    }

    /* (non-Javadoc)
     * @see org.apache.catalina.valves.ValveBase#invoke(org.apache.catalina.connector.Request, org.apache.catalina.connector.Response)
     */
    @Override
    public void invoke(final Request request, final Response response) throws IOException, ServletException {

        // This runs before authenticate(), which may read request parameters. Once parameters have
        // been parsed, a new character encoding no longer affects them.
        setRequestCharacterEncoding(request);
        authenticate(request, response);
        // If authentication already committed the response, for example with the redirect to ECAS,
        // the rest of the pipeline is skipped. Otherwise the request continues even without an
        // authenticated user.
        if (!response.isAppCommitted()) {
            getNext().invoke(request, response);
        }

    }

}
