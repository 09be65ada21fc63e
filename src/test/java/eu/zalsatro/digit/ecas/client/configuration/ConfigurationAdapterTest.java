package eu.zalsatro.digit.ecas.client.configuration;

import static org.junit.Assert.*;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Properties;

import javax.servlet.ServletContext;

import org.junit.Test;

import eu.zalsatro.digit.ecas.SignOnFixture;
import eu.zalsatro.digit.ecas.client.jaas.InvalidTicketException;
import eu.zalsatro.digit.ecas.client.resolver.authentication.EcasServletAuthenticationFactory;
import eu.zalsatro.digit.ecas.client.validation.UserValidatorHelper;

/**
 * Jobs 5 (TargetedUserMultiFactorAuthorizationFilter) and 6 (TargetedUserRenewAuthorizationFilter), from behind the
 * code-signing check: the configuration the Auxiliary filter builds with their adapter (ConfiguratorDecorator, then
 * ReadOnlyConfigurationHelper as AuxiliaryEcasFilter.setConfigurator does) and its effect on validation.
 */
public class ConfigurationAdapterTest {

	private static final String SERVICE = "https://app.test/renew/";

	private static ConfiguratorDecorator decorator(final ConfigurationAdapter adapter, final String acceptStrengths) throws Exception {
		final Properties properties = new Properties();
		properties.setProperty("eu.zalsatro.digit.ecas.client.filter.ecasBaseUrl", SignOnFixture.baseUrl());
		properties.setProperty("eu.zalsatro.digit.ecas.client.filter.trustedCertificates", SignOnFixture.server().getCertificateBase64());
		properties.setProperty("eu.zalsatro.digit.ecas.client.filter.acceptStrengths", acceptStrengths);
		return new ConfiguratorDecorator(ConfiguratorFactory.getConfigurator(properties), adapter);
	}

	private static EcasConfigurationIntf configure(final Configurator configurator) throws Exception {
		return new ReadOnlyConfigurationHelper(configurator, (ServletContext) null,
				EcasServletAuthenticationFactory.getInstance().getServletAuthentication(), null).configure(true, false);
	}

	@Test
	public void renewAdapterRefusesSingleSignOnTickets() throws Exception {
		final EcasConfigurationIntf configuration = configure(decorator(RenewConfigurationAdapter.INSTANCE, "PASSWORD"));
		assertEquals(Boolean.TRUE, configuration.isForcingRenew());
		assertEquals(Boolean.FALSE, configuration.getTrustNonEcasJEESubject());
		final UserValidatorHelper validator = new UserValidatorHelper(configuration.getValidationConfig());
		assertEquals("jdoe", validator.validate(SignOnFixture.serviceTicket(SERVICE), SERVICE).getUser());

		final HttpURLConnection signIn = SignOnFixture.open(SignOnFixture.baseUrl() + "/cas/login?username=jdoe&password=" + SignOnFixture.PASSWORD, null);
		final String tgc = signIn.getHeaderField("Set-Cookie").split(";")[0];
		final String back = SignOnFixture.open(SignOnFixture.baseUrl() + "/cas/login?service=" + URLEncoder.encode(SERVICE, "UTF-8"), tgc).getHeaderField("Location");
		try {
			validator.validate(back.substring(back.indexOf("ticket=") + 7), SERVICE);
			fail("single sign-on ticket accepted with renew");
		} catch (InvalidTicketException expected) {
		}
	}

	@Test
	public void multiFactorAdapterKeepsTheOriginalForTargetedUsers() throws Exception {
		final ConfiguratorDecorator decorator = decorator(MultiFactorConfigurationAdapter.INSTANCE, "PASSWORD,PASSWORD_SMS");
		final EcasConfigurationIntf adapted = configure(decorator);
		final EcasConfigurationIntf original = configure(new IdemConfigurator(decorator.getOriginalConfiguration()));
		assertNull(adapted.getValidationConfig().getStrengthManager().firstAcceptable(Collections.singleton("PASSWORD")));
		assertEquals("PASSWORD_SMS", adapted.getValidationConfig().getStrengthManager().getAcceptedStrengthsAsCSVString());
		assertEquals("PASSWORD", original.getValidationConfig().getStrengthManager().firstAcceptable(Collections.singleton("PASSWORD")));
		try {
			configure(decorator(MultiFactorConfigurationAdapter.INSTANCE, "PASSWORD"));
			fail("no multi-factor strength accepted");
		} catch (IllegalStateException expected) {
		}
	}
}
