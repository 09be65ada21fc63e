/*
 * Runs SOAP requests against an embedded web app, with SOAPTicketResolver as ticket resolver and
 * SOAPRedirectionInterceptor as redirection interceptor. Requests to /ws copy the body into a
 * markable request, resolve the ticket from the SOAP header, validate it, and print the user
 * followed by the body. Any other path goes to the interceptor, which answers a SOAP request
 * without a ticket with a fault and leaves other requests to the 204 fallback. The test builds
 * SAAJ messages, posts them, and checks the user and body, the fault of each SOAP version, and the
 * plain-text case.
 */
package eu.zalsatro.digit.ecas.client.webservices;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;

import org.junit.Test;

import eu.zalsatro.digit.ecas.SignOnFixture;
import eu.zalsatro.digit.ecas.WebAppFixture;
import eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf;
import eu.zalsatro.digit.ecas.client.validation.UserValidatorHelper;

/**
 * Job 26: a SOAP web service protected by the sign-on, behind the code-signing check (WebServiceClient hands the work
 * to the configuration's parts). On SAAJ requests posted to Tomcat, the configured SOAPTicketResolver finds the ticket
 * in the header ServiceTicketServerSOAPHandler declares (it validates through UserValidatorHelper and the body stays
 * readable), and the configured SOAPRedirectionInterceptor answers a call without ticket with a SOAP 1.1 / 1.2 fault.
 */
public class SOAPTicketResolverTest {

	@Test
	public void ticketInTheSoapHeaderOrASoapFault() throws Exception {
		// Given as class names, the parts are built by the configuration; the interceptor is later
		// read back and cast.
		final EcasConfigurationIntf config = SignOnFixture.configuration("ticketResolver", SOAPTicketResolver.class.getName(),
				"redirectionInterceptors", SOAPRedirectionInterceptor.class.getName());
		try (WebAppFixture app = WebAppFixture.start("", (request, response) -> {
			if (request.getServletPath().equals("/ws")) {
				// Wrapped before resolving, so the resolver can mark and reset the body and the
				// print below still reads it.
				final HttpServletRequest marked = markable(request);
				response.getWriter().print(new UserValidatorHelper(config.getValidationConfig()).validate(config.getTicketResolver().getTicket(marked),
						request.getRequestURL().toString()).getUser() + " " + SignOnFixture.read(marked.getInputStream()));
			} else if (!((SOAPRedirectionInterceptor) config.getRedirectionInterceptors().get(0)).interceptMandatoryRedirection(request, response, null)) {
				// Reached when the interceptor returns false, meaning it did not answer the
				// request itself.
				response.setStatus(204);
			}
		})) {
			final SOAPMessage call = request(SOAPConstants.SOAP_1_1_PROTOCOL);
			// The header element takes the name the server handler declares, and its text is a
			// ticket for the /ws URL, so the service in validation matches.
			call.getSOAPHeader().addHeaderElement(new ServiceTicketServerSOAPHandler().getHeaders().iterator().next())
					.addTextNode(SignOnFixture.serviceTicket(app.url() + "/ws"));
			// The answer is the user, a space and the unread body, which still holds the hello
			// element with world.
			final String answer = SignOnFixture.read(post(app.get("/ws", null, "Content-Type", "text/xml; charset=utf-8"), call).getInputStream());
			assertTrue(answer, answer.matches("jdoe <.*>world</.*"));

			// No ticket header: the interceptor answers 400 with a SOAP 1.1 fault, read from the
			// error stream.
			HttpURLConnection conn = post(app.get("/fault", null, "Content-Type", "text/xml"), request(SOAPConstants.SOAP_1_1_PROTOCOL));
			assertEquals(400, conn.getResponseCode());
			SOAPFault fault = MessageFactory.newInstance(SOAPConstants.SOAP_1_1_PROTOCOL).createMessage(null, conn.getErrorStream()).getSOAPBody().getFault();
			assertEquals(new QName(SOAPConstants.URI_NS_SOAP_1_1_ENVELOPE, "Client"), fault.getFaultCodeAsQName());
			assertEquals("Missing ECAS Ticket", fault.getFaultString());

			// application/soap+xml selects SOAP 1.2, where the fault code is Sender and a reason
			// text takes the place of the fault string.
			conn = post(app.get("/fault", null, "Content-Type", "application/soap+xml"), request(SOAPConstants.SOAP_1_2_PROTOCOL));
			assertEquals(400, conn.getResponseCode());
			fault = MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL).createMessage(null, conn.getErrorStream()).getSOAPBody().getFault();
			assertEquals(new QName(SOAPConstants.URI_NS_SOAP_1_2_ENVELOPE, "Sender"), fault.getFaultCodeAsQName());
			assertEquals("Missing ECAS Ticket", fault.getFaultReasonTexts().next());

			// A text/plain request is not SOAP, so the interceptor lets it through and the lambda
			// sets 204.
			assertEquals(204, app.get("/fault", null, "Content-Type", "text/plain").getResponseCode());
		}
	}

	private static SOAPMessage request(String protocol) throws Exception {
		SOAPMessage message = MessageFactory.newInstance(protocol).createMessage();
		// A single body element in urn:test:hello with the text world, the same for both versions.
		message.getSOAPBody().addBodyElement(new QName("urn:test:hello", "hello")).addTextNode("world");
		return message;
	}

	private static HttpURLConnection post(HttpURLConnection conn, SOAPMessage message) throws Exception {
		// Set before getOutputStream, since the method cannot change once the connection is made.
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			message.writeTo(out);
		}
		return conn;
	}

	/** The host's part: a request body that can be marked and re-read (WebLogic's request stream can; Tomcat's cannot). */
	private static HttpServletRequest markable(HttpServletRequest request) throws IOException {
		// Reads the whole body into memory once; the wrapper then serves it from this buffer.
		ByteArrayInputStream body = new ByteArrayInputStream(request.getInputStream().readAllBytes());
		return new HttpServletRequestWrapper(request) {
			@Override
			public ServletInputStream getInputStream() {
				return new ServletInputStream() {
					public int read() {
						return body.read();
					}

					public boolean markSupported() {
						return true;
					}

					public synchronized void mark(int limit) {
						// ByteArrayInputStream ignores the limit, so a reset works however much
						// was read after the mark.
						body.mark(limit);
					}

					public synchronized void reset() {
						body.reset();
					}

					public boolean isFinished() {
						// Finished once every buffered byte has been read.
						return body.available() == 0;
					}

					public boolean isReady() {
						return true;
					}

					// Asynchronous reading is not used here, so the listener is ignored.
					public void setReadListener(ReadListener listener) {
					}
				};
			}
		};
	}
}
