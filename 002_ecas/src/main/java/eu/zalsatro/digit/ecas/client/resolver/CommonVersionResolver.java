/*
 * Singleton resolver whose strategy table is built into code, while its version string is read
 * from a properties resource packaged with the client. The base constructor asks getVersion for
 * the version, which loads it lazily through a small nested option resolver. Strategy lookups then
 * combine that version with the built-in '<strategy>.<version>' keys. Callers get the one instance
 * through getInstance, and deserialisation is redirected to it.
 */
package eu.zalsatro.digit.ecas.client.resolver;

import java.io.ObjectStreamException;
import java.util.Properties;

/**
 * Custom version of AbstractVersionResolver with built-in strategy definitions.
 */
public final class CommonVersionResolver extends AbstractVersionResolver {

    /**
     * The only key read from the version resource; its value becomes the version part of every
     * strategy key.
     */
    private static final String VERSION_KEY = "version";

    /**
     * This file is present in the jar file and holds the common version.
     */
    private static final String VERSION_FILE = "eu/zalsatro/digit/ecas/client/common-version.properties";

    /**
     * Reuses AbstractOptionResolver with VERSION_FILE as its option file, keeping the version
     * apart from the built-in strategy table.
     */
    private static class CommonVersionFetcher extends AbstractOptionResolver {

        /**
         * Created when CommonVersionFetcher is first touched, that is, on the first getVersion
         * call.
         */
        private static final CommonVersionFetcher INSTANCE = new CommonVersionFetcher();

        protected String getOptionFile() {
            return CommonVersionResolver.VERSION_FILE;
        }
    }

    /**
     * Has no initialiser, so the value cached when the base constructor calls getVersion survives;
     * an explicit '= null' would clear it and force a second lookup.
     */
    private String version;

    /**
     * The common version should be a single property: "version"
     */
    public String getVersion() {
        // A null from the fetcher leaves the cache empty, so the lookup is repeated on every call.
        if (null == version) {
            version = CommonVersionFetcher.INSTANCE.getOption(VERSION_KEY);
        }
        return version;
    }

    /**
     * Holder class: the singleton is created on the first getInstance call, and class
     * initialisation guarantees this happens once.
     */
    private static class Instance {
        private static final CommonVersionResolver INSTANCE = new CommonVersionResolver();
    }

    /**
     * Hidden constructor. Call getInstance to instantiate.
     */
    private CommonVersionResolver() {
    }

    /**
     * Exposes singleton instance
     */
    public static CommonVersionResolver getInstance() {
        return Instance.INSTANCE;
    }

    /**
     * Loads the built-in strategy definitions.
     *
     * @see eu.zalsatro.digit.ecas.client.resolver.AbstractOptionResolver#loadProperties()
     */
    protected void loadProperties() {
        // Replaces the inherited loading with a fixed table. Keys are '<strategy name>.<version>',
        // using the CommonStrategyName names as prefixes, and every strategy except port has a
        // '.default' entry.
        properties = new Properties();

        // Logging Strategy
        properties.put("logging.default", "eu.zalsatro.digit.ecas.client.logging.log4j.Log4jLoggerFactory");
        // Version 'weblogic9' resolves logging to the WebLogic9 strategy, while a version with no
        // 'logging.<version>' entry, such as 'tomcat', relies on 'logging.default'.
        properties.put("logging.weblogic", "eu.zalsatro.digit.ecas.client.resolver.logging.WebLogicLoggerStrategy");
        properties.put("logging.weblogic9", "eu.zalsatro.digit.ecas.client.resolver.logging.WebLogic9LoggerStrategy");

        // Context Strategy
        properties.put("context.default", "eu.zalsatro.digit.ecas.client.resolver.context.ServletContextResolver");
        properties.put("context.weblogic", "eu.zalsatro.digit.ecas.client.resolver.context.WeblogicServletContextResolver");
        properties.put("context.weblogic9", "eu.zalsatro.digit.ecas.client.resolver.context.WeblogicServletContextResolver");
        // Different versions may share one implementation, as 'jee6' and 'jboss7' do here.
        properties.put("context.jee6", "eu.zalsatro.digit.ecas.client.resolver.context.Servlet30ContextResolver");
        properties.put("context.jboss7", "eu.zalsatro.digit.ecas.client.resolver.context.Servlet30ContextResolver");

        // Port Strategy
        properties.put("port.weblogic", "eu.zalsatro.digit.ecas.client.resolver.port.Weblogic7PortResolver");
        properties.put("port.weblogic9", "eu.zalsatro.digit.ecas.client.resolver.port.Weblogic9PortResolver");
        properties.put("port.tomcat", "eu.zalsatro.digit.ecas.client.resolver.port.TomcatPortResolver");
        properties.put("port.tomee", "eu.zalsatro.digit.ecas.client.resolver.port.TomcatPortResolver");
        properties.put("port.jetty", "eu.zalsatro.digit.ecas.client.resolver.port.JettyPortResolver");
        properties.put("port.jboss", "eu.zalsatro.digit.ecas.client.resolver.port.TomcatPortResolver");
        properties.put("port.generic", "eu.zalsatro.digit.ecas.client.resolver.port.LegacyPortResolver");
        properties.put("port.jee6", "eu.zalsatro.digit.ecas.client.resolver.port.Servlet25PortResolver");
        properties.put("port.jboss7", "eu.zalsatro.digit.ecas.client.resolver.port.Servlet25PortResolver");

        // Ssl Port Strategy
        properties.put("sslPort.default", "eu.zalsatro.digit.ecas.client.resolver.sslport.DefaultSslPortResolver");
        properties.put("sslPort.weblogic9", "eu.zalsatro.digit.ecas.client.resolver.sslport.Weblogic9SslPortResolver");
        properties.put("sslPort.tomcat", "eu.zalsatro.digit.ecas.client.resolver.sslport.TomcatSslPortResolver");
        properties.put("sslPort.tomee", "eu.zalsatro.digit.ecas.client.resolver.sslport.TomcatSslPortResolver");
        properties.put("sslPort.jboss", "eu.zalsatro.digit.ecas.client.resolver.sslport.TomcatSslPortResolver");
        properties.put("sslPort.jboss7", "eu.zalsatro.digit.ecas.client.resolver.sslport.TomcatSslPortResolver");

        // Server name Strategy
        properties.put("serverName.default", "eu.zalsatro.digit.ecas.client.resolver.hostname.DefaultServerNameResolver");
        properties.put("serverName.weblogic", "eu.zalsatro.digit.ecas.client.resolver.hostname.Weblogic7ServerNameResolver");
        properties.put("serverName.weblogic9", "eu.zalsatro.digit.ecas.client.resolver.hostname.Weblogic9ServerNameResolver");
        properties.put("serverName.jee6", "eu.zalsatro.digit.ecas.client.resolver.hostname.Servlet25ServerNameResolver");
        properties.put("serverName.jboss7", "eu.zalsatro.digit.ecas.client.resolver.hostname.Servlet25ServerNameResolver");

        // Secure URL Strategy
        properties.put("secureURL.default", "eu.zalsatro.digit.ecas.client.resolver.BouncyCastleSecureURLInstantiator");
        // The 'desktop' version selects a different instantiator from the default one.
        properties.put("secureURL.desktop", "eu.zalsatro.digit.ecas.client.resolver.DesktopSecureURLInstantiator");

        // Http Session Handler Strategy
        properties.put("httpSessionHandler.default", "eu.zalsatro.digit.ecas.client.resolver.session.DefaultHttpSessionHandler");
        properties.put("httpSessionHandler.tomcat", "eu.zalsatro.digit.ecas.client.resolver.session.TomcatHttpSessionHandler");
        properties.put("httpSessionHandler.tomee", "eu.zalsatro.digit.ecas.client.resolver.session.TomcatHttpSessionHandler");
        properties.put("httpSessionHandler.weblogic9", "eu.zalsatro.digit.ecas.client.resolver.session.WebLogicHttpSessionHandler");

        // Container Strategy
        properties.put("container.default", "eu.zalsatro.digit.ecas.client.resolver.container.UnknownContainerResolver");
        properties.put("container.weblogic", "eu.zalsatro.digit.ecas.client.resolver.container.WebLogicContainerResolver");
        properties.put("container.weblogic9", "eu.zalsatro.digit.ecas.client.resolver.container.WebLogicContainerResolver");
        properties.put("container.tomcat", "eu.zalsatro.digit.ecas.client.resolver.container.TomcatContainerResolver");
        properties.put("container.tomee", "eu.zalsatro.digit.ecas.client.resolver.container.TomcatContainerResolver");
        properties.put("container.jboss", "eu.zalsatro.digit.ecas.client.resolver.container.JBossContainerResolver");
        properties.put("container.jboss7", "eu.zalsatro.digit.ecas.client.resolver.container.JBoss7ContainerResolver");
    }

    /**
     * Returns the shared singleton instead of the deserialised copy, so only one resolver exists.
     */
    private Object readResolve() throws ObjectStreamException {
        return getInstance();  // Canonicalize
    }

}
