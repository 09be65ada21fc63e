package eu.zalsatro.digit.ecas.client.filter;

import eu.zalsatro.digit.ecas.client.configuration.ConfigurationException;
import eu.zalsatro.digit.ecas.client.configuration.Configurator;
import eu.zalsatro.digit.ecas.client.configuration.SpringConfigurator;

/**
 * This is a simple specialization of the {@link EcasFilter} class for use with
 * Spring configurations. Dependency injection should be used to configure the
 * <code>SpringFilter</code> by calling
 * {@link #setSpringConfigurator(SpringConfigurator)}.
 * <p>
 * For instance, you should define the following entry in your
 * <code>WEB-INF/web.xml</code> file:
 * 
 * <pre>
 * &lt;filter&gt;
 *   &lt;filter-name&gt;
 *     Standalone ECAS Filter
 *   &lt;/filter-name&gt;
 *   &lt;filter-class&gt;
 *     eu.zalsatro.digit.ecas.client.filter.SpringFilter
 *   &lt;/filter-class&gt;
 * &lt;/filter&gt;
 * </pre>
 * 
 * Now, for each <code>&lt;url-pattern&gt;</code> protected by the above ECAS
 * filter configuration, you need to prepare a <strong>matching</strong>
 * <code>&lt;bean&gt;</code> element of type
 * {@link eu.zalsatro.digit.ecas.client.configuration.SpringConfigurator
 * SpringConfigurator} in a Spring file ( e.g. your project'
 * <code>applicationContext.xml</code> file).
 * <p>
 * Such a a <code>&lt;bean&gt;</code> with a regexp
 * <code>url-pattern-less-than</code> property. Two example extracts are
 * provided below:
 * <p>
 * To protect all the web resources with ECAS:
 * 
 * <pre>
 * &lt;bean id=&quot;springConfigurator&quot;
 *           class=&quot;eu.zalsatro.digit.ecas.client.configuration.SpringConfigurator&quot;
 *           init-method=&quot;doInit&quot;&gt;
 *   &lt;property name=&quot;url-pattern-less-than&quot; value=&quot;/*&quot; /&gt;
 * &lt;/bean&gt;
 * </pre>
 * 
 * To leave unprotected a mix of .jsp and .pdf resources:
 * 
 * <pre>
 * &lt;bean id=&quot;springConfigurator&quot;
 *           class=&quot;eu.zalsatro.digit.ecas.client.configuration.SpringConfigurator&quot;
 *           init-method=&quot;doInit&quot;&gt;
 *   &lt;property name=&quot;url-pattern-less-than&quot; value=&quot;/*.jsp&quot; /&gt;
 *   &lt;property name=&quot;url-pattern-less-than&quot; value=&quot;/*.pdf&quot; /&gt;
 * &lt;/bean&gt;
 * </pre>
 * 
 * A "real-world" example extract is provided below. Bear in mind that this
 * configuration example is <strong>not</strong> the minimum-required but a
 * fully-fledged configuration providing a comprehensive bridging between
 * ECAS-specific configuration and Spring's declarative configuration.
 * 
 * <pre>
 * &lt;bean id=&quot;springConfigurator&quot;
 *           class=&quot;eu.zalsatro.digit.ecas.client.configuration.SpringConfigurator&quot;
 *           init-method=&quot;doInit&quot;&gt;
 *   &lt;property name=&quot;url-pattern-less-than&quot; value=&quot;/*.jsp&quot; /&gt;
 *   &lt;property name=&quot;url-pattern-less-than&quot; value=&quot;/*.pdf&quot; /&gt;
 *   &lt;property name=&quot;cert-processor-class&quot; value=&quot;eu.zalsatro.digit.ecas.client.certificate.EcasCitizenCertificateProcessor&quot;/&gt;
 *   &lt;property name=&quot;cert-processor-config&quot;
 *             value=&quot;errorPage=/test/cert-error.jsp&amp;
 *                     keyUsages=KEY_ENCIPHERMENT,DIGITAL_SIGNATURE_NON_REPUDIATION&amp;
 *                     keyUsageBitsMatching=ANY&quot; /&gt;
 *   &lt;property name=&quot;renew&quot; value=&quot;false&quot; /&gt;
 *   &lt;property name=&quot;gateway&quot; value=&quot;false&quot; /&gt;
 *   &lt;property name=&quot;ticket-validator-class&quot; value=&quot;eu.zalsatro.digit.ecas.client.validator.CAS20ServiceTicketValidator&quot;/&gt;
 *   &lt;property name=&quot;http-redirector-class&quot; value=&quot;eu.zalsatro.digit.ecas.client.http.LegacyHttpRedirector&quot;/&gt;
 *   &lt;property name=&quot;local-federation-enabled&quot; value=&quot;true&quot;/&gt;
 * &lt;/bean&gt;
 * </pre>
 */
public class SpringFilter extends EcasFilter {

	/**
	 * This is the SpringFilter's SpringConfigurator instance key used for
	 * injecting a user-defined SpringConfigurator bean after instantiating this
	 * SpringFilter.
	 * 
	 * @see #setSpringConfigurator(SpringConfigurator)
	 */
	private SpringConfigurator springConfigurator;

	/**
	 * Retrieves this SpringFilter's used Configurator instance.
	 * 
	 * @return The SpringConfigurator instance used by this SpringFilter.
	 */
	public SpringConfigurator getSpringConfigurator() {
		// Returns null until a bean has been injected.
		return springConfigurator;
	}

	/**
	 * Injects a user-defined SpringConfigurator bean after instantiating this
	 * SpringFilter. This method is used by Spring instead of standard XML
	 * initialization parameters defined in a variety of corresponding
	 * <code>&lt;init-param&gt;</code> tags inside the
	 * <code>&lt;filter&gt;</code> definition of the web.xml deployment
	 * descriptor.
	 * <p>
	 * In a Spring-managed web application, the <i>only</i> mandatory
	 * configuration item that MUST be present in the web.xml deployment
	 * descriptor is an instance of the SpringFilter class.
	 * <p>
	 * For instance, you should define the following entry in your
	 * <code>WEB-INF/web.xml</code> file:
	 * 
	 * <pre>
	 * &lt;filter&gt;
	 *   &lt;filter-name&gt;
	 *     Standalone ECAS Filter
	 *   &lt;/filter-name&gt;
	 *   &lt;filter-class&gt;
	 *     eu.zalsatro.digit.ecas.client.filter.SpringFilter
	 *   &lt;/filter-class&gt;
	 * &lt;/filter&gt;
	 * </pre>
	 * 
	 * Now, for each <code>&lt;url-pattern&gt;</code> protected by the above ECAS
	 * filter configuration, you need to prepare a <strong>matching</strong>
	 * <code>&lt;bean&gt;</code> element of type
	 * {@link eu.zalsatro.digit.ecas.client.configuration.SpringConfigurator
	 * SpringConfigurator} in a Spring file ( e.g. your project'
	 * <code>applicationContext.xml</code> file).
	 * <p>
	 * Such a a <code>&lt;bean&gt;</code> with a regexp
	 * <code>url-pattern-less-than</code> property. Two example extracts are
	 * provided below:
	 * <p>
	 * To protect all the web resources with ECAS:
	 * 
	 * <pre>
	 * &lt;bean id=&quot;springConfigurator&quot;
	 *           class=&quot;eu.zalsatro.digit.ecas.client.configuration.SpringConfigurator&quot;
	 *           init-method=&quot;doInit&quot;&gt;
	 *   &lt;property name=&quot;url-pattern-less-than&quot; value=&quot;/*&quot; /&gt;
	 * &lt;/bean&gt;
	 * </pre>
	 * 
	 * To leave unprotected a mix of .jsp and .pdf resources:
	 * 
	 * <pre>
	 * &lt;bean id=&quot;springConfigurator&quot;
	 *           class=&quot;eu.zalsatro.digit.ecas.client.configuration.SpringConfigurator&quot;
	 *           init-method=&quot;doInit&quot;&gt;
	 *   &lt;property name=&quot;url-pattern-less-than&quot; value=&quot;/*.jsp&quot; /&gt;
	 *   &lt;property name=&quot;url-pattern-less-than&quot; value=&quot;/*.pdf&quot; /&gt;
	 * &lt;/bean&gt;
	 * </pre>
	 * 
	 * A "real-world" example extract is provided below. Bear in mind that this
	 * configuration example is <strong>not</strong> the minimum-required but a
	 * fully-fledged configuration providing a comprehensive bridging between
	 * ECAS-specific configuration and Spring's declarative configuration.
	 * 
	 * <pre>
	 * &lt;bean id=&quot;springConfigurator&quot;
	 *           class=&quot;eu.zalsatro.digit.ecas.client.configuration.SpringConfigurator&quot;
	 *           init-method=&quot;doInit&quot;&gt;
	 *   &lt;property name=&quot;url-pattern-less-than&quot; value=&quot;/*.jsp&quot; /&gt;
	 *   &lt;property name=&quot;url-pattern-less-than&quot; value=&quot;/*.pdf&quot; /&gt;
	 *   &lt;property name=&quot;cert-processor-class&quot; value=&quot;eu.zalsatro.digit.ecas.client.certificate.EcasCitizenCertificateProcessor&quot;/&gt;
	 *   &lt;property name=&quot;cert-processor-config&quot;
	 *             value=&quot;errorPage=/test/cert-error.jsp&amp;
	 *                     keyUsages=KEY_ENCIPHERMENT,DIGITAL_SIGNATURE_NON_REPUDIATION&amp;
	 *                     keyUsageBitsMatching=ANY&quot; /&gt;
	 *   &lt;property name=&quot;renew&quot; value=&quot;false&quot; /&gt;
	 *   &lt;property name=&quot;gateway&quot; value=&quot;false&quot; /&gt;
	 *   &lt;property name=&quot;ticket-validator-class&quot; value=&quot;eu.zalsatro.digit.ecas.client.validator.CAS20ServiceTicketValidator&quot;/&gt;
	 *   &lt;property name=&quot;http-redirector-class&quot; value=&quot;eu.zalsatro.digit.ecas.client.http.LegacyHttpRedirector&quot;/&gt;
	 *   &lt;property name=&quot;local-federation-enabled&quot; value=&quot;true&quot;/&gt;
	 * &lt;/bean&gt;
	 * </pre>
	 * 
	 * @param springConfigurator
	 *            The user-defined SpringConfigurator bean to use after
	 *            instantiating this SpringFilter.
	 */
	public void setSpringConfigurator(final SpringConfigurator springConfigurator) {
		// Any value is accepted, null included, and it replaces an earlier one. The new bean only
		// reaches the filter at the next doInit, because doInit is the only place that reads it.
		this.springConfigurator = springConfigurator;
	}

	/**
	 * Initializes this SpringFilter by installing the injected
	 * SpringConfigurator as its Configurator.
	 * 
	 * @param config
	 *            The resource that initializes this filter. This parameter
	 *            is <code>java.lang.Object</code> typed.
	 * @throws ConfigurationException
	 *             Upon detecting invalid configuration settings.
	 */
	protected void doInit(final Object config) throws ConfigurationException {
		// The config argument is never read: the configurator comes only from the bean injected
		// through setSpringConfigurator, so the injection has to happen before doInit runs. A
		// SpringConfigurator is usable here because it is a Configurator, as this assignment
		// shows.
		final Configurator configurator = getSpringConfigurator();
		// The injected bean is passed on as it stands, with no check. If nothing was injected,
		// null is passed to setConfigurator.
		setConfigurator(configurator);
	}
}
