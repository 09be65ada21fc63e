/*
 * Describes the configuration MBean to WebLogic's bean introspection by building java.beans
 * descriptors: one bean descriptor, a property descriptor for each configuration attribute, and
 * method and event-set descriptors. buildPropertyDescriptors adds a property only when its name is
 * not already a key of the shared map. It builds the property from the getter and, unless the
 * inherited readOnly flag is set, the setter of EcasIdentityAsserterV2MBean. It then tags the
 * property with description, default, legal-value and other named attributes, and finally hands
 * the same map to the superclass. The readOnly flag chosen through the constructor decides which
 * properties get write methods and which method-info helpers run.
 */
package eu.zalsatro.digit.ecas.client.j2ee.weblogic;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.util.Map;
import java.util.Properties;

import weblogic.management.security.authentication.IdentityAsserterMBeanImplBeanInfo;

/**
 * EcasIdentityAsserterV2MBeanImplBeanInfo extends the abstract class weblogic.management.security.authentication.IdentityAsserterMBeanImplBeanInfo
 */
public class EcasIdentityAsserterV2MBeanImplBeanInfo extends IdentityAsserterMBeanImplBeanInfo {

    /**
     * Passes readOnly and targetVersion up unchanged. readOnly is the inherited flag that the
     * build methods below read to decide whether setters are attached and whether the collection
     * and factory helpers run. The throws clause is needed because the superclass constructor
     * itself declares IntrospectionException.
     */
    public EcasIdentityAsserterV2MBeanImplBeanInfo(boolean readOnly, String targetVersion) throws IntrospectionException {
        // Must be the first statement, so the inherited readOnly flag is set by the superclass
        // before any of this class's code reads it.
        super(readOnly, targetVersion);
    }

    /**
     * Relies on the superclass no-arg constructor, so readOnly and the target version keep
     * whatever values that constructor gives them. IntrospectionException is declared because that
     * implicit super call can throw it.
     */
    public EcasIdentityAsserterV2MBeanImplBeanInfo() throws IntrospectionException {}

    /**
     * Raw Class constant used as the fallback bean class when the implementation class cannot be
     * loaded. The property descriptors below name EcasIdentityAsserterV2MBean.class directly,
     * which is the same class object. Changing this constant alone would therefore not move the
     * property lookups.
     */
    public static final Class INTERFACE_CLASS = EcasIdentityAsserterV2MBean.class;

    /**
     * Builds the single bean-level descriptor. It prefers the implementation class as the
     * described bean and degrades to the MBean interface when that class is unavailable. It then
     * attaches the package, interface name and the HTML description text as named attributes. It
     * returns a new descriptor on every call and keeps no state in fields.
     */
    protected BeanDescriptor buildBeanDescriptor() {
        // Starts as null, but both the try and the catch branch assign it, so it is never null by
        // the time the BeanDescriptor is created.
        Class beanClass = null;
        try {
            // Class.forName with one argument also initializes the class, so the implementation's
            // static initializers run here. The name is a literal and must be updated by hand if
            // the implementation class is renamed or moved. Otherwise the lookup silently falls
            // into the catch branch.
            beanClass = Class.forName("eu.zalsatro.digit.ecas.client.j2ee.weblogic.EcasIdentityAsserterV2MBeanImpl");
        } catch (Throwable ignore) {
            // The catch takes any Throwable, so a missing class, a linkage error or a failing
            // static initializer all end with the interface class being described instead of the
            // implementation. Nothing is logged or rethrown.
            beanClass = INTERFACE_CLASS;
        }
        // The second argument is the customizer class. Passing null means no customizer is
        // attached to this bean.
        BeanDescriptor beanDescriptor = new BeanDescriptor(beanClass, null);
        // Marks the bean as a whole with dynamic TRUE. Every property below is instead tagged
        // dynamic FALSE individually.
        beanDescriptor.setValue("dynamic",
                                Boolean.TRUE);
        // The package attribute is a plain string and must stay equal to the package declared at
        // the top. It is not derived from beanClass.
        beanDescriptor.setValue("package",
                                "eu.zalsatro.digit.ecas.client.j2ee.weblogic");
        // Wrapping the literal in new String and calling intern() returns the pooled instance
        // equal to the literal itself, so description ends up as the canonical string. The text is
        // HTML markup and is stored as-is.
        String description = (new String("<p>This MBean represents configuration information for the ECAS Identity Assertion V2 provider.</p><h3>ECAS Identity Assertion V2 provider.</h3> <p>This is provider implements the new V2 security provider interfaces especially the new ServletAuthenticationFilter. It allows to configure Ecas authentication using only one server JAR. See also the <a href=\"http://forge.example/modules/xfmod/project/?ecas\">ECAS forge on CITnet</a>. </p> ")).intern();
        // The same string goes to both the standard short description and the custom description
        // attribute, so readers of either key see identical text.
        beanDescriptor.setShortDescription(description);
        beanDescriptor.setValue("description",
                                description);
        // Must name the same type as INTERFACE_CLASS and as the class passed to every
        // PropertyDescriptor below. It is a literal, so a rename of the interface has to be
        // repeated here.
        beanDescriptor.setValue("interfaceclassname",
                                "eu.zalsatro.digit.ecas.client.j2ee.weblogic.EcasIdentityAsserterV2MBean");
        // Flag attribute stored on the bean descriptor as a Boolean, alongside dynamic. Nothing in
        // this class reads it back.
        beanDescriptor.setValue("generatedByWLSInfoBinder",
                                Boolean.TRUE);


        // The caller receives a fully populated descriptor. Later calls build a fresh one rather
        // than reusing this instance.
        return beanDescriptor;
    }


    /**
     * Fills the raw map, keyed by property name with PropertyDescriptor values. Every block
     * follows the same pattern: skip if the key exists, build against the interface getter and
     * optional setter, put it into the map, then set named attributes on the stored object. The
     * blocks run in case-sensitive ASCII order of property names, for example ReSubmitPosts before
     * Realm, and none reads another's result. The superclass is called last with the same map, so
     * it sees every entry added here.
     */
    @Override
    protected void buildPropertyDescriptors(Map descriptors) throws IntrospectionException {

        // Reused by every block. Each block reassigns it before use, so no value carries over from
        // one property to the next.
        PropertyDescriptor currentResult = null;
        // The containsKey guard means an entry already present under this name is left untouched.
        // A descriptor placed in the map before this method runs wins over the one built here, and
        // calling the method twice on the same map adds nothing the second time.
        if (!descriptors.containsKey("AcceptStrengths")) {
            // Getter names are always get followed by the exact property name. PropertyDescriptor
            // looks this method up by name on the interface, so the interface must declare
            // getAcceptStrengths or construction throws IntrospectionException.
            String getterName = "getAcceptStrengths";
            String setterName = null;

            // When the inherited readOnly flag is true, setterName stays null and the descriptor
            // gets no write method, so the property is exposed as read-only. With readOnly false
            // the interface must also declare a matching setter, or construction fails.
            if (!readOnly) {
                setterName = "setAcceptStrengths";
            }
            // The java.beans constructor resolves the read method from getterName and the write
            // method from setterName when it is not null. It infers the property type from the
            // getter's return type and throws IntrospectionException when a named method is
            // missing or the types disagree. That exception propagates out of this method and
            // stops the remaining blocks.
            currentResult = new PropertyDescriptor("AcceptStrengths", EcasIdentityAsserterV2MBean.class,
                                                   getterName,
                                                   setterName);
            // The descriptor is put into the map before its attributes are set. Because the map
            // holds a reference to the same object, the setValue calls that follow still appear on
            // the stored entry.
            descriptors.put("AcceptStrengths",
                            currentResult);
            // Named attributes set through setValue live in the descriptor's own attribute table.
            // The description values are HTML fragments and are stored verbatim.
            currentResult.setValue("description",
                                   "<p>Default value for the accepted levels of strength (comma-separated list). E.g.: PASSWORD, PASSWORD_SMS, PASSWORD_TOKEN, CLIENT_CERT (BASIC for a mockup). </p> ");
            // The default is one comma-separated string with no spaces, holding four tokens:
            // PASSWORD, PASSWORD_SMS, PASSWORD_TOKEN and CLIENT_CERT. No legalValues attribute is
            // attached, because any subset is allowed. The description lists the same four tokens
            // plus a fifth that is not in the default.
            setPropertyDescriptorDefault(currentResult,
                                         "PASSWORD,PASSWORD_SMS,PASSWORD_TOKEN,CLIENT_CERT");
            // Every property in this method is tagged dynamic FALSE, in contrast to the bean
            // descriptor, which is tagged TRUE.
            currentResult.setValue("dynamic",
                                   Boolean.FALSE);
            // Most properties carry an empty owner string. Name is the only block here that sets a
            // non-empty owner, and Realm sets none at all.
            currentResult.setValue("owner",
                                   "");
        }
        // Same guard pattern as above. The value is a comma-separated list, and the description
        // names three accepted tokens: SERVICE, PROXY and DESKTOP.
        if (!descriptors.containsKey("AcceptedTicketTypes")) {
            String getterName = "getAcceptedTicketTypes";
            String setterName = null;

            if (!readOnly) {
                setterName = "setAcceptedTicketTypes";
            }
            currentResult = new PropertyDescriptor("AcceptedTicketTypes", EcasIdentityAsserterV2MBean.class,
                                                   getterName,
                                                   setterName);
            descriptors.put("AcceptedTicketTypes",
                            currentResult);
            currentResult.setValue("description",
                                   "<p>Default value for the comma-separated list of ECAS ticket-types that are accepted. Legal values are SERVICE,PROXY,DESKTOP for ServiceTickets, ProxyTickets and DesktopTickets.</p> ");
            // The default enables only two of the three tokens the description names. DESKTOP has
            // to be added explicitly, for example by writing SERVICE,PROXY,DESKTOP.
            setPropertyDescriptorDefault(currentResult,
                                         "SERVICE,PROXY");
            currentResult.setValue("dynamic",
                                   Boolean.FALSE);
            currentResult.setValue("owner",
                                   "");
        }
        // ActiveTypes and SupportedTypes are the only two blocks that store a String array as
        // their default. They set the default attribute directly rather than passing the value
        // through setPropertyDescriptorDefault.
        if (!descriptors.containsKey("ActiveTypes")) {
            String getterName = "getActiveTypes";
            String setterName = null;

            if (!readOnly) {
                setterName = "setActiveTypes";
            }
            currentResult = new PropertyDescriptor("ActiveTypes", EcasIdentityAsserterV2MBean.class,
                                                   getterName,
                                                   setterName);
            descriptors.put("ActiveTypes",
                            currentResult);
            currentResult.setValue("description",
                                   "<p>The token types active for this ECAS Identity Assertion V2 provider.</p> ");
            // A new four-element array literal is created here. SupportedTypes below builds its
            // own array with the same four entries, so the two defaults are equal in content but
            // are separate objects.
            currentResult.setValue("default",
                                   new String[]{"ECAS", "ECAS_TICKET", "ECAS_SIGNATURE", "ECAS_TRANSACTION"});
            currentResult.setValue("dynamic",
                                   Boolean.FALSE);
            currentResult.setValue("owner",
                                   "");
        }
        // Boolean-valued property whose default and legal values are all strings. Its description
        // says to keep it true unless clients cannot hold cookie-based sessions.
        if (!descriptors.containsKey("AdvancedHttpSessionManagement")) {
            String getterName = "getAdvancedHttpSessionManagement";
            String setterName = null;

            if (!readOnly) {
                setterName = "setAdvancedHttpSessionManagement";
            }
            currentResult = new PropertyDescriptor("AdvancedHttpSessionManagement", EcasIdentityAsserterV2MBean.class,
                                                   getterName,
                                                   setterName);
            descriptors.put("AdvancedHttpSessionManagement",
                            currentResult);
            currentResult.setValue("description",
                                   "<p>The advancedHttpSessionManagement property controls whether HTTP state management through the establishment of the HttpSession is mandatory. If true, the ECAS Client will take appropriate care to enforce that a valid HttpSession is created and maintained. Otherwise, these actions are not undertaken. You should let this value to true unless your end-users are only Web service clients unable to maintain cookie-based HttpSessions. Optional. Default value is true.</p> ");
            // The default is the string true, not a Boolean object, matching the string entries in
            // legalValues just below.
            setPropertyDescriptorDefault(currentResult,
                                         "true");
            // legalValues is an Object array of strings. The default set above must stay one of
            // these entries, and here true is the first.
            currentResult.setValue("legalValues",
                                   new Object[]{"true", "false"});
            currentResult.setValue("dynamic",
                                   Boolean.FALSE);
            currentResult.setValue("owner",
                                   "");
        }
        // Security-level property with a closed set of values. Its legal list differs from
        // AssuranceLevel's only in the last entry.
        if (!descriptors.containsKey("ApplicationSecurityLevel")) {
            String getterName = "getApplicationSecurityLevel";
            String setterName = null;

            if (!readOnly) {
                setterName = "setApplicationSecurityLevel";
            }
            currentResult = new PropertyDescriptor("ApplicationSecurityLevel", EcasIdentityAsserterV2MBean.class,
                                                   getterName,
                                                   setterName);
            descriptors.put("ApplicationSecurityLevel",
                            currentResult);
            currentResult.setValue("description",
                                   "<p>Default value for the minimum level of security applications deployed on this server require.</p> ");
            // The default NO_SECURITY is the last and lowest entry of the legal list below, so out
            // of the box applications demand no minimum level.
            setPropertyDescriptorDefault(currentResult,
                                         "NO_SECURITY");
            // Ordered from TOP down to NO_SECURITY. Any new default must be taken from this list.
            currentResult.setValue("legalValues",
                                   new Object[]{"TOP", "HIGH", "MEDIUM", "LOW", "NO_SECURITY"});
            currentResult.setValue("dynamic",
                                   Boolean.FALSE);
            currentResult.setValue("owner",
                                   "");
        }
        // Closed-set property like ApplicationSecurityLevel, but its lowest value is NO_ASSURANCE
        // instead of NO_SECURITY.
        if (!descriptors.containsKey("AssuranceLevel")) {
            String getterName = "getAssuranceLevel";
            String setterName = null;

            if (!readOnly) {
                setterName = "setAssuranceLevel";
            }
            currentResult = new PropertyDescriptor("AssuranceLevel", EcasIdentityAsserterV2MBean.class,
                                                   getterName,
                                                   setterName);
            descriptors.put("AssuranceLevel",
                            currentResult);
            currentResult.setValue("description",
                                   "<p>Default value for the minimum level of assurance users must possess to be granted access.</p> ");
            // The default TOP is the highest entry in the legal list below, the opposite end from
            // ApplicationSecurityLevel's default.
            setPropertyDescriptorDefault(currentResult,
                                         "TOP");
            // The five legal values run from TOP down to NO_ASSURANCE, and the default TOP set
            // just above must remain among them.
            currentResult.setValue("legalValues",
                                   new Object[]{"TOP", "HIGH", "MEDIUM", "LOW", "NO_ASSURANCE"});
            currentResult.setValue("dynamic",
                                   Boolean.FALSE);
            currentResult.setValue("owner",
                                   "");
        }
        // Comma-separated list property with no default attribute at all. Readers of the default
        // therefore get nothing for it.
        if (!descriptors.containsKey("AuthEventListeners")) {
            String getterName = "getAuthEventListeners";
            String setterName = null;

            if (!readOnly) {
                setterName = "setAuthEventListeners";
            }
            currentResult = new PropertyDescriptor("AuthEventListeners", EcasIdentityAsserterV2MBean.class,
                                                   getterName,
                                                   setterName);
            descriptors.put("AuthEventListeners",
                            currentResult);
            currentResult.setValue("description",
                                   "<p>Default value for the comma-separated list of AuthEventListeners, if any.</p> ");

            currentResult.setValue("dynamic",
                                   Boolean.FALSE);
            currentResult.setValue("owner",
                                   "");
        }
        // Plural list of proxy service URLs. The deprecated singular AuthorizedProxy below is
        // described as overriding it when set.
        if (!descriptors.containsKey("AuthorizedProxies")) {
            String getterName = "getAuthorizedProxies";
            String setterName = null;

            if (!readOnly) {
                setterName = "setAuthorizedProxies";
            }
            currentResult = new PropertyDescriptor("AuthorizedProxies", EcasIdentityAsserterV2MBean.class,
                                                   getterName,
                                                   setterName);
            descriptors.put("AuthorizedProxies",
                            currentResult);
            currentResult.setValue("description",
                                   "<p>Default value for the comma-separated list of ECAS Proxy application service URLs authorized to access ECAS-protected resources on this server. </p> ");

            currentResult.setValue("dynamic",
                                   Boolean.FALSE);
            currentResult.setValue("owner",
                                   "");
        }
        // Singular proxy property that the description marks as deprecated and as taking
        // precedence over AuthorizedProxies when specified.
        if (!descriptors.containsKey("AuthorizedProxy")) {
            String getterName = "getAuthorizedProxy";
            String setterName = null;

            if (!readOnly) {
                setterName = "setAuthorizedProxy";
            }
            currentResult = new PropertyDescriptor("AuthorizedProxy", EcasIdentityAsserterV2MBean.class,
                                                   getterName,
                                                   setterName);
            descriptors.put("AuthorizedProxy",
                            currentResult);
            // The description embeds escaped HTML entities such as &lt;i&gt;, so the markup is
            // stored as entity text inside the outer paragraph tag.
            currentResult.setValue("description",
                                   "<p>&lt;i&gt;&lt;b&gt;&lt;u&gt;Deprecated&lt;/u&gt;&lt;/b&gt;&lt;/i&gt; Default value for the one and only one ECAS Proxy application service URL authorized to access ECAS-protected resources on this server. &lt;u&gt;Please note&lt;/u&gt; that, if specified, this historical CAS property overrides the ECAS '&lt;code&gt;AuthorizedProxies&lt;/code&gt;' property (which is then ignored). </p> ");
            // The deprecated attribute holds a single space rather than an empty string. Code that
            // only tests whether the attribute is present treats this property as deprecated.
            currentResult.setValue("deprecated",
                                   " ");
            currentResult.setValue("dynamic",
                                   Boolean.FALSE);
            currentResult.setValue("owner",
                                   "");
        }
        // No setter is ever attached to this property, whatever readOnly says. setterName stays
        // null, so it is always read-only.
        if (!descriptors.containsKey("Base64DecodingRequired")) {
            String getterName = "getBase64DecodingRequired";
            String setterName = null;

            // Built with setterName null in every case, so only the interface getter needs to
            // exist for this property.
            currentResult = new PropertyDescriptor("Base64DecodingRequired", EcasIdentityAsserterV2MBean.class,
                                                   getterName,
                                                   setterName);
            descriptors.put("Base64DecodingRequired",
                            currentResult);
            currentResult.setValue("description",
                                   "<p>Base64 decoding is not required for the ECAS Identity Assertion V2 provider.</p> ");
            // Unlike most boolean-like properties here, the default is a Boolean object rather
            // than the string false. new Boolean always allocates a fresh object equal to
            // Boolean.FALSE.
            setPropertyDescriptorDefault(currentResult,
                                         new Boolean(false));
            currentResult.setValue("dynamic",
                                   Boolean.FALSE);
            currentResult.setValue("owner",
                                   "");
        }
        // Optional URL prefix with no default. The description says it is prepended to
        // ProxyCallbackUrl and SingleLogoutCallbackUrl when those are relative.
        if (!descriptors.containsKey("BaseCallbackUrl")) {
            String getterName = "getBaseCallbackUrl";
            String setterName = null;

            if (!readOnly) {
                setterName = "setBaseCallbackUrl";
            }
            currentResult = new PropertyDescriptor("BaseCallbackUrl", EcasIdentityAsserterV2MBean.class,
                                                   getterName,
                                                   setterName);
            descriptors.put("BaseCallbackUrl",
                            currentResult);
            currentResult.setValue("description",
                                   "<p>The prefix to append to other callback URL properties when they are set as relative URLs. Applies to ProxyCallbackUrl and SingleLogoutCallbackUrl. Optional. For Clustered environments without HttpSession replication. </p> ");

            currentResult.setValue("dynamic",
                                   Boolean.FALSE);
            currentResult.setValue("owner",
                                   "");
        }
        // Relative-URL property. The description says a relative value is prefixed with
        // EcasBaseUrl.
        if (!descriptors.containsKey("CertificateRevocationUrl")) {
            String getterName = "getCertificateRevocationUrl";
            String setterName = null;

            if (!readOnly) {
                setterName = "setCertificateRevocationUrl";
            }
            currentResult = new PropertyDescriptor("CertificateRevocationUrl", EcasIdentityAsserterV2MBean.class,
                                                   getterName,
                                                   setterName);
            descriptors.put("CertificateRevocationUrl",
                            currentResult);
            currentResult.setValue("description",
                                   "<p>Default value for the ECAS Server CertificateValidation URL where to validate certificates used to perform ECAS signatures, set as if inside the European Commission. If a relative URL is specified, the value of the EcasBaseUrl MBeanAttribute is used as prefix. </p> ");
            // The default is relative and starts with a slash. Resolved against EcasBaseUrl's
            // default, it becomes that base followed by /cas/signature/certValidate.
            setPropertyDescriptorDefault(currentResult,
                                         "/cas/signature/certValidate");

            currentResult.setValue("dynamic",
                                   Boolean.FALSE);
            currentResult.setValue("owner",
                                   "");
        }
        // Interval property whose description gives three cases: -1 means never reload, 0 means
        // check on every call, and a positive value means check at most that often.
        if (!descriptors.containsKey("ConfigFileReloadingCheckIntervalMillis")) {
            String getterName = "getConfigFileReloadingCheckIntervalMillis";
            String setterName = null;

            if (!readOnly) {
                setterName = "setConfigFileReloadingCheckIntervalMillis";
            }
            currentResult = new PropertyDescriptor("ConfigFileReloadingCheckIntervalMillis", EcasIdentityAsserterV2MBean.class,
                                                   getterName,
                                                   setterName);
            descriptors.put("ConfigFileReloadingCheckIntervalMillis",
                            currentResult);
            currentResult.setValue("description",
                                   "<p>Configures the check interval in milliseconds of the reloading of the configuration file. A value of -1 means the file is never checked thus never reloaded. A value of 0 means the file is always checked and reloaded without delay ie the file system is always checked for every call. Any positive value means the file is cached and checked only after a delay up to the specified amount of milliseconds. The default value is 60000 meaning the file is checked on the filesystem every minute.</p> ");
            // Stored as the string 60000 rather than a number. At 1000 ms per second that is a
            // 60-second check interval, matching the every-minute wording in the description.
            setPropertyDescriptorDefault(currentResult,
                                         "60000");

            currentResult.setValue("dynamic",
                                   Boolean.FALSE);
            currentResult.setValue("owner",
                                   "");
        }
        // Class-name property with no default. The description names the interface its value is
        // expected to implement.
        if (!descriptors.containsKey("ConfigurationAdapterSelector")) {
            String getterName = "getConfigurationAdapterSelector";
            String setterName = null;

            if (!readOnly) {
                setterName = "setConfigurationAdapterSelector";
            }
            currentResult = new PropertyDescriptor("ConfigurationAdapterSelector", EcasIdentityAsserterV2MBean.class,
                                                   getterName,
                                                   setterName);
            descriptors.put("ConfigurationAdapterSelector",
                            currentResult);
            currentResult.setValue("description",
                                   "<p>Default implementation for the eu.zalsatro.digit.ecas.client.configuration.ConfigurationAdapterSelector interface.</p> ");

            currentResult.setValue("dynamic",
                                   Boolean.FALSE);
            currentResult.setValue("owner",
                                   "");
        }
        // Optional identifier with no default value attached.
        if (!descriptors.containsKey("ConfigurationId")) {
            String getterName = "getConfigurationId";
            String setterName = null;

            if (!readOnly) {
                setterName = "setConfigurationId";
            }
            currentResult = new PropertyDescriptor("ConfigurationId", EcasIdentityAsserterV2MBean.class,
                                                   getterName,
                                                   setterName);
            descriptors.put("ConfigurationId",
                            currentResult);
            currentResult.setValue("description",
                                   "<p>This ECAS client configuration &lt;i&gt;unique&lt;/i&gt; &lt;b&gt;id&lt;/b&gt;. (Optional). It can be used to retrieve this configuration from non-Web parts of your application. </p> ");

            currentResult.setValue("dynamic",
                                   Boolean.FALSE);
            currentResult.setValue("owner",
                                   "");
        }
        // Property whose value is a chain of sources joined by <<. According to its own
        // description, each later link overrides properties defined by the earlier ones.
        if (!descriptors.containsKey("ConfigurationOrder")) {
            String getterName = "getConfigurationOrder";
            String setterName = null;

            if (!readOnly) {
                setterName = "setConfigurationOrder";
            }
            currentResult = new PropertyDescriptor("ConfigurationOrder", EcasIdentityAsserterV2MBean.class,
                                                   getterName,
                                                   setterName);
            descriptors.put("ConfigurationOrder",
                            currentResult);
            // The description text escapes < as &amp;lt; inside &lt;code&gt; markup, so the chain
            // operator is double-encoded in the stored string.
            currentResult.setValue("description",
                                   "<p>Defines the configuration order to use. '&lt;code&gt;mbean&lt;/code&gt;' means the EcasIdentityAsserter MBean, '&lt;code&gt;file&lt;/code&gt;' means the external configuration file (usually called &lt;code&gt;ecas-config.xml&lt;/code&gt; or &lt;code&gt;ecas-config.properties&lt;/code&gt;), '&lt;code&gt;descriptor&lt;/code&gt;' means the resource or deployment descriptor (such as web.xml), '&lt;code&gt;&amp;lt;&amp;lt;&lt;/code&gt;' means '&lt;i&gt;overridden by&lt;/i&gt;'. The default configuration chain order is '&lt;code&gt;mbean &amp;lt;&amp;lt; file &amp;lt;&amp;lt; descriptor&lt;/code&gt;', which means first the MBean configuration, then the external file, then the deployment descriptor, each time overriding already defined properties. Hence, with the default value, the deployment descriptor takes precedence over the external file, and the external file takes precedence over the MBean. Another useful configuration for single-application domains is '&lt;code&gt;file &amp;lt;&amp;lt; descriptor &amp;lt;&amp;lt; mbean&lt;/code&gt;', where it is the MBean that prevails instead of the descriptor, e.g. for single-application domains where all properties are known by the WebLogic Domain Administrator. </p> ");
            // The default chain holds four links, mbean, file, descriptor and dependencyInjection,
            // separated by space-padded <<. Read by the rule in the description,
            // dependencyInjection is the last link and is applied on top of the other three.
            setPropertyDescriptorDefault(currentResult,
                                         "mbean << file << descriptor << dependencyInjection");

            currentResult.setValue("dynamic",
                                   Boolean.FALSE);
            currentResult.setValue("owner",
                                   "");
        }
        // Timeout property expressed in milliseconds according to its description.
        if (!descriptors.containsKey("ConnectionTimeout")) {
            String getterName = "getConnectionTimeout";
            String setterName = null;

            if (!readOnly) {
                setterName = "setConnectionTimeout";
            }
            currentResult = new PropertyDescriptor("ConnectionTimeout", EcasIdentityAsserterV2MBean.class,
                                                   getterName,
                                                   setterName);
            descriptors.put("ConnectionTimeout",
                            currentResult);
            currentResult.setValue("description",
                                   "<p>Default value for the timeout of SSL connections in milliseconds.</p> ");
            // The string default 60000 means a 60-second timeout, the same figure as
            // ConfigFileReloadingCheckIntervalMillis but stored independently.
            setPropertyDescriptorDefault(currentResult,
                                         "60000");
            currentResult.setValue("dynamic",
                                   Boolean.FALSE);
            currentResult.setValue("owner",
                                   "");
        }
        // Closed-set property whose description attribute carries placeholder text rather than
        // HTML.
        if (!descriptors.containsKey("ControlFlag")) {
            String getterName = "getControlFlag";
            String setterName = null;

            if (!readOnly) {
                setterName = "setControlFlag";
            }
            currentResult = new PropertyDescriptor("ControlFlag", EcasIdentityAsserterV2MBean.class,
                                                   getterName,
                                                   setterName);
            descriptors.put("ControlFlag",
                            currentResult);
            currentResult.setValue("description",
                                   "No description provided. ");
            // The default REQUISITE is the last of the four legal values listed below.
            setPropertyDescriptorDefault(currentResult,
                                         "REQUISITE");
            // The four legal values are OPTIONAL, SUFFICIENT, REQUIRED and REQUISITE. The default
            // above must remain one of them.
            currentResult.setValue("legalValues",
                                   new Object[]{"OPTIONAL", "SUFFICIENT", "REQUIRED", "REQUISITE"});
            currentResult.setValue("dynamic",
                                   Boolean.FALSE);
            currentResult.setValue("owner",
                                   "");
        }
        // Always read-only: setterName is never assigned, so readOnly has no effect on this
        // property.
        if (!descriptors.containsKey("Description")) {
            String getterName = "getDescription";
            String setterName = null;

            currentResult = new PropertyDescriptor("Description", EcasIdentityAsserterV2MBean.class,
                                                   getterName,
                                                   setterName);
            descriptors.put("Description",
                            currentResult);
            currentResult.setValue("description",
                                   "<p>A short description of this ECAS Identity Assertion V2 provider.</p> ");
            // The two string literals are joined at compile time. The suffix equals the Version
            // property's default, so the two defaults must be updated together to keep them
            // matching.
            setPropertyDescriptorDefault(currentResult,
                                         "ECAS Identity Assertion V2 Provider " + "4.26");
            currentResult.setValue("dynamic",
                                   Boolean.FALSE);
            currentResult.setValue("owner",
                                   "");
        }
        // Base URL that the description says is used to resolve every relative server URL
        // property. Per the description, an empty value means only absolute URLs are valid.
        if (!descriptors.containsKey("EcasBaseUrl")) {
            String getterName = "getEcasBaseUrl";
            String setterName = null;

            if (!readOnly) {
                setterName = "setEcasBaseUrl";
            }
            currentResult = new PropertyDescriptor("EcasBaseUrl", EcasIdentityAsserterV2MBean.class,
                                                   getterName,
                                                   setterName);
            descriptors.put("EcasBaseUrl",
                            currentResult);
            currentResult.setValue("description",
                                   "<p>Default value for the ECAS server base URL, which is used as prefix to any relative ECAS server URL specified in the configuration, set as if inside the European Commission. If empty, only absolute URLs are valid in the configuration. </p> ");
            // The host and port in this default are the same as the defaults of
            // EcasServerDirectHostName and EcasServerDirectOneWaySslPort. For example, LoginUrl's
            // default of /cas/login resolves to this base followed by /cas/login.
            setPropertyDescriptorDefault(currentResult,
                                         "https://auth-server.example:7002");

            currentResult.setValue("dynamic",
                                   Boolean.FALSE);
            currentResult.setValue("owner",
                                   "");
        }
        if (!descriptors.containsKey("EcasServerDirectHostName")) {
            String getterName = "getEcasServerDirectHostName";
            String setterName = null;

            if (!readOnly) {
                setterName = "setEcasServerDirectHostName";
            }
            currentResult = new PropertyDescriptor("EcasServerDirectHostName", EcasIdentityAsserterV2MBean.class,
                                                   getterName,
                                                   setterName);
            descriptors.put("EcasServerDirectHostName",
                            currentResult);
            currentResult.setValue("description",
                                   "<p>The value for the name of the host of the ECAS server for direct connections (without reverse proxy). Default value is \"auth-server.example\"</p> ");
            // The host name default is a plain string with no scheme or port. It repeats the host
            // part of EcasBaseUrl's default.
            setPropertyDescriptorDefault(currentResult,
                                         "auth-server.example");

            currentResult.setValue("dynamic",
                                   Boolean.FALSE);
            currentResult.setValue("owner",
                                   "");
        }
        if (!descriptors.containsKey("EcasServerDirectOneWaySslPort")) {
            String getterName = "getEcasServerDirectOneWaySslPort";
            String setterName = null;

            if (!readOnly) {
                setterName = "setEcasServerDirectOneWaySslPort";
            }
            currentResult = new PropertyDescriptor("EcasServerDirectOneWaySslPort", EcasIdentityAsserterV2MBean.class,
                                                   getterName,
                                                   setterName);
            descriptors.put("EcasServerDirectOneWaySslPort",
                            currentResult);
            currentResult.setValue("description",
                                   "<p>The value for the One-Way SSL port of the ECAS server for direct connections (without reverse proxy). Default value is \"7002\"</p> ");
            // The port is stored as the string 7002. It matches the port inside EcasBaseUrl's
            // default, whereas the two-way port below is 7003.
            setPropertyDescriptorDefault(currentResult,
                                         "7002");

            currentResult.setValue("dynamic",
                                   Boolean.FALSE);
            currentResult.setValue("owner",
                                   "");
        }
        if (!descriptors.containsKey("EcasServerDirectTwoWaySslPort")) {
            String getterName = "getEcasServerDirectTwoWaySslPort";
            String setterName = null;

            if (!readOnly) {
                setterName = "setEcasServerDirectTwoWaySslPort";
            }
            currentResult = new PropertyDescriptor("EcasServerDirectTwoWaySslPort", EcasIdentityAsserterV2MBean.class,
                                                   getterName,
                                                   setterName);
            descriptors.put("EcasServerDirectTwoWaySslPort",
                            currentResult);
            currentResult.setValue("description",
                                   "<p>The value for the Two-Way SSL port of the ECAS server for direct connections (without reverse proxy). Default value is \"7003\"</p> ");
            // The two-way port default 7003 is one above the one-way default 7002. Both are
            // strings and neither is checked against the other.
            setPropertyDescriptorDefault(currentResult,
                                         "7003");

            currentResult.setValue("dynamic",
                                   Boolean.FALSE);
            currentResult.setValue("owner",
                                   "");
        }
        // Reverse-proxy host with no default attribute. Its description states there is no reverse
        // proxy host by default.
        if (!descriptors.containsKey("EcasServerReverseProxyHostName")) {
            String getterName = "getEcasServerReverseProxyHostName";
            String setterName = null;

            if (!readOnly) {
                setterName = "setEcasServerReverseProxyHostName";
            }
            currentResult = new PropertyDescriptor("EcasServerReverseProxyHostName", EcasIdentityAsserterV2MBean.class,
                                                   getterName,
                                                   setterName);
            descriptors.put("EcasServerReverseProxyHostName",
                            currentResult);
            currentResult.setValue("description",
                                   "<p>The value for the name of the reverse proxy host in front of the ECAS server for proxied connections. No default value (no reverse proxy host).</p> ");

            currentResult.setValue("dynamic",
                                   Boolean.FALSE);
            currentResult.setValue("owner",
                                   "");
        }
        // Reverse-proxy port with no default attribute, paired with EcasServerReverseProxyHostName
        // above.
        if (!descriptors.containsKey("EcasServerReverseProxyPort")) {
            String getterName = "getEcasServerReverseProxyPort";
            String setterName = null;

            if (!readOnly) {
                setterName = "setEcasServerReverseProxyPort";
            }
            currentResult = new PropertyDescriptor("EcasServerReverseProxyPort", EcasIdentityAsserterV2MBean.class,
                                                   getterName,
                                                   setterName);
            descriptors.put("EcasServerReverseProxyPort",
                            currentResult);
            currentResult.setValue("description",
                                   "<p>The value for the port of the reverse proxy in front of the ECAS server for proxied connections. No default value (no reverse proxy port).</p> ");

            currentResult.setValue("dynamic",
                                   Boolean.FALSE);
            currentResult.setValue("owner",
                                   "");
        }
        // String-array property listing context roots whose requests bypass this authentication,
        // according to its description.
        if (!descriptors.containsKey("ExcludedContextPaths")) {
            String getterName = "getExcludedContextPaths";
            String setterName = null;

            if (!readOnly) {
                setterName = "setExcludedContextPaths";
            }
            currentResult = new PropertyDescriptor("ExcludedContextPaths", EcasIdentityAsserterV2MBean.class,
                                                   getterName,
                                                   setterName);
            descriptors.put("ExcludedContextPaths",
                            currentResult);
            currentResult.setValue("description",
                                   "<p>Array of Strings representing the list of Web application context roots that bypass ECAS authentication. These web apps will provide their own authentication methods and won't use ECAS at all. By default, no application is configured to bypass ECAS authentication. You could specify e.g. \"/console\",\"/logs\" to bypass ECAS for the /console and the /logs applications. </p> ");


            // No default value is set here. The defaultValueNull attribute instead records
            // explicitly that the default is null, so no context path is excluded unless one is
            // configured.
            currentResult.setValue("defaultValueNull",
                                   Boolean.TRUE);
            currentResult.setValue("dynamic",
                                   Boolean.FALSE);
            currentResult.setValue("owner",
                                   "");
        }
        // Class-name property with no default attached. The description names the interface its
        // value is expected to implement.
        if (!descriptors.containsKey("ExtendedUserDetailsTypeMapper")) {
            String getterName = "getExtendedUserDetailsTypeMapper";
            String setterName = null;

            if (!readOnly) {
                setterName = "setExtendedUserDetailsTypeMapper";
            }
            currentResult = new PropertyDescriptor("ExtendedUserDetailsTypeMapper", EcasIdentityAsserterV2MBean.class,
                                                   getterName,
                                                   setterName);
            descriptors.put("ExtendedUserDetailsTypeMapper",
                            currentResult);
            currentResult.setValue("description",
                                   "<p>Default implementation for the eu.zalsatro.digit.ecas.client.validation.ExtendedUserDetailsTypeMapper interface.</p> ");

            currentResult.setValue("dynamic",
                                   Boolean.FALSE);
            currentResult.setValue("owner",
                                   "");
        }
        // Class-name property with no default. Per its description, it adds application groups to
        // authenticated Subjects.
        if (!descriptors.containsKey("ExtraGroupHandler")) {
            String getterName = "getExtraGroupHandler";
            String setterName = null;

            if (!readOnly) {
                setterName = "setExtraGroupHandler";
            }
            currentResult = new PropertyDescriptor("ExtraGroupHandler", EcasIdentityAsserterV2MBean.class,
                                                   getterName,
                                                   setterName);
            descriptors.put("ExtraGroupHandler",
                            currentResult);
            currentResult.setValue("description",
                                   "<p>Default value for the eu.zalsatro.digit.ecas.client.validation.ExtraGroupHandlerIntf implementing class, if any. <br/> The ExtraGroupHandler lets you add your own application groups to ECAS-authenticated Subjects. </p> ");

            currentResult.setValue("dynamic",
                                   Boolean.FALSE);
            currentResult.setValue("owner",
                                   "");
        }
        // Comma-separated group list with no default attached.
        if (!descriptors.containsKey("Groups")) {
            String getterName = "getGroups";
            String setterName = null;

            if (!readOnly) {
                setterName = "setGroups";
            }
            currentResult = new PropertyDescriptor("Groups", EcasIdentityAsserterV2MBean.class,
                                                   getterName,
                                                   setterName);
            descriptors.put("Groups",
                            currentResult);
            currentResult.setValue("description",
                                   "<p>Default value for the comma-separated list of groups that are queried for authorization.</p> ");

            currentResult.setValue("dynamic",
                                   Boolean.FALSE);
            currentResult.setValue("owner",
                                   "");
        }
        // Class-name property with no default. NegotiatePrivateServiceTicket's description refers
        // to the redirector configured here.
        if (!descriptors.containsKey("HttpRedirector")) {
            String getterName = "getHttpRedirector";
            String setterName = null;

            if (!readOnly) {
                setterName = "setHttpRedirector";
            }
            currentResult = new PropertyDescriptor("HttpRedirector", EcasIdentityAsserterV2MBean.class,
                                                   getterName,
                                                   setterName);
            descriptors.put("HttpRedirector",
                            currentResult);
            currentResult.setValue("description",
                                   "<p>Default implementation for the eu.zalsatro.digit.ecas.client.http.HttpRedirector interface.</p> ");

            currentResult.setValue("dynamic",
                                   Boolean.FALSE);
            currentResult.setValue("owner",
                                   "");
        }
        // Relative-URL property resolved against EcasBaseUrl when it starts without a scheme, per
        // its description.
        if (!descriptors.containsKey("InitLoginUrl")) {
            String getterName = "getInitLoginUrl";
            String setterName = null;

            if (!readOnly) {
                setterName = "setInitLoginUrl";
            }
            currentResult = new PropertyDescriptor("InitLoginUrl", EcasIdentityAsserterV2MBean.class,
                                                   getterName,
                                                   setterName);
            descriptors.put("InitLoginUrl",
                            currentResult);
            currentResult.setValue("description",
                                   "<p>Default value for the ECAS server init login URL, set for application-to-application connection inside the European Commission. If a relative URL is specified, the value of the EcasBaseUrl MBeanAttribute is used as prefix. </p> ");
            // The relative default /cas/login/init sits under the same /cas prefix as every other
            // server URL default in this method.
            setPropertyDescriptorDefault(currentResult,
                                         "/cas/login/init");

            currentResult.setValue("dynamic",
                                   Boolean.FALSE);
            currentResult.setValue("owner",
                                   "");
        }
        // Signature-initiation URL. It is one of several /cas/signature paths, alongside
        // CertificateRevocationUrl, RetrieveSignatureUrl and SignatureUrl.
        if (!descriptors.containsKey("InitSignatureUrl")) {
            String getterName = "getInitSignatureUrl";
            String setterName = null;

            if (!readOnly) {
                setterName = "setInitSignatureUrl";
            }
            currentResult = new PropertyDescriptor("InitSignatureUrl", EcasIdentityAsserterV2MBean.class,
                                                   getterName,
                                                   setterName);
            descriptors.put("InitSignatureUrl",
                            currentResult);
            currentResult.setValue("description",
                                   "<p>Default value for the ECAS server URL where to initiate signature requests, set as if inside the European Commission. If a relative URL is specified, the value of the EcasBaseUrl MBeanAttribute is used as prefix. </p> ");
            setPropertyDescriptorDefault(currentResult,
                                         "/cas/signature/init");
            currentResult.setValue("dynamic",
                                   Boolean.FALSE);
            currentResult.setValue("owner",
                                   "");
        }
        // Class-name property with no default attached.
        if (!descriptors.containsKey("LoginDateValidator")) {
            String getterName = "getLoginDateValidator";
            String setterName = null;

            if (!readOnly) {
                setterName = "setLoginDateValidator";
            }
            currentResult = new PropertyDescriptor("LoginDateValidator", EcasIdentityAsserterV2MBean.class,
                                                   getterName,
                                                   setterName);
            descriptors.put("LoginDateValidator",
                            currentResult);
            currentResult.setValue("description",
                                   "<p>Default implementation for the eu.zalsatro.digit.ecas.client.validation.LoginDateValidatorIntf interface.</p> ");

            currentResult.setValue("dynamic",
                                   Boolean.FALSE);
            currentResult.setValue("owner",
                                   "");
        }
        // Login URL property. Its relative default /cas/login is a prefix of InitLoginUrl's
        // default /cas/login/init.
        if (!descriptors.containsKey("LoginUrl")) {
            String getterName = "getLoginUrl";
            String setterName = null;

            if (!readOnly) {
                setterName = "setLoginUrl";
            }
            currentResult = new PropertyDescriptor("LoginUrl", EcasIdentityAsserterV2MBean.class,
                                                   getterName,
                                                   setterName);
            descriptors.put("LoginUrl",
                            currentResult);
            currentResult.setValue("description",
                                   "<p>Default value for the ECAS server login URL, set for single-log-on inside the European Commission. If a relative URL is specified, the value of the EcasBaseUrl MBeanAttribute is used as prefix. </p> ");
            setPropertyDescriptorDefault(currentResult,
                                         "/cas/login");
            currentResult.setValue("dynamic",
                                   Boolean.FALSE);
            currentResult.setValue("owner",
                                   "");
        }
        // Pool-size property stored as a string default.
        if (!descriptors.containsKey("MaxConnections")) {
            String getterName = "getMaxConnections";
            String setterName = null;

            if (!readOnly) {
                setterName = "setMaxConnections";
            }
            currentResult = new PropertyDescriptor("MaxConnections", EcasIdentityAsserterV2MBean.class,
                                                   getterName,
                                                   setterName);
            descriptors.put("MaxConnections",
                            currentResult);
            currentResult.setValue("description",
                                   "<p>Default value for the maximum number of SSL connections to keep open in the SSL connection pool.</p> ");
            // The string 5 caps the pool at five open connections according to the description. No
            // legal range is attached, so nothing here rejects zero or negative values.
            setPropertyDescriptorDefault(currentResult,
                                         "5");

            currentResult.setValue("dynamic",
                                   Boolean.FALSE);
            currentResult.setValue("owner",
                                   "");
        }
        // Always read-only, and the only property here with a non-empty owner and a
        // VisibleToPartitions attribute.
        if (!descriptors.containsKey("Name")) {
            String getterName = "getName";
            String setterName = null;

            currentResult = new PropertyDescriptor("Name", EcasIdentityAsserterV2MBean.class,
                                                   getterName,
                                                   setterName);
            descriptors.put("Name",
                            currentResult);
            currentResult.setValue("description",
                                   " ");
            // The default name is a plain string. Nothing in this class derives it from the class
            // name.
            setPropertyDescriptorDefault(currentResult,
                                         "EcasIdentityAsserterV2");
            currentResult.setValue("dynamic",
                                   Boolean.FALSE);
            // Sets the owner attribute. The same key is written again further down with the same
            // value.
            currentResult.setValue("owner",
                                   "RealmAdministrator");
            // The partition-visibility attribute is set only on this property. Every other
            // property here leaves it unset.
            currentResult.setValue("VisibleToPartitions",
                                   "ALWAYS");
            // Rewrites owner with the value already stored above, so the final attribute is still
            // RealmAdministrator.
            currentResult.setValue("owner",
                                   "RealmAdministrator");
        }
        // String-valued boolean property with false as its default and two legal values.
        if (!descriptors.containsKey("NegotiatePrivateServiceTicket")) {
            String getterName = "getNegotiatePrivateServiceTicket";
            String setterName = null;

            if (!readOnly) {
                setterName = "setNegotiatePrivateServiceTicket";
            }
            currentResult = new PropertyDescriptor("NegotiatePrivateServiceTicket", EcasIdentityAsserterV2MBean.class,
                                                   getterName,
                                                   setterName);
            descriptors.put("NegotiatePrivateServiceTicket",
                            currentResult);
            currentResult.setValue("description",
                                   "<p>The negotiatePrivateServiceTicket property controls whether or not the ECAS ticket must be sent in the service URL or can be pre-negotiated when LoginRequestTransactions are enabled (via a configured HttpRedirector equal to eu.zalsatro.digit.ecas.client.http.DefaultHttpRedirector or eu.zalsatro.digit.ecas.client.http.BrowserPostRedirector). Optional. Default value is false.</p> ");
            // The default false means the ticket is not pre-negotiated unless this is enabled, per
            // the description.
            setPropertyDescriptorDefault(currentResult,
                                         "false");
            // The legal values are listed with false first, the opposite order from
            // AdvancedHttpSessionManagement and StrictSSLHostnameVerification.
            currentResult.setValue("legalValues",
                                   new Object[]{"false", "true"});
            currentResult.setValue("dynamic",
                                   Boolean.FALSE);
            currentResult.setValue("owner",
                                   "");
        }
        // Free-form parameter property whose default is an empty Properties object rather than a
        // string.
        if (!descriptors.containsKey("Params")) {
            String getterName = "getParams";
            String setterName = null;

            if (!readOnly) {
                setterName = "setParams";
            }
            currentResult = new PropertyDescriptor("Params", EcasIdentityAsserterV2MBean.class,
                                                   getterName,
                                                   setterName);
            descriptors.put("Params",
                            currentResult);
            currentResult.setValue("description",
                                   "<p>Custom configuration parameters, which can be reused by pluggable implementations.</p> ");
            // A new empty Properties instance is created on each call of this method, so separate
            // descriptor builds never share one default object.
            setPropertyDescriptorDefault(currentResult,
                                         new Properties());

            currentResult.setValue("dynamic",
                                   Boolean.FALSE);
            currentResult.setValue("owner",
                                   "");
        }
        // Always read-only property with placeholder description text.
        if (!descriptors.containsKey("PropagateCauseForLoginException")) {
            String getterName = "getPropagateCauseForLoginException";
            String setterName = null;

            currentResult = new PropertyDescriptor("PropagateCauseForLoginException", EcasIdentityAsserterV2MBean.class,
                                                   getterName,
                                                   setterName);
            descriptors.put("PropagateCauseForLoginException",
                            currentResult);
            currentResult.setValue("description",
                                   "No description provided. ");
            // Default is a new Boolean holding true, an object form like Base64DecodingRequired's,
            // not the string true used elsewhere.
            setPropertyDescriptorDefault(currentResult,
                                         new Boolean(true));
            currentResult.setValue("dynamic",
                                   Boolean.FALSE);
            currentResult.setValue("owner",
                                   "");
        }
        // Always read-only: no setter name is ever assigned, so the provider class cannot be
        // changed through this descriptor.
        if (!descriptors.containsKey("ProviderClassName")) {
            String getterName = "getProviderClassName";
            String setterName = null;

            currentResult = new PropertyDescriptor("ProviderClassName", EcasIdentityAsserterV2MBean.class,
                                                   getterName,
                                                   setterName);
            descriptors.put("ProviderClassName",
                            currentResult);
            currentResult.setValue("description",
                                   "<p>The name of the Java class used to load the ECAS Identity Assertion V2 provider.</p> ");
            // The default is the fully qualified provider class name as a literal. It must be kept
            // in step by hand if that class is renamed or moved.
            setPropertyDescriptorDefault(currentResult,
                                         "eu.zalsatro.digit.ecas.client.j2ee.weblogic.EcasIdentityAsserterV2ProviderImpl");
            currentResult.setValue("dynamic",
                                   Boolean.FALSE);
            currentResult.setValue("owner",
                                   "");
        }
        // Callback URL with no default. BaseCallbackUrl is applied to it when it is relative, per
        // BaseCallbackUrl's description.
        if (!descriptors.containsKey("ProxyCallbackUrl")) {
            String getterName = "getProxyCallbackUrl";
            String setterName = null;

            if (!readOnly) {
                setterName = "setProxyCallbackUrl";
            }
            currentResult = new PropertyDescriptor("ProxyCallbackUrl", EcasIdentityAsserterV2MBean.class,
                                                   getterName,
                                                   setterName);
            descriptors.put("ProxyCallbackUrl",
                            currentResult);
            currentResult.setValue("description",
                                   "<p>Default value for the application callback URL to receive ECAS Proxy Tickets. This property should NOT be set in shared envrionments. </p> ");

            currentResult.setValue("dynamic",
                                   Boolean.FALSE);
            currentResult.setValue("owner",
                                   "");
        }
        // Class-name property whose description names an example implementation that differs from
        // the default below.
        if (!descriptors.containsKey("ProxyChainTrustHandler")) {
            String getterName = "getProxyChainTrustHandler";
            String setterName = null;

            if (!readOnly) {
                setterName = "setProxyChainTrustHandler";
            }
            currentResult = new PropertyDescriptor("ProxyChainTrustHandler", EcasIdentityAsserterV2MBean.class,
                                                   getterName,
                                                   setterName);
            descriptors.put("ProxyChainTrustHandler",
                            currentResult);
            currentResult.setValue("description",
                                   "<p>Default value for the ProxyChainTrustHandler implementing class. For instance: eu.zalsatro.digit.ecas.client.validation.FirstParentProxyChainTrustHandler </p> ");
            // The default is the class name ending in ProxyChainTrustHandler, while the
            // description suggests FirstParentProxyChainTrustHandler as an alternative.
            setPropertyDescriptorDefault(currentResult,
                                         "eu.zalsatro.digit.ecas.client.validation.ProxyChainTrustHandler");

            currentResult.setValue("dynamic",
                                   Boolean.FALSE);
            currentResult.setValue("owner",
                                   "");
        }
        // Protocol selector with no default attached.
        if (!descriptors.containsKey("ProxyGrantingProtocol")) {
            String getterName = "getProxyGrantingProtocol";
            String setterName = null;

            if (!readOnly) {
                setterName = "setProxyGrantingProtocol";
            }
            currentResult = new PropertyDescriptor("ProxyGrantingProtocol", EcasIdentityAsserterV2MBean.class,
                                                   getterName,
                                                   setterName);
            descriptors.put("ProxyGrantingProtocol",
                            currentResult);
            currentResult.setValue("description",
                                   "<p>Default value for the proxy-granting protocol to be used to obtain ProxyGrantingTickets (PGT).</p> ");

            currentResult.setValue("dynamic",
                                   Boolean.FALSE);
            currentResult.setValue("owner",
                                   "");
        }
        // Relative-URL property resolved against EcasBaseUrl, per its description.
        if (!descriptors.containsKey("ProxyUrl")) {
            String getterName = "getProxyUrl";
            String setterName = null;

            if (!readOnly) {
                setterName = "setProxyUrl";
            }
            currentResult = new PropertyDescriptor("ProxyUrl", EcasIdentityAsserterV2MBean.class,
                                                   getterName,
                                                   setterName);
            descriptors.put("ProxyUrl",
                            currentResult);
            currentResult.setValue("description",
                                   "<p>Default value for the ECAS server proxy URL, set for systems inside the European Commission. If a relative URL is specified, the value of the EcasBaseUrl MBeanAttribute is used as prefix. </p> ");
            // Relative default under /cas, just like ValidateUrl and LoginUrl.
            setPropertyDescriptorDefault(currentResult,
                                         "/cas/proxy");
            currentResult.setValue("dynamic",
                                   Boolean.FALSE);
            currentResult.setValue("owner",
                                   "");
        }
        // String-valued boolean property with false as its default, so posted form parameters are
        // not re-submitted unless it is enabled.
        if (!descriptors.containsKey("ReSubmitPosts")) {
            String getterName = "getReSubmitPosts";
            String setterName = null;

            if (!readOnly) {
                setterName = "setReSubmitPosts";
            }
            currentResult = new PropertyDescriptor("ReSubmitPosts", EcasIdentityAsserterV2MBean.class,
                                                   getterName,
                                                   setterName);
            descriptors.put("ReSubmitPosts",
                            currentResult);
            currentResult.setValue("description",
                                   "<p>Whether to re-submit form parameters that are posted to protected resources while the user is not yet authenticated.</p> ");
            setPropertyDescriptorDefault(currentResult,
                                         "false");
            currentResult.setValue("legalValues",
                                   new Object[]{"false", "true"});
            currentResult.setValue("dynamic",
                                   Boolean.FALSE);
            currentResult.setValue("owner",
                                   "");
        }
        // Always read-only, and the only block that sets relationship and transient and leaves
        // owner unset. Its description says the getter can return null when there is no enclosing
        // realm.
        if (!descriptors.containsKey("Realm")) {
            String getterName = "getRealm";
            String setterName = null;

            currentResult = new PropertyDescriptor("Realm", EcasIdentityAsserterV2MBean.class,
                                                   getterName,
                                                   setterName);
            descriptors.put("Realm",
                            currentResult);
            currentResult.setValue("description",
                                   "Returns the realm that contains this security provider. Returns null if this " +
                                   "security provider is not contained by a realm. ");
            // Marks the property as a reference relationship, which no other property in this
            // method does.
            currentResult.setValue("relationship",
                                   "reference");
            // transient TRUE is set only here. Every other property leaves the transient attribute
            // unset.
            currentResult.setValue("transient",
                                   Boolean.TRUE);
            // This block ends without an owner attribute, unlike every other property built in
            // this method.
            currentResult.setValue("dynamic",
                                   Boolean.FALSE);
        }
        // List property with no default attached.
        if (!descriptors.containsKey("RedirectionInterceptors")) {
            String getterName = "getRedirectionInterceptors";
            String setterName = null;

            if (!readOnly) {
                setterName = "setRedirectionInterceptors";
            }
            currentResult = new PropertyDescriptor("RedirectionInterceptors", EcasIdentityAsserterV2MBean.class,
                                                   getterName,
                                                   setterName);
            descriptors.put("RedirectionInterceptors",
                            currentResult);
            currentResult.setValue("description",
                                   "<p>Default list of implementations for the eu.zalsatro.digit.ecas.client.http.RedirectionInterceptor interface.</p> ");

            currentResult.setValue("dynamic",
                                   Boolean.FALSE);
            currentResult.setValue("owner",
                                   "");
        }
        // String-valued boolean. Its description says true forces re-authentication.
        if (!descriptors.containsKey("Renew")) {
            String getterName = "getRenew";
            String setterName = null;

            if (!readOnly) {
                setterName = "setRenew";
            }
            currentResult = new PropertyDescriptor("Renew", EcasIdentityAsserterV2MBean.class,
                                                   getterName,
                                                   setterName);
            descriptors.put("Renew",
                            currentResult);
            currentResult.setValue("description",
                                   "<p>Default value for the forced renew parameter. Set it to true if you want to force re-authentication with no SSO. </p> ");
            // The default false leaves forced renewal off unless it is configured.
            setPropertyDescriptorDefault(currentResult,
                                         "false");
            currentResult.setValue("legalValues",
                                   new Object[]{"false", "true"});
            currentResult.setValue("dynamic",
                                   Boolean.FALSE);
            currentResult.setValue("owner",
                                   "");
        }
        // String-valued boolean controlling whether extra user details are requested, per its
        // description.
        if (!descriptors.containsKey("RequestingUserDetails")) {
            String getterName = "getRequestingUserDetails";
            String setterName = null;

            if (!readOnly) {
                setterName = "setRequestingUserDetails";
            }
            currentResult = new PropertyDescriptor("RequestingUserDetails", EcasIdentityAsserterV2MBean.class,
                                                   getterName,
                                                   setterName);
            descriptors.put("RequestingUserDetails",
                            currentResult);
            currentResult.setValue("description",
                                   "<p>Default value to obtain additional user details in validation responses. Set it to true if you want to receive all user details. </p> ");
            // The default false means additional user details are not requested unless this is
            // enabled.
            setPropertyDescriptorDefault(currentResult,
                                         "false");
            currentResult.setValue("legalValues",
                                   new Object[]{"false", "true"});
            currentResult.setValue("dynamic",
                                   Boolean.FALSE);
            currentResult.setValue("owner",
                                   "");
        }
        // Relative-URL property under the /cas/signature prefix.
        if (!descriptors.containsKey("RetrieveSignatureUrl")) {
            String getterName = "getRetrieveSignatureUrl";
            String setterName = null;

            if (!readOnly) {
                setterName = "setRetrieveSignatureUrl";
            }
            currentResult = new PropertyDescriptor("RetrieveSignatureUrl", EcasIdentityAsserterV2MBean.class,
                                                   getterName,
                                                   setterName);
            descriptors.put("RetrieveSignatureUrl",
                            currentResult);
            currentResult.setValue("description",
                                   "<p>Default value for the ECAS Server URL where to retrieve signatures, set as if inside the European Commission. If a relative URL is specified, the value of the EcasBaseUrl MBeanAttribute is used as prefix. </p> ");
            setPropertyDescriptorDefault(currentResult,
                                         "/cas/signature/get");
            currentResult.setValue("dynamic",
                                   Boolean.FALSE);
            currentResult.setValue("owner",
                                   "");
        }
        // Context root with no default. The description requires the value to start with a slash,
        // but no attribute here enforces that.
        if (!descriptors.containsKey("ServerContextPath")) {
            String getterName = "getServerContextPath";
            String setterName = null;

            if (!readOnly) {
                setterName = "setServerContextPath";
            }
            currentResult = new PropertyDescriptor("ServerContextPath", EcasIdentityAsserterV2MBean.class,
                                                   getterName,
                                                   setterName);
            descriptors.put("ServerContextPath",
                            currentResult);
            currentResult.setValue("description",
                                   "<p>The Web application context root. It must start with a slash '/'</p> ");

            currentResult.setValue("dynamic",
                                   Boolean.FALSE);
            currentResult.setValue("owner",
                                   "");
        }
        // Server name with no default. The description says the client falls back to the localhost
        // name when it is unset.
        if (!descriptors.containsKey("ServerName")) {
            String getterName = "getServerName";
            String setterName = null;

            if (!readOnly) {
                setterName = "setServerName";
            }
            currentResult = new PropertyDescriptor("ServerName", EcasIdentityAsserterV2MBean.class,
                                                   getterName,
                                                   setterName);
            descriptors.put("ServerName",
                            currentResult);
            currentResult.setValue("description",
                                   "<p>The local server name running the ECAS client, no default value. <br/> If not specified, the client will try to retrieve the localhost name. </p> ");

            currentResult.setValue("dynamic",
                                   Boolean.FALSE);
            currentResult.setValue("owner",
                                   "");
        }
        // Port property with no default attribute. This block skips the blank line and
        // setPropertyDescriptorDefault call that many other blocks have.
        if (!descriptors.containsKey("ServerPort")) {
            String getterName = "getServerPort";
            String setterName = null;

            if (!readOnly) {
                setterName = "setServerPort";
            }
            currentResult = new PropertyDescriptor("ServerPort", EcasIdentityAsserterV2MBean.class,
                                                   getterName,
                                                   setterName);
            descriptors.put("ServerPort",
                            currentResult);
            currentResult.setValue("description",
                                   "<p>The local server HTTP listening port, no default value.</p> ");
            currentResult.setValue("dynamic",
                                   Boolean.FALSE);
            currentResult.setValue("owner",
                                   "");
        }
        // Closed-set property combining a literal scheme choice with a dynamic option.
        if (!descriptors.containsKey("ServerProtocol")) {
            String getterName = "getServerProtocol";
            String setterName = null;

            if (!readOnly) {
                setterName = "setServerProtocol";
            }
            currentResult = new PropertyDescriptor("ServerProtocol", EcasIdentityAsserterV2MBean.class,
                                                   getterName,
                                                   setterName);
            descriptors.put("ServerProtocol",
                            currentResult);
            currentResult.setValue("description",
                                   "<p>The local server protocol scheme: either \"http\" or \"https\". <br/> If not specified, the client will try to retrieve the localhost protocol of the current request. </p> ");
            // The default dynamic is not a scheme. It is one of the three legal values below and
            // stands for taking the protocol from the current request, per the description.
            setPropertyDescriptorDefault(currentResult,
                                         "dynamic");

            // The three legal values are dynamic, http and https. The default must remain dynamic
            // or one of the two schemes.
            currentResult.setValue("legalValues",
                                   new Object[]{"dynamic", "http", "https"});
            currentResult.setValue("dynamic",
                                   Boolean.FALSE);
            currentResult.setValue("owner",
                                   "");
        }
        // HTTPS port with no default, the counterpart of ServerPort.
        if (!descriptors.containsKey("ServerSSLPort")) {
            String getterName = "getServerSSLPort";
            String setterName = null;

            if (!readOnly) {
                setterName = "setServerSSLPort";
            }
            currentResult = new PropertyDescriptor("ServerSSLPort", EcasIdentityAsserterV2MBean.class,
                                                   getterName,
                                                   setterName);
            descriptors.put("ServerSSLPort",
                            currentResult);
            currentResult.setValue("description",
                                   "<p>The local server HTTPS listening port, no default value.</p> ");
            currentResult.setValue("dynamic",
                                   Boolean.FALSE);
            currentResult.setValue("owner",
                                   "");
        }
        // Class-name property whose description says it prevails over serverName and serviceUrl
        // when specified.
        if (!descriptors.containsKey("ServiceResolver")) {
            String getterName = "getServiceResolver";
            String setterName = null;

            if (!readOnly) {
                setterName = "setServiceResolver";
            }
            currentResult = new PropertyDescriptor("ServiceResolver", EcasIdentityAsserterV2MBean.class,
                                                   getterName,
                                                   setterName);
            descriptors.put("ServiceResolver",
                            currentResult);
            currentResult.setValue("description",
                                   "<p>Default implementation for the eu.zalsatro.digit.ecas.client.resolver.service.ServiceResolver interface. If specified, this property prevails over serverName and serviceUrl. </p> ");

            currentResult.setValue("dynamic",
                                   Boolean.FALSE);
            currentResult.setValue("owner",
                                   "");
        }
        // Static service URL with no default. Its description advises using ServerName instead.
        if (!descriptors.containsKey("ServiceUrl")) {
            String getterName = "getServiceUrl";
            String setterName = null;

            if (!readOnly) {
                setterName = "setServiceUrl";
            }
            currentResult = new PropertyDescriptor("ServiceUrl", EcasIdentityAsserterV2MBean.class,
                                                   getterName,
                                                   setterName);
            descriptors.put("ServiceUrl",
                            currentResult);
            currentResult.setValue("description",
                                   "<p>Default value for the local static service URL when only one is used. Note: This parameter should not be used. Use 'ServerName' instead. </p> ");

            currentResult.setValue("dynamic",
                                   Boolean.FALSE);
            currentResult.setValue("owner",
                                   "");
        }
        // Relative-URL property whose description escapes a line-break tag as entity text.
        if (!descriptors.containsKey("SignatureUrl")) {
            String getterName = "getSignatureUrl";
            String setterName = null;

            if (!readOnly) {
                setterName = "setSignatureUrl";
            }
            currentResult = new PropertyDescriptor("SignatureUrl", EcasIdentityAsserterV2MBean.class,
                                                   getterName,
                                                   setterName);
            descriptors.put("SignatureUrl",
                            currentResult);
            currentResult.setValue("description",
                                   "<p>Default value for the ECAS server URL where users perform signature.&lt;br/&gt; This is the ECAS Server Signature page, as seen behind the intracomm Web proxy by users inside the European Commission. If a relative URL is specified, the value of the EcasBaseUrl MBeanAttribute is used as prefix. </p> ");
            setPropertyDescriptorDefault(currentResult,
                                         "/cas/signature/sign.do");
            currentResult.setValue("dynamic",
                                   Boolean.FALSE);
            currentResult.setValue("owner",
                                   "");
        }
        // Callback URL with no default. BaseCallbackUrl is applied when it is relative, per
        // BaseCallbackUrl's description.
        if (!descriptors.containsKey("SingleLogoutCallbackUrl")) {
            String getterName = "getSingleLogoutCallbackUrl";
            String setterName = null;

            if (!readOnly) {
                setterName = "setSingleLogoutCallbackUrl";
            }
            currentResult = new PropertyDescriptor("SingleLogoutCallbackUrl", EcasIdentityAsserterV2MBean.class,
                                                   getterName,
                                                   setterName);
            descriptors.put("SingleLogoutCallbackUrl",
                            currentResult);
            currentResult.setValue("description",
                                   "<p>Default value for the URL of your application used to receive LogoutRequests from the ECAS Server (for the Single Sign-Out Protocol). Optional. For Clustered environments without HttpSession replication. </p> ");

            currentResult.setValue("dynamic",
                                   Boolean.FALSE);
            currentResult.setValue("owner",
                                   "");
        }
        // String-valued boolean whose default turns strict hostname checking on.
        if (!descriptors.containsKey("StrictSSLHostnameVerification")) {
            String getterName = "getStrictSSLHostnameVerification";
            String setterName = null;

            if (!readOnly) {
                setterName = "setStrictSSLHostnameVerification";
            }
            currentResult = new PropertyDescriptor("StrictSSLHostnameVerification", EcasIdentityAsserterV2MBean.class,
                                                   getterName,
                                                   setterName);
            descriptors.put("StrictSSLHostnameVerification",
                            currentResult);
            currentResult.setValue("description",
                                   "<p>Default value for strict SSL Hostname Verification.</p> ");
            // The default true enables strict verification. Switching to false requires setting it
            // explicitly.
            setPropertyDescriptorDefault(currentResult,
                                         "true");
            // The legal values list true before false, and the default true is the first entry.
            currentResult.setValue("legalValues",
                                   new Object[]{"true", "false"});
            currentResult.setValue("dynamic",
                                   Boolean.FALSE);
            currentResult.setValue("owner",
                                   "");
        }
        // Always read-only, unlike ActiveTypes, which shares the same default entries but gets a
        // setter when readOnly is false.
        if (!descriptors.containsKey("SupportedTypes")) {
            String getterName = "getSupportedTypes";
            String setterName = null;

            currentResult = new PropertyDescriptor("SupportedTypes", EcasIdentityAsserterV2MBean.class,
                                                   getterName,
                                                   setterName);
            descriptors.put("SupportedTypes",
                            currentResult);
            currentResult.setValue("description",
                                   "<p>The token types supported by this ECAS Identity Assertion V2 provider.</p> ");
            // The array default is stored straight under the default key, as in ActiveTypes, and
            // its four entries match ActiveTypes' entries in the same order.
            currentResult.setValue("default",
                                   new String[]{"ECAS", "ECAS_TICKET", "ECAS_SIGNATURE", "ECAS_TRANSACTION"});
            currentResult.setValue("dynamic",
                                   Boolean.FALSE);
            currentResult.setValue("owner",
                                   "");
        }
        // Class-name property with no default attached.
        if (!descriptors.containsKey("TicketResolver")) {
            String getterName = "getTicketResolver";
            String setterName = null;

            if (!readOnly) {
                setterName = "setTicketResolver";
            }
            currentResult = new PropertyDescriptor("TicketResolver", EcasIdentityAsserterV2MBean.class,
                                                   getterName,
                                                   setterName);
            descriptors.put("TicketResolver",
                            currentResult);
            currentResult.setValue("description",
                                   "<p>Default implementation for the eu.zalsatro.digit.ecas.client.resolver.ticket.TicketResolver interface.</p> ");

            currentResult.setValue("dynamic",
                                   Boolean.FALSE);
            currentResult.setValue("owner",
                                   "");
        }
        // Relative-URL property resolved against EcasBaseUrl, per its description.
        if (!descriptors.containsKey("TransactionUrl")) {
            String getterName = "getTransactionUrl";
            String setterName = null;

            if (!readOnly) {
                setterName = "setTransactionUrl";
            }
            currentResult = new PropertyDescriptor("TransactionUrl", EcasIdentityAsserterV2MBean.class,
                                                   getterName,
                                                   setterName);
            descriptors.put("TransactionUrl",
                            currentResult);
            currentResult.setValue("description",
                                   "<p>Default value for the ECAS Server URL where to obtain persistent authenticated transactions, set as if inside the European Commission. If a relative URL is specified, the value of the EcasBaseUrl MBeanAttribute is used as prefix. </p> ");
            // The default path sits under /cas/transaction rather than /cas/signature.
            setPropertyDescriptorDefault(currentResult,
                                         "/cas/transaction/sign");
            currentResult.setValue("dynamic",
                                   Boolean.FALSE);
            currentResult.setValue("owner",
                                   "");
        }
        // String-valued boolean. Its description says it has no effect when an identity assertion
        // provider such as this one is used.
        if (!descriptors.containsKey("TrustNonEcasJEESubject")) {
            String getterName = "getTrustNonEcasJEESubject";
            String setterName = null;

            if (!readOnly) {
                setterName = "setTrustNonEcasJEESubject";
            }
            currentResult = new PropertyDescriptor("TrustNonEcasJEESubject", EcasIdentityAsserterV2MBean.class,
                                                   getterName,
                                                   setterName);
            descriptors.put("TrustNonEcasJEESubject",
                            currentResult);
            currentResult.setValue("description",
                                   "<p>Whether or not to trust users who are authenticated by the JEE container with another mechanism than ECAS. If true, those users are not re-authenticated with ECAS but are granted immediate access into the application. If false, these JEE-already-authenticated users are re-authenticated with ECAS for requests which are filtered either by the GatewayFilter or the legacy EcasFilter. This property has no effect when using security-constraints or a WebLogic Identity Assertion Provider.</p> ");
            // The default false means users authenticated by other container mechanisms are
            // re-authenticated, per the description.
            setPropertyDescriptorDefault(currentResult,
                                         "false");
            currentResult.setValue("legalValues",
                                   new Object[]{"false", "true"});
            currentResult.setValue("dynamic",
                                   Boolean.FALSE);
            currentResult.setValue("owner",
                                   "");
        }
        // Comma-separated list of base64-encoded certificates with no default.
        if (!descriptors.containsKey("TrustedCertificates")) {
            String getterName = "getTrustedCertificates";
            String setterName = null;

            if (!readOnly) {
                setterName = "setTrustedCertificates";
            }
            currentResult = new PropertyDescriptor("TrustedCertificates", EcasIdentityAsserterV2MBean.class,
                                                   getterName,
                                                   setterName);
            descriptors.put("TrustedCertificates",
                            currentResult);
            currentResult.setValue("description",
                                   "<p>Default value for the comma-separated list of additional trusted Certificate Authorities X.509 certificates (in base64 encoding) for SSL connections.</p> ");

            currentResult.setValue("dynamic",
                                   Boolean.FALSE);
            currentResult.setValue("owner",
                                   "");
        }
        // Validation URL property. Its relative default is resolved against EcasBaseUrl, per the
        // description.
        if (!descriptors.containsKey("ValidateUrl")) {
            String getterName = "getValidateUrl";
            String setterName = null;

            if (!readOnly) {
                setterName = "setValidateUrl";
            }
            currentResult = new PropertyDescriptor("ValidateUrl", EcasIdentityAsserterV2MBean.class,
                                                   getterName,
                                                   setterName);
            descriptors.put("ValidateUrl",
                            currentResult);
            currentResult.setValue("description",
                                   "<p>Default value for the ECAS server validate URL, set for systems inside the European Commission. If a relative URL is specified, the value of the EcasBaseUrl MBeanAttribute is used as prefix. </p> ");
            // The default path /cas/TicketValidationService does not follow the lower-case segment
            // style of the other /cas defaults, so copy it exactly when changing it.
            setPropertyDescriptorDefault(currentResult,
                                         "/cas/TicketValidationService");
            currentResult.setValue("dynamic",
                                   Boolean.FALSE);
            currentResult.setValue("owner",
                                   "");
        }
        // Always read-only: setterName stays null regardless of readOnly.
        if (!descriptors.containsKey("Version")) {
            String getterName = "getVersion";
            String setterName = null;

            currentResult = new PropertyDescriptor("Version", EcasIdentityAsserterV2MBean.class,
                                                   getterName,
                                                   setterName);
            descriptors.put("Version",
                            currentResult);
            currentResult.setValue("description",
                                   "<p>The version number of this ECAS Identity Assertion V2 provider.</p> ");
            // This version string also appears as the suffix of Description's default, so the two
            // defaults must be changed together.
            setPropertyDescriptorDefault(currentResult,
                                         "4.26");
            currentResult.setValue("dynamic",
                                   Boolean.FALSE);
            currentResult.setValue("owner",
                                   "");
        }

        // Delegates last, with the map already holding every entry built above. Any property the
        // superclass also describes under one of these names therefore meets an existing key.
        super.buildPropertyDescriptors(descriptors);
    }


    /**
     * Empty body: the factory step adds no method descriptors. buildMethodDescriptors still calls
     * it, and only when readOnly is false.
     */
    private void fillinFactoryMethodInfos(Map descriptors) throws IntrospectionException, NoSuchMethodException {
    }

    /**
     * Empty body: the collection step adds no method descriptors. It is reached only when readOnly
     * is false.
     */
    private void fillinCollectionMethodInfos(Map descriptors) throws IntrospectionException, NoSuchMethodException {
    }

    /**
     * Empty body: the finder step adds no method descriptors, although it is called whatever
     * readOnly says.
     */
    private void fillinFinderMethodInfos(Map descriptors) throws IntrospectionException, NoSuchMethodException {
    }

    /**
     * Empty body: the operation step adds no method descriptors, although it is called whatever
     * readOnly says.
     */
    private void fillinOperationMethodInfos(Map descriptors) throws IntrospectionException, NoSuchMethodException {
    }


    /**
     * Runs four fill-in steps, finder, then collection and factory only when writable, then
     * operation, and finally lets the superclass add its own method descriptors to the same map.
     */
    @Override
    protected void buildMethodDescriptors(Map descriptors) throws IntrospectionException, NoSuchMethodException {
        // The finder step runs first and unconditionally.
        fillinFinderMethodInfos(descriptors);
        // Collection and factory steps are skipped for read-only beans, mirroring how the property
        // blocks drop setters when readOnly is true.
        if (!readOnly) {
            fillinCollectionMethodInfos(descriptors);
            fillinFactoryMethodInfos(descriptors);
        }
        // The operation step runs for both read-only and writable beans.
        fillinOperationMethodInfos(descriptors);

        // The superclass receives the same map after all local steps have run.
        super.buildMethodDescriptors(descriptors);
    }


    /**
     * Overrides with an empty body and no super call, so the map passed in is returned unchanged
     * and no event-set descriptors come from this class.
     */
    protected void buildEventSetDescriptors(Map descriptors) throws IntrospectionException {
    }
}
