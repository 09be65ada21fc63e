/*
 * Serves as the single holder of the common library's version and of the default strategy class
 * names for each supported container. The version is read lazily through a nested option resolver
 * bound to a fixed classpath properties file, then cached. loadProperties fills a table keyed
 * "strategy.container" with fully qualified implementation class names. A holder class supplies
 * the lone instance, and readResolve keeps deserialization from producing a second one.
 */
package eu.zalsatro.digit.ecas.client.resolver;

import java.io.ObjectStreamException;
import java.util.Properties;

/**
 * Version information regarding common library.
 * 
 */
public final class CommonVersionResolver extends AbstractVersionResolver {
    /**
     * Holder idiom: the JVM runs this class's initialization only on first access, so the instance
     * is built lazily, exactly once, and without explicit locking.
     */
    private static class Instance {
        private static final CommonVersionResolver INSTANCE = new CommonVersionResolver();
    }

    /**
     * Supplies only the resource path; looking up a key in that file is left to the inherited
     * getOption.
     */
    private static class CommonVersionFetcher extends AbstractOptionResolver {
        /**
         * Shared fetcher, created when CommonVersionResolver first touches it inside getVersion.
         */
        private static final CommonVersionFetcher INSTANCE = new CommonVersionFetcher();

        protected String getOptionFile() {
            return VERSION_FILE;
        }
    };

    private static final String VERSION_KEY = "version";
    /**
     * Classpath-relative resource path, so it is found through class loading rather than the file
     * system.
     */
    private static final String VERSION_FILE = "eu/zalsatro/digit/ecas/client/common-version.properties";
    /**
     * Cache for the version string; it stays null until a lookup returns a non-null value.
     */
    private String version;

    /**
     * Return the version of the common library.
     * 
     * @return the version of the common library.
     */
    public String getVersion() {
        // If the fetcher returns null, nothing is cached and the lookup is repeated on the next
        // call.
        if (null == version) {
            version = CommonVersionFetcher.INSTANCE.getOption(VERSION_KEY);
        }
        return version;
    }

    /** Prevents instantiation outside of this class */
    private CommonVersionResolver() {
    }

    /**
     * Provides access to this singleton
     * 
     * @return The singleton.
     */
    public static CommonVersionResolver getInstance() {
        // The first call triggers initialization of Instance; later calls return that same object.
        return Instance.INSTANCE;
    }

    /**
     * Registers the default strategy implementation class names per container.
     */
    protected void loadProperties() {
        // Each call replaces any previous table. Keys read "strategy.container", for example
        // "port.jboss" maps to the Tomcat port resolver. Here "default" entries exist for logging,
        // context, sslPort, serverName, secureURL, httpSessionHandler and container, but not for
        // port, whose generic case is keyed "port.generic".
        properties = new Properties();
        properties.put("logging.default",
                "eu.zalsatro.digit.ecas.client.logging.log4j.Log4jLoggerFactory");
        properties.put("logging.weblogic",
                "eu.zalsatro.digit.ecas.client.resolver.logging.WebLogicLoggerStrategy");
        properties.put("logging.weblogic9",
                "eu.zalsatro.digit.ecas.client.resolver.logging.WebLogic9LoggerStrategy");

        // WebLogic 7 and 9 share one context resolver, and jee6 and jboss7 share the Servlet 3.0
        // one.
        properties.put("context.default",
                "eu.zalsatro.digit.ecas.client.resolver.context.ServletContextResolver");
        properties.put("context.weblogic",
                "eu.zalsatro.digit.ecas.client.resolver.context.WeblogicServletContextResolver");
        properties.put("context.weblogic9",
                "eu.zalsatro.digit.ecas.client.resolver.context.WeblogicServletContextResolver");
        properties
                .put("context.jee6", "eu.zalsatro.digit.ecas.client.resolver.context.Servlet30ContextResolver");
        properties
                .put("context.jboss7", "eu.zalsatro.digit.ecas.client.resolver.context.Servlet30ContextResolver");

        properties
                .put("port.weblogic", "eu.zalsatro.digit.ecas.client.resolver.port.Weblogic7PortResolver");
        properties
                .put("port.weblogic9", "eu.zalsatro.digit.ecas.client.resolver.port.Weblogic9PortResolver");
        // jboss reuses the Tomcat port resolver under its own key, so changing the Tomcat class
        // also changes jboss.
        properties.put("port.tomcat", "eu.zalsatro.digit.ecas.client.resolver.port.TomcatPortResolver");
        properties.put("port.jetty", "eu.zalsatro.digit.ecas.client.resolver.port.JettyPortResolver");
        properties.put("port.jboss", "eu.zalsatro.digit.ecas.client.resolver.port.TomcatPortResolver");
        properties.put("port.generic", "eu.zalsatro.digit.ecas.client.resolver.port.LegacyPortResolver");

        // jee6 and jboss7 share the Servlet 2.5 port resolver, matching their shared serverName
        // entries below.
        properties
                .put("port.jee6", "eu.zalsatro.digit.ecas.client.resolver.port.Servlet25PortResolver");
        properties.put("port.jboss7",
                "eu.zalsatro.digit.ecas.client.resolver.port.Servlet25PortResolver");

        // Tomcat, jboss and jboss7 all map to the Tomcat SSL port resolver, so only weblogic9 has
        // its own class apart from the default.
        properties.put("sslPort.default", "eu.zalsatro.digit.ecas.client.resolver.sslport.DefaultSslPortResolver");
        properties.put("sslPort.weblogic9", "eu.zalsatro.digit.ecas.client.resolver.sslport.Weblogic9SslPortResolver");
        properties.put("sslPort.tomcat", "eu.zalsatro.digit.ecas.client.resolver.sslport.TomcatSslPortResolver");
        properties.put("sslPort.jboss", "eu.zalsatro.digit.ecas.client.resolver.sslport.TomcatSslPortResolver");
        properties.put("sslPort.jboss7", "eu.zalsatro.digit.ecas.client.resolver.sslport.TomcatSslPortResolver");

        properties
                .put("serverName.default",
                        "eu.zalsatro.digit.ecas.client.resolver.hostname.DefaultServerNameResolver");
        properties
                .put("serverName.weblogic",
                        "eu.zalsatro.digit.ecas.client.resolver.hostname.Weblogic7ServerNameResolver");
        properties
                .put("serverName.weblogic9",
                        "eu.zalsatro.digit.ecas.client.resolver.hostname.Weblogic9ServerNameResolver");

        properties
                .put("serverName.jee6",
                        "eu.zalsatro.digit.ecas.client.resolver.hostname.Servlet25ServerNameResolver");

        properties
                .put("serverName.jboss7",
                        "eu.zalsatro.digit.ecas.client.resolver.hostname.Servlet25ServerNameResolver");

        // The default uses the Java 5 instantiator; desktop is a separate key for use outside a
        // servlet container.
        properties
                .put("secureURL.default",
                        "eu.zalsatro.digit.ecas.client.resolver.Java5SecureURLInstantiator");
        properties.put("secureURL.weblogic9",
                "eu.zalsatro.digit.ecas.client.resolver.WebLogicSecureURLInstantiator"); // weblogic9-only
        properties.put("secureURL.desktop",
                "eu.zalsatro.digit.ecas.client.resolver.DesktopSecureURLInstantiator");

        properties.put("httpSessionHandler.default",
                "eu.zalsatro.digit.ecas.client.resolver.session.DefaultHttpSessionHandler");
        properties.put("httpSessionHandler.tomcat",
                "eu.zalsatro.digit.ecas.client.resolver.session.TomcatHttpSessionHandler");
        properties.put("httpSessionHandler.weblogic9",
                "eu.zalsatro.digit.ecas.client.resolver.session.WebLogicHttpSessionHandler");

        // One container resolver class covers both WebLogic keys, while jboss and jboss7 each have
        // their own.
        properties.put("container.default",
                "eu.zalsatro.digit.ecas.client.resolver.container.UnknownContainerResolver");
        properties.put("container.weblogic",
                "eu.zalsatro.digit.ecas.client.resolver.container.WebLogicContainerResolver");
        properties.put("container.weblogic9",
                "eu.zalsatro.digit.ecas.client.resolver.container.WebLogicContainerResolver");
        properties.put("container.tomcat",
                "eu.zalsatro.digit.ecas.client.resolver.container.TomcatContainerResolver");
        properties.put("container.jboss",
                "eu.zalsatro.digit.ecas.client.resolver.container.JBossContainerResolver");
        properties.put("container.jboss7",
                "eu.zalsatro.digit.ecas.client.resolver.container.JBoss7ContainerResolver");
    }

    /**
     * Resolves the evil of Singleton serialization
     */
    private Object readResolve() throws ObjectStreamException {
        // Deserialization hands back the shared instance, so any version cached in the
        // deserialized copy is discarded.
        return getInstance();
    }
}
