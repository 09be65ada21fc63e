package eu.zalsatro.digit.ecas.client.http;

import eu.zalsatro.digit.ecas.client.EcasUtil;
import eu.zalsatro.digit.ecas.client.configuration.ConfigurationDependent;
import eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This utility class sends HTTP Redirection headers to the client.
 */
public final class HttpRedirectionEngine implements RedirectionEngine, ConfigurationDependent, Serializable {

	private static final long serialVersionUID = -2173234003389145838L;
	
	/**
	 * Encoding used for the Web Content output.
	 */
	public static final String DEFAULT_ENCODING = "UTF-8";

	/**
	 * Carriage Return - Line Feed generated in the HTML output.
	 */
	public static final String HTTP_CRLF = "\r\n";

	/**
	 * Configuration used by the redirector for determining the ECAS $LOGIN URL
	 * to redirect the user to.
	 */
	private EcasConfigurationIntf configuration;

	/**
	 * Default constructor which requires the use of the
	 * {@link #setConfiguration(EcasConfigurationIntf)} method prior to using this
	 * Redirector.
	 */
	public HttpRedirectionEngine() {
	}
	
	public void engineSendRedirect(final HttpServletRequest request, final HttpServletResponse response, final String redirectionUrl) throws IOException,
	ServletException {
		final int code;
		// HTTP/1.1 clients get 303, which makes them follow the Location with a GET. Other
		// protocols get 302, because older clients may not understand 303.
		if ("HTTP/1.1".equals(request.getProtocol())) {
			code = HttpServletResponse.SC_SEE_OTHER;
		} else {
			code = HttpServletResponse.SC_MOVED_TEMPORARILY;
		}
		response.setStatus(code, "ECAS Authentication Required");
		// The Location header is set before the interceptors run, so they see the redirect as it
		// will be sent and can add to it.
		response.setHeader("Location", redirectionUrl);
		/*
		 * Now run the Redirection interceptors to optionally add specifics to
		 * this redirection response. We do not ensure that redirection
		 * interceptor are behaving so check that the response is not committed.
		 */
		final List redirectionInterceptors = this.configuration.getRedirectionInterceptors();
		// Each interceptor is checked right after it runs. Once the response is committed, the
		// status and Location can no longer reach the client, so the redirect fails with the
		// interceptor's class name.
		for (int i = 0, n = redirectionInterceptors.size(); i < n; i++) {
			final RedirectionInterceptor redirectionInterceptor = (RedirectionInterceptor) redirectionInterceptors.get(i);
			redirectionInterceptor.enrichResponseOnRedirection(request, response);
			if (response.isCommitted()) {
				throw new ServletException(new StringBuffer().append(
				"Bad RedirectionInterceptor prevented redirection to the ECAS Server by committing the response: \"")
				.append(redirectionInterceptor.getClass().getName()).append("\"").toString());
			}
		}
		// The body is only written after all interceptors have run, because writing it may commit
		// the response and freeze the headers.
		response.setContentType(new StringBuffer().append("text/html; charset=").append(DEFAULT_ENCODING.toLowerCase())
				.toString());
		// The URL is escaped for the HTML body only; the Location header keeps it as is.
		final String filteredRedirectionUrl = EcasUtil.filterHtml(redirectionUrl);
		final PrintWriter writer = response.getWriter();
		writer.write(
			new StringBuffer()
			.append("<html><head><title>").append(code).append(" - Redirecting To ECAS</title></head>")				
			.append(HTTP_CRLF)				
			.append("<body bgcolor=\"#FFFFFF\">")				
			.append(HTTP_CRLF)				
			.append("<p>This document you requested requires ECAS Authentication.</p>")				
			.append(HTTP_CRLF)
			.append("<p>You may authenticate to access this document at <a href=\"")
			.append(filteredRedirectionUrl).append("\">").append(filteredRedirectionUrl).append("</a>.</p>")
			.append(HTTP_CRLF)
			.append("</body></html>")				
			.toString()
		);
		// Commits the response, so nothing else can change the redirect afterwards.
		response.flushBuffer();
	}
	
	/**
	 * No null check is made. The configuration must be set before engineSendRedirect, which reads
	 * its interceptors.
	 */
	public void setConfiguration(final EcasConfigurationIntf configuration) {
		this.configuration = configuration;
	}

	public EcasConfigurationIntf getConfiguration() {
		return this.configuration;
	}	
}
