package eu.zalsatro.digit.ecas.client.http;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

/**
 * InterceptionFilter decides whether the current request should be diverted.
 */
public interface InterceptionFilter extends Serializable {

	/**
	 * Decides whether to divert the current request.
	 * @param request The current request being processed by the filter.
	 * @return Whether to divert this request or not. True means it should, false means it's OK to let it proceed.
	 */
	boolean mustIntercept(HttpServletRequest request);

}
