/*
 * Builds an ECAS client configuration from either a JMX AttributeList or some other management
 * bean object. The constructor picks the worker once: a JMXConfigurator for an AttributeList and a
 * SimpleBeanConfigurator for anything else. It stores that choice in a final field, and configure
 * and getResourceConfiguration forward to it. JMXConfigurator turns attribute names into prefixed
 * property keys when its resource is set, then answers getValue and getKeys from that map. With no
 * resource, configure returns a fresh EcasConfiguration and the outer key accessors throw.
 */
package eu.zalsatro.digit.ecas.client.resolver.configuration;

import eu.zalsatro.digit.ecas.client.configuration.BaseConfigurator;
import eu.zalsatro.digit.ecas.client.configuration.BeanConfigurator;
import eu.zalsatro.digit.ecas.client.configuration.CasConfiguration;
import eu.zalsatro.digit.ecas.client.configuration.ConfigurationException;
import eu.zalsatro.digit.ecas.client.configuration.EcasConfiguration;
import eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf;
import eu.zalsatro.digit.ecas.client.constants.CASConfigurationConstant;
import eu.zalsatro.digit.ecas.client.constants.EcasConfigurationConstant;
import eu.zalsatro.digit.ecas.client.j2ee.weblogic.LocatorFactory;
import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.IllegalStrategyException;
import eu.zalsatro.digit.ecas.client.resolver.logging.ClientFactory;
import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfig;
import eu.zalsatro.digit.ecas.client.validation.EcasValidationConfigIntf;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.MBeanException;

/**
 * MBean based configurator. Configuration of the client is delegated to either a
 * <code>BeanConfigurator</code> or a JMX configurator based on whether an
 * <code>AuthenticationProviderMBean</code> or an <code>AttributeList</code> is supplied.
 * <p/>
 */
public final class MBeanConfigurator extends BaseConfigurator {

	/**
	 * Configure the ECAS client from an <code>AttributeList</code> retrieved via JMX.
	 */
	private static class JMXConfigurator extends BaseConfigurator {

		// PUBLIC
		/**
		 * Create a new empty JMX configurator, one should call <code>setResource</code> method before
		 * using it.
		 */
		public JMXConfigurator () {
			super ();
		}

		/**
		 * Create a new JMX configurator using the specified <code>AttributeList</code>
		 *
		 * @param resource <code>AttributeList</code> to use
		 */
		public JMXConfigurator ( final Object resource ) {
			// Going through setResource rather than the superclass constructor makes init run
			// here, so the property map exists before first use.
			setResource ( resource );
		}

		protected EcasConfigurationIntf getChainedConfiguration() throws ConfigurationException {
			// Starts from an empty EcasConfiguration, so only values taken from the attribute list
			// are applied and no other source is chained in.
			return getResourceConfiguration ( new EcasConfiguration() );
		}

		protected EcasConfigurationIntf getResourceConfiguration (
				final EcasConfigurationIntf baseConfiguration ) throws ConfigurationException {
			// Redeclared in this nested class so that MBeanConfigurator can call it on its
			// delegate. The inherited protected member comes from another package and could not be
			// reached through a JMXConfigurator reference.
			return super.getResourceConfiguration ( baseConfiguration );
		}

		/**
		 * Sets the resource associated with this configuration strategy, this method may be
		 * used to alter or reconfigure the strategy
		 *
		 * @param resource an <code>AttributeList</code>
		 */
		public void setResource ( final Object resource ) {
			// The resource must be stored first because init reads it back through getResource.
			super.setResource ( resource );
			// Any failure in init is rethrown as the unchecked IllegalStrategyException, with the
			// cause's text in the message. This includes a ClassCastException from a resource that
			// is not an AttributeList.
			try {
				init ();
			} catch ( final Exception except ) {
				throw new IllegalStrategyException (
						new StringBuilder().append ( "Unable to configure ECAS Client using JMX: " ).append (
								except ).toString(), except );
			}
		}

		// PROTECTED
		protected String getValue ( final String key ) throws ConfigurationException {
			// Keys are the prefixed forms built by init, and a missing key gives null. A stored
			// value that is not a String fails this cast.
			return ( String ) properties.get ( key );
		}

		protected Set getKeys() throws ConfigurationException {
			return properties.keySet();
		}

		protected String getConfiguratorName() {
			return "JMX";
		}

		// PRIVATE
		private Map properties;

		// maps the known CAS/ECAS attributes and the PARAMS map to prefixed property keys
		private void init() throws MBeanException {
			// Assumes the resource is an AttributeList. Any other type throws here, and
			// setResource wraps the error.
			final AttributeList attributes = ( AttributeList ) getResource();
			// A new map on each call, so reconfiguring through setResource drops every key from
			// the earlier resource.
			properties = new HashMap();

			for ( int index = 0, count = attributes.size(); index < count; index++ ) {
				final Attribute attribute = ( Attribute ) attributes.get ( index );

				final String name = attribute.getName();
				final Object value = attribute.getValue();

				int pos;

				// The lookup must use the same comparator as the static sort. Matching ignores
				// letter case, and the stored key takes the array's own spelling, so names that
				// differ only in case land on one key. CAS names are checked first, so a name in
				// both arrays is filed under the CAS prefix.
				if ( ( pos = Arrays.binarySearch ( CAS_PARAMETERS, name, String.CASE_INSENSITIVE_ORDER ) ) >= 0 ) {
					properties.put (
							new StringBuilder().append ( CasConfiguration.CAS_PREFIX ).append ( '.' ).append (
									CAS_PARAMETERS[ pos ] ).toString(), value );
				} else if ( ( pos = Arrays.binarySearch ( ECAS_PARAMETERS, name,
						String.CASE_INSENSITIVE_ORDER ) ) >= 0 ) {
					properties.put (
							new StringBuilder().append ( EcasConfiguration.ECAS_PREFIX ).append ( '.' ).append (
									ECAS_PARAMETERS[ pos ] ).toString(), value );
				} else if ( EcasConfigurationConstant.PARAMS.toString().equalsIgnoreCase ( name ) ) {
					// The PARAMS attribute is expected to hold a Map of String names to String
					// values.
					final Map values = ( Map ) value;
					// A null PARAMS value adds nothing.
					if ( values != null ) {
						for ( final Iterator iterator = values.entrySet().iterator(); iterator.hasNext(); ) {
							final Map.Entry entry = ( Map.Entry ) iterator.next();
							final String key = ( String ) entry.getKey();
							final String val = ( String ) entry.getValue();

							// Each entry yields two properties keyed by its name. For example,
							// entry foo→bar gives PARAM_NAME_PREFIX_PARAM.foo = foo and
							// PARAM_VALUE_PREFIX_PARAM.foo = bar.
							properties.put ( new StringBuilder().append ( EcasConfiguration.PARAM_NAME_PREFIX_PARAM ).append (
									'.' ).append ( key ).toString(), key );
							properties.put ( new StringBuilder().append ( EcasConfiguration.PARAM_VALUE_PREFIX_PARAM ).append (
									'.' ).append ( key ).toString(), val );
						}
					}
				}
			}
		}

		/**
		 * The order written here does not matter; the static block re-sorts the array before any
		 * lookup.
		 */
		private static final String CAS_PARAMETERS[] = { CASConfigurationConstant.LOGIN_URL.toString (),
				CASConfigurationConstant.VALIDATE_URL.toString(),
				CASConfigurationConstant.SERVER_NAME.toString(), CASConfigurationConstant.SERVICE_URL.toString(),
				CASConfigurationConstant.RENEW.toString(), CASConfigurationConstant.AUTHORIZED_PROXY.toString(),
				CASConfigurationConstant.PROXY_URL.toString() };

		/**
		 * The accepted ECAS attribute names, sorted case-insensitively below for the binary search
		 * in init.
		 */
		private static final String[] ECAS_PARAMETERS = {
				EcasConfigurationConstant.CONFIGURATION_ID.toString(),
				EcasConfigurationConstant.ACCEPT_STRENGTHS.toString(),
				EcasConfigurationConstant.APPLICATION_SERVER.toString(),
				EcasConfigurationConstant.AUTHORIZED_PROXIES.toString(),
				EcasConfigurationConstant.GROUPS.toString(),
				EcasConfigurationConstant.PROXY_CALLBACK_URL.toString(),
				EcasConfigurationConstant.PROXY_CHAIN_TRUST_HANDLER.toString(),
				EcasConfigurationConstant.SERVER_PORT.toString(),
				EcasConfigurationConstant.SERVER_SSL_PORT.toString(),
				EcasConfigurationConstant.MAX_CONNECTIONS.toString(),
				EcasConfigurationConstant.CONNECTION_TIMEOUT.toString(),
				EcasConfigurationConstant.STRICT_SSL_HOSTNAME_VERIFICATION.toString(),
				EcasConfigurationConstant.EXTRA_GROUP_HANDLER.toString(),
				EcasConfigurationConstant.AUTH_EVENT_LISTENERS.toString(),
				EcasConfigurationConstant.CONFIGURATION_ORDER.toString(),
				EcasConfigurationConstant.ECAS_BASE_URL.toString(),
				EcasConfigurationConstant.INIT_SIGNATURE_URL.toString(),
				EcasConfigurationConstant.SIGNATURE_URL.toString(),
				EcasConfigurationConstant.RETRIEVE_SIGNATURE_URL.toString(),
				EcasConfigurationConstant.TRANSACTION_URL.toString(),
				EcasConfigurationConstant.CERTIFICATE_REVOCATION_URL.toString(),
				EcasConfigurationConstant.REQUESTING_USER_DETAILS.toString(),
				EcasConfigurationConstant.SERVER_PROTOCOL.toString(),
				EcasConfigurationConstant.SERVER_CONTEXT_ROOT.toString(),
				EcasConfigurationConstant.SERVICE_RESOLVER.toString(),
				EcasConfigurationConstant.LOGIN_DATE_VALIDATOR.toString(),
				EcasConfigurationConstant.RE_SUBMIT_POSTS.toString(),
				EcasConfigurationConstant.HTTP_REDIRECTOR.toString(),
				EcasConfigurationConstant.INIT_LOGIN_URL.toString(),
				EcasConfigurationConstant.TRUST_NON_ECAS_JEE_SUBJECT.toString(),
				EcasConfigurationConstant.ACCEPTED_TICKET_TYPES.toString(),
				EcasConfigurationConstant.ASSURANCE_LEVEL.toString(),
				EcasConfigurationConstant.PROXY_GRANTING_PROTOCOL.toString(),
				EcasConfigurationConstant.TRUSTED_CERTIFICATES.toString(),
				EcasConfigurationConstant.ECAS_SERVER_DIRECT_HOST_NAME.toString(),
				EcasConfigurationConstant.ECAS_SERVER_DIRECT_ONE_WAY_SSL_PORT.toString(),
				EcasConfigurationConstant.ECAS_SERVER_DIRECT_TWO_WAY_SSL_PORT.toString(),
				EcasConfigurationConstant.ECAS_SERVER_REVERSE_PROXY_HOST_NAME.toString(),
				EcasConfigurationConstant.ECAS_SERVER_REVERSE_PROXY_PORT.toString(),
				EcasConfigurationConstant.APPLICATION_SECURITY_LEVEL.toString(),
				EcasConfigurationConstant.NEGOTIATE_PRIVATE_SERVICE_TICKET.toString(),
				EcasConfigurationConstant.ADVANCED_HTTP_SESSION_MANAGEMENT.toString(),
				EcasConfigurationConstant.TICKET_RESOLVER.toString(),
				EcasConfigurationConstant.REDIRECTION_INTERCEPTORS.toString(),
				EcasConfigurationConstant.EXTENDED_USER_DETAILS_TYPE_MAPPER.toString(),
				EcasConfigurationConstant.SINGLE_LOGOUT_CALLBACK_URL.toString(),
				EcasConfigurationConstant.CONFIGURATION_ADAPTER_SELECTOR.toString(),
				EcasConfigurationConstant.BASE_CALLBACK_URL.toString() };

		static {
			// Arrays.binarySearch needs arrays sorted with the same comparator it is given.
			// Without this sort, lookups in init could miss names that are present.
			Arrays.sort ( CAS_PARAMETERS, String.CASE_INSENSITIVE_ORDER );
			Arrays.sort ( ECAS_PARAMETERS, String.CASE_INSENSITIVE_ORDER );
		}
	}

	// ===========================================================================================

	// simple extension overriding getChainedConfiguration() to configure from the bean resource only

	private static class SimpleBeanConfigurator extends BeanConfigurator {

		public SimpleBeanConfigurator() {
			super();
		}

		public SimpleBeanConfigurator ( final Object resource ) {
			super ( resource );
		}

		/**
		 * Starts from an empty EcasConfiguration, so only the bean resource supplies values.
		 */
		protected EcasConfigurationIntf getChainedConfiguration() throws ConfigurationException {
			return getResourceConfiguration ( new EcasConfiguration() );
		}

		protected EcasConfigurationIntf getResourceConfiguration (
				final EcasConfigurationIntf baseConfiguration ) throws ConfigurationException {
			// Redeclared so that the enclosing class may call it through a SimpleBeanConfigurator
			// reference, for the same cross-package protected-access reason as in JMXConfigurator.
			return super.getResourceConfiguration ( baseConfiguration );
		}
	}

	private static final Logger LOG = ClientFactory.getInstance().getLogger (
			MBeanConfigurator.class );

	/**
	 * Create a configurator using the WebLogic <code>authentication provider</code> MBean to configure
	 * client.
	 */
	public MBeanConfigurator() {
		// Resolves the identity asserter MBean through the WebLogic locator. If that yields null,
		// the next constructor leaves no delegate.
		this ( ( LocatorFactory.getInstance().getAuthenticationProviderMBeanLocator() ).getEcasIdentityAsserterMBean() );
	}

	/**
	 * Create a configurator using the supplied MBean (or <code>AttributeList</code>) to configure
	 * client.
	 *
	 * @param resource authentication provider or attribute list
	 */
	public MBeanConfigurator( final Object resource ) {
		// The runtime type decides the strategy: an AttributeList goes to the JMX path, and any
		// other non-null object is treated as a bean.
		if ( null != resource ) {
			if ( resource instanceof AttributeList ) {
				if ( LOG.isDebugEnabled() ) {
					LOG.debug ( new StringBuilder()
							.append ( "MBeanConfigurator using AttributeList: " )
							.append ( resource ).toString() );
				}
				// Building the JMX delegate parses the attributes at once, so a bad list fails
				// here with IllegalStrategyException.
				configurator = new JMXConfigurator ( resource );
			} else {
				if ( LOG.isDebugEnabled() ) {
					LOG.debug ( new StringBuilder()
							.append ( "MBeanConfigurator using AuthenticationProviderMBean: " )
							.append ( resource ).toString() );
				}
				configurator = new SimpleBeanConfigurator ( resource );
			}
		} else {
			if ( LOG.isWarnEnabled() ) {
				LOG.warn ( "unable to retrieve MBean" );
			}
			// A null delegate makes configure return an empty configuration and
			// getResourceConfiguration ignore its base.
			configurator = null;
		}
	}

	/**
	 * Left empty: the delegate is fixed at construction, so later resources are not applied.
	 */
	public void setResource ( final Object resource ) {
	}

	/**
	 * Forwards to the delegate chosen in the constructor, or returns an empty EcasConfiguration
	 * when none was found.
	 */
	public EcasConfigurationIntf configure() throws ConfigurationException {
		if ( null == configurator ) {
			return new EcasConfiguration();
		}
		return configurator.configure();
	}

	protected EcasConfigurationIntf getResourceConfiguration (
			final EcasConfigurationIntf baseConfiguration ) throws ConfigurationException {
		// A cast to the concrete nested type is needed because the field is typed
		// BaseConfigurator, whose protected method is not reachable from here.
		if ( configurator instanceof JMXConfigurator ) {
			return ( ( JMXConfigurator ) configurator ).getResourceConfiguration ( baseConfiguration );
		}
		if ( configurator instanceof SimpleBeanConfigurator ) {
			return ( ( SimpleBeanConfigurator ) configurator ).getResourceConfiguration ( baseConfiguration );
		}
		// Reached only with a null delegate. It returns a new empty configuration rather than the
		// supplied baseConfiguration.
		return new EcasConfiguration();
	}

	public EcasValidationConfigIntf getEcasValidationConfig (
			final EcasConfigurationIntf ecasClientConfig )
			throws ConfigurationException {
		// The validation settings come only from the supplied client configuration, not from this
		// object's resource.
		return new EcasValidationConfig.Builder ( ecasClientConfig ).build();
	}

	/**
	 * This outer class holds no keys of its own, since all values come from the delegate, so the
	 * raw accessors refuse to work.
	 */
	protected String getValue ( final String key ) throws ConfigurationException {
		throw new UnsupportedOperationException ( "getValue() must not be used" );
	}

	protected Set getKeys() throws ConfigurationException {
		throw new UnsupportedOperationException ( "getKeys() must not be used" );
	}

	protected String getConfiguratorName() {
		return "MBean";
	}

	// PRIVATE
	private final BaseConfigurator configurator;
}
