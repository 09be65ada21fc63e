/*
 * Provides the per-server strategy table for web applications, choosing entries by a version read
 * lazily from a web-apps version properties file. Unlike VersionResolver, the class names live in
 * code, filled into properties by loadProperties under "<strategy>.<version>" keys with a
 * ".default" entry per strategy. A single instance is created lazily through a holder class and
 * kept across deserialization.
 */
package eu.zalsatro.digit.ecas.client.resolver;

import java.io.ObjectStreamException;
import java.util.Properties;

/**
 * Reads the appropriate property file based on the application server version.
 *
 */
public final class WebAppsVersionResolver extends AbstractVersionResolver {

	/**
	 * Key looked up in VERSION_FILE to find the server version.
	 */
	private static final String VERSION_KEY = "version";

	private static final String VERSION_FILE = "eu/zalsatro/digit/ecas/client/webapps-version.properties";

	/**
	 * Stays null until getVersion first reads the version file.
	 */
	private String version = null;

	/**
	 * Holder idiom: the instance is built on the first getInstance call.
	 */
	private static class Instance {
		private static final WebAppsVersionResolver INSTANCE = new WebAppsVersionResolver();
	}

	@SuppressWarnings("synthetic-access")
	private static class WebAppsVersionFetcher extends AbstractOptionResolver {

		private static final WebAppsVersionFetcher INSTANCE = new WebAppsVersionFetcher();

		@Override
		protected String getOptionFile() {
			return WebAppsVersionResolver.VERSION_FILE;
		}

		@Override
		protected String getOption(final String option) {
			return super.getOption(option);
		}
	}

	public String getVersion() {
		// If the file has no version entry the result stays null, so the file is read again on the
		// next call.
		if (null == this.version) {
			// Loaded lazily on first use.
			this.version = WebAppsVersionFetcher.INSTANCE.getOption(WebAppsVersionResolver.VERSION_KEY);
		}
		return this.version;
	}

	private WebAppsVersionResolver() {
		super();
	}

	public static WebAppsVersionResolver getInstance() {
		return Instance.INSTANCE;
	}

	@Override
	protected void loadProperties() {
		this.properties = new Properties();

		/*
		 * WebApp loggers.
		 */
		this.properties.put("webAppLogging.default", "eu.zalsatro.digit.ecas.client.logging.log4j.ClientLog4jFactory");
		this.properties.put("webAppLogging.weblogic",
				"eu.zalsatro.digit.ecas.client.resolver.logging.ClientWebLogicLoggerStrategy");
		this.properties.put("webAppLogging.weblogic9",
				"eu.zalsatro.digit.ecas.client.resolver.logging.WebLogic9LoggerStrategy");

		/*
		 * Authentication .
		 */
		this.properties.put("authentication.default", "eu.zalsatro.digit.ecas.client.authentication.NoAuthentication");
		this.properties.put("authentication.weblogic",
				"eu.zalsatro.digit.ecas.client.authentication.WeblogicServletAuthentication");
		this.properties.put("authentication.weblogic9",
				"eu.zalsatro.digit.ecas.client.authentication.PrivilegedWeblogic9ServletAuthentication");
		this.properties.put("authentication.tomcat",
				"eu.zalsatro.digit.ecas.client.j2ee.tomcat.TomcatServletAuthentication");
		this.properties.put("authentication.jboss7",
				"eu.zalsatro.digit.ecas.client.jee.jboss7.JBoss7ServletAuthentication");
		this.properties.put("authentication.tomee", "eu.zalsatro.digit.ecas.client.jee.tomee.TomeeServletAuthentication");
		this.properties.put("authentication.generic",
				"eu.zalsatro.digit.ecas.client.authentication.GenericServletAuthentication");

		/*
		 * Container Configuration.
		 */
		this.properties.put("containerConfig.default",
				"eu.zalsatro.digit.ecas.client.resolver.configuration.StandaloneConfigurator");
		// Both WebLogic versions share one configurator class.
		this.properties.put("containerConfig.weblogic",
				"eu.zalsatro.digit.ecas.client.resolver.configuration.MBeanConfigurator");
		this.properties.put("containerConfig.weblogic9",
				"eu.zalsatro.digit.ecas.client.resolver.configuration.MBeanConfigurator");

		/*
		 * Single SignOut handlers.
		 */
		this.properties.put(WebAppsStrategyName.SINGLE_SIGN_OUT_HANDLER + ".default",
				"eu.zalsatro.digit.ecas.client.session.ClusterSingleSignOutHandler");
		this.properties.put(WebAppsStrategyName.SINGLE_SIGN_OUT_HANDLER + ".weblogic",
				"eu.zalsatro.digit.ecas.client.session.DefaultSingleSignOutHandler");

		/*
		 * CookiePreserver.
		 */
		this.properties.put("cookiePreserver.default",
				"eu.zalsatro.digit.ecas.client.resolver.servlet.DefaultCookiePreserverHttpServletResponseWrapperFactory");
		this.properties.put("cookiePreserver.weblogic9",
				"eu.zalsatro.digit.ecas.client.resolver.servlet.WebLogicCookiePreserverHttpServletResponseWrapperFactory");
	}

	/**
	 * Keeps the singleton instance when deserialized.
	 *
	 * @return the singleton instance.
	 * @throws ObjectStreamException Serialization Error
	 */
	private Object readResolve() throws ObjectStreamException {
		// Returns the holder's instance so deserialization never yields a second resolver.
		return getInstance();
	}
}
