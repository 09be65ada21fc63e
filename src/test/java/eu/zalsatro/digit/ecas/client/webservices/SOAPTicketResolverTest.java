package eu.zalsatro.digit.ecas.client.webservices;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Iterator;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ReadListener;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import eu.zalsatro.digit.ecas.SignOnFixture;
import eu.zalsatro.digit.ecas.WebAppFixture;
import eu.zalsatro.digit.ecas.client.configuration.ConfiguratorFactory;
import eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf;
import eu.zalsatro.digit.ecas.client.configuration.ReadOnlyConfigurationHelper;
import eu.zalsatro.digit.ecas.client.http.RedirectionInterceptor;
import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfig;
import eu.zalsatro.digit.ecas.client.validation.UserValidatorHelper;

/**
 * Job 26: a SOAP web service protected by the sign-on; the caller puts its service ticket in the SOAP
 * header the JAX-WS handler declares, the configured SOAPTicketResolver finds it, and a call without a
 * ticket gets the SOAPRedirectionInterceptor's SOAP 1.1 / 1.2 fault instead of a login redirect.
 */
public class SOAPTicketResolverTest {

	private static final String E = "eu.zalsatro.digit.ecas.client.filter.";
	private static WebAppFixture app;

	@BeforeClass
	public static void deploy() throws Exception {
		app = WebAppFixture.start(filter("body", MarkableBody.class, "") + filter("ecas", EcasStep.class,
				param("ecasBaseUrl", SignOnFixture.baseUrl()) + param("applicationServer", "tomcat")
						+ param("trustedCertificates", SignOnFixture.server().getCertificateBase64())
						+ param("ticketResolver", SOAPTicketResolver.class.getName())
						+ param("redirectionInterceptors", SOAPRedirectionInterceptor.class.getName()))
				+ "<servlet><servlet-name>hello</servlet-name><servlet-class>" + Hello.class.getName() + "</servlet-class></servlet>"
				+ "<servlet-mapping><servlet-name>hello</servlet-name><url-pattern>/hello</url-pattern></servlet-mapping>");
	}

	@AfterClass
	public static void undeploy() throws Exception {
		app.close();
	}

	@Test
	public void aTicketInTheSoapHeaderAuthenticatesTheCall() throws Exception {
		SOAPMessage request = request(SOAPConstants.SOAP_1_1_PROTOCOL);
		QName header = new ServiceTicketServerSOAPHandler().getHeaders().iterator().next();
		request.getSOAPHeader().addHeaderElement(header).addTextNode(SignOnFixture.serviceTicket(app.url() + "/hello"));
		HttpURLConnection conn = post(request, "text/xml; charset=utf-8");
		assertEquals(200, conn.getResponseCode());
		SOAPMessage answer = MessageFactory.newInstance().createMessage(null, conn.getInputStream());
		assertEquals("Hello jdoe", answer.getSOAPBody().getTextContent());
	}

	@Test
	public void aCallWithoutTicketGetsASoapFault() throws Exception {
		HttpURLConnection conn = post(request(SOAPConstants.SOAP_1_1_PROTOCOL), "text/xml; charset=utf-8");
		assertEquals(400, conn.getResponseCode());
		SOAPFault fault = MessageFactory.newInstance(SOAPConstants.SOAP_1_1_PROTOCOL).createMessage(null, conn.getErrorStream()).getSOAPBody().getFault();
		assertEquals(new QName(SOAPConstants.URI_NS_SOAP_1_1_ENVELOPE, "Client"), fault.getFaultCodeAsQName());
		assertEquals("Missing ECAS Ticket", fault.getFaultString());

		conn = post(request(SOAPConstants.SOAP_1_2_PROTOCOL), "application/soap+xml; charset=utf-8");
		assertEquals(400, conn.getResponseCode());
		fault = MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL).createMessage(null, conn.getErrorStream()).getSOAPBody().getFault();
		assertEquals(new QName(SOAPConstants.URI_NS_SOAP_1_2_ENVELOPE, "Sender"), fault.getFaultCodeAsQName());
		Iterator<?> reasons = fault.getFaultReasonTexts();
		assertEquals("Missing ECAS Ticket", reasons.next());

		// not SOAP: the usual login redirect
		assertEquals(302, app.get("/hello", null).getResponseCode());
	}

	private static SOAPMessage request(String protocol) throws Exception {
		SOAPMessage message = MessageFactory.newInstance(protocol).createMessage();
		message.getSOAPBody().addBodyElement(new QName("urn:test:hello", "hello")).addTextNode("world");
		return message;
	}

	private static HttpURLConnection post(SOAPMessage message, String contentType) throws Exception {
		HttpURLConnection conn = app.get("/hello", null, "Content-Type", contentType);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			message.writeTo(out);
		}
		return conn;
	}

	private static String filter(String name, Class<?> type, String params) {
		return "<filter><filter-name>" + name + "</filter-name><filter-class>" + type.getName() + "</filter-class>" + params
				+ "</filter><filter-mapping><filter-name>" + name + "</filter-name><url-pattern>/*</url-pattern></filter-mapping>";
	}

	private static String param(String key, String value) {
		return "<init-param><param-name>" + E + key + "</param-name><param-value>" + value + "</param-value></init-param>";
	}

	/** The host's part: a request body that can be marked and re-read (WebLogic's request stream can; Tomcat's cannot). */
	public static final class MarkableBody implements Filter {
		@Override
		public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
			ByteArrayInputStream body = new ByteArrayInputStream(request.getInputStream().readAllBytes());
			chain.doFilter(new HttpServletRequestWrapper((HttpServletRequest) request) {
				@Override
				public ServletInputStream getInputStream() {
					return new ServletInputStream() {
						public int read() throws IOException {
							return body.read();
						}

						public boolean markSupported() {
							return true;
						}

						public synchronized void mark(int limit) {
							body.mark(limit);
						}

						public synchronized void reset() throws IOException {
							body.reset();
						}

						public boolean isFinished() {
							return body.available() == 0;
						}

						public boolean isReady() {
							return true;
						}

						public void setReadListener(ReadListener listener) {
						}
					};
				}
			}, response);
		}
	}

	/** What the client filter (behind the code-signing check) does with its configuration: resolve, validate or intercept. */
	public static final class EcasStep implements Filter {
		private EcasConfigurationIntf config;

		@Override
		public void init(FilterConfig filterConfig) throws ServletException {
			try {
				config = new ReadOnlyConfigurationHelper(ConfiguratorFactory.getConfigurator(filterConfig), filterConfig.getServletContext(), null).configure(false, false);
			} catch (Exception e) {
				throw new ServletException(e);
			}
		}

		@Override
		public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
			HttpServletRequest request = (HttpServletRequest) req;
			String ticket = config.getTicketResolver().getTicket(request);
			if (null == ticket) {
				for (Object interceptor : config.getRedirectionInterceptors()) {
					if (((RedirectionInterceptor) interceptor).interceptMandatoryRedirection(request, (HttpServletResponse) res, chain)) {
						return;
					}
				}
				((HttpServletResponse) res).sendRedirect(config.getLoginUrl());
				return;
			}
			try {
				request.setAttribute("user", new UserValidatorHelper(new EcasValidationConfig.Builder(config).build())
						.validate(ticket, request.getRequestURL().toString()).getUser());
			} catch (Exception e) {
				throw new ServletException(e);
			}
			chain.doFilter(req, res);
		}
	}

	/** The web service: reads the (re-readable) SOAP request and greets the authenticated user. */
	public static final class Hello extends HttpServlet {
		@Override
		protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
			try {
				SOAPMessage in = MessageFactory.newInstance().createMessage(new MimeHeaders(), request.getInputStream());
				assertEquals("world", in.getSOAPBody().getTextContent());
				SOAPMessage out = MessageFactory.newInstance().createMessage();
				out.getSOAPBody().addTextNode("Hello " + request.getAttribute("user"));
				response.setContentType("text/xml; charset=utf-8");
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				out.writeTo(bytes);
				response.getOutputStream().write(bytes.toByteArray());
			} catch (Exception e) {
				throw new ServletException(e);
			}
		}
	}
}
