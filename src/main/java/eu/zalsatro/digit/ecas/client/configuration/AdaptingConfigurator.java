/*
 * Acts as a Configurator over an already adapted configuration. configure checks whether any
 * component is configuration dependent, meaning a ConfigurationDependent, TicketResolver,
 * StatefulServiceResolver or HttpRedirector, or a list holding one. If none is, the same instance
 * is returned. Otherwise a mutable EcasConfiguration copy is built, with fresh instances of those
 * components and every other component shared. setResource does nothing, and the validation
 * configuration is built straight from the configuration passed in.
 */
package eu.zalsatro.digit.ecas.client.configuration;

import eu.zalsatro.digit.ecas.client.http.HttpRedirector;
import eu.zalsatro.digit.ecas.client.resolver.ConventionalNameProxy;
import eu.zalsatro.digit.ecas.client.resolver.service.ServiceResolver;
import eu.zalsatro.digit.ecas.client.resolver.service.StatefulServiceResolver;
import eu.zalsatro.digit.ecas.client.resolver.ticket.TicketResolver;
import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfig;
import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfigIntf;
import eu.zalsatro.digit.ecas.client.validation.ExtendedUserDetailsTypeMapper;
import eu.zalsatro.digit.ecas.client.validation.ExtraGroupHandlerIntf;
import eu.zalsatro.digit.ecas.client.validation.LoginDateValidatorIntf;
import eu.zalsatro.digit.ecas.client.validation.ProxyChainTrustHandlerIntf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <b><code>AdaptingConfigurator</code></b>
 * <p/>
 * Configurator returning an adapted configuration, cloning its configuration dependent components
 * when needed.
 */
final class AdaptingConfigurator implements Configurator {

	private final EcasConfigurationIntf configuration;

	/**
	 * Creates a new instance of {@code AdaptingConfigurator}.
	 *
	 * @param adaptedConfiguration the adapted configuration
	 */
	AdaptingConfigurator(EcasConfigurationIntf adaptedConfiguration) {
		this.configuration = adaptedConfiguration;
	}

	/**
	 * Copies the settings into a new EcasConfiguration, then replaces each component slot with the
	 * result of cloneConfigurationDependentComponent or cloneList. A slot holding null or a
	 * component that is not configuration dependent keeps the same object. Any cloning failure
	 * aborts the copy with a ConfigurationException.
	 */
	private EcasConfigurationIntf clone(EcasConfigurationIntf adaptedConfiguration)
			throws ConfigurationException {
		EcasConfiguration copy = new EcasConfiguration(adaptedConfiguration);
		copy.setProxyChainTrustHandler(
				(ProxyChainTrustHandlerIntf) cloneConfigurationDependentComponent(
						configuration.getProxyChainTrustHandler()));
		copy.setExtraGroupHandler(
				(ExtraGroupHandlerIntf) cloneConfigurationDependentComponent(
						configuration.getExtraGroupHandler()));
		copy.setAuthEventListeners(cloneList(configuration.getAuthEventListeners()));
		copy.setLoginDateValidator(
				(LoginDateValidatorIntf) cloneConfigurationDependentComponent(
						configuration.getLoginDateValidator()));
		copy.setExtendedUserDetailsTypeMapper(
				(ExtendedUserDetailsTypeMapper) cloneConfigurationDependentComponent(
						configuration.getExtendedUserDetailsTypeMapper()));
		copy.setServiceResolver((ServiceResolver) cloneConfigurationDependentComponent(
				configuration.getServiceResolver()));
		copy.setHttpRedirector((HttpRedirector) cloneConfigurationDependentComponent(
				configuration.getHttpRedirector()));
		copy.setTicketResolver((TicketResolver) cloneConfigurationDependentComponent(
				configuration.getTicketResolver()));
		copy.setRedirectionInterceptors(cloneList(configuration.getRedirectionInterceptors()));
		copy.setConfigurationAdapterSelector(
				(ConfigurationAdapterSelector) cloneConfigurationDependentComponent(
						configuration.getConfigurationAdapterSelector()));
		return copy;
	}

	/**
	 * Returns null for null, passes lists to cloneList, and returns objects that are not
	 * configuration dependent unchanged, so only dependent components are recreated.
	 */
	private Object cloneConfigurationDependentComponent(Object existingComponent)
			throws ConfigurationException {
		if (null == existingComponent) {
			return null;
		}
		if(existingComponent instanceof List){
			return cloneList((List)existingComponent);
		}
		if (isConfigurationDependent(existingComponent)) {
			Class componentClass = existingComponent.getClass();
			try {
				// For a ConventionalNameProxy, the proxied object's class is instantiated again by
				// name through its own class loader, and the component class's interfaces are
				// passed on. Any other component class is instantiated through its no-argument
				// constructor, which must exist and be accessible.
				if (ConventionalNameProxy.isProxy(existingComponent)) {
					Object proxiedObject = ConventionalNameProxy.getProxiedObject(existingComponent);
					Class proxiedObjectClass = proxiedObject.getClass();
					return ConventionalNameProxy.newDirectOrProxiedInstance(
							proxiedObjectClass.getName(), proxiedObjectClass.getClassLoader(),
							componentClass.getInterfaces(), componentClass.getInterfaces());
				} else {
					return componentClass.newInstance();
				}
			} catch (Exception ex) {
				// Any reflective or proxy failure is wrapped in a ConfigurationException that
				// names the component class.
				throw new ConfigurationException(
						"Could not wrap existing configuration component: \"" +
						componentClass.getName() + "\" due to " + ex, ex);
			}
		}
		return existingComponent;

	}

	private List cloneList(List componentList) throws ConfigurationException {
		// Null and empty lists are returned as they are.
		if (null == componentList || componentList.isEmpty()) {
			return componentList;
		}
        //first let's see if cloning is really necessary:
		boolean needsCloning = false;
		// A first pass checks whether any element needs a fresh instance; if none does, the list
		// itself is returned and stays shared with the source configuration.
		for(int i = 0, n = componentList.size(); i < n; i++){
			Object existingComponent = componentList.get(i);
			if(isConfigurationDependent(existingComponent)){
				needsCloning = true;
				break;
			}
		}
		if(!needsCloning){
			return componentList;
		}
		//do cloning:
		List newList = new ArrayList(componentList.size());
		// Example: a list of dependent listener A and plain listener B becomes an unmodifiable
		// list of a new A and the same B, keeping order and size.
		for(int i = 0, n = componentList.size(); i < n; i++){
			Object existingComponent = componentList.get(i);
			Object newComponent = cloneConfigurationDependentComponent(existingComponent);
			newList.add(newComponent);
		}
		return Collections.unmodifiableList(newList);
	}

	/**
	 * Returns the adapted configuration, or a copy of it with fresh instances of its
	 * configuration dependent components if it has any.
	 *
	 * @throws ConfigurationException if failed cloning some existing configuration
	 *                                dependent component.
	 * @see eu.zalsatro.digit.ecas.client.configuration.Configurator#configure()
	 */
	public EcasConfigurationIntf configure() throws ConfigurationException {
        // Evaluation stops at the first dependent component found. A list-valued setting counts as
        // dependent if any of its elements is.
        boolean isCloningNeeded = isConfigurationDependent(configuration.getProxyChainTrustHandler())
				|| isConfigurationDependent(configuration.getExtraGroupHandler())
				|| isConfigurationDependent(configuration.getAuthEventListeners())
				|| isConfigurationDependent(configuration.getLoginDateValidator())
				|| isConfigurationDependent(configuration.getExtendedUserDetailsTypeMapper())
				|| isConfigurationDependent(configuration.getServiceResolver())
	            || isConfigurationDependent(configuration.getHttpRedirector())
                || isConfigurationDependent(configuration.getTicketResolver())
				|| isConfigurationDependent(configuration.getRedirectionInterceptors())
                || isConfigurationDependent(configuration.getConfigurationAdapterSelector());
		if(!isCloningNeeded){
			return configuration;
		}
		//we need cloning:
		return clone(configuration);
	}

	/**
	 * Trivial implementation ignoring the parameter.
	 *
	 * @see eu.zalsatro.digit.ecas.client.configuration.Configurator#setResource(Object)
	 */
	public void setResource(Object resource) {
	}

	/**
	 * Builds the validation configuration from the given client configuration.
	 *
	 * @see Configurator#getEcasValidationConfig(EcasConfigurationIntf)
	 */
	public EcasValidationConfigIntf getEcasValidationConfig(EcasConfigurationIntf ecasClientConfig) {
		return new EcasValidationConfig.Builder(ecasClientConfig).build();
	}

	private boolean isConfigurationDependent(Object component) {
		if(component instanceof List){
			return isConfigurationDependent((List) component);
		}
		// TicketResolver, StatefulServiceResolver and HttpRedirector count as dependent even when
		// they do not implement ConfigurationDependent.
		return (component instanceof ConfigurationDependent)
		 		|| (component instanceof TicketResolver)
				|| (component instanceof StatefulServiceResolver)
				|| (component instanceof HttpRedirector);
	}

	private boolean isConfigurationDependent(List components){
		if(null == components || components.isEmpty()){
			return false;
		}
		// An element that is itself a list is checked recursively through the Object overload.
		for(int i = 0, n = components.size(); i < n; i++){
			if(isConfigurationDependent(components.get(i))){
				return true;
			}
		}
		return false;
	}
}
