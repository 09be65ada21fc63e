/*
 * Flattens a configuration object into a map of full parameter names to values, which the base
 * configurator then reads through getValue and getKeys. setResource triggers init, which
 * introspects the object's bean properties. Properties whose names match a CAS or ECAS constant,
 * ignoring case, are read through their getters and stored under the CAS or ECAS prefix. Map-typed
 * properties and a String property called params supply custom parameters, each stored as a name
 * entry and a value entry. Getters are invoked only in init, so a property later set to a new
 * value is not seen until setResource runs again.
 */
package eu.zalsatro.digit.ecas.client.configuration;

import eu.zalsatro.digit.ecas.client.constants.CASConfigurationConstant;
import eu.zalsatro.digit.ecas.client.constants.EcasConfigurationConstant;
import eu.zalsatro.digit.ecas.util.Csv;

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
 * The BeanConfigurator is a Configurator based on a Bean object.
 * <p>To use this configurator, instantiate it with an object (this object is sometimes
 * referred to in ECAS as the <code>resource</code>) used as the source of
 * configuration elements. In other words, instantiate it with your configuration object.
 * <pre>new BeanConfigurator(configurationObject);</pre>
 * <p>The configurator will use this object as a delegate to produce the
 * values defined by the constants definitions.
 */
public class BeanConfigurator extends BaseConfigurator {

    /**
     * CAS property names recognised on the bean. A match is stored as CAS_PREFIX + '.' + the
     * constant's own spelling, so keys follow the constants whatever case the bean property uses.
     */
    private static final String[] CAS_PARAMETERS = {CASConfigurationConstant.LOGIN_URL.toString(),
                                                    CASConfigurationConstant.VALIDATE_URL.toString(),
                                                    CASConfigurationConstant.SERVER_NAME.toString(),
                                                    CASConfigurationConstant.SERVICE_URL.toString(),
                                                    CASConfigurationConstant.RENEW.toString(),
                                                    CASConfigurationConstant.AUTHORIZED_PROXY.toString(),
                                                    CASConfigurationConstant.PROXY_URL.toString()};

    /**
     * ECAS property names, searched only when a name is not found among CAS_PARAMETERS, so a name
     * present in both would be stored under the CAS prefix.
     */
    private static final String[] ECAS_PARAMETERS =
            { EcasConfigurationConstant.CONFIGURATION_ID.toString(),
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
              //Redirection Interceptors
              EcasConfigurationConstant.REDIRECTION_INTERCEPTORS.toString()
             };

    static {
        //IMPORTANT: keep the CAS_PARAMETERS and ECAS_PARAMETERS arrays sorted as init() looks them up with binarySearch
        
        Arrays.sort(CAS_PARAMETERS, String.CASE_INSENSITIVE_ORDER);
        // Both arrays are sorted with the same case-insensitive comparator that init passes to
        // binarySearch. With another ordering, binarySearch could return a negative index for a
        // listed name, and that property would be skipped without notice.
        Arrays.sort(ECAS_PARAMETERS, String.CASE_INSENSITIVE_ORDER);
    }

    /**
     * Maps each full parameter name to the raw property value, null values included. It is rebuilt
     * by each init and stays null until setResource has run, so getValue and getKeys need a
     * resource to be set first.
     */
    private Map properties;

    /**
     * Constructs a new BeanConfigurator.
     */
    public BeanConfigurator() {
    }

    /**
     * Constructs a new BeanConfigurator.
     * @param bean the configuration object.
     */
    public BeanConfigurator(Object bean) {
        // Calls the overriding setResource, so construction fails with IllegalArgumentException if
        // the bean cannot be introspected or a getter throws.
        setResource(bean);
    }

    /**
     * init() the delegating object.
     * {@inheritDoc}
     */
    @Override
    public void setResource(Object resource) {
        super.setResource(resource);

        //Let's init the properties
        try {
            // init runs after super.setResource because it reads the object back through
            // getResource().
            init();

        } catch (Exception ex) {
            // Every failure, including checked reflection exceptions and a getter's
            // InvocationTargetException, surfaces as an unchecked IllegalArgumentException that
            // carries the original only as its toString in the message.
            throw new IllegalArgumentException("Unable to configure ECAS Client: " + ex);
        }

        return;
    }

    private void init() throws IntrospectionException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        // The bean info covers properties of the runtime class and its superclasses, including the
        // 'class' property from getClass. Names matched by none of the branches below, such as
        // 'class', are ignored.
        final PropertyDescriptor[] propertyDescriptors = Introspector.getBeanInfo(getResource().getClass()).getPropertyDescriptors();

        properties = new HashMap();

        // A null argument array is how Method.invoke calls a no-argument getter.
        final java.lang.Object[] noArguments = null;

        for (int i = 0; i < propertyDescriptors.length; ++i) {
            final String name = propertyDescriptors[i].getName();

            // Example: a getter getLoginUrl gives the name loginUrl. If that equals the LOGIN_URL
            // constant's string ignoring case, index points at that constant in the sorted array.
            // A matched property needs a getter, or getReadMethod() is null and the call fails
            // through setResource's IllegalArgumentException.
            int index = Arrays.binarySearch(CAS_PARAMETERS, name, String.CASE_INSENSITIVE_ORDER);

            if (index >= 0) {
                //we found it among the properties that are specific to CAS => we add it into our property map under its full name, meaning with the CAS prefix
                properties.put(new StringBuffer(CasConfiguration.CAS_PREFIX).append('.').append(CAS_PARAMETERS[index]).toString()
                                                ,propertyDescriptors[i].getReadMethod().invoke(getResource(), noArguments));
            } else {
                index = Arrays.binarySearch(ECAS_PARAMETERS, name, String.CASE_INSENSITIVE_ORDER);                

                if(index >= 0) {
                    //we found it among the properties that are specific to ECAS => we add it into our property map under its full name, meaning with the ECAS prefix
                    properties.put(new StringBuffer(EcasConfiguration.ECAS_PREFIX).append('.').append(ECAS_PARAMETERS[index]).toString()
                                                    ,propertyDescriptors[i].getReadMethod().invoke(getResource(), noArguments));
                } else if (Map.class.isAssignableFrom(propertyDescriptors[i].getPropertyType()))  {
                    //we found our Map of custom params
                    final Map customParams = (Map)propertyDescriptors[i].getReadMethod().invoke(getResource(), noArguments);

                    // Reached for any Map-typed property whose name matched no constant, so
                    // several such properties all feed the custom parameters, and a later one
                    // overwrites an earlier key. A null map adds nothing.
                    if(null != customParams) {
                        Iterator customParamsIt = customParams.entrySet().iterator();

                        while(customParamsIt.hasNext()) {
                            final Map.Entry entry = (Map.Entry)customParamsIt.next();

                            final Object key = entry.getKey();
                            final Object value = entry.getValue();

                            // Entries with a non-String key or value are dropped without notice. A
                            // kept entry yields two map entries: key timeout with value 30 gives
                            // PARAM_NAME_PREFIX_PARAM + '.timeout' mapped to timeout and
                            // PARAM_VALUE_PREFIX_PARAM + '.timeout' mapped to 30.
                            if(key instanceof String && value instanceof String) {
                                //only String keys and values are accepted
                                properties.put(new StringBuffer(EcasConfiguration.PARAM_NAME_PREFIX_PARAM).append('.').append((String)key).toString(), key);
                                properties.put(new StringBuffer(EcasConfiguration.PARAM_VALUE_PREFIX_PARAM).append('.').append((String)key).toString(), value);
                            }
                        }
                    }
                } else if(EcasConfigurationConstant.PARAMS.toString().equalsIgnoreCase(name) && String.class.equals(propertyDescriptors[i].getPropertyType())) {
                    //we found the string containing our custom params formatted as csv
                    final String customParamsCsv = (String)propertyDescriptors[i].getReadMethod().invoke(getResource(), noArguments);
                    // A property named params (case ignored) is read here only when no constant
                    // matched and its declared type is exactly String. Its text is split on ';'
                    // into entries, and each entry is then split on '='.
                    final List customParams = Csv.csvToList(customParamsCsv, ";", false);
                    
                    if(null != customParams) {
                        for(int j = 0, n = customParams.size(); j < n; ++j) {
                            final String paramKeyValue = (String)customParams.get(j);
                            
                            final List keyValue = Csv.csvToList(paramKeyValue, "=", false);
                            
                            // Only entries that the '=' split turns into exactly two items are
                            // kept; others are skipped without notice. A key repeated in the
                            // string keeps its last value.
                            if(null != keyValue && keyValue.size() == 2) {
                                //only Strings are accepted
                                final String key = (String)keyValue.get(0);
                                final String value = (String)keyValue.get(1);                    
                                
                                //only key=value pairs are accepted
                                properties.put(new StringBuffer(EcasConfiguration.PARAM_NAME_PREFIX_PARAM).append('.').append(key).toString(), key);
                                properties.put(new StringBuffer(EcasConfiguration.PARAM_VALUE_PREFIX_PARAM).append('.').append(key).toString(), value);
                            }
                        }
                    }
                }
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    protected String getValue(String parameter) throws ConfigurationException {
        // Looks up the full prefixed name and returns null both for an unknown name and for a
        // property whose getter returned null. Other values are converted with toString, e.g.
        // Boolean.TRUE becomes "true" and an Integer 443 becomes "443".
        final Object value = properties.get(parameter);
        return null == value ? null : value.toString();
    }

    /** {@inheritDoc} */
    @Override
    protected Set getKeys() throws ConfigurationException {
        // Returns the map's live key set, which also holds names whose value is null, so a key
        // listed here can still give null from getValue.
        return properties.keySet();
    }

    /** {@inheritDoc} */
    @Override
    protected String getConfiguratorName() {
        return "Bean";
    }
}
