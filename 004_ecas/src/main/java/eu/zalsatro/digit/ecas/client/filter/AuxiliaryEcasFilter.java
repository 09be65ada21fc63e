package eu.zalsatro.digit.ecas.client.filter;

import eu.zalsatro.digit.ecas.client.authentication.EcasServletAuthentication;
import eu.zalsatro.digit.ecas.client.configuration.ConfigurationAdapter;
import eu.zalsatro.digit.ecas.client.configuration.ConfigurationException;
import eu.zalsatro.digit.ecas.client.configuration.Configurator;
import eu.zalsatro.digit.ecas.client.configuration.ConfiguratorDecorator;
import eu.zalsatro.digit.ecas.client.configuration.ConfiguratorFactory;
import eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf;
import eu.zalsatro.digit.ecas.client.configuration.IdemConfigurator;
import eu.zalsatro.digit.ecas.client.configuration.ReadOnlyConfigurationHelper;
import eu.zalsatro.digit.ecas.client.configuration.ServletContextAware;
import eu.zalsatro.digit.ecas.client.configuration.ServletContextDependent;
import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.context.ServletContextProxy;
import eu.zalsatro.digit.ecas.client.resolver.context.ServletContextStrategy;
import eu.zalsatro.digit.ecas.client.resolver.logging.ClientFactory;

import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

/**
 * An auxiliary filter whose configuration is decorated by a configuration adapter.
 *
 */
public class AuxiliaryEcasFilter extends EcasFilter {

	/** Class name of the custom configuration adapter implementation. */
	public static final String CONFIGURATION_ADAPTER_CLASS_INIT_PARAM = "configuration-adapter-class";
  private static final Logger LOG = ClientFactory.getInstance().getLogger(AuxiliaryEcasFilter.class);
	/** Original, non-decorated configuration. */
	private EcasConfigurationIntf originalConfiguration;

	/** custom configuration adapter implementation. */
	private ConfigurationAdapter configurationAdapter;

	/**
	 * {@inheritDoc}
	 */
	@Override
  public void init(final FilterConfig config) throws ServletException {
		// Assigned before super.init so the adapter is already there if initialisation reaches
		// setConfigurator, which wraps the configurator with it.
		configurationAdapter = initConfigurationAdapter(config);
		super.init(config);
	}

	/**
	 * Inits the configuration adapter from the class named by the
	 * {@link #CONFIGURATION_ADAPTER_CLASS_INIT_PARAM} init-param.
	 *
	 * @param config
	 *            the server configuration
	 * @return the configuration adapter
	 * @throws ServletException
	 *             in case of any failure to instantiate and initialize the
	 *             configuration adapter
	 */
	@SuppressWarnings("unchecked")
	protected ConfigurationAdapter initConfigurationAdapter(final FilterConfig config) throws ServletException {

		// Fails with ServletException when the init-param is absent or blank; subclasses may
		// override to build the adapter directly.
		final Object adapter = newInstance(config, CONFIGURATION_ADAPTER_CLASS_INIT_PARAM);
		if (!(adapter instanceof ConfigurationAdapter)) {
			throw new ServletException("The \"" + CONFIGURATION_ADAPTER_CLASS_INIT_PARAM
					+ "\" Filter init-param is configured to a class which does not implement the "
					+ ConfigurationAdapter.class.getName() + " interface: \"" + adapter.getClass().getName() + "\"");
		}
		return (ConfigurationAdapter) adapter;
	}

	/**
	 * Builds a new instance for this filter.
	 *
	 * @param <T>
	 *            the inferred class type
	 * @param config
	 *            the configuration that provides the class name string
	 * @param classNameInitParameter
	 *            the name of the init-param that provides the class name
	 * @return a new instance of the configured class
	 * @throws ServletException
	 *             if no init-param of the specified name is found and no value
	 *             provided
	 * @throws ServletException
	 *             if the class provided by the init-param was not found | does
	 *             not have a default constructor | is abstract | does not
	 *             implement {@link ConfigurationAdapter}
	 */
	@SuppressWarnings("unchecked")
	protected <T> T newInstance(final FilterConfig config, final String classNameInitParameter)
			throws ServletException {
		String className = config.getInitParameter(classNameInitParameter);
		// Null and whitespace-only values are both rejected; a non-blank value is used trimmed.
		if ((null == className) || ((className = className.trim()).length() == 0)) {
			throw new ServletException("The \"" + classNameInitParameter + "\" Filter init-param is mandatory");
		}

		try {
			final ClassLoader loader = Thread.currentThread().getContextClassLoader();
			// Uses the thread context class loader so classes deployed with the web application
			// resolve; true runs the class's static initialisers.
			final Class<?> klass = Class.forName(className, true, loader);
			// Needs an accessible no-argument constructor. An exception thrown by that constructor
			// itself propagates as is, not as ServletException.
			return (T) klass.newInstance();
		} catch (final ClassNotFoundException cnfe) {
			throw new ServletException(
					"The \"" + classNameInitParameter + "\" Filter init-param is configured to a class which "
							+ "cannot be found: \"" + className + "\": " + cnfe,
					cnfe);
		} catch (final InstantiationException ie) {
			throw new ServletException(
					"The \"" + classNameInitParameter + "\" Filter init-param is configured to a class which "
							+ "does not have an empty constructor: \"" + className + "\": " + ie,
					ie);
		} catch (final IllegalAccessException iae) {
			throw new ServletException(
					"The \"" + classNameInitParameter + "\" Filter init-param is configured to a class which "
							+ "does not have an public empty constructor: \"" + className + "\": " + iae,
					iae);
		} catch (final ClassCastException cce) {
			throw new ServletException(
					"The \"" + classNameInitParameter + "\" Filter init-param is configured to a class which "
							+ "does not implement the " + ConfigurationAdapter.class.getName() + " interface: \""
							+ className + "\": " + cce,
					cce);
		}
	}

	/**
	 * Does nothing since the configuration does not have to be stored anywhere
	 * for this filter.
	 *
	 * @param context
	 *            servlet context
	 * @throws ConfigurationException
	 *             in case any unevitable failure
	 */
	@Override
	protected final void putConfigInContext(final ServletContext context) throws ConfigurationException {
		// does nothing
	}

	/**
	 * Obtains the original, non-decorated ECAS configuration associated with this Filter.
	 * It can only be obtained directly from the Filter.
	 *
	 * @return the original ECAS configuration
	 */
	public final EcasConfigurationIntf getOriginalConfiguration() {
		// Null until setConfigurator has completed.
		return originalConfiguration;
	}

	/**
	 * Configures this Filter. If the {@link javax.servlet.ServletContext} provides an external configuration,
	 * it is used instead of the given configurator.
	 *
	 * @param configurator used for creation of {@link eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf}
	 *                     instance when no external configuration is found.
	 * @throws ConfigurationException - configuration holds incorrect parameters, or required parameters are missing
	 */
	@Override
	public final void setConfigurator(final Configurator configurator) throws ConfigurationException {
		final ServletContext servletContext = getServletContext();
		Configurator internalConfigurator;
		EcasConfigurationIntf externalConfiguration;

		// An external configuration found in the ServletContext takes precedence over the given
		// configurator. Without a context, the argument is always used.
		if ((null != servletContext) && (null != (externalConfiguration = getExternalConfiguration(servletContext)))) {
			internalConfigurator = ConfiguratorFactory.getConfigurator(externalConfiguration);
		} else {

			internalConfigurator = configurator;
		}

		// ServletContextDependent is checked first, so a configurator implementing both interfaces
		// only receives the context reference, never the proxy.
		if ((internalConfigurator instanceof ServletContextDependent) && (null != servletContext)) {
			final ServletContextDependent servletContextDependent = (ServletContextDependent) internalConfigurator;
			servletContextDependent.setServletContextReference(getServletContextReference());
		} else if ((internalConfigurator instanceof ServletContextAware) && (null != servletContext)) {
			final ServletContextAware servletContextAware = (ServletContextAware) internalConfigurator;
			servletContextAware.setServletContext(ServletContextProxy.newProxyInstance(getServletContextReference()));
		}

		// Built once and shared by both helpers below and then by the filter, so all three see the
		// same authentication object.
		final EcasServletAuthentication ecasServletAuthentication = configureEcasServletAuthentication();

		// wrap the configurator to apply the configuration adapter decoration
		final ConfiguratorDecorator configurationAdapterAwareConfigurator;
		// The decorator applies the adapter; the decorated result becomes the filter's active
		// configuration.
		configurationAdapterAwareConfigurator = new ConfiguratorDecorator(internalConfigurator,
				configurationAdapter);

		final EcasConfigurationIntf configuration;
		configuration = new ReadOnlyConfigurationHelper(
				configurationAdapterAwareConfigurator, getServletContextReference(), ecasServletAuthentication, getSingleSignOutHandler()).configure(true, false);

		final IdemConfigurator idemConf;
		// The second pass starts from the decorator's original configuration, so
		// getOriginalConfiguration excludes the adapter's changes.
		idemConf = new IdemConfigurator(configurationAdapterAwareConfigurator.getOriginalConfiguration());

		originalConfiguration = new ReadOnlyConfigurationHelper(idemConf, getServletContextReference(), ecasServletAuthentication, getSingleSignOutHandler()).configure(
        true, false);

		// Authentication is set before the configuration, matching the order both were built in.
		setEcasServletAuthentication(ecasServletAuthentication);

		setEcasConfiguration(configuration);
    if (null != servletContext && LOG.isDebugEnabled()) {
      LOG.debug(this.getClass().getName() + " configured for ServletContext: " + servletContext +
                " [context-path=" +
                ServletContextStrategy.getInstance().getContextPath(servletContext) + ']');
    }
	}
}
