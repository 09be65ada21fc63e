package eu.zalsatro.digit.ecas.client.resolver;

import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.connector.Response;

/**
 *  Holds a Tomcat {@link Response} and exposes the {@link HttpServletResponse}
 *  returned by {@link Response#getResponse()}.
 */
public class TomcatResponseHolder implements HttpServletResponseHolder{
	
	private final Response response;

	/**
	 * The reference is stored without a null check, so a null response only fails when
	 * getHttpServletResponse is called.
	 */
	public TomcatResponseHolder(Response response) {
		this.response=response;
	}
	
	public HttpServletResponse getHttpServletResponse() {		
		return response.getResponse();
	}

	public Response getResponse() {
		return response;
	}
}
