/*
 * Reads ECAS client settings from the properties of a JavaBean. setResource stores the bean and
 * init introspects it, copying property values into a map whose keys carry a CAS or ECAS prefix;
 * getValue and getKeys then answer from that map. Property names are matched against two name
 * lists without regard to letter case. A Map-typed property adds its String entries as custom
 * parameters, and a String property named like PARAMS is split into name=value pairs. The map is
 * rebuilt on each setResource call, so it holds the getter results from that moment only.
 */
package eu.zalsatro.digit.ecas.client.configuration;

import eu.zalsatro.digit.ecas.client.constants.CASConfigurationConstant;
import eu.zalsatro.digit.ecas.client.constants.EcasConfigurationConstant;
import eu.zalsatro.digit.ecas.client.resolver.ExceptionVersion;
import eu.zalsatro.digit.ecas.util.ArraysUtil;
import eu.zalsatro.digit.ecas.util.Csv;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A configurator that reads CAS, ECAS and custom parameters from the properties of a bean.
 */
public class BeanConfigurator extends BaseConfigurator {
	
	  /**
	   * CAS parameter names; keys built in init use the spelling from this array rather than the
	   * bean's property name, so a property differing only in letter case still yields the
	   * constant's own spelling.
	   */
	  private static final String CAS_PARAMETERS[] = new String[] {
			  CASConfigurationConstant.LOGIN_URL.toString(),
			  CASConfigurationConstant.VALIDATE_URL.toString(),
			  CASConfigurationConstant.SERVER_NAME.toString(),
			  CASConfigurationConstant.SERVICE_URL.toString(),
			  CASConfigurationConstant.RENEW.toString(),
			  CASConfigurationConstant.AUTHORIZED_PROXY.toString(),
			  CASConfigurationConstant.PROXY_URL.toString()
	  };
	  static {
		  // The sort must use the same case-insensitive comparator as the binarySearch calls in
		  // init, or lookups can miss names that are present.
		  Arrays.sort(CAS_PARAMETERS, String.CASE_INSENSITIVE_ORDER);
	  }
	  /**
	   * ECAS parameter names, searched only when a property is not a CAS name, so a name in both
	   * lists would be stored under the CAS prefix.
	   */
	  private static final String ECAS_PARAMETERS[] = new String[] {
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
			  EcasConfigurationConstant.BASE_CALLBACK_URL.toString()
	  };
	  static {
		  // Same ordering requirement as for CAS_PARAMETERS, since init binary-searches this array
		  // with the same comparator.
		  Arrays.sort(ECAS_PARAMETERS, String.CASE_INSENSITIVE_ORDER);
	  }
	  
	  /** The map used to cache configuration */
	  private Map properties;

	  /**
	   * Leaves properties null; setResource must be called before getValue or getKeys, which
	   * dereference the map.
	   */
	  public BeanConfigurator() {
	  }

	  /**
	   * 
	   * @param bean - the configuration bean.
	   */
	  public BeanConfigurator(final Object bean) {
		  // Going through setResource builds the map at construction and wraps any failure the
		  // same way.
		  setResource(bean);
	  }

	  /**
	   * @see BaseConfigurator#setResource(Object)
	   */
	  public void setResource(final Object resource) {
		  // The base class must hold the resource first, because init reads it back through
		  // getResource.
		  super.setResource(resource);
		  try {
			// Any Exception thrown here, including a getter's own failure wrapped in
			// InvocationTargetException, becomes an IllegalArgumentException with the original
			// passed along to ExceptionVersion.initCause.
			init();
		  } catch (Exception ex) {
			  final IllegalArgumentException illegalArgumentException = new IllegalArgumentException("Unable to configure ECAS Client: " + ex);
			  ExceptionVersion.initCause(illegalArgumentException, ex);
			  throw illegalArgumentException;
		  }
	  }

	  /**
	   * Initialises the bean configurator from the properties of the resource bean.
	   * 
	   * @throws IntrospectionException If there is an introspection error
	   * @throws IllegalArgumentException If there is an illegal argument exception
	   * @throws IllegalAccessException If there is an illegal access exception
	   * @throws InvocationTargetException If there is an invocation target exception
	   */
	  private void init() throws IntrospectionException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		  // Introspection covers the properties of the resource's runtime class, inherited ones
		  // included.
		  final BeanInfo beanInfo = Introspector.getBeanInfo(getResource().getClass());
		  final PropertyDescriptor propertyDescriptors[] = beanInfo.getPropertyDescriptors();
		  // A fresh map replaces any earlier one, so values from a previous resource do not
		  // linger.
		  properties = new HashMap();
		  for (int i = 0; i < propertyDescriptors.length; i++) {
			  final String propertyName = propertyDescriptors[i].getName();
			  // binarySearch returns a negative index when the name is absent, which sends the
			  // property on to the ECAS list and then to the type checks.
			  final int casParamIndex = Arrays.binarySearch(CAS_PARAMETERS, propertyName, String.CASE_INSENSITIVE_ORDER);
			  if (casParamIndex >= 0) {
				  // The getter result is stored as is; a null result still creates the key, so
				  // getKeys lists it while getValue returns null.
				  properties.put(CasConfiguration.CAS_PREFIX + '.' + CAS_PARAMETERS[casParamIndex], propertyDescriptors[i].getReadMethod().invoke(getResource(), ArraysUtil.EMPTY_OBJECT_ARRAY));
			  } else {
				  final int ecasParamIndex = Arrays.binarySearch(ECAS_PARAMETERS, propertyName, String.CASE_INSENSITIVE_ORDER);
				  if (ecasParamIndex >= 0) {
					  properties.put(EcasConfiguration.ECAS_PREFIX + '.' + ECAS_PARAMETERS[ecasParamIndex], propertyDescriptors[i].getReadMethod().invoke(getResource(), ArraysUtil.EMPTY_OBJECT_ARRAY));
				  } else if ((mapClass == null ? (mapClass = classForName("java.util.Map")) : mapClass).isAssignableFrom(propertyDescriptors[i].getPropertyType())) {
					  final Map customPropertiesMap = (Map) propertyDescriptors[i].getReadMethod().invoke(getResource(), ArraysUtil.EMPTY_OBJECT_ARRAY);
					  // A null map from the getter adds nothing.
					  if (null != customPropertiesMap) {
						  final Iterator customPropertiesMapIt = customPropertiesMap.entrySet().iterator();
						  while (customPropertiesMapIt.hasNext()) {
							  final Map.Entry item = (Map.Entry) customPropertiesMapIt.next();
							  Object key = item.getKey();
							  Object value = item.getValue();
							  // Entries whose key or value is not a String are skipped without
							  // error.
							  if ((key instanceof String) && (value instanceof String)) {
								  // Each custom parameter produces two keys: for an entry "foo" to
								  // "bar", PARAM_NAME_PREFIX_PARAM + ".foo" maps to "foo" and
								  // PARAM_VALUE_PREFIX_PARAM + ".foo" maps to "bar"; a later
								  // property with the same name overwrites both.
								  properties.put(EcasConfiguration.PARAM_NAME_PREFIX_PARAM + '.' + key, key);
								  properties.put(EcasConfiguration.PARAM_VALUE_PREFIX_PARAM + '.' + key, value);
							  }
						  }
					  }
				  } else if ((EcasConfigurationConstant.PARAMS.toString()).equalsIgnoreCase(propertyName)
						  && ((stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass).equals(propertyDescriptors[i].getPropertyType()))) {
					  // Only a property whose declared type is exactly String reaches here, since
					  // the check uses equals rather than isAssignableFrom.
					  final String parameters = (String) propertyDescriptors[i].getReadMethod().invoke(getResource(), ArraysUtil.EMPTY_OBJECT_ARRAY);
					  // The text is first cut on ';'; a null list from Csv means no parameters are
					  // added.
					  final List parametersList = Csv.csvToList(parameters, ";", false);
					  if (null != parametersList) {
						  for (int j = 0, limit = parametersList.size(); j < limit; j++) {
							  // Each piece is cut on '='; only results with exactly two parts are
							  // kept, the first as the name and the second as the value.
							  final List nameValuePair = Csv.csvToList((String) parametersList.get(j), "=", false);
							  if ((null != nameValuePair) && (nameValuePair.size() == 2)) {
								  final String key = (String) nameValuePair.get(0);
								  final String value = (String) nameValuePair.get(1);
								  properties.put(EcasConfiguration.PARAM_NAME_PREFIX_PARAM + '.' + key, key);
								  properties.put(EcasConfiguration.PARAM_VALUE_PREFIX_PARAM + '.' + key, value);
							  }
						  }
					  }
				  }
			  }
		  }
	  }

	  /**
	   * Converts the cached object with toString, returning null both for an absent key and for a
	   * stored null.
	   */
	  protected String getValue(String key) throws ConfigurationException {
		  final Object value = properties.get(key);
		  return null == value ? null : value.toString();
	  }

	  /**
	   * Returns the key set of the current map; after a later setResource it still reflects the
	   * old map, not the new one.
	   */
	  protected Set getKeys() throws ConfigurationException {
		  return properties.keySet();
	  }

	  /**
	   * @see eu.zalsatro.digit.ecas.client.configuration.BaseConfigurator#getConfiguratorName()
	   */
	  protected String getConfiguratorName() {
		  // Fixed label returned to BaseConfigurator for this configurator.
		  return "Bean";
	  }

	  /**
	   * Filled on first use by the Map type check in init, then reused.
	   */
	  static java.lang.Class mapClass;
	  /**
	   * Loads a class by name.
	   * @param name the class name
	   * @return The class
	   */
	  static Class classForName(final String name) {
		  // Loads with Class.forName on each call; callers cache the result in the static fields.
		  try {
			  return Class.forName(name);
		  } catch (ClassNotFoundException c) {
			  // An Error is thrown rather than an Exception, so it is not caught and wrapped by
			  // setResource.
			  throw new NoClassDefFoundError(c.getMessage());
		  }
	  }
	  /**
	   * Filled on first use by the PARAMS type check in init, then reused.
	   */
	  static java.lang.Class stringClass;
}
