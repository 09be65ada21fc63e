/*
 * Checks that ConfiguratorFactory.getConfigurator accepts Properties, Map, FilterConfig and
 * ServletConfig resources, and that each one yields the same client configuration once
 * ReadOnlyConfigurationHelper builds it. Further tests follow how server URLs are derived from a
 * base URL, from host names or from relative paths, and check that plain http is refused. They
 * also cover how ecas-config files are found on the context class loader by servlet context path
 * or by system property, how a referenced file fills gaps, and how ${...} system properties
 * expand. Setup and teardown share JVM-wide state, system properties and the thread's context
 * class loader, and restore resets both after each test.
 */
package eu.zalsatro.digit.ecas.client.configuration;

import static org.junit.Assert.*;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.FilterConfig;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import eu.zalsatro.digit.ecas.SignOnFixture;
import eu.zalsatro.digit.ecas.client.resolver.authentication.EcasServletAuthenticationFactory;

/**
 * Job 32 (programmatic configuration): ConfiguratorFactory.getConfigurator for each resource kind (Properties, Map,
 * filter init-params, servlet init-params as FormLogin gives them, job 10), then the configuration chain of
 * Client.setConfigurator (container defaults, ecas-config file, resource): server URL rules, the https
 * requirement, the ecas-config file lookup order, referenced files and ${system property} expansion.
 */
public class ConfiguratorFactoryTest {

	/**
	 * Prefix of every client filter setting name; keys in these tests are built by appending the
	 * bare property name.
	 */
	private static final String E = "eu.zalsatro.digit.ecas.client.filter.";
	private static final String CONFIG_FILE = "eu.zalsatro.digit.ecas.client.configFile";
	private static final String IGNORE_DNS = "eu.zalsatro.digit.ecas.client.ignoreEcasHostnameDnsResolutionError";

	/**
	 * Captured at construction, so restore can put back the original loader after the file lookup
	 * test replaces it.
	 */
	private final ClassLoader loader = Thread.currentThread().getContextClassLoader();

	@Before
	public void unresolvedHostsAllowed() {
		System.setProperty(IGNORE_DNS, "true"); // the test.* server names of these configurations are never called
	}

	@After
	public void restore() {
		// System properties and the context class loader outlive a single test, so clearing them
		// keeps one test's config files and overrides from reaching the next.
		Thread.currentThread().setContextClassLoader(loader);
		System.clearProperty(CONFIG_FILE);
		System.clearProperty(IGNORE_DNS);
		System.clearProperty("test.sso.host");
	}

	/** As Client.setConfigurator: the configurator knows the servlet context (if any), then the configuration is built. */
	static EcasConfigurationIntf configure(final Object resource, final ServletContext context) throws Exception {
		final Configurator configurator = ConfiguratorFactory.getConfigurator(resource);
		// The servlet context is handed over before configure runs, so a context-specific lookup
		// can read the context path from it; a null context is passed through as is.
		if (configurator instanceof ServletContextAware) {
			((ServletContextAware) configurator).setServletContext(context);
		}
		return new ReadOnlyConfigurationHelper(configurator, context, EcasServletAuthenticationFactory.getInstance().getServletAuthentication(), null)
				.configure(true, false);
	}

	/** The given init-params, plus the stand-in's certificate (the embedded trust store holds no CA here). */
	private static Map<String, String> params(final String... pairs) throws Exception {
		final Map<String, String> map = new HashMap<>();
		// The certificate is put in first, so a caller's pair with the same key replaces it. Pairs
		// are read as name, value, name, value, so their count must be even.
		map.put(E + "trustedCertificates", SignOnFixture.server().getCertificateBase64());
		for (int i = 0; i < pairs.length; i += 2) {
			map.put(pairs[i], pairs[i + 1]);
		}
		return map;
	}

	private static Object initParams(final Class<?> type, final Map<String, String> params) {
		// The proxy answers only the two init-parameter methods from the map; any other call, such
		// as getFilterName or getServletContext, returns null.
		return java.lang.reflect.Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
			switch (method.getName()) {
				case "getInitParameter": return params.get(args[0]);
				case "getInitParameterNames": return Collections.enumeration(params.keySet());
				default: return null;
			}
		});
	}

	@Test
	public void everyResourceKindGivesTheSameConfiguration() throws Exception {
		// Mixes an edu.yale-prefixed key with client-prefixed ones; the lower-case strengths come
		// back upper-cased.
		final Map<String, String> params = params(E + "ecasBaseUrl", "https://sso.test:8443", "edu.yale.its.tp.cas.client.filter.validateUrl",
				"https://back.test/cas/TicketValidationService", E + "groups", "ADMIN,USER", E + "acceptStrengths", "password,password_sms");
		final Properties properties = new Properties();
		properties.putAll(params);
		// The same settings are offered in four forms, and each must give identical URLs, groups
		// and strengths.
		for (Object resource : new Object[] {properties, params, initParams(FilterConfig.class, params), initParams(ServletConfig.class, params)}) {
			final EcasConfigurationIntf c = configure(resource, null);
			assertEquals("https://sso.test:8443/cas/login", c.getLoginUrl());
			assertEquals("https://back.test/cas/TicketValidationService", c.getValidateUrl());
			// The init-login URL follows the host of the validate URL, not the login host, with
			// path /cas/login/init.
			assertEquals("https://back.test/cas/login/init", c.getInitLoginUrl());
			assertEquals(Arrays.asList("ADMIN", "USER"), c.getGroups());
			assertEquals(Arrays.asList("PASSWORD", "PASSWORD_SMS"), c.getAcceptStrengths());
		}
		try {
			// A resource of a kind the factory does not recognise, here a String, is rejected with
			// ConfigurationException.
			ConfiguratorFactory.getConfigurator("not a resource");
			fail();
		} catch (ConfigurationException expected) {
		}
	}

	@Test
	public void serverUrlRules() throws Exception {
		// A relative loginUrl is appended to the base URL with its query kept. validateUrl
		// defaults to the base URL plus /cas/TicketValidationService, and an absolute initLoginUrl
		// is used as given.
		EcasConfigurationIntf c = configure(params(E + "ecasBaseUrl", "https://sso.test", "edu.yale.its.tp.cas.client.filter.loginUrl", "/other/login?x=1",
				E + "initLoginUrl", "https://init.test:9443/init"), null);
		assertEquals("https://sso.test/other/login?x=1", c.getLoginUrl());
		assertEquals("https://sso.test/cas/TicketValidationService", c.getValidateUrl());
		assertEquals("https://init.test:9443/init", c.getInitLoginUrl());
		// With separate host names, the login URL uses the reverse-proxy host on the default https
		// port, while validation goes to the direct host on port 7002.
		c = configure(params(E + "ecasServerDirectHostName", "direct.test", E + "ecasServerReverseProxyHostName", "front.test"), null);
		assertEquals("https://front.test/cas/login", c.getLoginUrl());
		assertEquals("https://direct.test:7002/cas/TicketValidationService", c.getValidateUrl());
		try {
			// An http base URL fails during configuration with a message naming HTTPS, while an
			// http validate URL fails with IllegalArgumentException instead.
			configure(params(E + "ecasBaseUrl", "http://sso.test"), null);
			fail("plain http accepted");
		} catch (ConfigurationException expected) {
			assertTrue(expected.getMessage().contains("HTTPS"));
		}
		try {
			configure(params(E + "ecasBaseUrl", "https://sso.test", "edu.yale.its.tp.cas.client.filter.validateUrl", "http://sso.test/validate"), null);
			fail("plain http accepted");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void configFileLookupOrderAndOverrides() throws Exception {
		final Path dir = Files.createTempDirectory("ecas-config");
		try {
			// Four files share one temporary directory: a default properties file, a default XML
			// file, one named after the context path with slashes turned into dots, and
			// ref.properties, which is read only when configFile names it.
			write(dir, "ecas-config.properties", E + "ecasBaseUrl=https://default.test\n" + E + "groups=A\n");
			write(dir, "ecas-config.xml", "<config><ecasBaseUrl>https://xml.test</ecasBaseUrl></config>");
			write(dir, "ecas-config-shop.orders.xml", "<config><ecasBaseUrl>https://context.test</ecasBaseUrl><groups><group>X</group><group>Y</group></groups></config>");
			write(dir, "ref.properties", E + "groups=R\n" + E + "acceptStrengths=PASSWORD_SMS\n");
			// The directory goes on a child of the original loader, so resource lookups through
			// the context class loader can see these files.
			Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] {dir.toUri().toURL()}, loader));
			// The servlet context proxy answers only getContextPath, with /shop/orders; every
			// other method returns null.
			final ServletContext shop = (ServletContext) java.lang.reflect.Proxy.newProxyInstance(loader, new Class<?>[] {ServletContext.class},
					(proxy, method, args) -> "getContextPath".equals(method.getName()) ? "/shop/orders" : null);

			// Without a servlet context, the properties file is used rather than ecas-config.xml.
			// DefaultConfigurator over an empty configuration reads the same file and also gives
			// group A.
			EcasConfigurationIntf c = configure(params(), null);
			assertEquals("https://default.test/cas/login", c.getLoginUrl());
			assertEquals(Arrays.asList("A"), c.getGroups());
			assertEquals(Arrays.asList("A"), new DefaultConfigurator(new EcasConfigurationView(new EcasConfiguration()), null).configure().getGroups());
			// With context path /shop/orders, the context-specific XML file takes over, and its
			// nested group elements give X and Y.
			c = configure(params(), shop);
			assertEquals("https://context.test/cas/login", c.getLoginUrl());
			assertEquals(Arrays.asList("X", "Y"), c.getGroups());
			// A value set in the resource (groups B) beats the referenced file, while a setting
			// missing from the resource (acceptStrengths) is taken from ref.properties.
			c = configure(params(E + "groups", "B", CONFIG_FILE, "ref.properties"), shop);
			assertEquals(Arrays.asList("B"), c.getGroups());
			assertEquals(Arrays.asList("PASSWORD_SMS"), c.getAcceptStrengths());

			// An absolute path in the configFile system property selects that file over the
			// context-specific one.
			System.setProperty(CONFIG_FILE, new File(dir.toFile(), "ecas-config.xml").getAbsolutePath());
			assertEquals("https://xml.test/cas/login", configure(params(), shop).getLoginUrl());

			// ${test.sso.host} in a setting value is replaced by the system property, port
			// included.
			System.setProperty("test.sso.host", "sso.test:8443");
			assertEquals("https://sso.test:8443/cas/login", configure(params(E + "ecasBaseUrl", "https://${test.sso.host}"), null).getLoginUrl());
		} finally {
			// Files are deleted before the directory, because File.delete does not remove a
			// non-empty directory.
			for (File f : dir.toFile().listFiles()) {
				f.delete();
			}
			dir.toFile().delete();
		}
	}

	private static void write(final Path dir, final String name, final String content) throws Exception {
		Files.write(dir.resolve(name), content.getBytes(StandardCharsets.UTF_8));
	}

	/** A configuration bean whose port and renew properties are typed, not text. */
	public static class TypedBean {
		public String getEcasBaseUrl() {
			return "https://sso.test:8443";
		}

		/**
		 * Returns the certificate of SignOnFixture's server as Base64 text, as the
		 * trustedCertificates setting expects.
		 */
		public String getTrustedCertificates() throws Exception {
			return SignOnFixture.server().getCertificateBase64();
		}

		/**
		 * Port and renew are returned as Integer and Boolean rather than String; the test checks
		 * that BeanConfigurator carries them into the configuration.
		 */
		public Integer getServerPort() {
			return 8080;
		}

		public Boolean getRenew() {
			return Boolean.TRUE;
		}
	}

	@Test
	public void aBeanWithTypedPropertiesConfiguresTheClient() throws Exception {
		// BeanConfigurator reads the bean through its getters; the typed values come back as
		// server port 8080 and forced renew true.
		final EcasConfigurationIntf c = new ReadOnlyConfigurationHelper(new BeanConfigurator(new TypedBean()), (ServletContext) null,
				EcasServletAuthenticationFactory.getInstance().getServletAuthentication(), null).configure(true, false);
		assertEquals("https://sso.test:8443/cas/login", c.getLoginUrl());
		assertEquals(Integer.valueOf(8080), c.getServerPort());
		assertEquals(Boolean.TRUE, c.isForcingRenew());
	}
}
