/*
 * Finds one configuration resource by trying candidate locations in a fixed order and stopping at
 * the first that resolves, then applies its contents onto the base configuration through a
 * DefaultConfigurationPopulator. The constructors only store the base configuration (a null one
 * becomes a new EcasConfiguration), the context and an optional explicit file name, and
 * configure() does all the searching and loading. Names ending in ".xml" are read with an
 * XMLPopulatorHandler, and other names are loaded as java.util.Properties and read through a
 * DefaultPopulatorHandler. When nothing is found, an EcasConfiguration base that is not yet
 * populated gets defaults from an empty handler, and any other base is returned unchanged.
 */
package eu.zalsatro.digit.ecas.client.configuration;

import eu.zalsatro.digit.ecas.client.constants.SystemProperty;
import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.ClientFactory;
import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfig;
import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfigIntf;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

/**
 * Default ECAS (CAS) client configurator implementation reading a properties or XML configuration file.
 * <p/>
 * The configuration file is looked up in this order: the explicitly specified file, the file named by the
 * {@link SystemProperty#CONFIG_FILE} system property, the context-local files
 * <code>ecas-config-{context}.properties</code> and <code>ecas-config-{context}.xml</code>,
 * and finally the default files <code>ecas-config.properties</code> and <code>ecas-config.xml</code>.
 */
public final class DefaultConfigurator implements Configurator
{
    private static final Logger LOG = ClientFactory.getInstance().getLogger(DefaultConfigurator.class);

    /** Default configuration resource: ecas-config.properties */
    public static final String DEFAULT_PROPERTY_CONFIG_FILE = "ecas-config.properties";

    /** Default configuration resource: ecas-config.xml */
    public static final String DEFAULT_XML_CONFIG_FILE = "ecas-config.xml";

    /** The secondary context-local property configuration file pattern: ecas-config-{0}.properties */
    public static final String PROPERTY_CONFIG_FILE_PATTERN = "ecas-config-{0}.properties";

    /** The secondary context-local XML configuration file pattern: ecas-config-{0}.xml */
    public static final String XML_CONFIG_FILE_PATTERN = "ecas-config-{0}.xml";

    /** The character used to replace slashes of the context in context-local configuration file names */
    public static final Character SLASH_REPLACEMENT = new Character('.');

    /**
     * Never null after construction. When it is an EcasConfiguration it is the object handed to
     * populate(); any other implementation is first copied into a new EcasConfiguration.
     */
    private final EcasConfigurationIntf baseConfiguration;
    /**
     * May be null or empty; only a non-empty value adds the two context-local file names to the
     * search.
     */
    private final String context;
    /**
     * Null from the two-argument constructor. configure() treats a blank value the same as null
     * and moves straight to the system property.
     */
    private final String configurationFileName;

    /**
     * No explicit file is set, so configure() starts its search with the system property.
     */
    public DefaultConfigurator(final EcasConfigurationIntf baseConfiguration, final String context) {
        this.baseConfiguration = (null == baseConfiguration) ? new EcasConfiguration() : baseConfiguration;
        this.context = context;
        this.configurationFileName = null;
    }

    /**
     * Constructor.
     * 
     * @param configurationFileName The configuration file to be used instead of the defaults.
     * @param baseConfiguration The initial configuration.
     * @param context The application context.
     */
    public DefaultConfigurator(final String configurationFileName, final EcasConfigurationIntf baseConfiguration,
            final String context) {
        this.baseConfiguration = (null == baseConfiguration) ? new EcasConfiguration() : baseConfiguration;
        this.context = context;
        this.configurationFileName = configurationFileName;
    }

    /**
     * Constructor - uses new {@link EcasConfiguration}.
     */
    public DefaultConfigurator() {
        // Both arguments are null, so the base becomes a new EcasConfiguration and no
        // context-local names are tried. Only the system property and the two default names
        // remain.
        this(null, null);
    }

    /** {@inheritDoc} */
    public void setResource(final Object resource) {
        // no-op
    }

    /**
     * Exposes the default EcasValidationConfig implementation to be used with this configurator
     * and compatible with (extending) configuration provided by this configurator.
     * 
     * @return A new EcasValidationConfig based on the provided configuration.
     */
    public EcasValidationConfigIntf getEcasValidationConfig(final EcasConfigurationIntf ecasClientConfig) throws ConfigurationException {
        // Builds from the configuration passed in, not from this configurator's base
        // configuration.
        return new EcasValidationConfig.Builder(ecasClientConfig)
                .build();
    }

    /** {@inheritDoc} */
    public EcasConfigurationIntf configure() throws ConfigurationException {
        // Holds the first resource found; a null after each step means the next location is tried.
        // The xml flag is set only when a found name ends in ".xml", and defaultName records which
        // name matched.
        UrlResource defaultUrlResource = null;
        String defaultName = null;
        boolean xml = false;
        final boolean isDebugEnabled = LOG.isDebugEnabled();
        // Stays empty unless a non-empty context is set, in which case it prefixes every later
        // debug and fatal message.
        String logPrefix = "";

        try {
            // see if an explicitly specified configuration exists (overrides all defaults)
            if ((null != configurationFileName) && (configurationFileName.trim().length() > 0)) {
                // System property references are expanded before the lookup, and the ".xml" check
                // below uses the expanded name, not the raw one.
                final String expandedConfigurationFileName = SystemPropertyExpander.getInstance().expandProperties(configurationFileName);
                if (isDebugEnabled) {
                    LOG.debug("Trying to load specified config from: \"" + expandedConfigurationFileName + "\"");
                }
                // A name that does not resolve raises no error here; the search quietly falls
                // through to the system property.
                defaultUrlResource = UrlResourceLocator.getInstance().getResource(expandedConfigurationFileName);
                if (null != defaultUrlResource) {
                    // Lowercasing with Locale.ENGLISH makes the check independent of the default
                    // locale, so "CONFIG.XML" is treated as XML on every platform.
                    xml = expandedConfigurationFileName.toLowerCase(Locale.ENGLISH).endsWith(".xml");
                    defaultName = expandedConfigurationFileName;
                    if (isDebugEnabled) {
                        LOG.debug("Found file matching specified config: \"" + expandedConfigurationFileName + "\"");
                    }
                }
            }

            // see if there is a System property to be used as default config
            if (null == defaultUrlResource) {
                // Read only when no explicit file was given or it did not resolve. A blank
                // property value is ignored just like a missing one.
                String defaultPropertiesFile = System.getProperty(SystemProperty.CONFIG_FILE.toString());
                if ((null != defaultPropertiesFile) && (defaultPropertiesFile.trim().length() > 0)) {
                    defaultPropertiesFile = SystemPropertyExpander.getInstance().expandProperties(defaultPropertiesFile);
                    if (isDebugEnabled) {
                        LOG.debug("Found System property, trying to load default config from: " + defaultPropertiesFile);
                    }
                    defaultUrlResource = UrlResourceLocator.getInstance().getResource(defaultPropertiesFile);
                    if (null != defaultUrlResource) {
                        xml = defaultPropertiesFile.toLowerCase(Locale.ENGLISH).endsWith(".xml");
                        defaultName = defaultPropertiesFile;
                        if (isDebugEnabled) {
                            LOG.debug("Found file matching System property, using default config from: "
                                + defaultPropertiesFile);
                        }
                    }
                }
            }



            // if configuration still not loaded, see if there is file named according to an access path
            if (null != context && context.length() > 0) {
                // Normalises the context into a file name part: only one leading slash is removed
                // and the remaining slashes become dots. For example "/my/app" gives "my.app", so
                // "ecas-config-my.app.properties" and then "ecas-config-my.app.xml" are tried.
                String internalContext = context;
                // The prefix shows the context as given, before the slash handling below.
                logPrefix = "context \"" + internalContext + "\": ";
                if (internalContext.startsWith("/")) {
                    internalContext = internalContext.substring(1);
                }
                internalContext = internalContext.replace('/', SLASH_REPLACEMENT.charValue());

                // The properties name is tried before the XML name. The xml flag is still false
                // here because earlier steps set it only when they found a resource.
                if (null == defaultUrlResource) {
                    final String fileName = MessageFormat.format(PROPERTY_CONFIG_FILE_PATTERN, new Object[]{internalContext});
                    defaultUrlResource = UrlResourceLocator.getInstance().getResource(fileName);
                    if (null != defaultUrlResource) {
                        defaultName = fileName;
                        if (isDebugEnabled) {
                            LOG.debug(logPrefix + "using context-local config from: " + fileName);
                        }
                    }
                }

                if (null == defaultUrlResource) {
                    final String fileName = MessageFormat.format(XML_CONFIG_FILE_PATTERN, new Object[]{internalContext});
                    defaultUrlResource = UrlResourceLocator.getInstance().getResource(fileName);
                    if (null != defaultUrlResource) {
                        xml = true;
                        defaultName = fileName;
                        if (isDebugEnabled) {
                            LOG.debug(logPrefix + "using context-local config from: " + fileName );
                        }
                    }
                }
            }

            // Last resort, properties before XML. These names are tried even when a context was
            // set but its own files were missing.
            if (null == defaultUrlResource) {
                defaultUrlResource = UrlResourceLocator.getInstance().getResource(DEFAULT_PROPERTY_CONFIG_FILE);
                if (null != defaultUrlResource) {
                    defaultName = DEFAULT_PROPERTY_CONFIG_FILE;
                    if (isDebugEnabled) {
                        LOG.debug(logPrefix + "using default config from: " + DEFAULT_PROPERTY_CONFIG_FILE);
                    }
                }
            }

            if (null == defaultUrlResource) {
                defaultUrlResource = UrlResourceLocator.getInstance().getResource(DEFAULT_XML_CONFIG_FILE);
                if (null != defaultUrlResource) {
                    xml = true;
                    defaultName = DEFAULT_XML_CONFIG_FILE;
                    if (isDebugEnabled) {
                        LOG.debug(logPrefix + "using default config from: " + DEFAULT_XML_CONFIG_FILE);
                    }
                }
            }

            // no configuration file found at all
            if (null == defaultUrlResource) {
                if (isDebugEnabled) {
                    LOG.debug(logPrefix + "no file-based configuration");
                }
                // Only an EcasConfiguration that is not yet populated receives defaults. A
                // populated one, or any other EcasConfigurationIntf implementation, is returned as
                // it was passed in.
                if (baseConfiguration instanceof EcasConfiguration
                    &&  !((EcasConfiguration)baseConfiguration).isPopulated()) {
                    // populate the defaults using an empty parameter handler
                    final EcasConfiguration result = new DefaultConfigurationPopulator(new DefaultPopulatorHandler(new ParameterHandler() {
                        public String getValue(final String parameter) {
                            return null;
                        }

                        public Set getKeys() throws ConfigurationException {
                            return Collections.EMPTY_SET;
                        }
                    }), defaultName, context)
                            .populate((EcasConfiguration)baseConfiguration);
                    if (isDebugEnabled) {
                        LOG.debug(logPrefix + "populating default configuration");
                    }
                    return result;
                }
                return baseConfiguration;
            }


            // Both file paths populate an EcasConfiguration. A base configuration of another
            // EcasConfigurationIntf type is copied into one first.
            final EcasConfiguration base = (baseConfiguration instanceof EcasConfiguration)
                    ? (EcasConfiguration)baseConfiguration : new EcasConfiguration(baseConfiguration);
            // XML branch: the populator reads the resource stream directly through an
            // XMLPopulatorHandler.
            if (xml) {
                final DefaultConfigurationPopulator defaultConfigurationPopulator = new DefaultConfigurationPopulator(new XMLPopulatorHandler(defaultUrlResource.getInputStream()), defaultName, context);
                final EcasConfiguration result = defaultConfigurationPopulator.populate(base);
                if (isDebugEnabled) {
                    LOG.debug(logPrefix + "loaded XML configuration: " + result);
                }
                // Only a resource that maps to a File is added to the configuration's file list; a
                // null file is skipped.
                final File file = defaultUrlResource.getFile();
                if (null != file) {
                    result.getConfigurationFiles().add(file);
                }
                return result;
            }

            // we have a properties resource
            try {
                final Properties defaultProperties = new Properties();
                // An IOException from reading the stream is caught below and rethrown as a
                // ConfigurationException.
                defaultProperties.load(defaultUrlResource.getInputStream());
                // Backs the handler with the loaded properties: getValue looks up one key, and
                // getKeys returns the Properties key set itself.
                final DefaultConfigurationPopulator defaultConfigurationPopulator = new DefaultConfigurationPopulator(new DefaultPopulatorHandler(new ParameterHandler() {
                    public String getValue(final String parameter) {
                        return defaultProperties.getProperty(parameter);
                    }

                    public Set getKeys() throws ConfigurationException {
                        return defaultProperties.keySet();
                    }
                }), defaultName, context);
                final EcasConfiguration result = defaultConfigurationPopulator.populate(base);
                if (isDebugEnabled) {
                    LOG.debug(logPrefix + "loaded .properties configuration: " + result);
                }
                final File file = defaultUrlResource.getFile();
                if (null != file) {
                    result.getConfigurationFiles().add(file);
                }
                return result;
            } catch (final IOException ioe) {
                // The message includes the exception's text. It is logged at fatal level, when
                // that level is enabled, and then thrown with the IOException as its cause.
                final String message = "unable to configure the ECAS client: " + ioe;
                if (LOG.isFatalEnabled()) {
                    LOG.fatal(logPrefix + message, ioe);
                }
                throw new ConfigurationException(message, ioe);
            }

        } finally {
            // Runs on every exit, including early returns and exceptions. A failure to close is
            // ignored so that it cannot replace the configuration being returned or the exception
            // being thrown.
            if (null != defaultUrlResource) {
                try {
                    defaultUrlResource.getInputStream().close();
                } catch (final IOException ioe) {
                    // silently ignore intentionally
                }
            }
        }
    }
}
