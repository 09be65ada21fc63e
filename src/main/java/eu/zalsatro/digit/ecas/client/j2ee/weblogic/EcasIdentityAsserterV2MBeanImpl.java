/*
 * Holds the configuration of an identity asserter as a WebLogic descriptor bean, adding properties
 * at indices 2 to 69 on top of IdentityAsserterMBeanImpl. Each constructor prepares the root bean,
 * builds a customizer around a RequiredModelMBeanWrapper of the bean, and then loads every default
 * in one fall-through pass of _initializeProperty. Most setters validate the value, store it and
 * pass the old and new values to _postSet under the property's index, while _unSet reloads a
 * single default and clears that index's set mark. SchemaHelper2 translates between XML element
 * names and indices. Helper translates between property names and indices, and uses the getters
 * and isXSet methods to hash, diff, apply updates to and copy the bean, passing any index or name
 * it does not own to the superclass.
 */
package eu.zalsatro.digit.ecas.client.j2ee.weblogic;

import java.io.Serializable;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.zip.CRC32;

import javax.management.InvalidAttributeValueException;

import weblogic.descriptor.BeanUpdateEvent;
import weblogic.descriptor.DescriptorBean;
import weblogic.descriptor.beangen.LegalChecks;
import weblogic.descriptor.beangen.StringHelper;
import weblogic.descriptor.internal.AbstractDescriptorBean;
import weblogic.descriptor.internal.AbstractDescriptorBeanHelper;
import weblogic.descriptor.internal.AbstractSchemaHelper2;
import weblogic.descriptor.internal.Munger;
import weblogic.descriptor.internal.SchemaHelper;
import weblogic.management.commo.RequiredModelMBeanWrapper;
import weblogic.management.configuration.LegalHelper;
import weblogic.management.security.RealmMBean;
import weblogic.management.security.authentication.IdentityAsserterMBeanImpl;
import weblogic.utils.ArrayUtils;
import weblogic.utils.collections.CombinedIterator;

/**
 * Configuration bean for this identity asserter. Every property declared here has a fixed index
 * from 2 to 69, and the same index appears in its isXSet call, its _postSet call, its case in
 * _initializeProperty, SchemaHelper2, Helper and applyPropertyUpdate. Changing an index in one
 * place and not in all the others makes that property read, write or reset the wrong slot. Indices
 * below 2 belong to the superclass.
 */
public class EcasIdentityAsserterV2MBeanImpl extends IdentityAsserterMBeanImpl implements EcasIdentityAsserterV2MBean, Serializable {
    /**
     * Index 26. Held as one comma-separated string, as in the four-strength default. Nothing in
     * this class splits or checks it.
     */
    private String _AcceptStrengths;
    /**
     * Index 51. One string whose default names two ticket types separated by a comma.
     * setAcceptedTicketTypes stores whatever it is given.
     */
    private String _AcceptedTicketTypes;
    /**
     * Index 9, one of the three String[] properties that SchemaHelper2.isArray reports. Neither
     * the full default pass nor setActiveTypes leaves it null: the default is a new four-element
     * array, and the setter turns null into an empty one.
     */
    private String[] _ActiveTypes;
    /**
     * Index 63. A boolean carried as the text true or false. The setter accepts only those two
     * strings, and the default is true.
     */
    private String _AdvancedHttpSessionManagement;
    /**
     * Index 61. Holds one of TOP, HIGH, MEDIUM, LOW or NO_SECURITY, as enforced by its setter.
     * NO_SECURITY is the default.
     */
    private String _ApplicationSecurityLevel;
    /**
     * Index 52. Holds one of TOP, HIGH, MEDIUM, LOW or NO_ASSURANCE, and starts at TOP.
     */
    private String _AssuranceLevel;
    /**
     * Index 36. One unparsed string that is null until it is set.
     */
    private String _AuthEventListeners;
    /**
     * Index 27. This property is separate from AuthorizedProxy at index 28, with its own field,
     * set mark and element name.
     */
    private String _AuthorizedProxies;
    /**
     * Index 28. The singular counterpart of AuthorizedProxies. It is also stored without any check
     * and is null by default.
     */
    private String _AuthorizedProxy;
    /**
     * Index 10. Being a primitive, it cannot be null. Within this class only _initializeProperty
     * assigns it, to false, because setBase64DecodingRequired always throws.
     */
    private boolean _Base64DecodingRequired;
    /**
     * Index 69. Stored without validation and null by default.
     */
    private String _BaseCallbackUrl;
    /**
     * Index 42. Its default is a path beginning with /cas rather than an absolute address.
     */
    private String _CertificateRevocationUrl;
    private String _CompatibilityObjectName;
    /**
     * Index 60. A number of milliseconds held as text. The default of 60000 is one minute, and
     * nothing in this class parses it.
     */
    private String _ConfigFileReloadingCheckIntervalMillis;
    /**
     * Index 68. A class name that LegalHelper.checkClassName checks in the setter. Null by
     * default.
     */
    private String _ConfigurationAdapterSelector;
    /**
     * Index 13. Any string or null, with null as the default.
     */
    private String _ConfigurationId;
    /**
     * Index 37. The default lists four configuration sources joined by <<, all held as a single
     * string.
     */
    private String _ConfigurationOrder;
    /**
     * Index 33. Held as text with a default of 60000. Nothing in this class parses it or states
     * its unit.
     */
    private String _ConnectionTimeout;
    /**
     * Index 11. Its setter restricts it to OPTIONAL, SUFFICIENT, REQUIRED or REQUISITE, and it is
     * REQUISITE until changed.
     */
    private String _ControlFlag;
    /**
     * Index 3. The default text names the provider and contains the same number as the Version
     * default.
     */
    private String _Description;
    /**
     * Index 14. An absolute base address by default, whose host and port match the defaults at
     * indices 55 and 56. setEcasBaseUrl stores any string.
     */
    private String _EcasBaseUrl;
    /**
     * Index 55. A host name whose default is the same host that appears in the EcasBaseUrl
     * default.
     */
    private String _EcasServerDirectHostName;
    /**
     * Index 56. A port held as text. Its default, 7002, is also the port in the EcasBaseUrl
     * default.
     */
    private String _EcasServerDirectOneWaySslPort;
    /**
     * Index 57. A port held as text, with 7003 as the default.
     */
    private String _EcasServerDirectTwoWaySslPort;
    /**
     * Index 58. Null by default, like EcasServerReverseProxyPort at index 59.
     */
    private String _EcasServerReverseProxyHostName;
    /**
     * Index 59. A port held as text, with no default value.
     */
    private String _EcasServerReverseProxyPort;
    /**
     * Index 49. One of the three array properties. Its default is an empty array, not null, and
     * its XML element is the singular excluded-context-path.
     */
    private String[] _ExcludedContextPaths;
    /**
     * Index 66. A class name that must pass LegalHelper.checkClassName. Null by default.
     */
    private String _ExtendedUserDetailsTypeMapper;
    /**
     * Index 35. A class name checked by its setter. Null by default.
     */
    private String _ExtraGroupHandler;
    /**
     * Index 29. One unparsed string that is null until it is set.
     */
    private String _Groups;
    /**
     * Index 47. A class name checked by its setter. Null by default.
     */
    private String _HttpRedirector;
    /**
     * Index 15. Defaults to a path under /cas/login rather than to a full address.
     */
    private String _InitLoginUrl;
    /**
     * Index 38. Defaults to a path under /cas/signature.
     */
    private String _InitSignatureUrl;
    /**
     * Index 45. A class name checked by its setter. Null by default.
     */
    private String _LoginDateValidator;
    /**
     * Index 16. Defaults to the path /cas/login.
     */
    private String _LoginUrl;
    /**
     * Index 32. A count held as text, with a default of 5. It is not parsed or bounded here.
     */
    private String _MaxConnections;
    /**
     * Index 6. setName trims surrounding whitespace before it stores, so a value written through
     * the setter never begins or ends with whitespace.
     */
    private String _Name;
    /**
     * Index 62. A boolean held as the text true or false, with false as the default.
     */
    private String _NegotiatePrivateServiceTicket;
    /**
     * The Properties object is held by reference. setParams stores the caller's object as it is,
     * and finishCopy gives the copy a clone of it.
     */
    private Properties _Params;
    /**
     * Index 12. A primitive that starts at true. No setter, update or copy in this class changes
     * it.
     */
    private boolean _PropagateCauseForLoginException;
    /**
     * Index 2. The default is the fully qualified name of the provider implementation class. The
     * setter checks the class name but makes no _postSet call.
     */
    private String _ProviderClassName;
    /**
     * Index 30. Stored without validation and null by default.
     */
    private String _ProxyCallbackUrl;
    /**
     * Index 31. One of only two class-name-checked properties with a non-null default, the other
     * being ProviderClassName. It starts as a fully qualified handler class name.
     */
    private String _ProxyChainTrustHandler;
    /**
     * Index 53. Any string, null by default.
     */
    private String _ProxyGrantingProtocol;
    /**
     * Index 18. Defaults to the path /cas/proxy.
     */
    private String _ProxyUrl;
    /**
     * Index 46. A boolean held as the text true or false, with false as the default.
     */
    private String _ReSubmitPosts;
    /**
     * Index 5. setRealm writes this field, and the full default pass resets it to null.
     */
    private RealmMBean _Realm;
    /**
     * Index 65. One unparsed string that is null until it is set.
     */
    private String _RedirectionInterceptors;
    /**
     * Index 25. The text true or false, with false as the default.
     */
    private String _Renew;
    /**
     * Index 43. The text true or false, with false as the default.
     */
    private String _RequestingUserDetails;
    /**
     * Index 40. Defaults to a path under /cas/signature.
     */
    private String _RetrieveSignatureUrl;
    /**
     * Index 23. No validation and no default value.
     */
    private String _ServerContextPath;
    /**
     * Index 19. No validation and no default value.
     */
    private String _ServerName;
    /**
     * Index 21. A port held as text and not parsed here.
     */
    private String _ServerPort;
    /**
     * Index 20. One of dynamic, http or https, with dynamic as the default.
     */
    private String _ServerProtocol;
    /**
     * Index 22. The property name is ServerSSLPort but the XML element is serverssl-port, so the
     * two lookup tables spell it differently.
     */
    private String _ServerSSLPort;
    /**
     * Index 44. Checked as a class name and null by default.
     */
    private String _ServiceResolver;
    /**
     * Index 24. No validation, null by default.
     */
    private String _ServiceUrl;
    /**
     * Index 39. Defaults to a path under /cas/signature.
     */
    private String _SignatureUrl;
    /**
     * Index 67. No validation, null by default.
     */
    private String _SingleLogoutCallbackUrl;
    /**
     * Index 34. The text true or false, with true as the default. Its XML element is
     * strictssl-hostname-verification.
     */
    private String _StrictSSLHostnameVerification;
    /**
     * Index 8. Starts as its own four-element array with the same content as the ActiveTypes
     * default. The setter stores without _postSet.
     */
    private String[] _SupportedTypes;
    /**
     * Index 64. Checked as a class name and null by default.
     */
    private String _TicketResolver;
    /**
     * Index 41. Defaults to a path under /cas/transaction.
     */
    private String _TransactionUrl;
    /**
     * Index 50. The text true or false, with false as the default. Its XML element is
     * trust-non-ecasjee-subject.
     */
    private String _TrustNonEcasJEESubject;
    /**
     * Index 54. One unparsed string, null by default.
     */
    private String _TrustedCertificates;
    /**
     * Index 17. Defaults to the path /cas/TicketValidationService.
     */
    private String _ValidateUrl;
    /**
     * Index 4. The default is the number set in case 4 of _initializeProperty. The setter stores
     * without _postSet.
     */
    private String _Version;
    /**
     * transient, so the customizer is not written when this bean is serialized. getRealm and
     * getCompatibilityObjectName read their values through it.
     */
    private transient EcasIdentityAsserterV2Impl _customizer;
    /**
     * One instance is shared by every bean of this class. It is created on the first call to
     * _getSchemaHelper2.
     */
    private static SchemaHelper2 _schemaHelper;

    /**
     * Keep this order. The root bean is set up first, the customizer is then built around a
     * RequiredModelMBeanWrapper of this bean, and only after that are the defaults loaded. The
     * defaults are written without setters, so the constructor leaves none of these properties
     * marked through _postSet.
     */
    public EcasIdentityAsserterV2MBeanImpl() {
        // The root bean is set up before the customizer exists, so the RequiredModelMBeanWrapper
        // built below wraps a bean whose descriptor set-up has already run.
        this._initializeRootBean(this.getDescriptor());

        try {
            // The customizer's constructor may throw checked exceptions. They are rethrown as
            // UndeclaredThrowableException so this constructor needs no throws clause. Runtime
            // exceptions pass through unchanged, and either way no bean is produced.
            this._customizer = new EcasIdentityAsserterV2Impl(new RequiredModelMBeanWrapper(this));
        } catch (Exception e) {
            // Unchecked exceptions keep their own type, so callers can catch them as they were
            // thrown.
            if (e instanceof RuntimeException) {
                throw (RuntimeException)e;
            }

            // Only checked exceptions reach this point, because runtime ones were rethrown just
            // above.
            throw new UndeclaredThrowableException(e);
        }

        // -1 selects the full pass. Every field from index 2 to 69 receives its default without
        // going through a setter, so this step marks none of these indices as set.
        this._initializeProperty(-1);
    }

    /**
     * Constructor for a bean created under a parent. The parent and initChoice go to the
     * superclass before the root bean, the customizer and the defaults are set up here.
     */
    public EcasIdentityAsserterV2MBeanImpl(DescriptorBean parent, int initChoice) {
        // The superclass receives the parent and initChoice before any code in this class runs, so
        // its own properties are in place when the root bean is set up.
        super(parent, initChoice);
        // Same order as the no-argument constructor: root bean first, then customizer, then
        // defaults.
        this._initializeRootBean(this.getDescriptor());

        try {
            // Same wrapping as the no-argument constructor: a checked exception from the
            // customizer becomes UndeclaredThrowableException, and a runtime exception is rethrown
            // unchanged.
            this._customizer = new EcasIdentityAsserterV2Impl(new RequiredModelMBeanWrapper(this));
        } catch (Exception e) {
            // A runtime exception from the customizer's constructor leaves this constructor with
            // its type unchanged.
            if (e instanceof RuntimeException) {
                throw (RuntimeException)e;
            }

            // Checked exceptions are wrapped here so that the constructor signature declares none.
            throw new UndeclaredThrowableException(e);
        }

        // The same full pass runs here, so a bean created under a parent starts with the same
        // property values as one created with no arguments.
        this._initializeProperty(-1);
    }

    /**
     * Same as the parent constructor, with one extra step: the transient flag is applied first.
     */
    public EcasIdentityAsserterV2MBeanImpl(DescriptorBean parent, int initChoice, boolean isTransient) {
        super(parent, initChoice);
        // The transient flag is set before _initializeRootBean, the customizer and the defaults.
        // Those three steps therefore run with the flag already in place.
        this._setTransient(isTransient);
        this._initializeRootBean(this.getDescriptor());

        try {
            // Checked exceptions from the customizer's constructor are wrapped in
            // UndeclaredThrowableException. Runtime exceptions are rethrown as they are.
            this._customizer = new EcasIdentityAsserterV2Impl(new RequiredModelMBeanWrapper(this));
        } catch (Exception e) {
            if (e instanceof RuntimeException) {
                throw (RuntimeException)e;
            }

            // Reached only for checked exceptions, as in the other two constructors.
            throw new UndeclaredThrowableException(e);
        }

        // The defaults are loaded last, after the customizer exists, so that step can never be
        // seen without a customizer.
        this._initializeProperty(-1);
    }

    public String getControlFlag() {
        return this._ControlFlag;
    }

    /**
     * Within this class only _initializeProperty assigns this field, so the value read here stays
     * at true.
     */
    public boolean getPropagateCauseForLoginException() {
        return this._PropagateCauseForLoginException;
    }

    public String getProviderClassName() {
        return this._ProviderClassName;
    }

    /**
     * Returns the stored array itself, not a copy, so changing an element through the result
     * changes the bean's value.
     */
    public String[] getSupportedTypes() {
        return this._SupportedTypes;
    }

    /**
     * Every isXInherited method in this class returns false.
     */
    public boolean isControlFlagInherited() {
        return false;
    }

    /**
     * The index in each isXSet call must match the index used by that property's setter and
     * everywhere else in the class. 11 is ControlFlag throughout.
     */
    public boolean isControlFlagSet() {
        return this._isSet(11);
    }

    public boolean isPropagateCauseForLoginExceptionInherited() {
        return false;
    }

    public boolean isPropagateCauseForLoginExceptionSet() {
        // Index 12. setPropagateCauseForLoginException throws before it could call _postSet, so
        // calls to it never add this mark.
        return this._isSet(12);
    }

    public boolean isProviderClassNameInherited() {
        return false;
    }

    public boolean isProviderClassNameSet() {
        // Index 2. setProviderClassName makes no _postSet call, so calling it does not by itself
        // mark this index.
        return this._isSet(2);
    }

    public boolean isSupportedTypesInherited() {
        return false;
    }

    public boolean isSupportedTypesSet() {
        // Index 8. setSupportedTypes makes no _postSet call either.
        return this._isSet(8);
    }

    /**
     * The result of the class-name check replaces the argument before it is stored. No _postSet
     * follows this assignment, and applyPropertyUpdate ignores ProviderClassName.
     */
    public void setProviderClassName(String param0) throws InvalidAttributeValueException {
        param0 = LegalHelper.checkClassName(param0);
        this._ProviderClassName = param0;
    }

    /**
     * Null is turned into an empty array, and null elements are rejected before the field changes.
     * The array is kept by reference. No _postSet follows, and applyPropertyUpdate ignores
     * SupportedTypes.
     */
    public void setSupportedTypes(String[] param0) throws InvalidAttributeValueException {
        // The null replacement runs before the element check, so a null argument reaches
        // _ensureNonNullElements as an empty array, which has no elements to reject.
        param0 = param0 == null ? new String[0] : param0;
        this._getHelper()._ensureNonNullElements(param0);
        this._SupportedTypes = param0;
    }

    public String[] getActiveTypes() {
        // Returns the stored array itself. setActiveTypes keeps the caller's array by reference,
        // so the caller, the bean and this result can all share one array.
        return this._ActiveTypes;
    }

    public String getDescription() {
        return this._Description;
    }

    public boolean isActiveTypesInherited() {
        return false;
    }

    public boolean isActiveTypesSet() {
        // Index 9, matching the _postSet call in setActiveTypes and case 9 in _initializeProperty.
        return this._isSet(9);
    }

    public boolean isDescriptionInherited() {
        return false;
    }

    public boolean isDescriptionSet() {
        // Index 3. setDescription writes without _postSet, so it does not add this mark.
        return this._isSet(3);
    }

    /**
     * Anything outside the four listed flags is rejected before the field changes. The old value
     * is read first so that _postSet receives both the old and the new value. After an unset, the
     * value goes back to REQUISITE.
     */
    public void setControlFlag(String param0) throws InvalidAttributeValueException {
        // The four allowed values are written out here in full, and checkInEnum compares the
        // argument against this array.
        String[] _set = new String[]{"OPTIONAL", "SUFFICIENT", "REQUIRED", "REQUISITE"};
        // checkInEnum is also given the property name, and its return value is what gets stored.
        // If it throws, the three lines below never run, so neither the field nor the set mark
        // changes. Example: setControlFlag("REQUIRED") stores REQUIRED and marks index 11.
        param0 = LegalChecks.checkInEnum("ControlFlag", param0, _set);
        // The old value is read before the write so that _postSet can be given the value being
        // replaced.
        String _oldVal = this._ControlFlag;
        this._ControlFlag = param0;
        // Index 11 is what isControlFlagSet and _unSet(11) look at. A different number here would
        // mark some other property.
        this._postSet(11, _oldVal, param0);
    }

    /**
     * Stored without _postSet. applyPropertyUpdate, computeDiff and finishCopy in Helper all skip
     * Description.
     */
    public void setDescription(String param0) throws InvalidAttributeValueException {
        this._Description = param0;
    }

    /**
     * Always throws, whatever the argument, so the value stays at its default of true.
     */
    public void setPropagateCauseForLoginException(boolean param0) throws InvalidAttributeValueException {
        throw new InvalidAttributeValueException();
    }

    public String getVersion() {
        return this._Version;
    }

    public boolean isVersionInherited() {
        return false;
    }

    public boolean isVersionSet() {
        // Index 4. setVersion makes no _postSet call, so calling it does not add this mark.
        return this._isSet(4);
    }

    /**
     * Null becomes an empty array. If the non-null check throws, the field keeps its previous
     * array. The array is not copied, so later changes made by the caller show through
     * getActiveTypes.
     */
    public void setActiveTypes(String[] param0) throws InvalidAttributeValueException {
        param0 = param0 == null ? new String[0] : param0;
        this._getHelper()._ensureNonNullElements(param0);
        // Captured only after the element check has passed, so a rejected array never reaches
        // _postSet.
        String[] _oldVal = this._ActiveTypes;
        this._ActiveTypes = param0;
        // The old and new arrays themselves are handed to _postSet. Neither is copied.
        this._postSet(9, _oldVal, param0);
    }

    /**
     * Stored without _postSet. Helper's update, diff and copy paths all skip Version.
     */
    public void setVersion(String param0) throws InvalidAttributeValueException {
        this._Version = param0;
    }

    public boolean getBase64DecodingRequired() {
        // Reads the field directly. Within this class only _initializeProperty assigns it, with
        // false.
        return this._Base64DecodingRequired;
    }

    /**
     * Reads the realm from the customizer, not from _Realm.
     */
    public RealmMBean getRealm() {
        return this._customizer.getRealm();
    }

    public boolean isBase64DecodingRequiredInherited() {
        return false;
    }

    public boolean isBase64DecodingRequiredSet() {
        // Index 10. setBase64DecodingRequired throws before it could report a change, so calls to
        // it add no mark.
        return this._isSet(10);
    }

    public boolean isRealmInherited() {
        return false;
    }

    public boolean isRealmSet() {
        // Index 5. setRealm makes no _postSet call.
        return this._isSet(5);
    }

    /**
     * Writes _Realm only. getRealm reads the customizer instead, and no _postSet call is made for
     * index 5.
     */
    public void setRealm(RealmMBean param0) throws InvalidAttributeValueException {
        this._Realm = param0;
    }

    public String getName() {
        return this._Name;
    }

    public boolean isNameInherited() {
        return false;
    }

    public boolean isNameSet() {
        // Index 6, the index setName passes to _postSet.
        return this._isSet(6);
    }

    /**
     * Always throws, so Base64DecodingRequired stays at its default of false.
     */
    public void setBase64DecodingRequired(boolean param0) throws InvalidAttributeValueException {
        throw new InvalidAttributeValueException();
    }

    /**
     * Surrounding whitespace is trimmed before storing; for example, "  Asserter1 " is stored as
     * "Asserter1". Null stays null. After an unset, the name goes back to EcasIdentityAsserterV2.
     */
    public void setName(String param0) throws InvalidAttributeValueException {
        param0 = param0 == null ? null : param0.trim();
        String _oldVal = this._Name;
        this._Name = param0;
        // _postSet receives the stored, trimmed value, not the argument as it was passed.
        this._postSet(6, _oldVal, param0);
    }

    /**
     * Reads the value from the customizer, not from _CompatibilityObjectName.
     */
    public String getCompatibilityObjectName() {
        return this._customizer.getCompatibilityObjectName();
    }

    public boolean isCompatibilityObjectNameInherited() {
        return false;
    }

    public boolean isCompatibilityObjectNameSet() {
        // Index 7, which setCompatibilityObjectName passes to _postSet.
        return this._isSet(7);
    }

    /**
     * Trimmed in the same way as setName. Updates only ever apply the unset part to this property.
     */
    public void setCompatibilityObjectName(String param0) throws InvalidAttributeValueException {
        // Example: " Realm1:Asserter " is stored as Realm1:Asserter without the outer spaces, and
        // null is stored as null.
        param0 = param0 == null ? null : param0.trim();
        String _oldVal = this._CompatibilityObjectName;
        this._CompatibilityObjectName = param0;
        this._postSet(7, _oldVal, param0);
    }

    public String getConfigurationId() {
        return this._ConfigurationId;
    }

    public boolean isConfigurationIdInherited() {
        return false;
    }

    public boolean isConfigurationIdSet() {
        return this._isSet(13);
    }

    /**
     * No validation, so any string, null included, is stored and reported through _postSet. The
     * default is null.
     */
    public void setConfigurationId(String param0) throws InvalidAttributeValueException {
        // Nothing before _postSet can reject a value here, even though the method declares
        // InvalidAttributeValueException.
        String _oldVal = this._ConfigurationId;
        this._ConfigurationId = param0;
        this._postSet(13, _oldVal, param0);
    }

    public String getEcasBaseUrl() {
        return this._EcasBaseUrl;
    }

    public boolean isEcasBaseUrlInherited() {
        return false;
    }

    public boolean isEcasBaseUrlSet() {
        return this._isSet(14);
    }

    /**
     * The value is not checked as a URL here. After an unset, it goes back to the default in
     * _initializeProperty.
     */
    public void setEcasBaseUrl(String param0) throws InvalidAttributeValueException {
        // Example: setEcasBaseUrl("not a url") is stored unchanged and marks index 14.
        String _oldVal = this._EcasBaseUrl;
        this._EcasBaseUrl = param0;
        this._postSet(14, _oldVal, param0);
    }

    public String getInitLoginUrl() {
        return this._InitLoginUrl;
    }

    public boolean isInitLoginUrlInherited() {
        return false;
    }

    public boolean isInitLoginUrlSet() {
        return this._isSet(15);
    }

    /**
     * Stored as given with no format check. After an unset, it goes back to the path default in
     * _initializeProperty.
     */
    public void setInitLoginUrl(String param0) throws InvalidAttributeValueException {
        String _oldVal = this._InitLoginUrl;
        this._InitLoginUrl = param0;
        // Index 15 must match case 15 in _initializeProperty, so that _unSet(15) brings back
        // /cas/login/init.
        this._postSet(15, _oldVal, param0);
    }

    public String getLoginUrl() {
        return this._LoginUrl;
    }

    public boolean isLoginUrlInherited() {
        return false;
    }

    public boolean isLoginUrlSet() {
        return this._isSet(16);
    }

    /**
     * Stored as given. After an unset, it goes back to the path default in _initializeProperty.
     */
    public void setLoginUrl(String param0) throws InvalidAttributeValueException {
        String _oldVal = this._LoginUrl;
        this._LoginUrl = param0;
        // Index 16. _unSet(16) brings back /cas/login through case 16.
        this._postSet(16, _oldVal, param0);
    }

    public String getValidateUrl() {
        return this._ValidateUrl;
    }

    public boolean isValidateUrlInherited() {
        return false;
    }

    public boolean isValidateUrlSet() {
        return this._isSet(17);
    }

    /**
     * Stored as given. After an unset, it goes back to the path default in _initializeProperty.
     */
    public void setValidateUrl(String param0) throws InvalidAttributeValueException {
        String _oldVal = this._ValidateUrl;
        this._ValidateUrl = param0;
        // Index 17. _unSet(17) brings back the ticket validation path through case 17.
        this._postSet(17, _oldVal, param0);
    }

    public String getProxyUrl() {
        return this._ProxyUrl;
    }

    public boolean isProxyUrlInherited() {
        return false;
    }

    public boolean isProxyUrlSet() {
        return this._isSet(18);
    }

    /**
     * Stored as given. After an unset, it goes back to the path default in _initializeProperty.
     */
    public void setProxyUrl(String param0) throws InvalidAttributeValueException {
        String _oldVal = this._ProxyUrl;
        this._ProxyUrl = param0;
        // Index 18. Case 18 brings back /cas/proxy.
        this._postSet(18, _oldVal, param0);
    }

    public String getServerName() {
        return this._ServerName;
    }

    public boolean isServerNameInherited() {
        return false;
    }

    public boolean isServerNameSet() {
        return this._isSet(19);
    }

    /**
     * No validation. The default is null.
     */
    public void setServerName(String param0) throws InvalidAttributeValueException {
        String _oldVal = this._ServerName;
        this._ServerName = param0;
        // Index 19. Case 19 resets the field to null, so an unset ServerName reads back as null.
        this._postSet(19, _oldVal, param0);
    }

    public String getServerProtocol() {
        return this._ServerProtocol;
    }

    public boolean isServerProtocolInherited() {
        return false;
    }

    public boolean isServerProtocolSet() {
        return this._isSet(20);
    }

    /**
     * Only dynamic, http and https are accepted, and the default is dynamic.
     */
    public void setServerProtocol(String param0) throws InvalidAttributeValueException {
        // The default, dynamic, appears in this list, so the value _initializeProperty loads would
        // also pass this check.
        String[] _set = new String[]{"dynamic", "http", "https"};
        // Example: setServerProtocol("https") stores https and marks index 20. If checkInEnum
        // rejects a value, the field and the mark stay as they were.
        param0 = LegalChecks.checkInEnum("ServerProtocol", param0, _set);
        String _oldVal = this._ServerProtocol;
        this._ServerProtocol = param0;
        this._postSet(20, _oldVal, param0);
    }

    public String getServerPort() {
        return this._ServerPort;
    }

    public boolean isServerPortInherited() {
        return false;
    }

    public boolean isServerPortSet() {
        return this._isSet(21);
    }

    /**
     * The port is kept as a string and is not parsed or range-checked here. The default is null.
     */
    public void setServerPort(String param0) throws InvalidAttributeValueException {
        // Example: setServerPort("abc") is stored as the text abc, because nothing here checks it
        // as a number.
        String _oldVal = this._ServerPort;
        this._ServerPort = param0;
        this._postSet(21, _oldVal, param0);
    }

    public String getServerSSLPort() {
        return this._ServerSSLPort;
    }

    public boolean isServerSSLPortInherited() {
        return false;
    }

    public boolean isServerSSLPortSet() {
        return this._isSet(22);
    }

    /**
     * Kept as a string with no range check, like ServerPort. The default is null.
     */
    public void setServerSSLPort(String param0) throws InvalidAttributeValueException {
        String _oldVal = this._ServerSSLPort;
        this._ServerSSLPort = param0;
        // Index 22 ties this setter to isServerSSLPortSet and to the element serverssl-port in
        // SchemaHelper2.
        this._postSet(22, _oldVal, param0);
    }

    public String getServerContextPath() {
        return this._ServerContextPath;
    }

    public boolean isServerContextPathInherited() {
        return false;
    }

    public boolean isServerContextPathSet() {
        return this._isSet(23);
    }

    /**
     * No validation. The default is null.
     */
    public void setServerContextPath(String param0) throws InvalidAttributeValueException {
        String _oldVal = this._ServerContextPath;
        this._ServerContextPath = param0;
        // Index 23. Case 23 resets the field to null.
        this._postSet(23, _oldVal, param0);
    }

    public String getServiceUrl() {
        return this._ServiceUrl;
    }

    public boolean isServiceUrlInherited() {
        return false;
    }

    public boolean isServiceUrlSet() {
        return this._isSet(24);
    }

    /**
     * No validation. The default is null.
     */
    public void setServiceUrl(String param0) throws InvalidAttributeValueException {
        String _oldVal = this._ServiceUrl;
        this._ServiceUrl = param0;
        this._postSet(24, _oldVal, param0);
    }

    public String getRenew() {
        return this._Renew;
    }

    public boolean isRenewInherited() {
        return false;
    }

    public boolean isRenewSet() {
        return this._isSet(25);
    }

    /**
     * The boolean is carried as the string true or false, and anything outside that set is
     * rejected. The default is false.
     */
    public void setRenew(String param0) throws InvalidAttributeValueException {
        // Only false and true are listed. No other spelling of a boolean is in the set.
        String[] _set = new String[]{"false", "true"};
        // Example: setRenew("true") stores true and marks index 25. A value outside the set stops
        // here, before the field changes.
        param0 = LegalChecks.checkInEnum("Renew", param0, _set);
        String _oldVal = this._Renew;
        this._Renew = param0;
        this._postSet(25, _oldVal, param0);
    }

    public String getAcceptStrengths() {
        return this._AcceptStrengths;
    }

    public boolean isAcceptStrengthsInherited() {
        return false;
    }

    public boolean isAcceptStrengthsSet() {
        return this._isSet(26);
    }

    /**
     * Stored as one string and not split or checked here. The default lists four strengths
     * separated by commas.
     */
    public void setAcceptStrengths(String param0) throws InvalidAttributeValueException {
        String _oldVal = this._AcceptStrengths;
        this._AcceptStrengths = param0;
        // Index 26. Case 26 is also where the full default pass starts.
        this._postSet(26, _oldVal, param0);
    }

    public String getAuthorizedProxies() {
        return this._AuthorizedProxies;
    }

    public boolean isAuthorizedProxiesInherited() {
        return false;
    }

    public boolean isAuthorizedProxiesSet() {
        return this._isSet(27);
    }

    /**
     * No validation. The default is null.
     */
    public void setAuthorizedProxies(String param0) throws InvalidAttributeValueException {
        String _oldVal = this._AuthorizedProxies;
        this._AuthorizedProxies = param0;
        // The old value, null by default, and the new value both go to _postSet under index 27.
        this._postSet(27, _oldVal, param0);
    }

    public String getAuthorizedProxy() {
        return this._AuthorizedProxy;
    }

    public boolean isAuthorizedProxyInherited() {
        return false;
    }

    public boolean isAuthorizedProxySet() {
        return this._isSet(28);
    }

    /**
     * No validation. The default is null.
     */
    public void setAuthorizedProxy(String param0) throws InvalidAttributeValueException {
        String _oldVal = this._AuthorizedProxy;
        this._AuthorizedProxy = param0;
        // Index 28, which is separate from AuthorizedProxies at 27. Mixing the two indices up
        // would mark the wrong property.
        this._postSet(28, _oldVal, param0);
    }

    public String getGroups() {
        return this._Groups;
    }

    public boolean isGroupsInherited() {
        return false;
    }

    public boolean isGroupsSet() {
        return this._isSet(29);
    }

    /**
     * No validation. The default is null.
     */
    public void setGroups(String param0) throws InvalidAttributeValueException {
        String _oldVal = this._Groups;
        this._Groups = param0;
        // Index 29. Case 29 resets the field to null.
        this._postSet(29, _oldVal, param0);
    }

    public String getProxyCallbackUrl() {
        return this._ProxyCallbackUrl;
    }

    public boolean isProxyCallbackUrlInherited() {
        return false;
    }

    public boolean isProxyCallbackUrlSet() {
        return this._isSet(30);
    }

    /**
     * No validation. The default is null.
     */
    public void setProxyCallbackUrl(String param0) throws InvalidAttributeValueException {
        String _oldVal = this._ProxyCallbackUrl;
        this._ProxyCallbackUrl = param0;
        // Index 30. Any string, null included, is reported here.
        this._postSet(30, _oldVal, param0);
    }

    public String getProxyChainTrustHandler() {
        return this._ProxyChainTrustHandler;
    }

    public boolean isProxyChainTrustHandlerInherited() {
        return false;
    }

    public boolean isProxyChainTrustHandlerSet() {
        return this._isSet(31);
    }

    /**
     * Must pass the class-name check, whose result is what gets stored. The default is the
     * ProxyChainTrustHandler class name set in _initializeProperty.
     */
    public void setProxyChainTrustHandler(String param0) throws InvalidAttributeValueException {
        // The checked name, not the raw argument, is what the field receives and what _postSet
        // reports.
        param0 = LegalHelper.checkClassName(param0);
        String _oldVal = this._ProxyChainTrustHandler;
        this._ProxyChainTrustHandler = param0;
        // Index 31. _unSet(31) brings back the default handler class name through case 31.
        this._postSet(31, _oldVal, param0);
    }

    public String getMaxConnections() {
        return this._MaxConnections;
    }

    public boolean isMaxConnectionsInherited() {
        return false;
    }

    public boolean isMaxConnectionsSet() {
        return this._isSet(32);
    }

    /**
     * Kept as a string and not parsed or bounded here. The default is 5.
     */
    public void setMaxConnections(String param0) throws InvalidAttributeValueException {
        // Example: setMaxConnections("10") stores the text 10 and marks index 32. _unSet(32) puts
        // 5 back.
        String _oldVal = this._MaxConnections;
        this._MaxConnections = param0;
        this._postSet(32, _oldVal, param0);
    }

    public String getConnectionTimeout() {
        return this._ConnectionTimeout;
    }

    public boolean isConnectionTimeoutInherited() {
        return false;
    }

    public boolean isConnectionTimeoutSet() {
        return this._isSet(33);
    }

    /**
     * Kept as a string and not parsed here. The default is 60000.
     */
    public void setConnectionTimeout(String param0) throws InvalidAttributeValueException {
        String _oldVal = this._ConnectionTimeout;
        this._ConnectionTimeout = param0;
        // Example: _unSet(33) puts 60000 back through case 33.
        this._postSet(33, _oldVal, param0);
    }

    public String getStrictSSLHostnameVerification() {
        return this._StrictSSLHostnameVerification;
    }

    public boolean isStrictSSLHostnameVerificationInherited() {
        return false;
    }

    public boolean isStrictSSLHostnameVerificationSet() {
        return this._isSet(34);
    }

    /**
     * Only the strings true and false are accepted, and the default is true.
     */
    public void setStrictSSLHostnameVerification(String param0) throws InvalidAttributeValueException {
        String[] _set = new String[]{"true", "false"};
        // Example: setStrictSSLHostnameVerification("false") stores false. The default, true,
        // comes back after _unSet(34).
        param0 = LegalChecks.checkInEnum("StrictSSLHostnameVerification", param0, _set);
        String _oldVal = this._StrictSSLHostnameVerification;
        this._StrictSSLHostnameVerification = param0;
        this._postSet(34, _oldVal, param0);
    }

    public String getExtraGroupHandler() {
        return this._ExtraGroupHandler;
    }

    public boolean isExtraGroupHandlerInherited() {
        return false;
    }

    public boolean isExtraGroupHandlerSet() {
        return this._isSet(35);
    }

    /**
     * Must pass the class-name check. The default is null.
     */
    public void setExtraGroupHandler(String param0) throws InvalidAttributeValueException {
        // As with the other class-name properties, it is the result of the check that gets stored.
        param0 = LegalHelper.checkClassName(param0);
        String _oldVal = this._ExtraGroupHandler;
        this._ExtraGroupHandler = param0;
        this._postSet(35, _oldVal, param0);
    }

    public String getAuthEventListeners() {
        return this._AuthEventListeners;
    }

    public boolean isAuthEventListenersInherited() {
        return false;
    }

    public boolean isAuthEventListenersSet() {
        return this._isSet(36);
    }

    /**
     * Stored as one string with no validation. The default is null.
     */
    public void setAuthEventListeners(String param0) throws InvalidAttributeValueException {
        String _oldVal = this._AuthEventListeners;
        this._AuthEventListeners = param0;
        // Index 36. The string is not split into separate listener names here.
        this._postSet(36, _oldVal, param0);
    }

    public String getConfigurationOrder() {
        return this._ConfigurationOrder;
    }

    public boolean isConfigurationOrderInherited() {
        return false;
    }

    public boolean isConfigurationOrderSet() {
        return this._isSet(37);
    }

    /**
     * Not parsed here. The default is the ordered list set in _initializeProperty.
     */
    public void setConfigurationOrder(String param0) throws InvalidAttributeValueException {
        String _oldVal = this._ConfigurationOrder;
        this._ConfigurationOrder = param0;
        // Example: setConfigurationOrder("file << mbean") is stored as that text. _unSet(37)
        // brings back the four-source default.
        this._postSet(37, _oldVal, param0);
    }

    public String getInitSignatureUrl() {
        return this._InitSignatureUrl;
    }

    public boolean isInitSignatureUrlInherited() {
        return false;
    }

    public boolean isInitSignatureUrlSet() {
        return this._isSet(38);
    }

    /**
     * Stored as given. After an unset, it goes back to the path default in _initializeProperty.
     */
    public void setInitSignatureUrl(String param0) throws InvalidAttributeValueException {
        String _oldVal = this._InitSignatureUrl;
        this._InitSignatureUrl = param0;
        // Index 38. _unSet(38) brings back /cas/signature/init.
        this._postSet(38, _oldVal, param0);
    }

    public String getSignatureUrl() {
        return this._SignatureUrl;
    }

    public boolean isSignatureUrlInherited() {
        return false;
    }

    public boolean isSignatureUrlSet() {
        return this._isSet(39);
    }

    /**
     * Stored as given. After an unset, it goes back to the path default in _initializeProperty.
     */
    public void setSignatureUrl(String param0) throws InvalidAttributeValueException {
        String _oldVal = this._SignatureUrl;
        this._SignatureUrl = param0;
        // Index 39. _unSet(39) brings back the signing path through case 39.
        this._postSet(39, _oldVal, param0);
    }

    public String getRetrieveSignatureUrl() {
        return this._RetrieveSignatureUrl;
    }

    public boolean isRetrieveSignatureUrlInherited() {
        return false;
    }

    public boolean isRetrieveSignatureUrlSet() {
        return this._isSet(40);
    }

    /**
     * Stored as given. After an unset, it goes back to the path default in _initializeProperty.
     */
    public void setRetrieveSignatureUrl(String param0) throws InvalidAttributeValueException {
        String _oldVal = this._RetrieveSignatureUrl;
        this._RetrieveSignatureUrl = param0;
        // Index 40. _unSet(40) brings back /cas/signature/get.
        this._postSet(40, _oldVal, param0);
    }

    public String getTransactionUrl() {
        return this._TransactionUrl;
    }

    public boolean isTransactionUrlInherited() {
        return false;
    }

    public boolean isTransactionUrlSet() {
        return this._isSet(41);
    }

    /**
     * Stored as given. After an unset, it goes back to the path default in _initializeProperty.
     */
    public void setTransactionUrl(String param0) throws InvalidAttributeValueException {
        String _oldVal = this._TransactionUrl;
        this._TransactionUrl = param0;
        // Index 41. _unSet(41) brings back /cas/transaction/sign.
        this._postSet(41, _oldVal, param0);
    }

    public String getCertificateRevocationUrl() {
        return this._CertificateRevocationUrl;
    }

    public boolean isCertificateRevocationUrlInherited() {
        return false;
    }

    public boolean isCertificateRevocationUrlSet() {
        return this._isSet(42);
    }

    /**
     * Stored as given. After an unset, it goes back to the path default in _initializeProperty.
     */
    public void setCertificateRevocationUrl(String param0) throws InvalidAttributeValueException {
        String _oldVal = this._CertificateRevocationUrl;
        this._CertificateRevocationUrl = param0;
        // Index 42. _unSet(42) brings back the certificate validation path.
        this._postSet(42, _oldVal, param0);
    }

    public String getRequestingUserDetails() {
        return this._RequestingUserDetails;
    }

    public boolean isRequestingUserDetailsInherited() {
        return false;
    }

    public boolean isRequestingUserDetailsSet() {
        return this._isSet(43);
    }

    /**
     * Only the strings true and false are accepted, and the default is false.
     */
    public void setRequestingUserDetails(String param0) throws InvalidAttributeValueException {
        String[] _set = new String[]{"false", "true"};
        // If checkInEnum throws for a value such as yes, the field and the mark for index 43 stay
        // unchanged.
        param0 = LegalChecks.checkInEnum("RequestingUserDetails", param0, _set);
        String _oldVal = this._RequestingUserDetails;
        this._RequestingUserDetails = param0;
        this._postSet(43, _oldVal, param0);
    }

    public String getServiceResolver() {
        return this._ServiceResolver;
    }

    public boolean isServiceResolverInherited() {
        return false;
    }

    public boolean isServiceResolverSet() {
        return this._isSet(44);
    }

    /**
     * Must pass the class-name check. The default is null.
     */
    public void setServiceResolver(String param0) throws InvalidAttributeValueException {
        // The class-name check runs before the old value is read, so a rejected name touches
        // nothing.
        param0 = LegalHelper.checkClassName(param0);
        String _oldVal = this._ServiceResolver;
        this._ServiceResolver = param0;
        this._postSet(44, _oldVal, param0);
    }

    public String getLoginDateValidator() {
        return this._LoginDateValidator;
    }

    public boolean isLoginDateValidatorInherited() {
        return false;
    }

    public boolean isLoginDateValidatorSet() {
        return this._isSet(45);
    }

    /**
     * Must pass the class-name check. The default is null.
     */
    public void setLoginDateValidator(String param0) throws InvalidAttributeValueException {
        // Same pattern as the other class-name setters: check, read the old value, store, then
        // report under index 45.
        param0 = LegalHelper.checkClassName(param0);
        String _oldVal = this._LoginDateValidator;
        this._LoginDateValidator = param0;
        this._postSet(45, _oldVal, param0);
    }

    public String getReSubmitPosts() {
        return this._ReSubmitPosts;
    }

    public boolean isReSubmitPostsInherited() {
        return false;
    }

    public boolean isReSubmitPostsSet() {
        return this._isSet(46);
    }

    /**
     * Only the strings true and false are accepted, and the default is false.
     */
    public void setReSubmitPosts(String param0) throws InvalidAttributeValueException {
        String[] _set = new String[]{"false", "true"};
        // ReSubmitPosts accepts the same two strings as the other text-valued booleans.
        param0 = LegalChecks.checkInEnum("ReSubmitPosts", param0, _set);
        String _oldVal = this._ReSubmitPosts;
        this._ReSubmitPosts = param0;
        this._postSet(46, _oldVal, param0);
    }

    public String getHttpRedirector() {
        return this._HttpRedirector;
    }

    public boolean isHttpRedirectorInherited() {
        return false;
    }

    public boolean isHttpRedirectorSet() {
        return this._isSet(47);
    }

    /**
     * Must pass the class-name check. The default is null.
     */
    public void setHttpRedirector(String param0) throws InvalidAttributeValueException {
        // Index 47 follows the check. A rejected name never reaches the field.
        param0 = LegalHelper.checkClassName(param0);
        String _oldVal = this._HttpRedirector;
        this._HttpRedirector = param0;
        this._postSet(47, _oldVal, param0);
    }

    /**
     * Returns the held Properties itself, so a caller that puts entries into it changes the bean
     * without any _postSet.
     */
    public Properties getParams() {
        return this._Params;
    }

    /**
     * Text form of Params, produced by StringHelper.objectToString.
     */
    public String getParamsAsString() {
        return StringHelper.objectToString(this.getParams());
    }

    public boolean isParamsInherited() {
        return false;
    }

    public boolean isParamsSet() {
        // Index 48. setParams, and therefore setParamsAsString, ends in the _postSet call that
        // uses this index.
        return this._isSet(48);
    }

    /**
     * Parses the text with StringHelper.stringToProperties and passes the result to setParams. A
     * checked exception from either step is rethrown as UndeclaredThrowableException, and a
     * runtime exception is rethrown unchanged.
     */
    public void setParamsAsString(String param0) {
        try {
            // setParams is reached only with the parsed result, so nothing is stored if parsing
            // throws.
            this.setParams(StringHelper.stringToProperties(param0));
        } catch (Exception e) {
            if (e instanceof RuntimeException) {
                throw (RuntimeException)e;
            } else {
                throw new UndeclaredThrowableException(e);
            }
        }
    }

    /**
     * The Properties object is stored by reference and is not copied.
     */
    public void setParams(Properties param0) throws InvalidAttributeValueException {
        // The previous object is kept aside only so it can be handed to _postSet.
        Properties _oldVal = this._Params;
        this._Params = param0;
        this._postSet(48, _oldVal, param0);
    }

    public String[] getExcludedContextPaths() {
        // Returns the stored array itself, not a copy.
        return this._ExcludedContextPaths;
    }

    public boolean isExcludedContextPathsInherited() {
        return false;
    }

    public boolean isExcludedContextPathsSet() {
        return this._isSet(49);
    }

    /**
     * Null becomes an empty array, and null elements are rejected before the field changes. The
     * array is kept by reference.
     */
    public void setExcludedContextPaths(String[] param0) throws InvalidAttributeValueException {
        param0 = param0 == null ? new String[0] : param0;
        // Example: {"/a", null} is rejected here and the previous paths remain. {} passes and is
        // stored as an empty list.
        this._getHelper()._ensureNonNullElements(param0);
        String[] _oldVal = this._ExcludedContextPaths;
        this._ExcludedContextPaths = param0;
        this._postSet(49, _oldVal, param0);
    }

    public String getTrustNonEcasJEESubject() {
        return this._TrustNonEcasJEESubject;
    }

    public boolean isTrustNonEcasJEESubjectInherited() {
        return false;
    }

    public boolean isTrustNonEcasJEESubjectSet() {
        return this._isSet(50);
    }

    /**
     * Only the strings true and false are accepted, and the default is false.
     */
    public void setTrustNonEcasJEESubject(String param0) throws InvalidAttributeValueException {
        String[] _set = new String[]{"false", "true"};
        // Example: setTrustNonEcasJEESubject("true") stores true and marks index 50.
        param0 = LegalChecks.checkInEnum("TrustNonEcasJEESubject", param0, _set);
        String _oldVal = this._TrustNonEcasJEESubject;
        this._TrustNonEcasJEESubject = param0;
        this._postSet(50, _oldVal, param0);
    }

    public String getAcceptedTicketTypes() {
        return this._AcceptedTicketTypes;
    }

    public boolean isAcceptedTicketTypesInherited() {
        return false;
    }

    public boolean isAcceptedTicketTypesSet() {
        return this._isSet(51);
    }

    /**
     * Stored as one string with no validation. The default lists two ticket types separated by a
     * comma.
     */
    public void setAcceptedTicketTypes(String param0) throws InvalidAttributeValueException {
        String _oldVal = this._AcceptedTicketTypes;
        this._AcceptedTicketTypes = param0;
        // Index 51. The two-type default comes back through case 51.
        this._postSet(51, _oldVal, param0);
    }

    public String getAssuranceLevel() {
        return this._AssuranceLevel;
    }

    public boolean isAssuranceLevelInherited() {
        return false;
    }

    public boolean isAssuranceLevelSet() {
        return this._isSet(52);
    }

    /**
     * Only the five listed levels are accepted, and the default is TOP. This set ends in
     * NO_ASSURANCE, whereas ApplicationSecurityLevel ends in NO_SECURITY.
     */
    public void setAssuranceLevel(String param0) throws InvalidAttributeValueException {
        // Example: setAssuranceLevel("MEDIUM") stores MEDIUM, while NO_SECURITY matches no entry
        // in this list.
        String[] _set = new String[]{"TOP", "HIGH", "MEDIUM", "LOW", "NO_ASSURANCE"};
        param0 = LegalChecks.checkInEnum("AssuranceLevel", param0, _set);
        String _oldVal = this._AssuranceLevel;
        this._AssuranceLevel = param0;
        this._postSet(52, _oldVal, param0);
    }

    public String getProxyGrantingProtocol() {
        return this._ProxyGrantingProtocol;
    }

    public boolean isProxyGrantingProtocolInherited() {
        return false;
    }

    public boolean isProxyGrantingProtocolSet() {
        return this._isSet(53);
    }

    /**
     * No validation. The default is null.
     */
    public void setProxyGrantingProtocol(String param0) throws InvalidAttributeValueException {
        String _oldVal = this._ProxyGrantingProtocol;
        this._ProxyGrantingProtocol = param0;
        // Index 53. Case 53 resets the field to null.
        this._postSet(53, _oldVal, param0);
    }

    public String getTrustedCertificates() {
        return this._TrustedCertificates;
    }

    public boolean isTrustedCertificatesInherited() {
        return false;
    }

    public boolean isTrustedCertificatesSet() {
        return this._isSet(54);
    }

    /**
     * Stored as one string with no validation. The default is null.
     */
    public void setTrustedCertificates(String param0) throws InvalidAttributeValueException {
        String _oldVal = this._TrustedCertificates;
        this._TrustedCertificates = param0;
        // Index 54. The text is stored whole, not split into separate certificates.
        this._postSet(54, _oldVal, param0);
    }

    public String getEcasServerDirectHostName() {
        return this._EcasServerDirectHostName;
    }

    public boolean isEcasServerDirectHostNameInherited() {
        return false;
    }

    public boolean isEcasServerDirectHostNameSet() {
        return this._isSet(55);
    }

    /**
     * No validation. After an unset, it goes back to the host name default in _initializeProperty.
     */
    public void setEcasServerDirectHostName(String param0) throws InvalidAttributeValueException {
        String _oldVal = this._EcasServerDirectHostName;
        this._EcasServerDirectHostName = param0;
        // Index 55. _unSet(55) brings back the default host name through case 55.
        this._postSet(55, _oldVal, param0);
    }

    public String getEcasServerDirectOneWaySslPort() {
        return this._EcasServerDirectOneWaySslPort;
    }

    public boolean isEcasServerDirectOneWaySslPortInherited() {
        return false;
    }

    public boolean isEcasServerDirectOneWaySslPortSet() {
        return this._isSet(56);
    }

    /**
     * Kept as a string and not parsed. The default is 7002.
     */
    public void setEcasServerDirectOneWaySslPort(String param0) throws InvalidAttributeValueException {
        String _oldVal = this._EcasServerDirectOneWaySslPort;
        this._EcasServerDirectOneWaySslPort = param0;
        // Example: _unSet(56) brings back 7002.
        this._postSet(56, _oldVal, param0);
    }

    public String getEcasServerDirectTwoWaySslPort() {
        return this._EcasServerDirectTwoWaySslPort;
    }

    public boolean isEcasServerDirectTwoWaySslPortInherited() {
        return false;
    }

    public boolean isEcasServerDirectTwoWaySslPortSet() {
        return this._isSet(57);
    }

    /**
     * Kept as a string and not parsed. The default is 7003.
     */
    public void setEcasServerDirectTwoWaySslPort(String param0) throws InvalidAttributeValueException {
        String _oldVal = this._EcasServerDirectTwoWaySslPort;
        this._EcasServerDirectTwoWaySslPort = param0;
        // Example: _unSet(57) brings back 7003.
        this._postSet(57, _oldVal, param0);
    }

    public String getEcasServerReverseProxyHostName() {
        return this._EcasServerReverseProxyHostName;
    }

    public boolean isEcasServerReverseProxyHostNameInherited() {
        return false;
    }

    public boolean isEcasServerReverseProxyHostNameSet() {
        return this._isSet(58);
    }

    /**
     * No validation. The default is null.
     */
    public void setEcasServerReverseProxyHostName(String param0) throws InvalidAttributeValueException {
        String _oldVal = this._EcasServerReverseProxyHostName;
        this._EcasServerReverseProxyHostName = param0;
        // Index 58. Case 58 resets the field to null.
        this._postSet(58, _oldVal, param0);
    }

    public String getEcasServerReverseProxyPort() {
        return this._EcasServerReverseProxyPort;
    }

    public boolean isEcasServerReverseProxyPortInherited() {
        return false;
    }

    public boolean isEcasServerReverseProxyPortSet() {
        return this._isSet(59);
    }

    /**
     * Kept as a string and not parsed. The default is null.
     */
    public void setEcasServerReverseProxyPort(String param0) throws InvalidAttributeValueException {
        String _oldVal = this._EcasServerReverseProxyPort;
        this._EcasServerReverseProxyPort = param0;
        // Index 59. Case 59 resets the field to null.
        this._postSet(59, _oldVal, param0);
    }

    public String getConfigFileReloadingCheckIntervalMillis() {
        return this._ConfigFileReloadingCheckIntervalMillis;
    }

    public boolean isConfigFileReloadingCheckIntervalMillisInherited() {
        return false;
    }

    public boolean isConfigFileReloadingCheckIntervalMillisSet() {
        return this._isSet(60);
    }

    /**
     * Milliseconds kept as a string and not parsed here. The default is 60000, which is 60
     * seconds.
     */
    public void setConfigFileReloadingCheckIntervalMillis(String param0) throws InvalidAttributeValueException {
        String _oldVal = this._ConfigFileReloadingCheckIntervalMillis;
        this._ConfigFileReloadingCheckIntervalMillis = param0;
        // Example: setConfigFileReloadingCheckIntervalMillis("30000") stores 30000 as text, half
        // of the 60000 default.
        this._postSet(60, _oldVal, param0);
    }

    public String getApplicationSecurityLevel() {
        return this._ApplicationSecurityLevel;
    }

    public boolean isApplicationSecurityLevelInherited() {
        return false;
    }

    public boolean isApplicationSecurityLevelSet() {
        return this._isSet(61);
    }

    /**
     * Only the five listed levels are accepted, and the default is NO_SECURITY. This set ends in
     * NO_SECURITY, whereas AssuranceLevel ends in NO_ASSURANCE.
     */
    public void setApplicationSecurityLevel(String param0) throws InvalidAttributeValueException {
        String[] _set = new String[]{"TOP", "HIGH", "MEDIUM", "LOW", "NO_SECURITY"};
        // Example: setApplicationSecurityLevel("LOW") stores LOW, while NO_ASSURANCE matches no
        // entry in this list.
        param0 = LegalChecks.checkInEnum("ApplicationSecurityLevel", param0, _set);
        String _oldVal = this._ApplicationSecurityLevel;
        this._ApplicationSecurityLevel = param0;
        this._postSet(61, _oldVal, param0);
    }

    public String getNegotiatePrivateServiceTicket() {
        return this._NegotiatePrivateServiceTicket;
    }

    public boolean isNegotiatePrivateServiceTicketInherited() {
        return false;
    }

    public boolean isNegotiatePrivateServiceTicketSet() {
        return this._isSet(62);
    }

    /**
     * Only the strings true and false are accepted, and the default is false.
     */
    public void setNegotiatePrivateServiceTicket(String param0) throws InvalidAttributeValueException {
        String[] _set = new String[]{"false", "true"};
        // Example: setNegotiatePrivateServiceTicket("true") stores true. _unSet(62) puts false
        // back.
        param0 = LegalChecks.checkInEnum("NegotiatePrivateServiceTicket", param0, _set);
        String _oldVal = this._NegotiatePrivateServiceTicket;
        this._NegotiatePrivateServiceTicket = param0;
        this._postSet(62, _oldVal, param0);
    }

    public String getAdvancedHttpSessionManagement() {
        return this._AdvancedHttpSessionManagement;
    }

    public boolean isAdvancedHttpSessionManagementInherited() {
        return false;
    }

    public boolean isAdvancedHttpSessionManagementSet() {
        return this._isSet(63);
    }

    /**
     * Only the strings true and false are accepted, and the default is true.
     */
    public void setAdvancedHttpSessionManagement(String param0) throws InvalidAttributeValueException {
        String[] _set = new String[]{"true", "false"};
        // Example: setAdvancedHttpSessionManagement("false") stores false. _unSet(63) puts true
        // back.
        param0 = LegalChecks.checkInEnum("AdvancedHttpSessionManagement", param0, _set);
        String _oldVal = this._AdvancedHttpSessionManagement;
        this._AdvancedHttpSessionManagement = param0;
        this._postSet(63, _oldVal, param0);
    }

    public String getTicketResolver() {
        return this._TicketResolver;
    }

    public boolean isTicketResolverInherited() {
        return false;
    }

    public boolean isTicketResolverSet() {
        return this._isSet(64);
    }

    /**
     * Must pass the class-name check. The default is null.
     */
    public void setTicketResolver(String param0) throws InvalidAttributeValueException {
        // Index 64 is reported only after the class-name check has returned.
        param0 = LegalHelper.checkClassName(param0);
        String _oldVal = this._TicketResolver;
        this._TicketResolver = param0;
        this._postSet(64, _oldVal, param0);
    }

    public String getRedirectionInterceptors() {
        return this._RedirectionInterceptors;
    }

    public boolean isRedirectionInterceptorsInherited() {
        return false;
    }

    public boolean isRedirectionInterceptorsSet() {
        return this._isSet(65);
    }

    /**
     * Stored as one string with no validation. The default is null.
     */
    public void setRedirectionInterceptors(String param0) throws InvalidAttributeValueException {
        String _oldVal = this._RedirectionInterceptors;
        this._RedirectionInterceptors = param0;
        // Index 65. The string is not split into interceptor names here.
        this._postSet(65, _oldVal, param0);
    }

    public String getExtendedUserDetailsTypeMapper() {
        return this._ExtendedUserDetailsTypeMapper;
    }

    public boolean isExtendedUserDetailsTypeMapperInherited() {
        return false;
    }

    public boolean isExtendedUserDetailsTypeMapperSet() {
        return this._isSet(66);
    }

    /**
     * Must pass the class-name check. The default is null.
     */
    public void setExtendedUserDetailsTypeMapper(String param0) throws InvalidAttributeValueException {
        // The checked result is stored, as in every class-name setter in this class.
        param0 = LegalHelper.checkClassName(param0);
        String _oldVal = this._ExtendedUserDetailsTypeMapper;
        this._ExtendedUserDetailsTypeMapper = param0;
        this._postSet(66, _oldVal, param0);
    }

    public String getSingleLogoutCallbackUrl() {
        return this._SingleLogoutCallbackUrl;
    }

    public boolean isSingleLogoutCallbackUrlInherited() {
        return false;
    }

    public boolean isSingleLogoutCallbackUrlSet() {
        return this._isSet(67);
    }

    /**
     * No validation. The default is null.
     */
    public void setSingleLogoutCallbackUrl(String param0) throws InvalidAttributeValueException {
        String _oldVal = this._SingleLogoutCallbackUrl;
        this._SingleLogoutCallbackUrl = param0;
        // Index 67. Case 67 resets the field to null.
        this._postSet(67, _oldVal, param0);
    }

    public String getConfigurationAdapterSelector() {
        return this._ConfigurationAdapterSelector;
    }

    public boolean isConfigurationAdapterSelectorInherited() {
        return false;
    }

    public boolean isConfigurationAdapterSelectorSet() {
        return this._isSet(68);
    }

    /**
     * Must pass the class-name check. The default is null.
     */
    public void setConfigurationAdapterSelector(String param0) throws InvalidAttributeValueException {
        // Same check-then-store order as the other class-name setters, reporting under index 68.
        param0 = LegalHelper.checkClassName(param0);
        String _oldVal = this._ConfigurationAdapterSelector;
        this._ConfigurationAdapterSelector = param0;
        this._postSet(68, _oldVal, param0);
    }

    public String getBaseCallbackUrl() {
        return this._BaseCallbackUrl;
    }

    public boolean isBaseCallbackUrlInherited() {
        return false;
    }

    public boolean isBaseCallbackUrlSet() {
        return this._isSet(69);
    }

    /**
     * No validation. The default is null.
     */
    public void setBaseCallbackUrl(String param0) throws InvalidAttributeValueException {
        String _oldVal = this._BaseCallbackUrl;
        this._BaseCallbackUrl = param0;
        // Index 69, the highest index this class owns.
        this._postSet(69, _oldVal, param0);
    }

    public Object _getKey() {
        // The key comes entirely from the superclass. This class adds nothing to it.
        return super._getKey();
    }

    public void _validate() throws IllegalArgumentException {
        // Adds no check of its own for the properties declared here.
        super._validate();
    }

    /**
     * For indices 2 to 69, _initializeProperty puts the default back, and the set mark for that
     * index is then cleared with _markSet. Every other index goes to the superclass. Example:
     * _unSet(11) puts ControlFlag back to REQUISITE and marks index 11 as not set.
     */
    protected void _unSet(int idx) {
        // Example: _unSet(48) runs case 48, which puts a new empty Properties into _Params and
        // returns true, so the else branch clears mark 48. _unSet(1) finds no case, gets false,
        // and goes to the superclass.
        if (!this._initializeProperty(idx)) {
            super._unSet(idx);
        } else {
            // The mark is cleared only after the default is back in the field, so the property is
            // never shown as unset while it still holds the old value.
            this._markSet(idx, false);
        }
    }

    /**
     * Supplies the Helper below, which covers the properties at indices 2 to 69.
     */
    protected AbstractDescriptorBeanHelper _createHelper() {
        return new Helper(this);
    }

    public boolean _isAnythingSet() {
        // Adds no check of its own on top of the superclass.
        return super._isAnythingSet();
    }

    /**
     * Loads default values straight into the fields and skips the setters, so no validation runs
     * and neither _postSet nor _markSet is called. Called with -1, it resets every property
     * declared in this class and returns true. Called with an index that has a case below, it
     * resets only that property and returns true. Any other index (0, 1, or above 69) falls into
     * default and returns false, which tells _unSet to pass the index to the superclass.
     */
    private boolean _initializeProperty(int type) {
        // changed is true for a single-index reset and false for the full pass. Every case uses it
        // to decide whether to stop or to fall through.
        boolean changed = type > -1;
        if (!changed) {
            // 26 must stay the label of the first case below. A full pass starts at that label and
            // falls through, so any case placed above the starting label would never be reached by
            // the constructors.
            type = 26;
        }

        try {
            // Cases fall through so that -1 (starting at the first case) initialises every property.
            switch (type) {
                // Cases are listed by property name, not by index. A new property's case can go
                // anywhere in the chain if it keeps the same early return when changed is true.
                // The break after the last case is what ends a full pass.
                case 26:
                    // When changed is false, this is the first assignment of the full pass. When
                    // type is 26, it is the only one.
                    this._AcceptStrengths = "PASSWORD,PASSWORD_SMS,PASSWORD_TOKEN,CLIENT_CERT";
                    if (changed) {
                        // Returning here ends a single-index reset after exactly one assignment.
                        // Every case below repeats this pattern.
                        return true;
                    }
                case 51:
                    this._AcceptedTicketTypes = "SERVICE,PROXY";
                    if (changed) {
                        return true;
                    }
                case 9:
                    // A new array is created on every call, so no two beans share the default
                    // ActiveTypes array.
                    this._ActiveTypes = new String[]{"ECAS", "ECAS_TICKET", "ECAS_SIGNATURE", "ECAS_TRANSACTION"};
                    if (changed) {
                        return true;
                    }
                case 63:
                    // Text true, a value that setAdvancedHttpSessionManagement's set also allows.
                    this._AdvancedHttpSessionManagement = "true";
                    if (changed) {
                        return true;
                    }
                case 61:
                    this._ApplicationSecurityLevel = "NO_SECURITY";
                    if (changed) {
                        return true;
                    }
                case 52:
                    // TOP is the first entry in setAssuranceLevel's allowed set.
                    this._AssuranceLevel = "TOP";
                    if (changed) {
                        return true;
                    }
                case 36:
                    this._AuthEventListeners = null;
                    if (changed) {
                        return true;
                    }
                case 27:
                    this._AuthorizedProxies = null;
                    if (changed) {
                        return true;
                    }
                case 28:
                    this._AuthorizedProxy = null;
                    if (changed) {
                        return true;
                    }
                case 10:
                    // Example: _unSet(10) runs only this case and returns true, so
                    // Base64DecodingRequired is false again and its mark is cleared.
                    this._Base64DecodingRequired = false;
                    if (changed) {
                        return true;
                    }
                case 69:
                    this._BaseCallbackUrl = null;
                    if (changed) {
                        return true;
                    }
                case 42:
                    this._CertificateRevocationUrl = "/cas/signature/certValidate";
                    if (changed) {
                        return true;
                    }
                case 7:
                    this._CompatibilityObjectName = null;
                    if (changed) {
                        return true;
                    }
                case 60:
                    // 60000 milliseconds is 60 seconds. It is kept as a string and is not parsed
                    // anywhere in this class.
                    this._ConfigFileReloadingCheckIntervalMillis = "60000";
                    if (changed) {
                        return true;
                    }
                case 68:
                    this._ConfigurationAdapterSelector = null;
                    if (changed) {
                        return true;
                    }
                case 13:
                    this._ConfigurationId = null;
                    if (changed) {
                        return true;
                    }
                case 37:
                    // Four source names joined by <<. setConfigurationOrder replaces the whole
                    // string rather than single entries.
                    this._ConfigurationOrder = "mbean << file << descriptor << dependencyInjection";
                    if (changed) {
                        return true;
                    }
                case 33:
                    // The same text as the reload interval default, but a separate field with its
                    // own index, 33.
                    this._ConnectionTimeout = "60000";
                    if (changed) {
                        return true;
                    }
                case 11:
                    // Example: _unSet(11) lands here, writes REQUISITE and returns true straight
                    // away.
                    this._ControlFlag = "REQUISITE";
                    if (changed) {
                        return true;
                    }
                case 3:
                    // The description default contains the same number as the Version default in
                    // case 4.
                    this._Description = "ECAS Identity Assertion V2 Provider 4.26";
                    if (changed) {
                        return true;
                    }
                case 14:
                    // An absolute base address whose host and port agree with the defaults in
                    // cases 55 and 56.
                    this._EcasBaseUrl = "https://login.example:7002";
                    if (changed) {
                        return true;
                    }
                case 55:
                    this._EcasServerDirectHostName = "login.example";
                    if (changed) {
                        return true;
                    }
                case 56:
                    // 7002 and 7003 are held as text, like every port property in this class.
                    this._EcasServerDirectOneWaySslPort = "7002";
                    if (changed) {
                        return true;
                    }
                case 57:
                    this._EcasServerDirectTwoWaySslPort = "7003";
                    if (changed) {
                        return true;
                    }
                case 58:
                    this._EcasServerReverseProxyHostName = null;
                    if (changed) {
                        return true;
                    }
                case 59:
                    this._EcasServerReverseProxyPort = null;
                    if (changed) {
                        return true;
                    }
                case 49:
                    // The default for ExcludedContextPaths is an empty array, not null. This
                    // matches what setExcludedContextPaths stores when it is given null.
                    this._ExcludedContextPaths = new String[0];
                    if (changed) {
                        return true;
                    }
                case 66:
                    this._ExtendedUserDetailsTypeMapper = null;
                    if (changed) {
                        return true;
                    }
                case 35:
                    this._ExtraGroupHandler = null;
                    if (changed) {
                        return true;
                    }
                case 29:
                    this._Groups = null;
                    if (changed) {
                        return true;
                    }
                case 47:
                    this._HttpRedirector = null;
                    if (changed) {
                        return true;
                    }
                case 15:
                    this._InitLoginUrl = "/cas/login/init";
                    if (changed) {
                        return true;
                    }
                case 38:
                    this._InitSignatureUrl = "/cas/signature/init";
                    if (changed) {
                        return true;
                    }
                case 45:
                    this._LoginDateValidator = null;
                    if (changed) {
                        return true;
                    }
                case 16:
                    this._LoginUrl = "/cas/login";
                    if (changed) {
                        return true;
                    }
                case 32:
                    // The connection limit default, held as text.
                    this._MaxConnections = "5";
                    if (changed) {
                        return true;
                    }
                case 6:
                    // Written directly. setName would trim it, but this value has no surrounding
                    // whitespace to remove.
                    this._Name = "EcasIdentityAsserterV2";
                    if (changed) {
                        return true;
                    }
                case 62:
                    this._NegotiatePrivateServiceTicket = "false";
                    if (changed) {
                        return true;
                    }
                case 48:
                    // A new Properties is created on every call, so no two beans share the default
                    // Params.
                    this._Params = new Properties();
                    if (changed) {
                        return true;
                    }
                case 12:
                    // PropagateCauseForLoginException defaults to true, and no setter or update
                    // can change it later.
                    this._PropagateCauseForLoginException = true;
                    if (changed) {
                        return true;
                    }
                case 2:
                    // The default provider class name goes straight into the field, so
                    // LegalHelper.checkClassName does not run on it.
                    this._ProviderClassName = "eu.zalsatro.digit.ecas.client.j2ee.weblogic.EcasIdentityAsserterV2ProviderImpl";
                    if (changed) {
                        return true;
                    }
                case 30:
                    this._ProxyCallbackUrl = null;
                    if (changed) {
                        return true;
                    }
                case 31:
                    // Also written directly, without the class-name check that
                    // setProxyChainTrustHandler performs.
                    this._ProxyChainTrustHandler = "eu.zalsatro.digit.ecas.client.validation.ProxyChainTrustHandler";
                    if (changed) {
                        return true;
                    }
                case 53:
                    this._ProxyGrantingProtocol = null;
                    if (changed) {
                        return true;
                    }
                case 18:
                    this._ProxyUrl = "/cas/proxy";
                    if (changed) {
                        return true;
                    }
                case 46:
                    this._ReSubmitPosts = "false";
                    if (changed) {
                        return true;
                    }
                case 5:
                    // Example: _unSet(5) runs only this case, returns true and clears mark 5.
                    this._Realm = null;
                    if (changed) {
                        return true;
                    }
                case 65:
                    this._RedirectionInterceptors = null;
                    if (changed) {
                        return true;
                    }
                case 25:
                    this._Renew = "false";
                    if (changed) {
                        return true;
                    }
                case 43:
                    this._RequestingUserDetails = "false";
                    if (changed) {
                        return true;
                    }
                case 40:
                    this._RetrieveSignatureUrl = "/cas/signature/get";
                    if (changed) {
                        return true;
                    }
                case 23:
                    this._ServerContextPath = null;
                    if (changed) {
                        return true;
                    }
                case 19:
                    this._ServerName = null;
                    if (changed) {
                        return true;
                    }
                case 21:
                    this._ServerPort = null;
                    if (changed) {
                        return true;
                    }
                case 20:
                    // dynamic is one of the three values that setServerProtocol accepts.
                    this._ServerProtocol = "dynamic";
                    if (changed) {
                        return true;
                    }
                case 22:
                    this._ServerSSLPort = null;
                    if (changed) {
                        return true;
                    }
                case 44:
                    this._ServiceResolver = null;
                    if (changed) {
                        return true;
                    }
                case 24:
                    this._ServiceUrl = null;
                    if (changed) {
                        return true;
                    }
                case 39:
                    this._SignatureUrl = "/cas/signature/sign.do";
                    if (changed) {
                        return true;
                    }
                case 67:
                    this._SingleLogoutCallbackUrl = null;
                    if (changed) {
                        return true;
                    }
                case 34:
                    this._StrictSSLHostnameVerification = "true";
                    if (changed) {
                        return true;
                    }
                case 8:
                    // SupportedTypes gets its own new array, separate from the ActiveTypes default
                    // even though the contents match.
                    this._SupportedTypes = new String[]{"ECAS", "ECAS_TICKET", "ECAS_SIGNATURE", "ECAS_TRANSACTION"};
                    if (changed) {
                        return true;
                    }
                case 64:
                    this._TicketResolver = null;
                    if (changed) {
                        return true;
                    }
                case 41:
                    this._TransactionUrl = "/cas/transaction/sign";
                    if (changed) {
                        return true;
                    }
                case 50:
                    this._TrustNonEcasJEESubject = "false";
                    if (changed) {
                        return true;
                    }
                case 54:
                    this._TrustedCertificates = null;
                    if (changed) {
                        return true;
                    }
                case 17:
                    this._ValidateUrl = "/cas/TicketValidationService";
                    if (changed) {
                        return true;
                    }
                case 4:
                    // The last case in the chain, so a full pass ends with this assignment.
                    this._Version = "4.26";
                    if (changed) {
                        return true;
                    }
                    // Reached only by the full pass, because a single-index call for 4 has already
                    // returned. It stops the fall-through before it reaches default.
                    break;
                default:
                    // Indices with no case, such as 0, 1 or 70, arrive here during a single-index
                    // call.
                    break;
            }

            // Two paths reach this point. A full pass with changed false returns true. An index
            // with no case enters default with changed true and returns false.
            if (!changed) {
                // The full pass ends here with true, a value the constructors do not use.
                return true;
            }
            // A single-index call gets here only through default, so false tells _unSet that this
            // class does not handle the index.
            return false;
        } catch (RuntimeException e) {
            // Runtime exceptions are rethrown unwrapped, so the catch for Exception below does not
            // turn them into errors.
            throw e;
        } catch (Exception e) {
            // No case assigns anything that can throw a checked exception. One arriving here is
            // reported as an AssertionError that carries the original as its cause.
            throw (Error)(new AssertionError("Impossible Exception")).initCause(e);
        }
    }

    /**
     * Always returns null. Element lookups in this class go through _getSchemaHelper2.
     */
    public Munger.SchemaHelper _getSchemaHelper() {
        return null;
    }

    public String _getElementName(int propIndex) {
        // Example: _getElementName(22) returns serverssl-port. Indices outside 2 to 69 go to the
        // superclass's getElementName.
        return this._getSchemaHelper2().getElementName(propIndex);
    }

    protected String getTargetNamespace() {
        // The namespace of this bean's XML elements, returned as a constant.
        return "https://www.cc.cec/cas/schemas";
    }

    /**
     * Created on first use and then shared through the static field.
     */
    public SchemaHelper _getSchemaHelper2() {
        // Tested on every call. Once the helper exists, the same instance is returned to every
        // bean.
        if (_schemaHelper == null) {
            _schemaHelper = new SchemaHelper2();
        }
        return _schemaHelper;
    }

    /**
     * Maps XML element names to property indices and back for indices 2 to 69. Any other name or
     * index is passed to AbstractSchemaHelper2.
     */
    public static class SchemaHelper2 extends AbstractSchemaHelper2 implements SchemaHelper {
        /**
         * Switches on the length of the name first, so only names of that length are compared.
         * Each case label must equal the length of every name under it. Example: login-url has 9
         * characters and maps to 16.
         */
        public int getPropertyIndex(String name) {
            // Example: control-flag has 12 characters, so only the two names under case 12 are
            // compared, and the first match returns 11. A name of length 8 or 10, which has no
            // case, goes straight to the superclass.
            switch (name.length()) {
                case 4:
                    // String.equals is exact and case-sensitive, so Name does not match here.
                    if (name.equals("name")) {
                        return 6;
                    }
                    break;
                case 5:
                    if (name.equals("realm")) {
                        return 5;
                    }

                    // realm and renew both have five characters, so both are tried under this
                    // case.
                    if (name.equals("renew")) {
                        return 25;
                    }
                    break;
                case 6:
                    if (name.equals("groups")) {
                        return 29;
                    }

                    if (name.equals("params")) {
                        return 48;
                    }
                    break;
                case 7:
                    if (name.equals("version")) {
                        return 4;
                    }
                    break;
                case 9:
                    if (name.equals("login-url")) {
                        return 16;
                    }

                    if (name.equals("proxy-url")) {
                        return 18;
                    }
                    break;
                case 11:
                    if (name.equals("active-type")) {
                        // The singular element name for the ActiveTypes array at index 9, spelled
                        // as getElementName gives it.
                        return 9;
                    }

                    if (name.equals("description")) {
                        return 3;
                    }

                    if (name.equals("server-name")) {
                        return 19;
                    }

                    if (name.equals("server-port")) {
                        return 21;
                    }

                    if (name.equals("service-url")) {
                        return 24;
                    }
                    break;
                case 12:
                    if (name.equals("control-flag")) {
                        return 11;
                    }

                    if (name.equals("validate-url")) {
                        return 17;
                    }
                    break;
                case 13:
                    if (name.equals("ecas-base-url")) {
                        return 14;
                    }

                    if (name.equals("signature-url")) {
                        return 39;
                    }
                    break;
                case 14:
                    if (name.equals("init-login-url")) {
                        return 15;
                    }

                    // Element names are matched exactly as getElementName spells them, for
                    // instance serverssl-port with no hyphen between server and ssl. A name that
                    // differs in any character is not found here and goes to the superclass.
                    if (name.equals("serverssl-port")) {
                        return 22;
                    }

                    if (name.equals("supported-type")) {
                        // The singular supported-type maps to the SupportedTypes array at index 8.
                        return 8;
                    }
                    break;
                case 15:
                    if (name.equals("assurance-level")) {
                        return 52;
                    }

                    if (name.equals("http-redirector")) {
                        return 47;
                    }

                    if (name.equals("max-connections")) {
                        return 32;
                    }

                    if (name.equals("re-submit-posts")) {
                        return 46;
                    }

                    if (name.equals("server-protocol")) {
                        return 20;
                    }

                    if (name.equals("ticket-resolver")) {
                        return 64;
                    }

                    if (name.equals("transaction-url")) {
                        return 41;
                    }
                    break;
                case 16:
                    if (name.equals("accept-strengths")) {
                        return 26;
                    }

                    if (name.equals("authorized-proxy")) {
                        return 28;
                    }

                    if (name.equals("configuration-id")) {
                        return 13;
                    }

                    if (name.equals("service-resolver")) {
                        return 44;
                    }
                    break;
                case 17:
                    if (name.equals("base-callback-url")) {
                        // base-callback-url is the only 17-character name.
                        return 69;
                    }
                    break;
                case 18:
                    if (name.equals("authorized-proxies")) {
                        return 27;
                    }

                    if (name.equals("connection-timeout")) {
                        return 33;
                    }

                    if (name.equals("init-signature-url")) {
                        return 38;
                    }

                    if (name.equals("proxy-callback-url")) {
                        return 30;
                    }
                    break;
                case 19:
                    if (name.equals("configuration-order")) {
                        return 37;
                    }

                    if (name.equals("extra-group-handler")) {
                        return 35;
                    }

                    if (name.equals("provider-class-name")) {
                        // provider-class-name maps to 2, the lowest index this class owns.
                        return 2;
                    }

                    if (name.equals("server-context-path")) {
                        return 23;
                    }
                    break;
                case 20:
                    if (name.equals("auth-event-listeners")) {
                        return 36;
                    }

                    if (name.equals("login-date-validator")) {
                        return 45;
                    }

                    if (name.equals("trusted-certificates")) {
                        return 54;
                    }
                    break;
                case 21:
                    if (name.equals("accepted-ticket-types")) {
                        return 51;
                    }

                    if (name.equals("excluded-context-path")) {
                        // The singular excluded-context-path maps to the array at index 49.
                        return 49;
                    }
                    break;
                case 22:
                    if (name.equals("retrieve-signature-url")) {
                        return 40;
                    }
                    break;
                case 23:
                    if (name.equals("proxy-granting-protocol")) {
                        return 53;
                    }

                    if (name.equals("requesting-user-details")) {
                        return 43;
                    }
                    break;
                case 24:
                    if (name.equals("base64-decoding-required")) {
                        // base64-decoding-required has 24 characters, counting the digits in
                        // base64.
                        return 10;
                    }

                    if (name.equals("redirection-interceptors")) {
                        return 65;
                    }
                    break;
                case 25:
                    if (name.equals("compatibility-object-name")) {
                        return 7;
                    }

                    if (name.equals("proxy-chain-trust-handler")) {
                        return 31;
                    }

                    // trust-non-ecasjee-subject has 25 characters, which is why it sits under case
                    // 25.
                    if (name.equals("trust-non-ecasjee-subject")) {
                        return 50;
                    }
                    break;
                case 26:
                    if (name.equals("application-security-level")) {
                        return 61;
                    }

                    if (name.equals("certificate-revocation-url")) {
                        return 42;
                    }

                    if (name.equals("single-logout-callback-url")) {
                        return 67;
                    }
                    break;
                case 28:
                    if (name.equals("ecas-server-direct-host-name")) {
                        return 55;
                    }
                    break;
                case 30:
                    if (name.equals("configuration-adapter-selector")) {
                        return 68;
                    }

                    if (name.equals("ecas-server-reverse-proxy-port")) {
                        return 59;
                    }
                    break;
                case 31:
                    if (name.equals("strictssl-hostname-verification")) {
                        // 31 characters. strictssl is written without a hyphen, matching
                        // getElementName for index 34.
                        return 34;
                    }
                    break;
                case 32:
                    if (name.equals("advanced-http-session-management")) {
                        return 63;
                    }

                    if (name.equals("negotiate-private-service-ticket")) {
                        return 62;
                    }
                    break;
                case 33:
                    if (name.equals("extended-user-details-type-mapper")) {
                        return 66;
                    }
                    break;
                case 35:
                    if (name.equals("ecas-server-direct-one-way-ssl-port")) {
                        return 56;
                    }

                    if (name.equals("ecas-server-direct-two-way-ssl-port")) {
                        return 57;
                    }

                    if (name.equals("ecas-server-reverse-proxy-host-name")) {
                        return 58;
                    }

                    if (name.equals("propagate-cause-for-login-exception")) {
                        // Four names share length 35, so up to four comparisons run under this
                        // case.
                        return 12;
                    }
                    break;
                case 43:
                    // 43 is the length of config-file-reloading-check-interval-millis.
                    if (name.equals("config-file-reloading-check-interval-millis")) {
                        return 60;
                    }
                    break;
                default:
                    break;
            }

            // Unmatched names, including those of the superclass's own properties, are resolved by
            // AbstractSchemaHelper2.
            return super.getPropertyIndex(name);
        }

        /**
         * No property in this class has its own schema helper, so every index goes to the
         * superclass.
         */
        public SchemaHelper getSchemaHelper(int propIndex) {
            switch (propIndex) {
                default:
                    return super.getSchemaHelper(propIndex);
            }
        }

        /**
         * Root element name used for this bean's XML form.
         */
        public String getRootElementName() {
            return "ecas-identity-asserterv2m";
        }

        /**
         * Inverse of getPropertyIndex; the two must agree for every index. The array properties 8,
         * 9 and 49 use singular element names.
         */
        public String getElementName(int propIndex) {
            switch (propIndex) {
                case 2:
                    // Index 2 is the first one this class owns. Every name returned from here to
                    // 69 needs a matching entry under the right length case in getPropertyIndex.
                    return "provider-class-name";
                case 3:
                    return "description";
                case 4:
                    return "version";
                case 5:
                    return "realm";
                case 6:
                    return "name";
                case 7:
                    return "compatibility-object-name";
                case 8:
                    // Singular, although the property holds an array.
                    return "supported-type";
                case 9:
                    return "active-type";
                case 10:
                    return "base64-decoding-required";
                case 11:
                    return "control-flag";
                case 12:
                    return "propagate-cause-for-login-exception";
                case 13:
                    return "configuration-id";
                case 14:
                    return "ecas-base-url";
                case 15:
                    return "init-login-url";
                case 16:
                    return "login-url";
                case 17:
                    return "validate-url";
                case 18:
                    return "proxy-url";
                case 19:
                    return "server-name";
                case 20:
                    return "server-protocol";
                case 21:
                    return "server-port";
                case 22:
                    // serverssl-port, not server-ssl-port. getPropertyIndex matches exactly this
                    // spelling under length 14.
                    return "serverssl-port";
                case 23:
                    return "server-context-path";
                case 24:
                    return "service-url";
                case 25:
                    return "renew";
                case 26:
                    return "accept-strengths";
                case 27:
                    return "authorized-proxies";
                case 28:
                    return "authorized-proxy";
                case 29:
                    return "groups";
                case 30:
                    return "proxy-callback-url";
                case 31:
                    return "proxy-chain-trust-handler";
                case 32:
                    return "max-connections";
                case 33:
                    return "connection-timeout";
                case 34:
                    // strictssl-hostname-verification, with strictssl as one word, matched under
                    // length 31.
                    return "strictssl-hostname-verification";
                case 35:
                    return "extra-group-handler";
                case 36:
                    return "auth-event-listeners";
                case 37:
                    return "configuration-order";
                case 38:
                    return "init-signature-url";
                case 39:
                    return "signature-url";
                case 40:
                    return "retrieve-signature-url";
                case 41:
                    return "transaction-url";
                case 42:
                    return "certificate-revocation-url";
                case 43:
                    return "requesting-user-details";
                case 44:
                    return "service-resolver";
                case 45:
                    return "login-date-validator";
                case 46:
                    return "re-submit-posts";
                case 47:
                    return "http-redirector";
                case 48:
                    return "params";
                case 49:
                    // The singular element for the ExcludedContextPaths array.
                    return "excluded-context-path";
                case 50:
                    // trust-non-ecasjee-subject, with ecasjee as one word, matched under length
                    // 25.
                    return "trust-non-ecasjee-subject";
                case 51:
                    return "accepted-ticket-types";
                case 52:
                    return "assurance-level";
                case 53:
                    return "proxy-granting-protocol";
                case 54:
                    return "trusted-certificates";
                case 55:
                    return "ecas-server-direct-host-name";
                case 56:
                    return "ecas-server-direct-one-way-ssl-port";
                case 57:
                    return "ecas-server-direct-two-way-ssl-port";
                case 58:
                    return "ecas-server-reverse-proxy-host-name";
                case 59:
                    return "ecas-server-reverse-proxy-port";
                case 60:
                    // 43 characters, matching the case 43 lookup in getPropertyIndex.
                    return "config-file-reloading-check-interval-millis";
                case 61:
                    return "application-security-level";
                case 62:
                    return "negotiate-private-service-ticket";
                case 63:
                    return "advanced-http-session-management";
                case 64:
                    return "ticket-resolver";
                case 65:
                    return "redirection-interceptors";
                case 66:
                    return "extended-user-details-type-mapper";
                case 67:
                    return "single-logout-callback-url";
                case 68:
                    return "configuration-adapter-selector";
                case 69:
                    // 69 is the highest index this class owns. Higher indices go to the
                    // superclass.
                    return "base-callback-url";
                default:
                    return super.getElementName(propIndex);
            }
        }

        /**
         * Indices 8, 9 and 49 are the only array-valued properties in this class, matching the
         * String[] fields SupportedTypes, ActiveTypes and ExcludedContextPaths.
         */
        public boolean isArray(int propIndex) {
            switch (propIndex) {
                case 8:
                    return true;
                case 9:
                    return true;
                case 49:
                    return true;
                default:
                    return super.isArray(propIndex);
            }
        }

        /**
         * No property in this class is a nested bean, so every index goes to the superclass.
         */
        public boolean isBean(int propIndex) {
            switch (propIndex) {
                default:
                    return super.isBean(propIndex);
            }
        }
    }

    /**
     * Hashes, diffs, applies updates to and copies the properties declared in this class,
     * identifying each by name or index. Anything else is handled by
     * IdentityAsserterMBeanImpl.Helper. It keeps a typed reference to the bean so it can call the
     * getters and the isXSet methods directly.
     */
    protected static class Helper extends IdentityAsserterMBeanImpl.Helper {
        /**
         * A typed view of the same bean passed to the superclass constructor, so the getters and
         * isXSet methods can be called without casts.
         */
        private EcasIdentityAsserterV2MBeanImpl bean;

        protected Helper(EcasIdentityAsserterV2MBeanImpl bean) {
            super(bean);
            this.bean = bean;
        }

        /**
         * Maps an index to a bean property name. These are the names computeDiff records and
         * applyPropertyUpdate compares against, so each must match them character for character.
         */
        public String getPropertyName(int propIndex) {
            // Example: getPropertyName(11) returns ControlFlag, the same string that computeDiff
            // records and that applyPropertyUpdate compares against.
            switch (propIndex) {
                case 2:
                    return "ProviderClassName";
                case 3:
                    return "Description";
                case 4:
                    return "Version";
                case 5:
                    return "Realm";
                case 6:
                    return "Name";
                case 7:
                    return "CompatibilityObjectName";
                case 8:
                    return "SupportedTypes";
                case 9:
                    return "ActiveTypes";
                case 10:
                    return "Base64DecodingRequired";
                case 11:
                    return "ControlFlag";
                case 12:
                    return "PropagateCauseForLoginException";
                case 13:
                    return "ConfigurationId";
                case 14:
                    return "EcasBaseUrl";
                case 15:
                    return "InitLoginUrl";
                case 16:
                    return "LoginUrl";
                case 17:
                    return "ValidateUrl";
                case 18:
                    return "ProxyUrl";
                case 19:
                    return "ServerName";
                case 20:
                    return "ServerProtocol";
                case 21:
                    return "ServerPort";
                case 22:
                    // ServerSSLPort keeps SSL in capitals here, unlike its element name
                    // serverssl-port.
                    return "ServerSSLPort";
                case 23:
                    return "ServerContextPath";
                case 24:
                    return "ServiceUrl";
                case 25:
                    return "Renew";
                case 26:
                    return "AcceptStrengths";
                case 27:
                    return "AuthorizedProxies";
                case 28:
                    return "AuthorizedProxy";
                case 29:
                    return "Groups";
                case 30:
                    return "ProxyCallbackUrl";
                case 31:
                    return "ProxyChainTrustHandler";
                case 32:
                    return "MaxConnections";
                case 33:
                    return "ConnectionTimeout";
                case 34:
                    return "StrictSSLHostnameVerification";
                case 35:
                    return "ExtraGroupHandler";
                case 36:
                    return "AuthEventListeners";
                case 37:
                    return "ConfigurationOrder";
                case 38:
                    return "InitSignatureUrl";
                case 39:
                    return "SignatureUrl";
                case 40:
                    return "RetrieveSignatureUrl";
                case 41:
                    return "TransactionUrl";
                case 42:
                    return "CertificateRevocationUrl";
                case 43:
                    return "RequestingUserDetails";
                case 44:
                    return "ServiceResolver";
                case 45:
                    return "LoginDateValidator";
                case 46:
                    return "ReSubmitPosts";
                case 47:
                    return "HttpRedirector";
                case 48:
                    return "Params";
                case 49:
                    return "ExcludedContextPaths";
                case 50:
                    return "TrustNonEcasJEESubject";
                case 51:
                    return "AcceptedTicketTypes";
                case 52:
                    return "AssuranceLevel";
                case 53:
                    return "ProxyGrantingProtocol";
                case 54:
                    return "TrustedCertificates";
                case 55:
                    return "EcasServerDirectHostName";
                case 56:
                    return "EcasServerDirectOneWaySslPort";
                case 57:
                    return "EcasServerDirectTwoWaySslPort";
                case 58:
                    return "EcasServerReverseProxyHostName";
                case 59:
                    return "EcasServerReverseProxyPort";
                case 60:
                    return "ConfigFileReloadingCheckIntervalMillis";
                case 61:
                    return "ApplicationSecurityLevel";
                case 62:
                    return "NegotiatePrivateServiceTicket";
                case 63:
                    return "AdvancedHttpSessionManagement";
                case 64:
                    return "TicketResolver";
                case 65:
                    return "RedirectionInterceptors";
                case 66:
                    return "ExtendedUserDetailsTypeMapper";
                case 67:
                    return "SingleLogoutCallbackUrl";
                case 68:
                    return "ConfigurationAdapterSelector";
                case 69:
                    return "BaseCallbackUrl";
                default:
                    return super.getPropertyName(propIndex);
            }
        }

        /**
         * Reverse of getPropertyName, written as a linear chain in alphabetical order. A name near
         * the end takes up to 68 string comparisons, and names not found go to the superclass.
         */
        public int getPropertyIndex(String propName) {
            // Matching is exact and case-sensitive. controlflag would not match ControlFlag and
            // would go on to the superclass.
            if (propName.equals("AcceptStrengths")) {
                return 26;
            } else if (propName.equals("AcceptedTicketTypes")) {
                return 51;
            } else if (propName.equals("ActiveTypes")) {
                return 9;
            } else if (propName.equals("AdvancedHttpSessionManagement")) {
                return 63;
            } else if (propName.equals("ApplicationSecurityLevel")) {
                return 61;
            } else if (propName.equals("AssuranceLevel")) {
                return 52;
            } else if (propName.equals("AuthEventListeners")) {
                return 36;
            } else if (propName.equals("AuthorizedProxies")) {
                return 27;
            } else if (propName.equals("AuthorizedProxy")) {
                return 28;
            } else if (propName.equals("Base64DecodingRequired")) {
                return 10;
            } else if (propName.equals("BaseCallbackUrl")) {
                return 69;
            } else if (propName.equals("CertificateRevocationUrl")) {
                return 42;
            } else if (propName.equals("CompatibilityObjectName")) {
                return 7;
            } else if (propName.equals("ConfigFileReloadingCheckIntervalMillis")) {
                return 60;
            } else if (propName.equals("ConfigurationAdapterSelector")) {
                return 68;
            } else if (propName.equals("ConfigurationId")) {
                return 13;
            } else if (propName.equals("ConfigurationOrder")) {
                return 37;
            } else if (propName.equals("ConnectionTimeout")) {
                return 33;
            } else if (propName.equals("ControlFlag")) {
                return 11;
            } else if (propName.equals("Description")) {
                return 3;
            } else if (propName.equals("EcasBaseUrl")) {
                return 14;
            } else if (propName.equals("EcasServerDirectHostName")) {
                return 55;
            } else if (propName.equals("EcasServerDirectOneWaySslPort")) {
                return 56;
            } else if (propName.equals("EcasServerDirectTwoWaySslPort")) {
                return 57;
            } else if (propName.equals("EcasServerReverseProxyHostName")) {
                return 58;
            } else if (propName.equals("EcasServerReverseProxyPort")) {
                return 59;
            } else if (propName.equals("ExcludedContextPaths")) {
                return 49;
            } else if (propName.equals("ExtendedUserDetailsTypeMapper")) {
                return 66;
            } else if (propName.equals("ExtraGroupHandler")) {
                return 35;
            } else if (propName.equals("Groups")) {
                return 29;
            } else if (propName.equals("HttpRedirector")) {
                return 47;
            } else if (propName.equals("InitLoginUrl")) {
                return 15;
            } else if (propName.equals("InitSignatureUrl")) {
                return 38;
            } else if (propName.equals("LoginDateValidator")) {
                return 45;
            } else if (propName.equals("LoginUrl")) {
                return 16;
            } else if (propName.equals("MaxConnections")) {
                return 32;
            } else if (propName.equals("Name")) {
                return 6;
            } else if (propName.equals("NegotiatePrivateServiceTicket")) {
                return 62;
            } else if (propName.equals("Params")) {
                return 48;
            } else if (propName.equals("PropagateCauseForLoginException")) {
                return 12;
            } else if (propName.equals("ProviderClassName")) {
                return 2;
            } else if (propName.equals("ProxyCallbackUrl")) {
                return 30;
            } else if (propName.equals("ProxyChainTrustHandler")) {
                return 31;
            } else if (propName.equals("ProxyGrantingProtocol")) {
                return 53;
            } else if (propName.equals("ProxyUrl")) {
                return 18;
            } else if (propName.equals("ReSubmitPosts")) {
                return 46;
            } else if (propName.equals("Realm")) {
                return 5;
            } else if (propName.equals("RedirectionInterceptors")) {
                return 65;
            } else if (propName.equals("Renew")) {
                return 25;
            } else if (propName.equals("RequestingUserDetails")) {
                return 43;
            } else if (propName.equals("RetrieveSignatureUrl")) {
                return 40;
            } else if (propName.equals("ServerContextPath")) {
                return 23;
            } else if (propName.equals("ServerName")) {
                return 19;
            } else if (propName.equals("ServerPort")) {
                return 21;
            } else if (propName.equals("ServerProtocol")) {
                return 20;
            } else if (propName.equals("ServerSSLPort")) {
                return 22;
            } else if (propName.equals("ServiceResolver")) {
                return 44;
            } else if (propName.equals("ServiceUrl")) {
                return 24;
            } else if (propName.equals("SignatureUrl")) {
                return 39;
            } else if (propName.equals("SingleLogoutCallbackUrl")) {
                return 67;
            } else if (propName.equals("StrictSSLHostnameVerification")) {
                return 34;
            } else if (propName.equals("SupportedTypes")) {
                return 8;
            } else if (propName.equals("TicketResolver")) {
                return 64;
            } else if (propName.equals("TransactionUrl")) {
                return 41;
            } else if (propName.equals("TrustNonEcasJEESubject")) {
                return 50;
            } else if (propName.equals("TrustedCertificates")) {
                return 54;
            } else if (propName.equals("ValidateUrl")) {
                return 17;
            } else {
                // Version is the last name tried. Anything still unmatched after it goes to the
                // superclass.
                return propName.equals("Version") ? 4 : super.getPropertyIndex(propName);
            }
        }

        /**
         * This bean has no child beans, so the iterator returned is always empty.
         */
        public Iterator getChildren() {
            List result = new ArrayList();
            return new CombinedIterator(result);
        }

        /**
         * Builds a single string from the superclass value and every property reported as set,
         * then feeds its bytes into crc and returns the checksum. Properties left at their
         * defaults contribute nothing, so two beans that differ only in unset properties produce
         * the same value. Example: with a superclass value of 0 and only ControlFlag set, to
         * REQUIRED, the string is ControlFlagREQUIRED.
         */
        protected long computeHashValue(CRC32 crc) {
            try {
                // Collects the text to be checksummed. The order of the appends below decides the
                // result, so moving a branch changes the value for any bean with two or more set
                // properties.
                StringBuffer buf = new StringBuffer();
                // The same crc object is passed to the superclass before this class adds its own
                // bytes.
                long superValue = super.computeHashValue(crc);
                // A superclass value of 0 appends nothing. It therefore cannot be told apart from
                // a superclass that contributed nothing at all.
                if (superValue != 0L) {
                    buf.append(String.valueOf(superValue));
                }

                long childValue = 0L;
                // The test is the set mark, not the value. A property that was set to a value
                // equal to its default is still marked, so it still adds text.
                if (this.bean.isAcceptStrengthsSet()) {
                    // The property name goes in front of each value. Without it, the same value
                    // set under two different properties would produce the same string.
                    buf.append("AcceptStrengths");
                    // String.valueOf turns a null value into text instead of throwing.
                    buf.append(String.valueOf(this.bean.getAcceptStrengths()));
                }

                if (this.bean.isAcceptedTicketTypesSet()) {
                    buf.append("AcceptedTicketTypes");
                    buf.append(String.valueOf(this.bean.getAcceptedTicketTypes()));
                }

                // Example: ActiveTypes set to {"ECAS_TICKET", "ECAS"} appends ActiveTypes[ECAS,
                // ECAS_TICKET].
                if (this.bean.isActiveTypesSet()) {
                    buf.append("ActiveTypes");
                    // A sorted copy is hashed. Reordering the elements therefore leaves the hash
                    // unchanged, and the bean's own array is not reordered.
                    buf.append(Arrays.toString(ArrayUtils.copyAndSort(this.bean.getActiveTypes())));
                }

                if (this.bean.isAdvancedHttpSessionManagementSet()) {
                    buf.append("AdvancedHttpSessionManagement");
                    buf.append(String.valueOf(this.bean.getAdvancedHttpSessionManagement()));
                }

                if (this.bean.isApplicationSecurityLevelSet()) {
                    buf.append("ApplicationSecurityLevel");
                    buf.append(String.valueOf(this.bean.getApplicationSecurityLevel()));
                }

                if (this.bean.isAssuranceLevelSet()) {
                    buf.append("AssuranceLevel");
                    buf.append(String.valueOf(this.bean.getAssuranceLevel()));
                }

                if (this.bean.isAuthEventListenersSet()) {
                    buf.append("AuthEventListeners");
                    // A property that is set but holds null is appended as the text null.
                    buf.append(String.valueOf(this.bean.getAuthEventListeners()));
                }

                if (this.bean.isAuthorizedProxiesSet()) {
                    buf.append("AuthorizedProxies");
                    buf.append(String.valueOf(this.bean.getAuthorizedProxies()));
                }

                if (this.bean.isAuthorizedProxySet()) {
                    buf.append("AuthorizedProxy");
                    buf.append(String.valueOf(this.bean.getAuthorizedProxy()));
                }

                if (this.bean.isBase64DecodingRequiredSet()) {
                    buf.append("Base64DecodingRequired");
                    // A primitive boolean, appended as true or false.
                    buf.append(String.valueOf(this.bean.getBase64DecodingRequired()));
                }

                if (this.bean.isBaseCallbackUrlSet()) {
                    buf.append("BaseCallbackUrl");
                    buf.append(String.valueOf(this.bean.getBaseCallbackUrl()));
                }

                if (this.bean.isCertificateRevocationUrlSet()) {
                    buf.append("CertificateRevocationUrl");
                    buf.append(String.valueOf(this.bean.getCertificateRevocationUrl()));
                }

                if (this.bean.isCompatibilityObjectNameSet()) {
                    buf.append("CompatibilityObjectName");
                    // Read through getCompatibilityObjectName, so the text comes from the
                    // customizer and not from the field that setCompatibilityObjectName writes.
                    buf.append(String.valueOf(this.bean.getCompatibilityObjectName()));
                }

                if (this.bean.isConfigFileReloadingCheckIntervalMillisSet()) {
                    buf.append("ConfigFileReloadingCheckIntervalMillis");
                    buf.append(String.valueOf(this.bean.getConfigFileReloadingCheckIntervalMillis()));
                }

                if (this.bean.isConfigurationAdapterSelectorSet()) {
                    buf.append("ConfigurationAdapterSelector");
                    buf.append(String.valueOf(this.bean.getConfigurationAdapterSelector()));
                }

                if (this.bean.isConfigurationIdSet()) {
                    buf.append("ConfigurationId");
                    // setConfigurationId(null) still reports through _postSet, so a marked null id
                    // appends ConfigurationIdnull.
                    buf.append(String.valueOf(this.bean.getConfigurationId()));
                }

                if (this.bean.isConfigurationOrderSet()) {
                    buf.append("ConfigurationOrder");
                    buf.append(String.valueOf(this.bean.getConfigurationOrder()));
                }

                if (this.bean.isConnectionTimeoutSet()) {
                    buf.append("ConnectionTimeout");
                    buf.append(String.valueOf(this.bean.getConnectionTimeout()));
                }

                if (this.bean.isControlFlagSet()) {
                    buf.append("ControlFlag");
                    buf.append(String.valueOf(this.bean.getControlFlag()));
                }

                if (this.bean.isDescriptionSet()) {
                    buf.append("Description");
                    buf.append(String.valueOf(this.bean.getDescription()));
                }

                if (this.bean.isEcasBaseUrlSet()) {
                    buf.append("EcasBaseUrl");
                    buf.append(String.valueOf(this.bean.getEcasBaseUrl()));
                }

                if (this.bean.isEcasServerDirectHostNameSet()) {
                    buf.append("EcasServerDirectHostName");
                    buf.append(String.valueOf(this.bean.getEcasServerDirectHostName()));
                }

                if (this.bean.isEcasServerDirectOneWaySslPortSet()) {
                    buf.append("EcasServerDirectOneWaySslPort");
                    buf.append(String.valueOf(this.bean.getEcasServerDirectOneWaySslPort()));
                }

                if (this.bean.isEcasServerDirectTwoWaySslPortSet()) {
                    buf.append("EcasServerDirectTwoWaySslPort");
                    buf.append(String.valueOf(this.bean.getEcasServerDirectTwoWaySslPort()));
                }

                if (this.bean.isEcasServerReverseProxyHostNameSet()) {
                    buf.append("EcasServerReverseProxyHostName");
                    buf.append(String.valueOf(this.bean.getEcasServerReverseProxyHostName()));
                }

                if (this.bean.isEcasServerReverseProxyPortSet()) {
                    buf.append("EcasServerReverseProxyPort");
                    buf.append(String.valueOf(this.bean.getEcasServerReverseProxyPort()));
                }

                if (this.bean.isExcludedContextPathsSet()) {
                    buf.append("ExcludedContextPaths");
                    // Example: paths {"/b", "/a"} and {"/a", "/b"} both append
                    // ExcludedContextPaths[/a, /b], so they hash the same.
                    buf.append(Arrays.toString(ArrayUtils.copyAndSort(this.bean.getExcludedContextPaths())));
                }

                if (this.bean.isExtendedUserDetailsTypeMapperSet()) {
                    buf.append("ExtendedUserDetailsTypeMapper");
                    buf.append(String.valueOf(this.bean.getExtendedUserDetailsTypeMapper()));
                }

                if (this.bean.isExtraGroupHandlerSet()) {
                    buf.append("ExtraGroupHandler");
                    buf.append(String.valueOf(this.bean.getExtraGroupHandler()));
                }

                if (this.bean.isGroupsSet()) {
                    buf.append("Groups");
                    buf.append(String.valueOf(this.bean.getGroups()));
                }

                if (this.bean.isHttpRedirectorSet()) {
                    buf.append("HttpRedirector");
                    buf.append(String.valueOf(this.bean.getHttpRedirector()));
                }

                if (this.bean.isInitLoginUrlSet()) {
                    buf.append("InitLoginUrl");
                    buf.append(String.valueOf(this.bean.getInitLoginUrl()));
                }

                if (this.bean.isInitSignatureUrlSet()) {
                    buf.append("InitSignatureUrl");
                    buf.append(String.valueOf(this.bean.getInitSignatureUrl()));
                }

                if (this.bean.isLoginDateValidatorSet()) {
                    buf.append("LoginDateValidator");
                    buf.append(String.valueOf(this.bean.getLoginDateValidator()));
                }

                if (this.bean.isLoginUrlSet()) {
                    buf.append("LoginUrl");
                    buf.append(String.valueOf(this.bean.getLoginUrl()));
                }

                if (this.bean.isMaxConnectionsSet()) {
                    buf.append("MaxConnections");
                    buf.append(String.valueOf(this.bean.getMaxConnections()));
                }

                if (this.bean.isNameSet()) {
                    buf.append("Name");
                    // Example: Name set to Asserter1 appends NameAsserter1.
                    buf.append(String.valueOf(this.bean.getName()));
                }

                if (this.bean.isNegotiatePrivateServiceTicketSet()) {
                    buf.append("NegotiatePrivateServiceTicket");
                    buf.append(String.valueOf(this.bean.getNegotiatePrivateServiceTicket()));
                }

                if (this.bean.isParamsSet()) {
                    buf.append("Params");
                    // The Properties text is appended as its toString produces it, with no sorting
                    // step like the one used for the arrays.
                    buf.append(String.valueOf(this.bean.getParams()));
                }

                if (this.bean.isPropagateCauseForLoginExceptionSet()) {
                    buf.append("PropagateCauseForLoginException");
                    // Appended as the text true or false.
                    buf.append(String.valueOf(this.bean.getPropagateCauseForLoginException()));
                }

                if (this.bean.isProviderClassNameSet()) {
                    buf.append("ProviderClassName");
                    buf.append(String.valueOf(this.bean.getProviderClassName()));
                }

                if (this.bean.isProxyCallbackUrlSet()) {
                    buf.append("ProxyCallbackUrl");
                    buf.append(String.valueOf(this.bean.getProxyCallbackUrl()));
                }

                if (this.bean.isProxyChainTrustHandlerSet()) {
                    buf.append("ProxyChainTrustHandler");
                    buf.append(String.valueOf(this.bean.getProxyChainTrustHandler()));
                }

                if (this.bean.isProxyGrantingProtocolSet()) {
                    buf.append("ProxyGrantingProtocol");
                    buf.append(String.valueOf(this.bean.getProxyGrantingProtocol()));
                }

                if (this.bean.isProxyUrlSet()) {
                    buf.append("ProxyUrl");
                    buf.append(String.valueOf(this.bean.getProxyUrl()));
                }

                if (this.bean.isReSubmitPostsSet()) {
                    buf.append("ReSubmitPosts");
                    buf.append(String.valueOf(this.bean.getReSubmitPosts()));
                }

                if (this.bean.isRealmSet()) {
                    buf.append("Realm");
                    // Realm is read through getRealm, which comes from the customizer, not from
                    // _Realm.
                    buf.append(String.valueOf(this.bean.getRealm()));
                }

                if (this.bean.isRedirectionInterceptorsSet()) {
                    buf.append("RedirectionInterceptors");
                    buf.append(String.valueOf(this.bean.getRedirectionInterceptors()));
                }

                if (this.bean.isRenewSet()) {
                    buf.append("Renew");
                    buf.append(String.valueOf(this.bean.getRenew()));
                }

                if (this.bean.isRequestingUserDetailsSet()) {
                    buf.append("RequestingUserDetails");
                    buf.append(String.valueOf(this.bean.getRequestingUserDetails()));
                }

                if (this.bean.isRetrieveSignatureUrlSet()) {
                    buf.append("RetrieveSignatureUrl");
                    buf.append(String.valueOf(this.bean.getRetrieveSignatureUrl()));
                }

                if (this.bean.isServerContextPathSet()) {
                    buf.append("ServerContextPath");
                    buf.append(String.valueOf(this.bean.getServerContextPath()));
                }

                if (this.bean.isServerNameSet()) {
                    buf.append("ServerName");
                    buf.append(String.valueOf(this.bean.getServerName()));
                }

                if (this.bean.isServerPortSet()) {
                    buf.append("ServerPort");
                    buf.append(String.valueOf(this.bean.getServerPort()));
                }

                if (this.bean.isServerProtocolSet()) {
                    buf.append("ServerProtocol");
                    buf.append(String.valueOf(this.bean.getServerProtocol()));
                }

                if (this.bean.isServerSSLPortSet()) {
                    buf.append("ServerSSLPort");
                    buf.append(String.valueOf(this.bean.getServerSSLPort()));
                }

                if (this.bean.isServiceResolverSet()) {
                    buf.append("ServiceResolver");
                    buf.append(String.valueOf(this.bean.getServiceResolver()));
                }

                if (this.bean.isServiceUrlSet()) {
                    buf.append("ServiceUrl");
                    buf.append(String.valueOf(this.bean.getServiceUrl()));
                }

                if (this.bean.isSignatureUrlSet()) {
                    buf.append("SignatureUrl");
                    buf.append(String.valueOf(this.bean.getSignatureUrl()));
                }

                if (this.bean.isSingleLogoutCallbackUrlSet()) {
                    buf.append("SingleLogoutCallbackUrl");
                    buf.append(String.valueOf(this.bean.getSingleLogoutCallbackUrl()));
                }

                if (this.bean.isStrictSSLHostnameVerificationSet()) {
                    buf.append("StrictSSLHostnameVerification");
                    buf.append(String.valueOf(this.bean.getStrictSSLHostnameVerification()));
                }

                if (this.bean.isSupportedTypesSet()) {
                    buf.append("SupportedTypes");
                    // SupportedTypes is hashed as a sorted copy, the same way as ActiveTypes and
                    // ExcludedContextPaths.
                    buf.append(Arrays.toString(ArrayUtils.copyAndSort(this.bean.getSupportedTypes())));
                }

                if (this.bean.isTicketResolverSet()) {
                    buf.append("TicketResolver");
                    buf.append(String.valueOf(this.bean.getTicketResolver()));
                }

                if (this.bean.isTransactionUrlSet()) {
                    buf.append("TransactionUrl");
                    buf.append(String.valueOf(this.bean.getTransactionUrl()));
                }

                if (this.bean.isTrustNonEcasJEESubjectSet()) {
                    buf.append("TrustNonEcasJEESubject");
                    buf.append(String.valueOf(this.bean.getTrustNonEcasJEESubject()));
                }

                if (this.bean.isTrustedCertificatesSet()) {
                    buf.append("TrustedCertificates");
                    buf.append(String.valueOf(this.bean.getTrustedCertificates()));
                }

                if (this.bean.isValidateUrlSet()) {
                    buf.append("ValidateUrl");
                    buf.append(String.valueOf(this.bean.getValidateUrl()));
                }

                if (this.bean.isVersionSet()) {
                    buf.append("Version");
                    // Version is the last property appended, so when it is set its text ends the
                    // string.
                    buf.append(String.valueOf(this.bean.getVersion()));
                }

                // getBytes with no argument uses the platform default charset. A value with
                // non-ASCII characters can therefore hash differently on platforms whose default
                // charsets differ.
                crc.update(buf.toString().getBytes());
                // getValue reflects every update made to this crc object, including any made
                // during the superclass call above.
                return crc.getValue();
            } catch (Exception e) {
                // Every exception is caught here, runtime ones included, and turned into an
                // AssertionError that carries the original as its cause.
                throw (Error)(new AssertionError("Impossible Exception")).initCause(e);
            }
        }

        /**
         * Records differences between this bean and the proposed one, after the superclass has
         * compared its own properties. The names passed here must match getPropertyName, because
         * applyPropertyUpdate later matches on them. Base64DecodingRequired, Description,
         * PropagateCauseForLoginException, ProviderClassName, Realm, SupportedTypes and Version
         * are not compared here.
         */
        protected void computeDiff(AbstractDescriptorBean proposedO) {
            try {
                // The superclass compares its own properties first, so its differences are
                // recorded before these.
                super.computeDiff(proposedO);
                // proposedO must be an instance of this class. A failed cast is caught below and
                // comes out as an AssertionError.
                EcasIdentityAsserterV2MBeanImpl proposed = (EcasIdentityAsserterV2MBeanImpl)proposedO;
                // Each call passes the name as getPropertyName spells it, then this bean's value,
                // then the proposed value. A name spelled any other way would reach
                // applyPropertyUpdate as one it passes to the superclass.
                this.computeDiff("AcceptStrengths", this.bean.getAcceptStrengths(), proposed.getAcceptStrengths(), false);
                this.computeDiff("AcceptedTicketTypes", this.bean.getAcceptedTicketTypes(), proposed.getAcceptedTicketTypes(), false);
                this.computeDiff("ActiveTypes", this.bean.getActiveTypes(), proposed.getActiveTypes(), false);
                this.computeDiff("AdvancedHttpSessionManagement", this.bean.getAdvancedHttpSessionManagement(), proposed.getAdvancedHttpSessionManagement(), false);
                this.computeDiff("ApplicationSecurityLevel", this.bean.getApplicationSecurityLevel(), proposed.getApplicationSecurityLevel(), false);
                this.computeDiff("AssuranceLevel", this.bean.getAssuranceLevel(), proposed.getAssuranceLevel(), false);
                this.computeDiff("AuthEventListeners", this.bean.getAuthEventListeners(), proposed.getAuthEventListeners(), false);
                this.computeDiff("AuthorizedProxies", this.bean.getAuthorizedProxies(), proposed.getAuthorizedProxies(), false);
                this.computeDiff("AuthorizedProxy", this.bean.getAuthorizedProxy(), proposed.getAuthorizedProxy(), false);
                this.computeDiff("BaseCallbackUrl", this.bean.getBaseCallbackUrl(), proposed.getBaseCallbackUrl(), false);
                this.computeDiff("CertificateRevocationUrl", this.bean.getCertificateRevocationUrl(), proposed.getCertificateRevocationUrl(), false);
                // Both values come from getCompatibilityObjectName, so the comparison is between
                // what the two customizers return.
                this.computeDiff("CompatibilityObjectName", this.bean.getCompatibilityObjectName(), proposed.getCompatibilityObjectName(), false);
                this.computeDiff("ConfigFileReloadingCheckIntervalMillis", this.bean.getConfigFileReloadingCheckIntervalMillis(), proposed.getConfigFileReloadingCheckIntervalMillis(), false);
                this.computeDiff("ConfigurationAdapterSelector", this.bean.getConfigurationAdapterSelector(), proposed.getConfigurationAdapterSelector(), false);
                this.computeDiff("ConfigurationId", this.bean.getConfigurationId(), proposed.getConfigurationId(), false);
                this.computeDiff("ConfigurationOrder", this.bean.getConfigurationOrder(), proposed.getConfigurationOrder(), false);
                this.computeDiff("ConnectionTimeout", this.bean.getConnectionTimeout(), proposed.getConnectionTimeout(), false);
                this.computeDiff("ControlFlag", this.bean.getControlFlag(), proposed.getControlFlag(), false);
                this.computeDiff("EcasBaseUrl", this.bean.getEcasBaseUrl(), proposed.getEcasBaseUrl(), false);
                this.computeDiff("EcasServerDirectHostName", this.bean.getEcasServerDirectHostName(), proposed.getEcasServerDirectHostName(), false);
                this.computeDiff("EcasServerDirectOneWaySslPort", this.bean.getEcasServerDirectOneWaySslPort(), proposed.getEcasServerDirectOneWaySslPort(), false);
                this.computeDiff("EcasServerDirectTwoWaySslPort", this.bean.getEcasServerDirectTwoWaySslPort(), proposed.getEcasServerDirectTwoWaySslPort(), false);
                this.computeDiff("EcasServerReverseProxyHostName", this.bean.getEcasServerReverseProxyHostName(), proposed.getEcasServerReverseProxyHostName(), false);
                this.computeDiff("EcasServerReverseProxyPort", this.bean.getEcasServerReverseProxyPort(), proposed.getEcasServerReverseProxyPort(), false);
                this.computeDiff("ExcludedContextPaths", this.bean.getExcludedContextPaths(), proposed.getExcludedContextPaths(), false);
                this.computeDiff("ExtendedUserDetailsTypeMapper", this.bean.getExtendedUserDetailsTypeMapper(), proposed.getExtendedUserDetailsTypeMapper(), false);
                this.computeDiff("ExtraGroupHandler", this.bean.getExtraGroupHandler(), proposed.getExtraGroupHandler(), false);
                this.computeDiff("Groups", this.bean.getGroups(), proposed.getGroups(), false);
                this.computeDiff("HttpRedirector", this.bean.getHttpRedirector(), proposed.getHttpRedirector(), false);
                this.computeDiff("InitLoginUrl", this.bean.getInitLoginUrl(), proposed.getInitLoginUrl(), false);
                this.computeDiff("InitSignatureUrl", this.bean.getInitSignatureUrl(), proposed.getInitSignatureUrl(), false);
                this.computeDiff("LoginDateValidator", this.bean.getLoginDateValidator(), proposed.getLoginDateValidator(), false);
                this.computeDiff("LoginUrl", this.bean.getLoginUrl(), proposed.getLoginUrl(), false);
                this.computeDiff("MaxConnections", this.bean.getMaxConnections(), proposed.getMaxConnections(), false);
                // Values written through setName are already trimmed on both sides, so whitespace
                // added around a name passed to setName does not show up as a difference.
                this.computeDiff("Name", this.bean.getName(), proposed.getName(), false);
                this.computeDiff("NegotiatePrivateServiceTicket", this.bean.getNegotiatePrivateServiceTicket(), proposed.getNegotiatePrivateServiceTicket(), false);
                // Params is compared as the two Properties objects themselves, with no cloning on
                // this side.
                this.computeDiff("Params", this.bean.getParams(), proposed.getParams(), false);
                this.computeDiff("ProxyCallbackUrl", this.bean.getProxyCallbackUrl(), proposed.getProxyCallbackUrl(), false);
                this.computeDiff("ProxyChainTrustHandler", this.bean.getProxyChainTrustHandler(), proposed.getProxyChainTrustHandler(), false);
                this.computeDiff("ProxyGrantingProtocol", this.bean.getProxyGrantingProtocol(), proposed.getProxyGrantingProtocol(), false);
                this.computeDiff("ProxyUrl", this.bean.getProxyUrl(), proposed.getProxyUrl(), false);
                this.computeDiff("ReSubmitPosts", this.bean.getReSubmitPosts(), proposed.getReSubmitPosts(), false);
                this.computeDiff("RedirectionInterceptors", this.bean.getRedirectionInterceptors(), proposed.getRedirectionInterceptors(), false);
                this.computeDiff("Renew", this.bean.getRenew(), proposed.getRenew(), false);
                this.computeDiff("RequestingUserDetails", this.bean.getRequestingUserDetails(), proposed.getRequestingUserDetails(), false);
                this.computeDiff("RetrieveSignatureUrl", this.bean.getRetrieveSignatureUrl(), proposed.getRetrieveSignatureUrl(), false);
                this.computeDiff("ServerContextPath", this.bean.getServerContextPath(), proposed.getServerContextPath(), false);
                this.computeDiff("ServerName", this.bean.getServerName(), proposed.getServerName(), false);
                this.computeDiff("ServerPort", this.bean.getServerPort(), proposed.getServerPort(), false);
                this.computeDiff("ServerProtocol", this.bean.getServerProtocol(), proposed.getServerProtocol(), false);
                this.computeDiff("ServerSSLPort", this.bean.getServerSSLPort(), proposed.getServerSSLPort(), false);
                this.computeDiff("ServiceResolver", this.bean.getServiceResolver(), proposed.getServiceResolver(), false);
                this.computeDiff("ServiceUrl", this.bean.getServiceUrl(), proposed.getServiceUrl(), false);
                this.computeDiff("SignatureUrl", this.bean.getSignatureUrl(), proposed.getSignatureUrl(), false);
                this.computeDiff("SingleLogoutCallbackUrl", this.bean.getSingleLogoutCallbackUrl(), proposed.getSingleLogoutCallbackUrl(), false);
                this.computeDiff("StrictSSLHostnameVerification", this.bean.getStrictSSLHostnameVerification(), proposed.getStrictSSLHostnameVerification(), false);
                this.computeDiff("TicketResolver", this.bean.getTicketResolver(), proposed.getTicketResolver(), false);
                this.computeDiff("TransactionUrl", this.bean.getTransactionUrl(), proposed.getTransactionUrl(), false);
                this.computeDiff("TrustNonEcasJEESubject", this.bean.getTrustNonEcasJEESubject(), proposed.getTrustNonEcasJEESubject(), false);
                this.computeDiff("TrustedCertificates", this.bean.getTrustedCertificates(), proposed.getTrustedCertificates(), false);
                // ValidateUrl is the last property compared. Version, which would come after it
                // alphabetically, is not compared here.
                this.computeDiff("ValidateUrl", this.bean.getValidateUrl(), proposed.getValidateUrl(), false);
            } catch (Exception e) {
                // Unlike applyPropertyUpdate and finishCopy, this catch also takes runtime
                // exceptions, so any failure in this method, a failed cast included, surfaces as
                // AssertionError.
                throw (Error)(new AssertionError("Impossible Exception")).initCause(e);
            }
        }

        /**
         * Applies one property change from the proposed bean to the original. The value goes
         * through the original's setter, so that setter's checks and its _postSet run again. The
         * unset flag is then passed on for the same index, so an unset update ends with that
         * property marked as not set.
         */
        protected void applyPropertyUpdate(BeanUpdateEvent event, BeanUpdateEvent.PropertyUpdate update) {
            try {
                // Both casts throw ClassCastException if either bean belongs to another class.
                // That is a runtime exception, so the first catch rethrows it unchanged.
                EcasIdentityAsserterV2MBeanImpl original = (EcasIdentityAsserterV2MBeanImpl)event.getSourceBean();
                EcasIdentityAsserterV2MBeanImpl proposed = (EcasIdentityAsserterV2MBeanImpl)event.getProposedBean();
                // The branch below is chosen by this name, which must equal one of the strings
                // computeDiff recorded.
                String propName = update.getPropertyName();
                int updateType = update.getUpdateType();
                // Derived updates are returned from without touching the original.
                if (update.isDerivedUpdate()) {
                    return;
                }

                // Example: an update named AcceptStrengths copies the proposed string through
                // setAcceptStrengths, which marks index 26, and then passes the unset flag for 26
                // on.
                if (propName.equals("AcceptStrengths")) {
                    original.setAcceptStrengths(proposed.getAcceptStrengths());
                    original._conditionalUnset(update.isUnsetUpdate(), 26);
                } else if (propName.equals("AcceptedTicketTypes")) {
                    original.setAcceptedTicketTypes(proposed.getAcceptedTicketTypes());
                    original._conditionalUnset(update.isUnsetUpdate(), 51);
                } else if (propName.equals("ActiveTypes")) {
                    // The proposed array goes straight to setActiveTypes, which keeps it by
                    // reference. After this update the original and proposed beans therefore hold
                    // the same array object, whereas the Params branch clones.
                    original.setActiveTypes(proposed.getActiveTypes());
                    original._conditionalUnset(update.isUnsetUpdate(), 9);
                } else if (propName.equals("AdvancedHttpSessionManagement")) {
                    original.setAdvancedHttpSessionManagement(proposed.getAdvancedHttpSessionManagement());
                    original._conditionalUnset(update.isUnsetUpdate(), 63);
                } else if (propName.equals("ApplicationSecurityLevel")) {
                    original.setApplicationSecurityLevel(proposed.getApplicationSecurityLevel());
                    original._conditionalUnset(update.isUnsetUpdate(), 61);
                } else if (propName.equals("AssuranceLevel")) {
                    original.setAssuranceLevel(proposed.getAssuranceLevel());
                    original._conditionalUnset(update.isUnsetUpdate(), 52);
                } else if (propName.equals("AuthEventListeners")) {
                    original.setAuthEventListeners(proposed.getAuthEventListeners());
                    original._conditionalUnset(update.isUnsetUpdate(), 36);
                } else if (propName.equals("AuthorizedProxies")) {
                    original.setAuthorizedProxies(proposed.getAuthorizedProxies());
                    original._conditionalUnset(update.isUnsetUpdate(), 27);
                } else if (propName.equals("AuthorizedProxy")) {
                    original.setAuthorizedProxy(proposed.getAuthorizedProxy());
                    original._conditionalUnset(update.isUnsetUpdate(), 28);
                } else if (propName.equals("Base64DecodingRequired")) {
                    // An empty branch accepts an update for that name and does nothing with it,
                    // and the name is not passed to the superclass either. The same holds for
                    // Description, PropagateCauseForLoginException, ProviderClassName, Realm,
                    // SupportedTypes and Version.
                    ;
                } else if (propName.equals("BaseCallbackUrl")) {
                    original.setBaseCallbackUrl(proposed.getBaseCallbackUrl());
                    original._conditionalUnset(update.isUnsetUpdate(), 69);
                } else if (propName.equals("CertificateRevocationUrl")) {
                    original.setCertificateRevocationUrl(proposed.getCertificateRevocationUrl());
                    original._conditionalUnset(update.isUnsetUpdate(), 42);
                } else if (propName.equals("CompatibilityObjectName")) {
                    // Only the unset part is applied for CompatibilityObjectName. The proposed
                    // value itself is never copied across.
                    original._conditionalUnset(update.isUnsetUpdate(), 7);
                } else if (propName.equals("ConfigFileReloadingCheckIntervalMillis")) {
                    original.setConfigFileReloadingCheckIntervalMillis(proposed.getConfigFileReloadingCheckIntervalMillis());
                    original._conditionalUnset(update.isUnsetUpdate(), 60);
                } else if (propName.equals("ConfigurationAdapterSelector")) {
                    original.setConfigurationAdapterSelector(proposed.getConfigurationAdapterSelector());
                    original._conditionalUnset(update.isUnsetUpdate(), 68);
                } else if (propName.equals("ConfigurationId")) {
                    original.setConfigurationId(proposed.getConfigurationId());
                    original._conditionalUnset(update.isUnsetUpdate(), 13);
                } else if (propName.equals("ConfigurationOrder")) {
                    original.setConfigurationOrder(proposed.getConfigurationOrder());
                    original._conditionalUnset(update.isUnsetUpdate(), 37);
                } else if (propName.equals("ConnectionTimeout")) {
                    original.setConnectionTimeout(proposed.getConnectionTimeout());
                    original._conditionalUnset(update.isUnsetUpdate(), 33);
                } else if (propName.equals("ControlFlag")) {
                    // setControlFlag repeats the enum check, so a proposed value outside the four
                    // flags fails here just as it would on a direct call.
                    original.setControlFlag(proposed.getControlFlag());
                    original._conditionalUnset(update.isUnsetUpdate(), 11);
                } else if (propName.equals("Description")) {
                    ;
                } else if (propName.equals("EcasBaseUrl")) {
                    original.setEcasBaseUrl(proposed.getEcasBaseUrl());
                    original._conditionalUnset(update.isUnsetUpdate(), 14);
                } else if (propName.equals("EcasServerDirectHostName")) {
                    original.setEcasServerDirectHostName(proposed.getEcasServerDirectHostName());
                    original._conditionalUnset(update.isUnsetUpdate(), 55);
                } else if (propName.equals("EcasServerDirectOneWaySslPort")) {
                    original.setEcasServerDirectOneWaySslPort(proposed.getEcasServerDirectOneWaySslPort());
                    original._conditionalUnset(update.isUnsetUpdate(), 56);
                } else if (propName.equals("EcasServerDirectTwoWaySslPort")) {
                    original.setEcasServerDirectTwoWaySslPort(proposed.getEcasServerDirectTwoWaySslPort());
                    original._conditionalUnset(update.isUnsetUpdate(), 57);
                } else if (propName.equals("EcasServerReverseProxyHostName")) {
                    original.setEcasServerReverseProxyHostName(proposed.getEcasServerReverseProxyHostName());
                    original._conditionalUnset(update.isUnsetUpdate(), 58);
                } else if (propName.equals("EcasServerReverseProxyPort")) {
                    original.setEcasServerReverseProxyPort(proposed.getEcasServerReverseProxyPort());
                    original._conditionalUnset(update.isUnsetUpdate(), 59);
                } else if (propName.equals("ExcludedContextPaths")) {
                    // Kept by reference like ActiveTypes. A null array from the proposed bean
                    // becomes an empty array in the setter.
                    original.setExcludedContextPaths(proposed.getExcludedContextPaths());
                    original._conditionalUnset(update.isUnsetUpdate(), 49);
                } else if (propName.equals("ExtendedUserDetailsTypeMapper")) {
                    original.setExtendedUserDetailsTypeMapper(proposed.getExtendedUserDetailsTypeMapper());
                    original._conditionalUnset(update.isUnsetUpdate(), 66);
                } else if (propName.equals("ExtraGroupHandler")) {
                    original.setExtraGroupHandler(proposed.getExtraGroupHandler());
                    original._conditionalUnset(update.isUnsetUpdate(), 35);
                } else if (propName.equals("Groups")) {
                    original.setGroups(proposed.getGroups());
                    original._conditionalUnset(update.isUnsetUpdate(), 29);
                } else if (propName.equals("HttpRedirector")) {
                    original.setHttpRedirector(proposed.getHttpRedirector());
                    original._conditionalUnset(update.isUnsetUpdate(), 47);
                } else if (propName.equals("InitLoginUrl")) {
                    original.setInitLoginUrl(proposed.getInitLoginUrl());
                    original._conditionalUnset(update.isUnsetUpdate(), 15);
                } else if (propName.equals("InitSignatureUrl")) {
                    original.setInitSignatureUrl(proposed.getInitSignatureUrl());
                    original._conditionalUnset(update.isUnsetUpdate(), 38);
                } else if (propName.equals("LoginDateValidator")) {
                    original.setLoginDateValidator(proposed.getLoginDateValidator());
                    original._conditionalUnset(update.isUnsetUpdate(), 45);
                } else if (propName.equals("LoginUrl")) {
                    original.setLoginUrl(proposed.getLoginUrl());
                    original._conditionalUnset(update.isUnsetUpdate(), 16);
                } else if (propName.equals("MaxConnections")) {
                    original.setMaxConnections(proposed.getMaxConnections());
                    original._conditionalUnset(update.isUnsetUpdate(), 32);
                } else if (propName.equals("Name")) {
                    // setName trims again. A value that came through setName is already trimmed,
                    // so it is left unchanged.
                    original.setName(proposed.getName());
                    original._conditionalUnset(update.isUnsetUpdate(), 6);
                } else if (propName.equals("NegotiatePrivateServiceTicket")) {
                    original.setNegotiatePrivateServiceTicket(proposed.getNegotiatePrivateServiceTicket());
                    original._conditionalUnset(update.isUnsetUpdate(), 62);
                } else if (propName.equals("Params")) {
                    // The proposed Properties is cloned, so the original does not end up sharing
                    // one Properties object with the proposed bean. A null value stays null.
                    original.setParams(proposed.getParams() == null ? null : (Properties)proposed.getParams().clone());
                    original._conditionalUnset(update.isUnsetUpdate(), 48);
                } else if (propName.equals("PropagateCauseForLoginException")) {
                    ;
                } else if (propName.equals("ProviderClassName")) {
                    ;
                } else if (propName.equals("ProxyCallbackUrl")) {
                    original.setProxyCallbackUrl(proposed.getProxyCallbackUrl());
                    original._conditionalUnset(update.isUnsetUpdate(), 30);
                } else if (propName.equals("ProxyChainTrustHandler")) {
                    // setProxyChainTrustHandler runs the class-name check again on the proposed
                    // value.
                    original.setProxyChainTrustHandler(proposed.getProxyChainTrustHandler());
                    original._conditionalUnset(update.isUnsetUpdate(), 31);
                } else if (propName.equals("ProxyGrantingProtocol")) {
                    original.setProxyGrantingProtocol(proposed.getProxyGrantingProtocol());
                    original._conditionalUnset(update.isUnsetUpdate(), 53);
                } else if (propName.equals("ProxyUrl")) {
                    original.setProxyUrl(proposed.getProxyUrl());
                    original._conditionalUnset(update.isUnsetUpdate(), 18);
                } else if (propName.equals("ReSubmitPosts")) {
                    original.setReSubmitPosts(proposed.getReSubmitPosts());
                    original._conditionalUnset(update.isUnsetUpdate(), 46);
                } else if (propName.equals("Realm")) {
                    ;
                } else if (propName.equals("RedirectionInterceptors")) {
                    original.setRedirectionInterceptors(proposed.getRedirectionInterceptors());
                    original._conditionalUnset(update.isUnsetUpdate(), 65);
                } else if (propName.equals("Renew")) {
                    original.setRenew(proposed.getRenew());
                    original._conditionalUnset(update.isUnsetUpdate(), 25);
                } else if (propName.equals("RequestingUserDetails")) {
                    original.setRequestingUserDetails(proposed.getRequestingUserDetails());
                    original._conditionalUnset(update.isUnsetUpdate(), 43);
                } else if (propName.equals("RetrieveSignatureUrl")) {
                    original.setRetrieveSignatureUrl(proposed.getRetrieveSignatureUrl());
                    original._conditionalUnset(update.isUnsetUpdate(), 40);
                } else if (propName.equals("ServerContextPath")) {
                    original.setServerContextPath(proposed.getServerContextPath());
                    original._conditionalUnset(update.isUnsetUpdate(), 23);
                } else if (propName.equals("ServerName")) {
                    original.setServerName(proposed.getServerName());
                    original._conditionalUnset(update.isUnsetUpdate(), 19);
                } else if (propName.equals("ServerPort")) {
                    original.setServerPort(proposed.getServerPort());
                    original._conditionalUnset(update.isUnsetUpdate(), 21);
                } else if (propName.equals("ServerProtocol")) {
                    // The protocol check runs again, so only dynamic, http or https can be
                    // applied.
                    original.setServerProtocol(proposed.getServerProtocol());
                    original._conditionalUnset(update.isUnsetUpdate(), 20);
                } else if (propName.equals("ServerSSLPort")) {
                    original.setServerSSLPort(proposed.getServerSSLPort());
                    original._conditionalUnset(update.isUnsetUpdate(), 22);
                } else if (propName.equals("ServiceResolver")) {
                    original.setServiceResolver(proposed.getServiceResolver());
                    original._conditionalUnset(update.isUnsetUpdate(), 44);
                } else if (propName.equals("ServiceUrl")) {
                    original.setServiceUrl(proposed.getServiceUrl());
                    original._conditionalUnset(update.isUnsetUpdate(), 24);
                } else if (propName.equals("SignatureUrl")) {
                    original.setSignatureUrl(proposed.getSignatureUrl());
                    original._conditionalUnset(update.isUnsetUpdate(), 39);
                } else if (propName.equals("SingleLogoutCallbackUrl")) {
                    original.setSingleLogoutCallbackUrl(proposed.getSingleLogoutCallbackUrl());
                    original._conditionalUnset(update.isUnsetUpdate(), 67);
                } else if (propName.equals("StrictSSLHostnameVerification")) {
                    original.setStrictSSLHostnameVerification(proposed.getStrictSSLHostnameVerification());
                    original._conditionalUnset(update.isUnsetUpdate(), 34);
                } else if (propName.equals("SupportedTypes")) {
                    ;
                } else if (propName.equals("TicketResolver")) {
                    original.setTicketResolver(proposed.getTicketResolver());
                    original._conditionalUnset(update.isUnsetUpdate(), 64);
                } else if (propName.equals("TransactionUrl")) {
                    original.setTransactionUrl(proposed.getTransactionUrl());
                    original._conditionalUnset(update.isUnsetUpdate(), 41);
                } else if (propName.equals("TrustNonEcasJEESubject")) {
                    original.setTrustNonEcasJEESubject(proposed.getTrustNonEcasJEESubject());
                    original._conditionalUnset(update.isUnsetUpdate(), 50);
                } else if (propName.equals("TrustedCertificates")) {
                    original.setTrustedCertificates(proposed.getTrustedCertificates());
                    original._conditionalUnset(update.isUnsetUpdate(), 54);
                } else if (propName.equals("ValidateUrl")) {
                    original.setValidateUrl(proposed.getValidateUrl());
                    original._conditionalUnset(update.isUnsetUpdate(), 17);
                } else if (propName.equals("Version")) {
                    ;
                } else {
                    // Names not handled here belong to properties declared by the superclass and
                    // are passed up to it.
                    super.applyPropertyUpdate(event, update);
                }
            } catch (RuntimeException e) {
                // Runtime exceptions, including a failed enum or class-name check in a setter,
                // reach the caller unchanged.
                throw e;
            } catch (Exception e) {
                // Checked exceptions, such as InvalidAttributeValueException declared by the
                // setters, are turned into AssertionError with the original as cause.
                throw (Error)(new AssertionError("Impossible Exception")).initCause(e);
            }
        }

        /**
         * Runs after the superclass has filled in its part of the copy. Each property here is
         * copied only when it is marked set in this bean and its name is not in excludeProps, and
         * a null excludeProps excludes nothing. Properties that are not copied keep the defaults
         * the copy received when it was constructed.
         */
        protected AbstractDescriptorBean finishCopy(AbstractDescriptorBean initialCopy, boolean includeObsolete, List excludeProps) {
            try {
                // The cast comes before the superclass call, so an initialCopy of another class
                // fails before any copying starts.
                EcasIdentityAsserterV2MBeanImpl copy = (EcasIdentityAsserterV2MBeanImpl)initialCopy;
                // The superclass copies its own properties first. The branches below then fill in
                // this class's properties through the copy's setters, which also call _postSet on
                // the copy.
                super.finishCopy(copy, includeObsolete, excludeProps);
                // Example: with excludeProps null and AcceptStrengths set here, the copy's
                // setAcceptStrengths receives the same string. If excludeProps contains
                // AcceptStrengths, the copy keeps its constructed default.
                if ((excludeProps == null || !excludeProps.contains("AcceptStrengths")) && this.bean.isAcceptStrengthsSet()) {
                    copy.setAcceptStrengths(this.bean.getAcceptStrengths());
                }

                if ((excludeProps == null || !excludeProps.contains("AcceptedTicketTypes")) && this.bean.isAcceptedTicketTypesSet()) {
                    copy.setAcceptedTicketTypes(this.bean.getAcceptedTicketTypes());
                }

                // One variable is reused for the three values that are cloned: ActiveTypes,
                // ExcludedContextPaths and Params.
                Object o;
                if ((excludeProps == null || !excludeProps.contains("ActiveTypes")) && this.bean.isActiveTypesSet()) {
                    o = this.bean.getActiveTypes();
                    // The array is cloned, so later changes to either bean's array do not show in
                    // the other.
                    copy.setActiveTypes(o == null ? null : ((String[])o).clone());
                }

                if ((excludeProps == null || !excludeProps.contains("AdvancedHttpSessionManagement")) && this.bean.isAdvancedHttpSessionManagementSet()) {
                    copy.setAdvancedHttpSessionManagement(this.bean.getAdvancedHttpSessionManagement());
                }

                if ((excludeProps == null || !excludeProps.contains("ApplicationSecurityLevel")) && this.bean.isApplicationSecurityLevelSet()) {
                    copy.setApplicationSecurityLevel(this.bean.getApplicationSecurityLevel());
                }

                if ((excludeProps == null || !excludeProps.contains("AssuranceLevel")) && this.bean.isAssuranceLevelSet()) {
                    copy.setAssuranceLevel(this.bean.getAssuranceLevel());
                }

                if ((excludeProps == null || !excludeProps.contains("AuthEventListeners")) && this.bean.isAuthEventListenersSet()) {
                    copy.setAuthEventListeners(this.bean.getAuthEventListeners());
                }

                if ((excludeProps == null || !excludeProps.contains("AuthorizedProxies")) && this.bean.isAuthorizedProxiesSet()) {
                    copy.setAuthorizedProxies(this.bean.getAuthorizedProxies());
                }

                if ((excludeProps == null || !excludeProps.contains("AuthorizedProxy")) && this.bean.isAuthorizedProxySet()) {
                    copy.setAuthorizedProxy(this.bean.getAuthorizedProxy());
                }

                if ((excludeProps == null || !excludeProps.contains("BaseCallbackUrl")) && this.bean.isBaseCallbackUrlSet()) {
                    copy.setBaseCallbackUrl(this.bean.getBaseCallbackUrl());
                }

                if ((excludeProps == null || !excludeProps.contains("CertificateRevocationUrl")) && this.bean.isCertificateRevocationUrlSet()) {
                    copy.setCertificateRevocationUrl(this.bean.getCertificateRevocationUrl());
                }

                if ((excludeProps == null || !excludeProps.contains("CompatibilityObjectName")) && this.bean.isCompatibilityObjectNameSet()) {
                    // CompatibilityObjectName is never copied, even when it is set and not
                    // excluded.
                    ;
                }

                if ((excludeProps == null || !excludeProps.contains("ConfigFileReloadingCheckIntervalMillis")) && this.bean.isConfigFileReloadingCheckIntervalMillisSet()) {
                    copy.setConfigFileReloadingCheckIntervalMillis(this.bean.getConfigFileReloadingCheckIntervalMillis());
                }

                if ((excludeProps == null || !excludeProps.contains("ConfigurationAdapterSelector")) && this.bean.isConfigurationAdapterSelectorSet()) {
                    copy.setConfigurationAdapterSelector(this.bean.getConfigurationAdapterSelector());
                }

                if ((excludeProps == null || !excludeProps.contains("ConfigurationId")) && this.bean.isConfigurationIdSet()) {
                    copy.setConfigurationId(this.bean.getConfigurationId());
                }

                if ((excludeProps == null || !excludeProps.contains("ConfigurationOrder")) && this.bean.isConfigurationOrderSet()) {
                    copy.setConfigurationOrder(this.bean.getConfigurationOrder());
                }

                if ((excludeProps == null || !excludeProps.contains("ConnectionTimeout")) && this.bean.isConnectionTimeoutSet()) {
                    copy.setConnectionTimeout(this.bean.getConnectionTimeout());
                }

                if ((excludeProps == null || !excludeProps.contains("ControlFlag")) && this.bean.isControlFlagSet()) {
                    // setControlFlag on the copy repeats the enum check on a value that already
                    // passed it once in this bean.
                    copy.setControlFlag(this.bean.getControlFlag());
                }

                if ((excludeProps == null || !excludeProps.contains("EcasBaseUrl")) && this.bean.isEcasBaseUrlSet()) {
                    copy.setEcasBaseUrl(this.bean.getEcasBaseUrl());
                }

                if ((excludeProps == null || !excludeProps.contains("EcasServerDirectHostName")) && this.bean.isEcasServerDirectHostNameSet()) {
                    copy.setEcasServerDirectHostName(this.bean.getEcasServerDirectHostName());
                }

                if ((excludeProps == null || !excludeProps.contains("EcasServerDirectOneWaySslPort")) && this.bean.isEcasServerDirectOneWaySslPortSet()) {
                    copy.setEcasServerDirectOneWaySslPort(this.bean.getEcasServerDirectOneWaySslPort());
                }

                if ((excludeProps == null || !excludeProps.contains("EcasServerDirectTwoWaySslPort")) && this.bean.isEcasServerDirectTwoWaySslPortSet()) {
                    copy.setEcasServerDirectTwoWaySslPort(this.bean.getEcasServerDirectTwoWaySslPort());
                }

                if ((excludeProps == null || !excludeProps.contains("EcasServerReverseProxyHostName")) && this.bean.isEcasServerReverseProxyHostNameSet()) {
                    copy.setEcasServerReverseProxyHostName(this.bean.getEcasServerReverseProxyHostName());
                }

                if ((excludeProps == null || !excludeProps.contains("EcasServerReverseProxyPort")) && this.bean.isEcasServerReverseProxyPortSet()) {
                    copy.setEcasServerReverseProxyPort(this.bean.getEcasServerReverseProxyPort());
                }

                if ((excludeProps == null || !excludeProps.contains("ExcludedContextPaths")) && this.bean.isExcludedContextPathsSet()) {
                    o = this.bean.getExcludedContextPaths();
                    // ExcludedContextPaths is cloned for the same reason as ActiveTypes.
                    copy.setExcludedContextPaths(o == null ? null : ((String[])o).clone());
                }

                if ((excludeProps == null || !excludeProps.contains("ExtendedUserDetailsTypeMapper")) && this.bean.isExtendedUserDetailsTypeMapperSet()) {
                    copy.setExtendedUserDetailsTypeMapper(this.bean.getExtendedUserDetailsTypeMapper());
                }

                if ((excludeProps == null || !excludeProps.contains("ExtraGroupHandler")) && this.bean.isExtraGroupHandlerSet()) {
                    copy.setExtraGroupHandler(this.bean.getExtraGroupHandler());
                }

                if ((excludeProps == null || !excludeProps.contains("Groups")) && this.bean.isGroupsSet()) {
                    copy.setGroups(this.bean.getGroups());
                }

                if ((excludeProps == null || !excludeProps.contains("HttpRedirector")) && this.bean.isHttpRedirectorSet()) {
                    copy.setHttpRedirector(this.bean.getHttpRedirector());
                }

                if ((excludeProps == null || !excludeProps.contains("InitLoginUrl")) && this.bean.isInitLoginUrlSet()) {
                    copy.setInitLoginUrl(this.bean.getInitLoginUrl());
                }

                if ((excludeProps == null || !excludeProps.contains("InitSignatureUrl")) && this.bean.isInitSignatureUrlSet()) {
                    copy.setInitSignatureUrl(this.bean.getInitSignatureUrl());
                }

                if ((excludeProps == null || !excludeProps.contains("LoginDateValidator")) && this.bean.isLoginDateValidatorSet()) {
                    copy.setLoginDateValidator(this.bean.getLoginDateValidator());
                }

                if ((excludeProps == null || !excludeProps.contains("LoginUrl")) && this.bean.isLoginUrlSet()) {
                    copy.setLoginUrl(this.bean.getLoginUrl());
                }

                if ((excludeProps == null || !excludeProps.contains("MaxConnections")) && this.bean.isMaxConnectionsSet()) {
                    copy.setMaxConnections(this.bean.getMaxConnections());
                }

                if ((excludeProps == null || !excludeProps.contains("Name")) && this.bean.isNameSet()) {
                    // setName trims again, which leaves a value that is already trimmed as it is.
                    copy.setName(this.bean.getName());
                }

                if ((excludeProps == null || !excludeProps.contains("NegotiatePrivateServiceTicket")) && this.bean.isNegotiatePrivateServiceTicketSet()) {
                    copy.setNegotiatePrivateServiceTicket(this.bean.getNegotiatePrivateServiceTicket());
                }

                if ((excludeProps == null || !excludeProps.contains("Params")) && this.bean.isParamsSet()) {
                    // Params is cloned, so the copy and this bean do not hold the same
                    // Properties object afterwards. A null value stays null.
                    o = this.bean.getParams();
                    // Properties.clone gives a shallow copy: a new table that holds the same key
                    // and value objects.
                    copy.setParams(o == null ? null : (Properties)((Properties)o).clone());
                }

                if ((excludeProps == null || !excludeProps.contains("ProxyCallbackUrl")) && this.bean.isProxyCallbackUrlSet()) {
                    copy.setProxyCallbackUrl(this.bean.getProxyCallbackUrl());
                }

                if ((excludeProps == null || !excludeProps.contains("ProxyChainTrustHandler")) && this.bean.isProxyChainTrustHandlerSet()) {
                    // The class-name check runs again on the copy.
                    copy.setProxyChainTrustHandler(this.bean.getProxyChainTrustHandler());
                }

                if ((excludeProps == null || !excludeProps.contains("ProxyGrantingProtocol")) && this.bean.isProxyGrantingProtocolSet()) {
                    copy.setProxyGrantingProtocol(this.bean.getProxyGrantingProtocol());
                }

                if ((excludeProps == null || !excludeProps.contains("ProxyUrl")) && this.bean.isProxyUrlSet()) {
                    copy.setProxyUrl(this.bean.getProxyUrl());
                }

                if ((excludeProps == null || !excludeProps.contains("ReSubmitPosts")) && this.bean.isReSubmitPostsSet()) {
                    copy.setReSubmitPosts(this.bean.getReSubmitPosts());
                }

                if ((excludeProps == null || !excludeProps.contains("RedirectionInterceptors")) && this.bean.isRedirectionInterceptorsSet()) {
                    copy.setRedirectionInterceptors(this.bean.getRedirectionInterceptors());
                }

                if ((excludeProps == null || !excludeProps.contains("Renew")) && this.bean.isRenewSet()) {
                    copy.setRenew(this.bean.getRenew());
                }

                if ((excludeProps == null || !excludeProps.contains("RequestingUserDetails")) && this.bean.isRequestingUserDetailsSet()) {
                    copy.setRequestingUserDetails(this.bean.getRequestingUserDetails());
                }

                if ((excludeProps == null || !excludeProps.contains("RetrieveSignatureUrl")) && this.bean.isRetrieveSignatureUrlSet()) {
                    copy.setRetrieveSignatureUrl(this.bean.getRetrieveSignatureUrl());
                }

                if ((excludeProps == null || !excludeProps.contains("ServerContextPath")) && this.bean.isServerContextPathSet()) {
                    copy.setServerContextPath(this.bean.getServerContextPath());
                }

                if ((excludeProps == null || !excludeProps.contains("ServerName")) && this.bean.isServerNameSet()) {
                    copy.setServerName(this.bean.getServerName());
                }

                if ((excludeProps == null || !excludeProps.contains("ServerPort")) && this.bean.isServerPortSet()) {
                    copy.setServerPort(this.bean.getServerPort());
                }

                if ((excludeProps == null || !excludeProps.contains("ServerProtocol")) && this.bean.isServerProtocolSet()) {
                    copy.setServerProtocol(this.bean.getServerProtocol());
                }

                if ((excludeProps == null || !excludeProps.contains("ServerSSLPort")) && this.bean.isServerSSLPortSet()) {
                    copy.setServerSSLPort(this.bean.getServerSSLPort());
                }

                if ((excludeProps == null || !excludeProps.contains("ServiceResolver")) && this.bean.isServiceResolverSet()) {
                    copy.setServiceResolver(this.bean.getServiceResolver());
                }

                if ((excludeProps == null || !excludeProps.contains("ServiceUrl")) && this.bean.isServiceUrlSet()) {
                    copy.setServiceUrl(this.bean.getServiceUrl());
                }

                if ((excludeProps == null || !excludeProps.contains("SignatureUrl")) && this.bean.isSignatureUrlSet()) {
                    copy.setSignatureUrl(this.bean.getSignatureUrl());
                }

                if ((excludeProps == null || !excludeProps.contains("SingleLogoutCallbackUrl")) && this.bean.isSingleLogoutCallbackUrlSet()) {
                    copy.setSingleLogoutCallbackUrl(this.bean.getSingleLogoutCallbackUrl());
                }

                if ((excludeProps == null || !excludeProps.contains("StrictSSLHostnameVerification")) && this.bean.isStrictSSLHostnameVerificationSet()) {
                    copy.setStrictSSLHostnameVerification(this.bean.getStrictSSLHostnameVerification());
                }

                if ((excludeProps == null || !excludeProps.contains("TicketResolver")) && this.bean.isTicketResolverSet()) {
                    copy.setTicketResolver(this.bean.getTicketResolver());
                }

                if ((excludeProps == null || !excludeProps.contains("TransactionUrl")) && this.bean.isTransactionUrlSet()) {
                    copy.setTransactionUrl(this.bean.getTransactionUrl());
                }

                if ((excludeProps == null || !excludeProps.contains("TrustNonEcasJEESubject")) && this.bean.isTrustNonEcasJEESubjectSet()) {
                    copy.setTrustNonEcasJEESubject(this.bean.getTrustNonEcasJEESubject());
                }

                if ((excludeProps == null || !excludeProps.contains("TrustedCertificates")) && this.bean.isTrustedCertificatesSet()) {
                    copy.setTrustedCertificates(this.bean.getTrustedCertificates());
                }

                if ((excludeProps == null || !excludeProps.contains("ValidateUrl")) && this.bean.isValidateUrlSet()) {
                    copy.setValidateUrl(this.bean.getValidateUrl());
                }

                // Base64DecodingRequired, Description, PropagateCauseForLoginException,
                // ProviderClassName, Realm, SupportedTypes and Version are not copied by this
                // method.
                return copy;
            } catch (RuntimeException e) {
                // Runtime exceptions, such as a failed check in one of the copy's setters, reach
                // the caller unchanged. Copying stops at the first one, so properties after it are
                // not copied.
                throw e;
            } catch (Exception e) {
                // Checked exceptions declared by the setters become AssertionError, with the
                // original as cause.
                throw (Error)(new AssertionError("Impossible Exception")).initCause(e);
            }
        }

        /**
         * After the superclass, also walks the realm returned by getRealm, which comes from the
         * customizer.
         */
        protected void inferSubTree(Class clazz, Object annotation) {
            // The superclass part of the tree is walked first.
            super.inferSubTree(clazz, annotation);
            Object currentAnnotation = null;
            this.inferSubTree(this.bean.getRealm(), clazz, annotation);
        }
    }

    /**
     * Fully qualified name of the management interface this bean implements, given as a string.
     */
    public String wls_getInterfaceClassName() {
        // The string is a literal naming the interface in this class's implements clause, so it
        // does not change automatically if that interface is renamed.
        return "eu.zalsatro.digit.ecas.client.j2ee.weblogic.EcasIdentityAsserterV2MBean";
    }
}
