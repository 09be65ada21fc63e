/*
 * Adapts the generic ECAS filter to WebLogic servlet authentication. init stores the WebLogic
 * servlet context and sets the forwarding flags before the base class initialises. When doInit
 * receives a FilterConfig, it substitutes an empty configurator named after the context path. The
 * overridden hooks select WebLogic 9 servlet authentication, require container authentication and
 * disable configuration caching by id. When config-file reloading is on, the context gets a
 * configuration proxy instead of the base configuration.
 */
package eu.zalsatro.digit.ecas.client.j2ee.weblogic;

import eu.zalsatro.digit.ecas.client.EcasUtil;
import eu.zalsatro.digit.ecas.client.authentication.EcasServletAuthentication;
import eu.zalsatro.digit.ecas.client.authentication.Weblogic9ServletAuthentication;
import eu.zalsatro.digit.ecas.client.configuration.ConfigurationException;
import eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationProxyFactory;
import eu.zalsatro.digit.ecas.client.configuration.EmptyConfigurator;
import eu.zalsatro.digit.ecas.client.constants.ContextConstant;
import eu.zalsatro.digit.ecas.client.filter.EcasFilter;
import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.LoggerFactory;

import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import weblogic.security.shared.LoggerWrapper;
import weblogic.servlet.internal.WebAppServletContext;

/**
 * This filter will configure the ECAS client for the Weblogic Server
 *
 */
public final class EcasServletAuthenticationFilter extends EcasFilter {
	
	private static final Logger LOG = LoggerFactory.getInstance().getLogger(EcasServletAuthenticationFilter.class);
	private static LoggerWrapper LOGGER = LoggerWrapper.getInstance("SecurityAtn");

	private WebAppServletContext servletContext;

	/**
	 * Get the logging ID.
	 *
	 * @return ID for logger
	 */
	private String getId() {
		// Tags log lines with this instance's identity hash in hex, for example
		// "EcasServletAuthenticationFilter@1b6d3586".
		return "EcasServletAuthenticationFilter@" + Integer.toHexString(System.identityHashCode(this));
	}

	/**
	 * Free resources.
	 */
	public void destroy() {
		if(LOG.isDebugEnabled()) {
			LOG.debug(getId() + " : destroy() for context: " + servletContext);
		}
		if(LOGGER.isDebugEnabled()) {
			LOGGER.debug(getId() + " : destroy for context: " + servletContext);
		}
		super.destroy();
	}


	@Override
	public void init(final FilterConfig filterConfig) throws ServletException {
		// Throws ClassCastException for any context that is not a WebAppServletContext. The stored
		// context supplies the path for the configurator name in doInit.
		this.servletContext = (WebAppServletContext)filterConfig.getServletContext();
		final boolean debugEnabled = LOG.isDebugEnabled();

		if(debugEnabled) {
			LOG.debug(getId() + " : init " + filterConfig + " for context: " + servletContext);
		}
		if(LOGGER.isDebugEnabled()) {
			LOGGER.debug(getId() + " : init " + filterConfig + " for context: " + servletContext);
		}

		// Let the base class handle it
		setForwardConfiguredByServletContext(true);
		// Both flags are set before super.init, so they are in place when the base initialisation
		// runs.
		setForwardConfiguredByFilterConfig(false);
		super.init(filterConfig);
	}

	/**
	 * {@inheritDoc}
	 *
	 * @param resource  The context, either FilterConfig, ServletConfig or ServletContext.
	 * @throws eu.zalsatro.digit.ecas.client.configuration.ConfigurationException
	 *                                     if failed to configure client.
	 */
	@Override
	protected void doInit(final Object resource) throws ConfigurationException {
		// A FilterConfig only gets a named empty configurator; for context path /shop the name is
		// "ServletAuthenticationFilter[/shop]". Other resources go to the base logic.
		if(resource instanceof FilterConfig) {
			setConfigurator(new EmptyConfigurator() {
				protected String getConfiguratorName() {
					return "ServletAuthenticationFilter[" + EcasServletAuthenticationFilter.this.servletContext.getContextPath() + "]";
				}
			});
		} else {
			super.doInit(resource);
		}
	}

	/**
	 * Returning false keeps the base class from caching configurations by id.
	 */
	protected boolean isCachingConfigurationsByIds() {
		return false;
	}

	@Override
	protected EcasServletAuthentication configureEcasServletAuthentication() {
		return Weblogic9ServletAuthentication.getInstance();
	}

	protected boolean isContainerAuthenticationRequired() {
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	protected void putConfigInContext(final ServletContext context) throws ConfigurationException {
		// With reloading enabled, a proxy is stored only when the attribute is absent, so an
		// existing configuration in the context is never replaced.
		if(!EcasUtil.isConfigFileReloadingEnabled()) {
			super.putConfigInContext(context);
		} else {
			if(null == context.getAttribute(ContextConstant.ECAS_CONFIGURATION.toString())) {
				context.setAttribute(ContextConstant.ECAS_CONFIGURATION.toString(), EcasConfigurationProxyFactory.newProxyInstance());
			}
		}
	}


}
