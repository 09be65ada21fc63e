/*
 * Runs TicketLoginModule through the JDK LoginContext against a JAAS file with a single required
 * "ecas" entry. Validation asks for all groups. One test checks that a good ticket fills the
 * subject with user, groups, strength and login date. Others check that bad tickets, handlers that
 * support no callback and a missing ticket fail the login, that abort after a failure leaves the
 * subject empty, and that the module's log messages never contain the full ticket.
 */
package eu.zalsatro.digit.ecas.client.jaas;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Principal;
import java.security.URIParameter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.security.auth.Subject;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginContext;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.BeforeClass;
import org.junit.Test;

import eu.zalsatro.digit.ecas.SignOnFixture;
import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfig;
import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfigIntf;

/**
 * Job 22: JAAS ticket login, TicketLoginModule run by the JDK's LoginContext from a JAAS configuration file,
 * against the stand-in sign-on server.
 */
public class TicketLoginModuleTest {

	private static final String SERVICE = "https://app.test/jaas/";

	private static Configuration jaas;
	private static EcasValidationConfigIntf validation;

	@BeforeClass
	public static void setUp() throws Exception {
		Path file = Files.createTempFile("jaas", ".config");
		file.toFile().deleteOnExit();
		// One entry named "ecas" with TicketLoginModule required; context() asks for this same
		// name.
		Files.writeString(file, "ecas {\n  eu.zalsatro.digit.ecas.client.jaas.TicketLoginModule required;\n};\n");
		// Parses the file into a Configuration object that is passed to each LoginContext, so the
		// global JAAS configuration is left untouched.
		jaas = Configuration.getInstance("JavaLoginConfig", new URIParameter(file.toUri()));
		// The "*" group request is why both ADMIN and USER come back as Group principals.
		validation = new EcasValidationConfig.Builder(SignOnFixture.baseUrl() + "/cas/TicketValidationService",
				SignOnFixture.secureUrlConfig()).groups(Arrays.asList("*")).build();
	}

	private static LoginContext context(Subject subject, String ticket) throws Exception {
		return new LoginContext("ecas", subject, new TicketCallbackHandler(ticket, SERVICE, validation, null), jaas);
	}

	@Test
	public void ticketLoginFillsTheSubject() throws Exception {
		Subject subject = new Subject();
		context(subject, SignOnFixture.serviceTicket(SERVICE)).login();

		Set<DetailedUser> users = subject.getPrincipals(DetailedUser.class);
		assertEquals(1, users.size());
		assertEquals("jdoe", users.iterator().next().getName());
		// TreeSets compare the group names without depending on order.
		assertEquals(new TreeSet<>(Arrays.asList("ADMIN", "USER")),
				subject.getPrincipals(Group.class).stream().map(Principal::getName).collect(Collectors.toCollection(TreeSet::new)));
		assertEquals("PASSWORD", subject.getPublicCredentials(Strength.class).iterator().next().getName());
		LoginDate loginDate = subject.getPublicCredentials(LoginDate.class).iterator().next();
		// The login date must fall within the last 60 seconds.
		assertTrue(System.currentTimeMillis() - loginDate.getDate().getTime() < 60_000);
	}

	@Test
	public void refusedTicketsAndMissingCallbacksFailTheLogin() throws Exception {
		Subject subject = new Subject();
		try {
			// An unknown ticket fails with InvalidTicketException and adds nothing to the subject.
			context(subject, "ST-1-unknown").login();
			fail();
		} catch (InvalidTicketException expected) {
		}
		assertTrue(subject.getPrincipals().isEmpty());

		// A handler that supports no callback at all: every mechanism is declined.
		TicketLoginModule module = new TicketLoginModule(subject, callbacks -> {
			// Throwing for the first callback declines every mechanism, so login ends in
			// FailedLoginException and commit then returns false.
			throw new UnsupportedCallbackException(callbacks[0]);
		}, new HashMap<>(), new HashMap<>());
		try {
			module.login();
			fail();
		} catch (FailedLoginException expected) {
		}
		assertFalse(module.commit());

		// An accepted ticket callback still needs all its inputs.
		try {
			// A ticket callback with a null ticket fails as InvalidCallbackException, even with
			// null shared-state and option maps.
			new TicketLoginModule(subject, new TicketCallbackHandler(null, SERVICE, validation, null), null, null).login();
			fail();
		} catch (InvalidCallbackException expected) {
		}
	}

	@Test
	public void abortAfterAFailedLoginLeavesTheSubjectAlone() throws Exception {
		Subject subject = new Subject();
		TicketLoginModule module = new TicketLoginModule(subject, callbacks -> {
			throw new UnsupportedCallbackException(callbacks[0]);
		}, new HashMap<>(), new HashMap<>());
		try {
			module.login();
			fail();
		} catch (FailedLoginException expected) {
		}
		// abort after a failed login still returns true and leaves both principals and public
		// credentials empty.
		assertTrue(module.abort());
		assertTrue(subject.getPrincipals().isEmpty());
		assertTrue(subject.getPublicCredentials().isEmpty());
	}

	@Test
	public void theTicketIsNotLoggedInFullByTheLoginModule() throws Exception {
		final List<String> messages = new ArrayList<>();
		// Keeps the rendered text of events from loggers under the jaas package only.
		final AppenderSkeleton capture = new AppenderSkeleton() {
			@Override
			protected void append(final LoggingEvent event) {
				if (event.getLoggerName().startsWith("eu.zalsatro.digit.ecas.client.jaas.")) {
					messages.add(event.getRenderedMessage());
				}
			}

			public void close() {
			}

			public boolean requiresLayout() {
				return false;
			}
		};
		final org.apache.log4j.Logger root = org.apache.log4j.Logger.getRootLogger();
		// The root level is saved, then restored in finally together with removing the appender.
		final Level level = root.getLevel();
		root.addAppender(capture);
		root.setLevel(Level.DEBUG);
		try {
			final String ticket = SignOnFixture.serviceTicket(SERVICE);
			context(new Subject(), ticket).login();
			// At least one message must be captured, so the loop below checks real output.
			assertFalse(messages.isEmpty());
			for (final String message : messages) {
				assertFalse(message, message.contains(ticket));
			}
		} finally {
			root.removeAppender(capture);
			root.setLevel(level);
		}
	}
}
