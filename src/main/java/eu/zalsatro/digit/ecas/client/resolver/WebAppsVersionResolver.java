package eu.zalsatro.digit.ecas.client.resolver;

import java.io.ObjectStreamException;
import java.util.Properties;

/**
 * This class uses the version to determine which logger class to instantiate.
 *
 *
 */
public final class WebAppsVersionResolver
        extends AbstractVersionResolver {
    // the properties bundles key for the version
    private static final String VERSION_KEY = "version";

    private static final String VERSION_FILE =
            "eu/zalsatro/digit/ecas/client/webapps-version.properties";

    // the version
    private String version;

// Instance Accessor.

    /**
     * Utility class to abstract out instance creation.
     */
    private static class Instance {
        /**
         * Holder class: the singleton is created on the first getInstance call, exactly once.
         */
        private static final WebAppsVersionResolver INSTANCE =
                new WebAppsVersionResolver();
    }

    /**
     * This Fetcher simply pulls the version out of the appropriate properties
     * file.
     */
    private static class WebAppsVersionFetcher extends AbstractOptionResolver {
        /**
         * Its getOptionFile override works during construction because VERSION_FILE is a
         * compile-time constant.
         */
        private static final WebAppsVersionFetcher INSTANCE = new WebAppsVersionFetcher();

        /**
         * @see eu.zalsatro.digit.ecas.client.resolver.AbstractOptionResolver#getOptionFile()
         */
        protected String getOptionFile() {
            return VERSION_FILE;
        }

        protected String getOption(final String option) {
            return super.getOption(option);
        }
    }

    /**
     * Gets the loaded version of this WebApps.
     *
     * @return the version as a plain string.
     */
    public String getVersion() {
        // Read lazily on first call and cached, so the version file is only touched when a version
        // is asked for. A missing key leaves it null, and the file is read again next time.
        if (null == version) {
            version = WebAppsVersionFetcher.INSTANCE.getOption(VERSION_KEY);
        }
        return version;
    }

    /**
     * Private constructor to prevent instantiation.
     */
    private WebAppsVersionResolver() {
        super();
    }

    /**
     * Constructs the singleton instance
     *
     * @return the single instance of this class.
     */
    public static WebAppsVersionResolver getInstance() {
        return Instance.INSTANCE;
    }

    /**
     * Sets the configuration mappings for this version resolver.
     */
    protected void loadProperties() {
        // The mappings are built in code instead of loaded from a file. Keys follow
        // "<strategy>.<suffix>", and every strategy has a ".default" entry.
        properties = new Properties();

        // webAppLogging
        properties.put("webAppLogging.default", "eu.zalsatro.digit.ecas.client.logging.log4j.ClientLog4jFactory");
        properties.put("webAppLogging.weblogic", "eu.zalsatro.digit.ecas.client.resolver.logging.ClientWebLogicLoggerStrategy");
        properties.put("webAppLogging.weblogic9", "eu.zalsatro.digit.ecas.client.resolver.logging.WebLogic9LoggerStrategy");

        // authentication
        properties.put("authentication.default", "eu.zalsatro.digit.ecas.client.authentication.NoAuthentication");
        properties.put("authentication.weblogic", "eu.zalsatro.digit.ecas.client.authentication.WeblogicServletAuthentication");
        properties.put("authentication.weblogic9", "eu.zalsatro.digit.ecas.client.authentication.PrivilegedWeblogic9ServletAuthentication");
        properties.put("authentication.tomcat", "eu.zalsatro.digit.ecas.client.j2ee.tomcat.TomcatServletAuthentication");
        properties.put("authentication.jboss7", "eu.zalsatro.digit.ecas.client.jee.jboss7.JBoss7ServletAuthentication");
        // use this deployment strategy for any application server
        properties.put("authentication.generic", "eu.zalsatro.digit.ecas.client.authentication.GenericServletAuthentication");

        // configurator
        properties.put("containerConfig.default", "eu.zalsatro.digit.ecas.client.resolver.configuration.StandaloneConfigurator");
        properties.put("containerConfig.weblogic", "eu.zalsatro.digit.ecas.client.resolver.configuration.MBeanConfigurator");
        // Both WebLogic variants share the same configurator class.
        properties.put("containerConfig.weblogic9", "eu.zalsatro.digit.ecas.client.resolver.configuration.MBeanConfigurator");

        // logout handler
        properties.put("singleSignOutHandler.default", "eu.zalsatro.digit.ecas.client.session.ClusterSingleSignOutHandler");
        // Only a "weblogic" override exists here, with no "weblogic9" entry.
        properties.put("singleSignOutHandler.weblogic", "eu.zalsatro.digit.ecas.client.session.DefaultSingleSignOutHandler");

        // handler for HttpServletResponse
        properties.put("cookiePreserver.default", "eu.zalsatro.digit.ecas.client.resolver.servlet.DefaultCookiePreserverHttpServletResponseWrapperFactory");
        // Only "weblogic9" overrides the default response wrapper factory.
        properties.put("cookiePreserver.weblogic9", "eu.zalsatro.digit.ecas.client.resolver.servlet.WebLogicCookiePreserverHttpServletResponseWrapperFactory");
    }


    private Object readResolve() throws ObjectStreamException {
      // always hand back the singleton instance
      return getInstance();
    }
}
