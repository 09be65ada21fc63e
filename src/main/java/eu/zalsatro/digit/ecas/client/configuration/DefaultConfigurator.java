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
import java.util.Properties;
import java.util.Set;

/**
 * Tries each configuration source in a fixed order and populates the base configuration from the
 * first one found; later sources are never read once one is found.
 */
public final class DefaultConfigurator implements Configurator {
	//
	// STATIC VARIABLES
	//

	private static final Logger LOG = ClientFactory.getInstance().getLogger(DefaultConfigurator.class);

	/**
	 * Default properties configuration filename, looked for after the context-specific files.
	 */
	public static final String DEFAULT_PROPERTY_CONFIG_FILE = "ecas-config.properties";

	/**
	 * Default XML configuration filename, which is the last place looked for.
	 */
	public static final String DEFAULT_XML_CONFIG_FILE = "ecas-config.xml";

	/**
	 * The name of the properties file to load that is specific to a single context of the
	 * application.
	 * <p/>
	 * The '{0}' will be substituted with the servicePath passed to the constructor, without its
	 * leading slash and with the remaining slashes ('/') substituted with a period '.'.
	 * <p/>
	 * For example, a servicePath <code>/eas/mywebapp</code> would be resolved to the filename:
	 * <code>ecas-config-eas.mywebapp.properties</code>
	 */
	public static final String PROPERTY_CONFIG_FILE_PATTERN = "ecas-config-{0}.properties";

	/**
	 * The name of the XML configuration file to load that is specific to a single context of the
	 * application.
	 * <p/>
	 * The '{0}' will be substituted with the servicePath passed to the constructor, without its
	 * leading slash and with the remaining slashes ('/') substituted with a period '.'.
	 * <p/>
	 * For example, a servicePath <code>/eas/mywebapp</code> would be resolved to the filename:
	 * <code>ecas-config-eas.mywebapp.xml</code>
	 */
	public static final String XML_CONFIG_FILE_PATTERN = "ecas-config-{0}.xml";

	/** The character we replace slash with when loading context-specific files */
	public static final Character SLASH_REPLACEMENT = new Character('.');

	//
	// INSTANCE VARIABLES
	//

	private final EcasConfigurationIntf baseConfiguration;

	private final String context;

	//
	// CONSTRUCTORS
	//

	/**
	 * Constructor, setting an existing instance of the configuration and the servicePath of the application
	 * that is using the client (used to find context-specific configuration files).
	 * <p/>
	 * <p>The baseConfiguration passed in can be a completely new {@link EcasConfigurationIntf}
	 * instance, or one that already has been configured to a certain degree. If it is null, a new
	 * {@link EcasConfiguration} is used.</p>
	 * <p/>
	 * <p>The baseConfiguration parameters will be updated depending on the configuration data that
	 * this loads.
	 *
	 * @param baseConfiguration The instance of the configuration to configure.
	 * @param servicePath The servicePath of the application, may be null.
	 */
	public DefaultConfigurator(final EcasConfigurationIntf baseConfiguration, String servicePath) {
		if (null == baseConfiguration) {
			this.baseConfiguration = new EcasConfiguration();
		} else {
			this.baseConfiguration = baseConfiguration;
		}
		// A null or empty servicePath disables the context-specific lookup in configure().
		this.context = servicePath;
	}

	/**
	 * Default constructor.
	 */
	public DefaultConfigurator() {
		this (null, null);
	}

	//
	// PUBLIC METHODS
	//

	/**
	 * Ignored; this configurator locates its configuration files itself.
	 *
	 * @param resource not used.
	 */
	public void setResource(final Object resource) {
		// do nothing!
	}

	/**
	 * {@inheritDoc}
	 */
	public EcasValidationConfigIntf getEcasValidationConfig(final EcasConfigurationIntf ecasClientConfig) throws ConfigurationException {
		return new EcasValidationConfig.Builder(ecasClientConfig).build();
	}

	/**
	 * Loads the configuration data, if found.
	 * <p/>
	 * <p>The file named by the {@link SystemProperty#CONFIG_FILE} system property is tried first
	 * (read as XML if its name ends with ".xml").</p>
	 * <p/>
	 * <p>Next, if a servicePath was provided to the constructor, the context-specific properties file
	 * ({@link #PROPERTY_CONFIG_FILE_PATTERN}) is tried, then the context-specific XML file
	 * ({@link #XML_CONFIG_FILE_PATTERN}).</p>
	 * <p/>
	 * <p>After that the default properties file ('ecas-config.properties') and finally the default XML
	 * file ('ecas-config.xml') are tried.</p>
	 * <p/>
	 * <p>If no file is found, a base configuration that is an unpopulated {@link EcasConfiguration} is
	 * populated without file parameters; any other base configuration is returned unchanged.</p>
	 *
	 * @return The {@link EcasConfigurationIntf} instance containing the configuration values.
	 * @throws ConfigurationException If there is an issue setting up the configuration of the ECAS client.
	 */
	public EcasConfigurationIntf configure() throws ConfigurationException {
		UrlResource resource = null;
		boolean loadingXML = false;

		String fileDesc = null;
		String servicePathDesc = "";

		try {
	        // The system property wins over every other source, so it can point a deployment at a
	        // file outside the normal search.
	        final String defaultPropertiesFile = System.getProperty(SystemProperty.CONFIG_FILE.toString());
			final boolean logDebugging = LOG.isDebugEnabled();

			// A null, empty or whitespace-only property value is ignored and the search continues.
			if (null != defaultPropertiesFile && defaultPropertiesFile.trim().length() > 0) {
				if (logDebugging) {
					LOG.debug("Found System property, trying to load default config from: " + defaultPropertiesFile);
				}
				resource = UrlResourceLocator.getInstance().getResource(defaultPropertiesFile);
				if (null != resource) {
					// Only this source picks its format from the name, ignoring case: "conf.XML"
					// loads as XML, any other name as properties.
					loadingXML = defaultPropertiesFile.toLowerCase().endsWith(".xml");
					fileDesc = defaultPropertiesFile;

					if (logDebugging) {
						LOG.debug("Found file matching System property, using default config from: " + defaultPropertiesFile);
			        }
		        }
	        }

			// Stays empty without a context, so log messages then carry no prefix.
			if (null != context && context.length() > 0) {
	            servicePathDesc = "context \"" + context + "\": ";

				// Only the first leading slash is dropped before the others become periods:
				// "/a/b/c" gives "a.b.c" and "ecas-config-a.b.c.properties".
				String safeCtxName = context;
				if (safeCtxName.startsWith("/")) {
					safeCtxName = safeCtxName.substring(1);
	            }

				safeCtxName = safeCtxName.replace('/', SLASH_REPLACEMENT.charValue());

				final Object[] messageArgs = new Object[] { safeCtxName };

				// Context files are skipped when the system property already found a file.
				if (null == resource) {
					final String contextPropertiesFile = MessageFormat.format(
					        DefaultConfigurator.PROPERTY_CONFIG_FILE_PATTERN, messageArgs);

					resource = UrlResourceLocator.getInstance().getResource(contextPropertiesFile);
					if (null != resource) {
						fileDesc = contextPropertiesFile;

						if (logDebugging) {
							LOG.debug(servicePathDesc + "using context-local config from: "
                                + contextPropertiesFile);
			            }
		            }
	            }

				// The XML variant is only tried when the context properties file is absent.
				if (null == resource) {
					final String contextXMLFile = MessageFormat.format(DefaultConfigurator.XML_CONFIG_FILE_PATTERN,
					        messageArgs);
					resource = UrlResourceLocator.getInstance().getResource(contextXMLFile);

					if (null != resource) {
						loadingXML = true;
						fileDesc = contextXMLFile;
						if (logDebugging) {
							LOG.debug(servicePathDesc + "using context-local config from: " + contextXMLFile);
						}
			        }
		        }
	        }

			if (null == resource) {
				resource = UrlResourceLocator.getInstance().getResource(DefaultConfigurator.DEFAULT_PROPERTY_CONFIG_FILE);

				if (null != resource) {
					fileDesc = DefaultConfigurator.DEFAULT_PROPERTY_CONFIG_FILE;

					if (logDebugging) {
						LOG.debug(servicePathDesc + "using default config from: " + DefaultConfigurator.DEFAULT_PROPERTY_CONFIG_FILE);
			        }
		        }
	        }

			if (null == resource) {
				resource = UrlResourceLocator.getInstance().getResource(DefaultConfigurator.DEFAULT_XML_CONFIG_FILE);
				if (null != resource) {
					loadingXML = true;
					fileDesc = DefaultConfigurator.DEFAULT_XML_CONFIG_FILE;
					if (logDebugging) {
						LOG.debug(servicePathDesc + "using default config from: " + DefaultConfigurator.DEFAULT_XML_CONFIG_FILE);
			        }
		        }
	        }

			// no configuration file was found
			if (null == resource) {
				if (logDebugging) {
					LOG.debug(servicePathDesc + "no file-based configuration");
		        }

				// Non-EcasConfiguration instances and already populated ones are returned as they
				// are, so a second call without a file changes nothing.
				if (!(baseConfiguration instanceof EcasConfiguration) || ((EcasConfiguration) baseConfiguration).isPopulated()) {
					// not an EcasConfiguration or already populated: return it unchanged
					return baseConfiguration;
	            } else {
					// populate the EcasConfiguration without any file parameters
					final EcasConfiguration result = (new DefaultConfigurationPopulator(new DefaultPopulatorHandler(
	                        new ParameterHandler() {
		                        // Every parameter reads as null, which DefaultPopulatorHandler
		                        // treats as "nothing to set"; fileDesc is null here.
		                        public String getValue(final String parameter) {
			                        return null;
		                        };

		                        public Set getKeys() throws ConfigurationException {
			                        return Collections.EMPTY_SET;
		                        };
	                        }), fileDesc, context)).populate((EcasConfiguration) baseConfiguration);

					if (logDebugging) {
						LOG.debug(servicePathDesc + "populating default configuration");
		            }
					return result;
	            }
	        }

			// Both branches hand the same base instance to the populator, so results from a file
			// build on values already set in it. A base of another type is copied into an
			// EcasConfiguration first, as the populator needs one.
			final EcasConfiguration base = baseConfiguration instanceof EcasConfiguration
			        ? (EcasConfiguration) baseConfiguration : new EcasConfiguration(baseConfiguration);
			if (loadingXML) {
				final EcasConfiguration result = (new DefaultConfigurationPopulator(new XMLPopulatorHandler(
                        resource.getInputStream()), fileDesc, context))
                        .populate(base);

				if (logDebugging) {
					LOG.debug(servicePathDesc + "loaded XML configuration: " + result);
		        }

				// Only a resource that resolves to a File is recorded among the configuration
				// files.
				final File f = resource.getFile();
				if (null != f) {
					result.getConfigurationFiles().add(f);
	            }

				return result;
			} else {
				final Properties defaultProperties = new Properties();
				// Properties.load reads the stream as ISO-8859-1.
				defaultProperties.load(resource.getInputStream());

				final EcasConfiguration result = (new DefaultConfigurationPopulator(new DefaultPopulatorHandler(
	                    new ParameterHandler() {
		                    public String getValue(final String parameter) {
			                    return defaultProperties.getProperty(parameter);
		                    };

		                    public Set getKeys() throws ConfigurationException {
			                    return defaultProperties.keySet();
		                    };
	                    }), fileDesc, context)).populate(base);

				if (logDebugging) {
					LOG.debug(servicePathDesc + "loaded .properties configuration: " + result);
		        }

				final File f = resource.getFile();
				if (null != f) {
					result.getConfigurationFiles().add(f);
	            }

				return result;
	        }
        } catch (final IOException ioe) {
			final String message = "unable to configure the ECAS client: " + ioe;

			if (LOG.isFatalEnabled()) {
				LOG.fatal(servicePathDesc + message, ioe);
			}
			throw new ConfigurationException(message, ioe);
        } finally {
			// Runs on every return path, including the early returns; close failures are swallowed
			// so they cannot mask the result or the original exception.
			if (null != resource) {
				try {
					resource.getInputStream().close();
                } catch (final IOException ignore) {
					// do nothing
                }
            }
        }
    }
}
