package eu.zalsatro.digit.ecas.client.j2ee.tomcat;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import org.apache.catalina.connector.Request;
import org.apache.catalina.connector.Response;

/**
 * Valve that runs ECAS authentication through the gateway client on every request it sees. It
 * passes the request on down the pipeline only when authentication has not committed the response.
 */
public class GatewayValve extends EcasAuthenticator {
	protected static final String INFO = "eu.zalsatro.digit.ecas.client.j2ee.tomcat.GatewayValve/5.5-3.11.2";
	
	

	

	/**
	 * <p>Returns the client for gateway login.</p>
	 *
	 * @param servletContext The servlet context.
	 * @param ecasAuthenticator The Tomcat authenticator.
	 * @return  The client strategy.
	 */
	@Override
	TomcatClient getClient(final ServletContext servletContext,
						   final EcasAuthenticator ecasAuthenticator) {
		// The returned client is always bound to this valve, whatever ecasAuthenticator is passed in.
		return new GatewayClient(servletContext, this);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void invoke(final Request request, final Response response) throws IOException, ServletException {
		// Set the encoding.
		setRequestCharacterEncoding(request);

		// Perform validation.
		authenticate(request, response, null);

		// If the authentication failed, we will commit the response.
		if (!response.isAppCommitted()) {
			// Pass on to the next level-of-play.
			getNext().invoke(request, response);
		}
	}
}
