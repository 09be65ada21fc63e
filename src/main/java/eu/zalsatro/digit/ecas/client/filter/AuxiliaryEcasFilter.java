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
import eu.zalsatro.digit.ecas.client.configuration.ServletContextReferenceAware;
import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.context.ServletContextProxy;
import eu.zalsatro.digit.ecas.client.resolver.context.ServletContextStrategy;
import eu.zalsatro.digit.ecas.client.resolver.logging.ClientFactory;

import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

/**
 * An alternative {@code EcasFilter} implementation which delegates
 * configuration to an external configuration adapter.
 * </p>
 * The {@code Configurator} is wrapped in a {@code ConfiguratorDecorator}
 * together with a {@code ConfigurationAdapter} whose class is named by the
 * {@link #CONFIGURATION_ADAPTER_CLASS_INIT_PARAM} {@code Filter}
 * initialization parameter.
 */
public class AuxiliaryEcasFilter extends EcasFilter {

   //
   // public constants -------------------------------------------------------
   //

   /**
    * {@code public static final String} containing the name of the
    * {@code Filter} initialization parameter used to reference the
    * {@code ConfigurationAdapter} implementation.  The value is
    * the full class name of a class which implements
    * {@link eu.zalsatro.digit.ecas.client.configuration.ConfigurationAdapter}.
    */
   public static final String CONFIGURATION_ADAPTER_CLASS_INIT_PARAM =
         "configuration-adapter-class";

   //
   // private members --------------------------------------------------------
   //

   /**
    * The {@link eu.zalsatro.digit.ecas.client.logging.Logger} instance for this class.
    */
   private static final Logger LOG =
         ClientFactory.getInstance().getLogger(AuxiliaryEcasFilter.class);

   /**
    * The {@code ConfigurationAdapter} used when configuring this {@code Filter}.
    */
   private ConfigurationAdapter configurationAdapter;

   /**
    * The configuration without the {@code ConfigurationAdapter} changes; null until configured.
    */
   private EcasConfigurationIntf originalConfiguration;

   //
   // public methods ---------------------------------------------------------
   //

   /*
    * (overridden)
    * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
    */
   public void init(FilterConfig config) throws ServletException {
      //
      // initialize the ConfigurationAdapter - if this isn't possible, a
      // ServletException will be thrown - refer to the initConfigurationAdapter
      // method for more detail
      //
      configurationAdapter = initConfigurationAdapter(config);

      //
      // pass the config object to the super anyhow
      //
      super.init(config);
   }

   /**
    * Returns a {@code ConfigurationAdapter} object configured using
    * the {@code Filter} initialization parameters in the provided
    * {@code FilterConfig}.
    * </p>
    * The {@code FilterConfig} is expected to contain a {@code Filter}
    * initialization parameter named {@link #CONFIGURATION_ADAPTER_CLASS_INIT_PARAM}
    * whose value is a Java class name - i.e. the full package name and class
    * name.&nbsp; The class is expected to implement the
    * {@link eu.zalsatro.digit.ecas.client.configuration.ConfigurationAdapter} interface.
    * The class specified will be instantiated into a {@code ConfigurationAdapter}
    * instance.
    *
    * @param config the non-{@code null} {@code FilterConfig} from which the
    * {@code Filter} initialization parameters will be gleaned
    */
   protected ConfigurationAdapter initConfigurationAdapter(FilterConfig config)
         throws ServletException {
      String parameter =
            config.getInitParameter(CONFIGURATION_ADAPTER_CLASS_INIT_PARAM);
      // A missing or whitespace-only value is rejected. The trimmed value is kept, so whitespace
      // around the class name is tolerated. Only the FilterConfig is read, never the
      // ServletContext init-params.
      if ((null == parameter) || (0 == (parameter = parameter.trim()).length())) {
         throw new ServletException("The \""
                                    + CONFIGURATION_ADAPTER_CLASS_INIT_PARAM
                                    + "\" Filter init-param is mandatory");
      }
      try {
         // The thread's context class loader is used so that an adapter class packaged with the
         // web application can be found, not only classes visible to this library's own loader.
         ClassLoader contextClassLoader =
               Thread.currentThread().getContextClassLoader();
         // Passing true initialises the class, so its static initialisers run here and any failure
         // there surfaces during init.
         Class<?> configurationAdapterClass =
               Class.forName(parameter, true, contextClassLoader);
         // Class.newInstance needs an accessible no-argument constructor. A checked exception
         // thrown by that constructor propagates as is and is not caught by the clauses below.
         Object configurationAdapterInstance = configurationAdapterClass
               .newInstance();
         // If the class does not implement ConfigurationAdapter, this cast throws the
         // ClassCastException handled below. Every failure in this block becomes a
         // ServletException, so init stops before super.init is called.
         return (ConfigurationAdapter) configurationAdapterInstance;
      } catch (ClassNotFoundException cnfe) {
         throw new ServletException("The \""
                                    + CONFIGURATION_ADAPTER_CLASS_INIT_PARAM
                                    + "\" Filter init-param is configured to a class "
                                    + "which cannot be found: \"" + parameter
                                    + "\": " + cnfe, cnfe);
      } catch (InstantiationException ie) {
         throw new ServletException("The \""
                                    + CONFIGURATION_ADAPTER_CLASS_INIT_PARAM
                                    + "\" Filter init-param is configured to a "
                                    + "class which does not have an empty "
                                    + "constructor: \"" + parameter + "\": "
                                    + ie, ie);
      } catch (IllegalAccessException iae) {
         throw new ServletException("The \""
                                    + CONFIGURATION_ADAPTER_CLASS_INIT_PARAM
                                    + "\" Filter init-param is configured to a "
                                    + "class which does not have an public "
                                    + "empty constructor: \"" + parameter
                                    + "\": " + iae, iae);
      } catch (ClassCastException cce) {
         throw new ServletException("The \""
                                    + CONFIGURATION_ADAPTER_CLASS_INIT_PARAM
                                    + "\" Filter init-param is configured to a "
                                    + "class which does not implement the "
                                    + ConfigurationAdapter.class.getName()
                                    + " interface: \"" + parameter + "\": "
                                    + cce, cce);
      }
   }

   //
   // EcasFilter overriden methods -------------------------------------------
   //

   /**
    * Do nothing: this {@code AuxiliaryEcasFilter} puts no configuration
    * into the {@code ServletContext}.
    *
    * @param servletContext the non-{@code null} {@code ServletContext}
    */
   protected final void putConfigInContext(ServletContext servletContext)
         throws ConfigurationException {
      // intentionally empty
   }

   /**
    * Obtains the original ECAS configuration of this {@code Filter}, without the
    * {@code ConfigurationAdapter} changes.
    *
    * @return the original ECAS configuration, null until configured
    */
   public final EcasConfigurationIntf getOriginalConfiguration() {
      return originalConfiguration;
   }

   /**
    * Configures this {@code Filter}.  If an external configuration is
    * available for the {@code ServletContext}, it replaces the provided
    * {@code Configurator}.
    * </p>
    * Because this {@code AuxiliaryEcasFilter} delegates its configuration
    * using the external {@code ConfigurationAdapter}, the {@code Configurator}
    * is wrapped in the {@code ConfiguratorDecorator} before configuring.
    */
   public final void setConfigurator(Configurator configurator)
         throws ConfigurationException {
      // The context may be null. In that case the external lookup and the context wiring below are
      // skipped, and the configurator is decorated as given.
      ServletContext servletContext = getServletContext();

      if (null != servletContext) {
         // When an external configuration exists for this context, it replaces the configurator
         // passed in, so the caller's configurator is ignored.
         EcasConfigurationIntf sourceConfig =
               getExternalConfiguration(servletContext);
         if (null != sourceConfig) {
            configurator =
                  ConfiguratorFactory.getConfigurator(sourceConfig);
         }
      }

      // ServletContextReferenceAware is tested first, so a configurator implementing both
      // interfaces only receives the reference. A ServletContextAware configurator gets a proxy
      // built from the reference rather than the raw context.
      if ((configurator instanceof ServletContextReferenceAware)
          && (null != servletContext)) {
         ((ServletContextReferenceAware) configurator)
               .setServletContextReference(getServletContextReference());
      } else if ((configurator instanceof ServletContextAware)
                 && (null != servletContext)) {
         ((ServletContextAware) configurator)
               .setServletContext(
                     ServletContextProxy.newProxyInstance(getServletContextReference()));
      }

      // One authentication instance is built so that the configured helper and the stored field
      // share it.
      EcasServletAuthentication ecasServletAuthentication =
            configureEcasServletAuthentication();

      // compose the ConfiguratorDecorator object
      ConfiguratorDecorator configuratorDecorator =
            new ConfiguratorDecorator(configurator,
                                      configurationAdapter);

      // now can do real configuration
      EcasConfigurationIntf configuration =
            new ReadOnlyConfigurationHelper(configuratorDecorator,
                                            getServletContextReference(),
                                            ecasServletAuthentication,
                                            getSingleSignOutHandler())
                  .configure(true, false);

      // The same configuration, completed from the decorator's result before adaptation.
      EcasConfigurationIntf original =
            new ReadOnlyConfigurationHelper(new IdemConfigurator(configuratorDecorator.getOriginalConfiguration()),
                                            getServletContextReference(),
                                            ecasServletAuthentication,
                                            getSingleSignOutHandler())
                  .configure(true, false);

      // The fields are assigned only after configure returns. If configuration throws, the filter
      // keeps its previous authentication and configuration.
      setEcasServletAuthentication(ecasServletAuthentication);
      setEcasConfiguration(configuration);
      originalConfiguration = original;

      // The debug check avoids building the message and looking up the context path when debug
      // output is off.
      if ((null != servletContext) && LOG.isDebugEnabled()) {
         LOG.debug(getClass().getName()
                   + " configured for ServletContext: "
                   + servletContext + " [context-path="
                   + ServletContextStrategy.getInstance().getContextPath(servletContext)
                   + ']');
      }
   }
}
