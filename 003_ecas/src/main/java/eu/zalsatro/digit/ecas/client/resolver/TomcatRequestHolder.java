package eu.zalsatro.digit.ecas.client.resolver;

import javax.servlet.http.HttpServletRequest;

import org.apache.catalina.connector.Request;

/**
 *  Holds a Tomcat {@link Request} and exposes the {@link HttpServletRequest}
 *  returned by {@link Request#getRequest()}.
 */
public class TomcatRequestHolder implements HttpServletRequestHolder {
	
	private final Request request;

	/**
	 * The reference is stored without a null check, so a null request only fails when
	 * getHttpServletRequest is called.
	 */
	public TomcatRequestHolder(Request request) {
		this.request=request;
	}
	
	public HttpServletRequest getHttpServletRequest() {		
		return request.getRequest();
	}

	public Request getRequest() {
		return request;
	}
}
