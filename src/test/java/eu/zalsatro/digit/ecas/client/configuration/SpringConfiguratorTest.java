package eu.zalsatro.digit.ecas.client.configuration;

import static org.junit.Assert.*;

import java.util.Arrays;

import javax.servlet.ServletContext;

import org.junit.Test;

import eu.zalsatro.digit.ecas.SignOnFixture;
import eu.zalsatro.digit.ecas.client.resolver.authentication.EcasServletAuthenticationFactory;
import eu.zalsatro.digit.ecas.client.validation.UserValidatorHelper;

/**
 * Job 9 (SpringFilter + SpringConfigurator), from behind the code-signing check: the configuration bean a bean file
 * defines, injected into the SpringConfigurator bean that SpringFilter.doInit hands to Client.setConfigurator, gives
 * the client configuration; its validation settings validate a ticket at the stand-in.
 */
public class SpringConfiguratorTest {

	@Test
	public void injectedBeanIsTheConfiguration() throws Exception {
		final SpringConfiguration bean = new SpringConfiguration();
		bean.setEcasBaseUrl(SignOnFixture.baseUrl());
		bean.setSecureURLConfig(SignOnFixture.secureUrlConfig());
		bean.setGroups(Arrays.asList("ADMIN"));
		final SpringConfigurator configurator = new SpringConfigurator();
		configurator.setEcasConfiguration(bean);

		final EcasConfigurationIntf configuration = new ReadOnlyConfigurationHelper(configurator, (ServletContext) null,
				EcasServletAuthenticationFactory.getInstance().getServletAuthentication(), null).configure(true, false);
		assertEquals(SignOnFixture.baseUrl() + "/cas/login", configuration.getLoginUrl());
		final String service = "https://app.test/spring/";
		assertEquals(Arrays.asList("ADMIN"), new UserValidatorHelper(configuration.getValidationConfig())
				.validate(SignOnFixture.serviceTicket(service), service).getGroups());
	}
}
