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
 * This utility class generates the HTML embedded client-side Javascript 
 * manipulation to send the client browser to a the login url.
 */
public final class JavascriptRedirectionEngine implements RedirectionEngine, ConfigurationDependent, Serializable {

	private static final long serialVersionUID = -1668564805248970823L;
	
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
	public JavascriptRedirectionEngine() {		
	}

	public void engineSendRedirect(final HttpServletRequest request, final HttpServletResponse response, final String redirectionUrl) throws IOException, ServletException {

		// Status 200 is used because the page itself sends the browser on. No Location header is
		// set.
		response.setStatus(HttpServletResponse.SC_OK);
		
		/*
		 * Now run the Redirection interceptors to optionally add specifics to
		 * this redirection response. We do not ensure that redirection
		 * interceptor are behaving so check that the response is not committed.
		 */
		final List redirectionInterceptors = this.configuration.getRedirectionInterceptors();
		// Each interceptor is checked right after it runs. A committed response can no longer
		// carry the redirect page, so it fails with the interceptor's class name.
		for (int i = 0, n = redirectionInterceptors.size(); i < n; i++) {
			final RedirectionInterceptor redirectionInterceptor = (RedirectionInterceptor) redirectionInterceptors.get(i);
			redirectionInterceptor.enrichResponseOnRedirection(request, response);
			if (response.isCommitted()) {
				throw new ServletException(new StringBuffer().append(
				"Bad RedirectionInterceptor prevented redirection to the ECAS Server by committing the response: \"")
				.append(redirectionInterceptor.getClass().getName()).append("\"").toString());
			}
		}
		
		// Content is written only after all interceptors, because writing may commit the response.
		response.setContentType(new StringBuffer().append("text/html; charset=").append(DEFAULT_ENCODING.toLowerCase())
				.toString());
		final String filteredRedirectionUrl = EcasUtil.filterHtml(redirectionUrl);
		final PrintWriter writer = response.getWriter();
		// The meta refresh with a delay of 0 and the onload script both lead to the same URL. The
		// script reads the anchor's href, so it gets the browser-decoded form of the escaped URL.
		writer.write(
			new StringBuffer()
			.append("<html><head><title>Redirecting To ECAS</title>")
			.append("<meta http-equiv=\"Refresh\" content=\"0; url=").append(filteredRedirectionUrl).append("\" />")
			.append("<script>")
			.append(HTTP_CRLF)				
			.append("function redirect() {")
            .append("    var redirection = document.getElementById(\"redirection\").href;")
			.append("    window.location.href=redirection;")
			.append("}")
			.append(HTTP_CRLF)				
			.append("</script>")
			.append("</head>")				
			.append(HTTP_CRLF)				
			.append("<body bgcolor=\"#FFFFFF\" onload=\"redirect();\">")				
			.append(HTTP_CRLF)				
			.append("<p>This document you requested requires ECAS Authentication.</p>")				
			.append(HTTP_CRLF)
			.append("<p>You may authenticate to access this document at <a id=\"redirection\" href=\"")
			.append(filteredRedirectionUrl).append("\">").append(filteredRedirectionUrl).append("</a>.</p>")
			.append(HTTP_CRLF)
			.append("</body></html>")				
			.toString()
		);
		// Commits the response with the complete redirect page.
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
