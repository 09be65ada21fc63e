package eu.zalsatro.digit.ecas.client.j2ee.weblogic;

import java.security.Principal;
import java.util.Base64;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import com.bea.common.logger.spi.LoggerSpi;
import com.bea.common.security.legacy.ExtendedSecurityServices;
import com.bea.common.security.legacy.spi.LegacyConfigInfoSpi;

import eu.zalsatro.digit.ecas.SignOnFixture;
import eu.zalsatro.digit.ecas.client.constants.LoginModuleConstant;
import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfigIntf;
import weblogic.security.spi.PrincipalValidator;
import weblogic.security.spi.SecurityServices;

/**
 * WebLogic's part for the identity asserter provider: the security realm holds it, initialized with the MBean its
 * admin configured, and runs its login modules. (Kept apart from the tests, which the build also loads without
 * WebLogic.)
 */
final class WebLogicRealm {

	static final String SERVICE = "https://app.test/app/";

	private static EcasIdentityAsserterV2ProviderImpl provider;

	private WebLogicRealm() {
	}

	/** The provider as a WebLogic admin configures it: sign-on server, its certificate, the groups asked for. */
	static synchronized EcasIdentityAsserterV2ProviderImpl provider() throws Exception {
		if (provider == null) {
			EcasIdentityAsserterV2MBeanImpl mbean = new EcasIdentityAsserterV2MBeanImpl();
			mbean.setEcasBaseUrl(SignOnFixture.baseUrl());
			mbean.setTrustedCertificates(Base64.getEncoder().encodeToString(SignOnFixture.certificate().getEncoded()));
			mbean.setGroups("ADMIN");
			mbean.setControlFlag("SUFFICIENT");
			provider = initialize(mbean);
		}
		return provider;
	}

	static EcasIdentityAsserterV2ProviderImpl initialize(EcasIdentityAsserterV2MBeanImpl mbean) {
		EcasIdentityAsserterV2ProviderImpl initialized = new EcasIdentityAsserterV2ProviderImpl();
		initialized.initialize(mbean, securityServices());
		return initialized;
	}

	private static SecurityServices securityServices() {
		final LoggerSpi logger = new LoggerSpi() {
			public boolean isDebugEnabled() {
				return false;
			}

			public void debug(Object message) {
			}
		};
		return new ExtendedSecurityServices() {
			public LoggerSpi getLogger(String name) {
				return logger;
			}

			public LegacyConfigInfoSpi getLegacyConfig() {
				return new LegacyConfigInfoSpi() {
					public PrincipalValidator getPrincipalValidator(LoggerSpi log) {
						return null;
					}

					public String getDomainName() {
						return "mydomain";
					}
				};
			}
		};
	}

	static Configuration realm(final AppConfigurationEntry entry) {
		return new Configuration() {
			public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
				return new AppConfigurationEntry[] {entry};
			}
		};
	}

	/** Runs a login module configuration of the provider with the handler WebLogic has. */
	static Subject login(AppConfigurationEntry entry, CallbackHandler handler) throws LoginException {
		LoginContext context = new LoginContext("myrealm", new Subject(), handler, realm(entry));
		context.login();
		return context.getSubject();
	}

	/** The validation settings the provider made from its MBean. */
	static EcasValidationConfigIntf validationConfig() throws Exception {
		return (EcasValidationConfigIntf) provider().getAssertionModuleConfiguration().getOptions()
				.get(LoginModuleConstant.ECAS_VALIDATION_CONFIG.getName());
	}

	static Set<String> names(Set<? extends Principal> principals) {
		Set<String> names = new HashSet<>();
		for (Principal principal : principals) {
			names.add(principal.getClass().getSimpleName() + ":" + principal.getName());
		}
		return names;
	}

	/** An identity assertion: the realm's asserter turns the token into the handler its login module reads. */
	public static final class IdentityAssertion implements LoginModule {
		private Subject subject;
		private CallbackHandler token;

		public void initialize(Subject subject, CallbackHandler token, Map<String, ?> sharedState, Map<String, ?> options) {
			this.subject = subject;
			this.token = token;
		}

		public boolean login() throws LoginException {
			try {
				CallbackHandler asserted = provider().assertIdentity("ECAS_TICKET", token, null);
				new LoginContext("myrealm", subject, asserted, realm(provider().getAssertionModuleConfiguration())).login();
				return true;
			} catch (LoginException e) {
				throw e;
			} catch (Exception e) {
				throw new LoginException(e.toString());
			}
		}

		public boolean commit() {
			return true;
		}

		public boolean abort() {
			return true;
		}

		public boolean logout() {
			return true;
		}
	}
}
