/*
 * Holds an immutable set of user attributes: names, contact and employee data, token identifiers,
 * assurance level and two attribute maps. Instances are made only through the nested Builder. Its
 * setters fill mutable fields, build checks that a non-blank uid is present, and the private
 * constructor copies each builder field into a final one. The Builder's copy constructor reads
 * every attribute from another UserDetailsAccessible, which is how from turns a validated user
 * into details. equals and hashCode cover all 24 attribute fields, and toStringBuffer prints the
 * non-null ones.
 */
package eu.zalsatro.digit.ecas.client.jaas;

import eu.zalsatro.digit.ecas.client.constants.AssuranceLevel;
import eu.zalsatro.digit.ecas.client.validation.DetailedValidatedUser;
import eu.zalsatro.digit.ecas.util.Line;
import eu.zalsatro.digit.ecas.util.commons.collections.Collections4;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A user details container.
 * 
 */
public final class BaseUserDetails implements UserDetailsAccessible, Serializable {
    /**
     * Fixed serialization version. Changing it makes previously serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = 7236375302444732952L;
	private final String departmentNumber;
    private final String deviceName;
    /**
     * When a non-null device was given to the builder, deviceName holds that device's name unless
     * deviceName was set again afterwards.
     */
    private final MobileDevice mobileDevice;
    private final String email;
    private final String employeeNumber;
    private final String employeeType;
    private final String firstName;
    private final String lastName;
    private final String domain;
    private final String domainUsername;
    private final String telephoneNumber;
    /**
     * Boxed, so null means the value was not provided, which is distinct from false.
     */
    private final Boolean teleworkingPriority;
    private final String userManager;
    private final String timeZone;
    private final String locale;
    private final AssuranceLevel assuranceLevel;
    private final String mobilePhoneNumber;
    private final String orgId;
    private final String storkId;
    private final String tokenCramId;
    private final String tokenId;
    /**
     * Raw map of versions keyed by registration level. The builder supplies either the shared
     * empty map or an unmodifiable copy.
     */
    private final Map registrationLevelVersions;
    private final String uid;
    /**
     * Takes whatever Collections4.unmodifiableCopyAsMap returned when the builder received a map.
     * Otherwise it keeps the builder's empty-map default.
     */
    private final Map extendedAttributes;

    /**
     * Mutable assembly area for one BaseUserDetails. Each setter stores its argument and returns
     * this, so calls can be chained, and build validates and freezes the values. Unset fields stay
     * null, except the two maps, which default to the shared immutable empty map.
     */
    public static final class Builder {
        /**
         * Shared immutable empty map, used when extendedAttributes is never called.
         */
        private Map extendedAttributes = Collections.EMPTY_MAP;
        private String departmentNumber;
        private String deviceName;
        private MobileDevice mobileDevice;
        private String email;
        private String employeeNumber;
        private String employeeType;
        private String firstName;
        private String lastName;
        private String domain;
        private String domainUsername;
        private String telephoneNumber;
        private Boolean teleworkingPriority;
        private String userManager;
        private String timeZone;
        private String locale;
        private AssuranceLevel assuranceLevel;
        private String mobilePhoneNumber;
        private String orgId;
        private String storkId;
        private String tokenCramId;
        private String tokenId;
        private Map registrationLevelVersions = Collections.EMPTY_MAP;
        private String uid;

        public Builder() {}

        /**
         * Copies every attribute of the given user through the same setters a caller would use, so
         * the map copying and the mobile device rule apply here too. A null detailedUser fails
         * with a NullPointerException at the first getter call.
         */
        public Builder(UserDetailsAccessible detailedUser) {
            departmentNumber(detailedUser.getDepartmentNumber());
            deviceName(detailedUser.getDeviceName());
            // Must come after deviceName. When the copied mobile device is non-null, its device
            // name overrides the value copied on the line above.
            mobileDevice(detailedUser.getMobileDevice());
            email(detailedUser.getEmail());
            employeeNumber(detailedUser.getEmployeeNumber());
            employeeType(detailedUser.getEmployeeType());
            firstName(detailedUser.getFirstName());
            lastName(detailedUser.getLastName());
            domain(detailedUser.getDomain());
            domainUsername(detailedUser.getDomainUsername());
            telephoneNumber(detailedUser.getTelephoneNumber());
            teleworkingPriority(detailedUser.getTeleworkingPriority());
            userManager(detailedUser.getUserManager());
            timeZone(detailedUser.getTimeZone());
            locale(detailedUser.getLocale());
            assuranceLevel(detailedUser.getAssuranceLevel());
            mobilePhoneNumber(detailedUser.getMobilePhoneNumber());
            orgId(detailedUser.getOrgId());
            storkId(detailedUser.getStorkId());
            tokenCramId(detailedUser.getTokenCramId());
            tokenId(detailedUser.getTokenId());
            registrationLevelVersions(detailedUser.getRegistrationLevelVersions());
            uid(detailedUser.getUid());
            extendedAttributes(detailedUser.getExtendedAttributes());
        }

        public final Builder assuranceLevel(AssuranceLevel assuranceLevel) {
            this.assuranceLevel = assuranceLevel;
            return this;
        }

        /**
         * Validation runs before construction, so build never returns an instance with a null or
         * blank uid. The builder stays usable afterwards and can build further instances.
         */
        public final BaseUserDetails build() {
            validate();
            return new BaseUserDetails(this);
        }

        public final Builder departmentNumber(String departmentNumber) {
            this.departmentNumber = departmentNumber;
            return this;
        }

        public final Builder deviceName(String deviceName) {
            this.deviceName = deviceName;
            return this;
        }

        public final Builder mobileDevice(MobileDevice mobileDevice) {
            this.mobileDevice = mobileDevice;
            // A non-null device also sets deviceName from it, replacing any earlier value, and a
            // later deviceName call can replace it in turn. Passing null clears the device but
            // leaves deviceName as it was.
            if (null != mobileDevice) {
                deviceName(mobileDevice.getDeviceName());
            }
            return this;
        }

        public final Builder domain(String domain) {
            this.domain = domain;
            return this;
        }

        public final Builder domainUsername(String domainUsername) {
            this.domainUsername = domainUsername;
            return this;
        }

        public final Builder email(String email) {
            this.email = email;
            return this;
        }

        public final Builder employeeNumber(String employeeNumber) {
            this.employeeNumber = employeeNumber;
            return this;
        }

        public final Builder employeeType(String employeeType) {
            this.employeeType = employeeType;
            return this;
        }

        public final Builder extendedAttributes(final Map extendedAttributes) {
            // Hands the caller's map to Collections4.unmodifiableCopyAsMap, and its result
            // replaces the empty-map default.
            this.extendedAttributes = Collections4.unmodifiableCopyAsMap(extendedAttributes);
            return this;
        }

        public final Builder firstName(String firstName) {
            this.firstName = firstName;
            return this;
        }

       
		
		/**
		 * Reads the uid set so far. Unlike the other builder methods, it returns the value rather
		 * than the builder.
		 */
		public String getUid() {
            return uid;
        }

		
		public final Builder lastName(String lastName) {
            this.lastName = lastName;
            return this;
        }

        public final Builder locale(String locale) {
            this.locale = locale;
            return this;
        }

        public final Builder mobilePhoneNumber(String mobilePhoneNumber) {
            this.mobilePhoneNumber = mobilePhoneNumber;
            return this;
        }

        public final Builder orgId(String orgId) {
            this.orgId = orgId;
            return this;
        }

        /**
         * No registration level version format validation is performed.
         *
         * @param registrationLevelVersions the map of versions keyed by registration level
         * @return this Builder instance
         */
        public final Builder registrationLevelVersions(Map registrationLevelVersions) {
            // Null and empty input both become the shared Collections.EMPTY_MAP, so either yields
            // an equal, empty map in the built object.
            if ((null == registrationLevelVersions || registrationLevelVersions.isEmpty())) {
                this.registrationLevelVersions = Collections.EMPTY_MAP;
            } else {
                // Copies into a new HashMap before wrapping, so later changes to the caller's map
                // do not reach the built object. Keys and values themselves are shared, not
                // copied.
                this.registrationLevelVersions = Collections.unmodifiableMap(new HashMap(registrationLevelVersions));
            }
            return this;
        }

        public final Builder storkId(String storkId) {
            this.storkId = storkId;
            return this;
        }

        public final Builder telephoneNumber(String telephoneNumber) {
            this.telephoneNumber = telephoneNumber;
            return this;
        }

        public final Builder teleworkingPriority(Boolean teleworkingPriority) {
            this.teleworkingPriority = teleworkingPriority;
            return this;
        }

        public final Builder timeZone(String timeZone) {
            this.timeZone = timeZone;
            return this;
        }

        public final Builder tokenCramId(String tokenCramId) {
            this.tokenCramId = tokenCramId;
            return this;
        }

        public final Builder tokenId(String tokenId) {
            this.tokenId = tokenId;
            return this;
        }

        public final Builder uid(String uid) {
            this.uid = uid;
            return this;
        }

        public final Builder userManager(String userManager) {
            this.userManager = userManager;
            return this;
        }

        /**
         * Make sure we have an uid at least.
         */
        private void validate() {
            // Blank counts as missing: null, "" and "   " (which trims to length 0) all throw. A
            // value such as " u1 " passes and is kept untrimmed.
            if (null == uid || uid.trim().length() == 0) {
                throw new IllegalArgumentException("uid cannot be null or empty");
            }
        }
    }

    /**
     * Starts a builder preloaded from an existing user, so a copy can be made with selected
     * attributes changed.
     */
    public static Builder builder(UserDetailsAccessible detailedUser) {
        return new Builder(detailedUser);
    }

    /**
     * Starts an empty builder. uid must be set before build, or build throws.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Only build calls this, after validate. Each field takes the builder's current value as is,
     * and the registration map is already either empty or an unmodifiable copy.
     */
    private BaseUserDetails(Builder builder) {
        this.departmentNumber = builder.departmentNumber;
        this.deviceName = builder.deviceName;
        this.mobileDevice = builder.mobileDevice;
        this.email = builder.email;
        this.employeeNumber = builder.employeeNumber;
        this.employeeType = builder.employeeType;
        this.firstName = builder.firstName;
        this.lastName = builder.lastName;
        this.domain = builder.domain;
        this.domainUsername = builder.domainUsername;
        this.telephoneNumber = builder.telephoneNumber;
        this.teleworkingPriority = builder.teleworkingPriority;
        this.userManager = builder.userManager;
        this.timeZone = builder.timeZone;
        this.locale = builder.locale;
        this.assuranceLevel = builder.assuranceLevel;
        this.mobilePhoneNumber = builder.mobilePhoneNumber;
        this.orgId = builder.orgId;
        this.storkId = builder.storkId;
        this.tokenCramId = builder.tokenCramId;
        this.tokenId = builder.tokenId;
        this.registrationLevelVersions = builder.registrationLevelVersions;
        this.uid = builder.uid;
        this.extendedAttributes = builder.extendedAttributes;
    }

    private void appendLine(StringBuffer sbuff, String name, Object value) {
        // Null values are skipped, so absent attributes produce no line. A present value is
        // printed through its toString inside double quotes: uid u1 becomes a tab, then -uid:
        // "u1", then Line.EOL.
        if (null != value) {
            sbuff.append("\t-").append(name).append(": \"").append(value).append("\"").append(Line.EOL);
        }
    }

    /**
     * A factory method that creates a BaseUserDetail instance from a DetailedValidatedUser instance.
     * 
     * @param detailedValidatedUser the DetailedValidatedUser instance from which to construct the userDetails
     * @return the newly constructed BaseUserDetails instance
     */
    public static BaseUserDetails from(DetailedValidatedUser detailedValidatedUser) {
        // A facade already carries a BaseUserDetails, which is returned as is, without copying or
        // re-validating.
        if (detailedValidatedUser instanceof BaseAuthenticatedUserFacade) {
            return ((BaseAuthenticatedUserFacade) detailedValidatedUser).getUserDetails();
        }
        // Any other user is copied attribute by attribute. build throws IllegalArgumentException
        // if that user's uid is null or blank.
        return builder(detailedValidatedUser).build();
    }

    
    
    public AssuranceLevel getAssuranceLevel() {
        return assuranceLevel;
    }
	
	
    public String getDepartmentNumber() {
        return departmentNumber;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public MobileDevice getMobileDevice() {
        return mobileDevice;
    }

    public String getDomain() {
        return domain;
    }

    public String getDomainUsername() {
        return domainUsername;
    }

    public String getEmail() {
        return email;
    }

    public String getEmployeeNumber() {
        return employeeNumber;
    }

    public String getEmployeeType() {
        return employeeType;
    }

    /**
     * Returns the map held by this instance, not a fresh copy.
     */
    public Map getExtendedAttributes() {
        return extendedAttributes;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getLocale() {
        return locale;
    }

    public String getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    public String getOrgId() {
        return orgId;
    }

    /**
     * Never null on a built instance: it is either the shared empty map or an unmodifiable copy.
     */
    public Map getRegistrationLevelVersions() {
        return registrationLevelVersions;
    }
	
	
    public String getStorkId() {
        return storkId;
    }

    public String getTelephoneNumber() {
        return telephoneNumber;
    }

    public Boolean getTeleworkingPriority() {
        return teleworkingPriority;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public String getTokenCramId() {
        return this.tokenCramId;
    }

    public String getTokenId() {
        return tokenId;
    }

    public String getUid() {
        return uid;
    }
	
	
    /**
     * Utility method that strips out the version (from the first '-' on) from the user ID.
     *
     * @return the unversioned ID or the user ID if not versioned
     */
    public String getUnversionedUid() {
        // Cuts at the first hyphen: "abc-2" gives "abc", "a-b-c" gives "a", and "-x" gives "".
        // build ensures uid is non-blank, but a uid that starts with a hyphen still yields an
        // empty result.
        int separator = uid.indexOf('-');
        if (separator != -1) {
            return uid.substring(0, separator);
        } else {
            return uid;
        }
    }

    public String getUserManager() {
        return userManager;
    }

    /**
     * Appends to the caller's buffer and returns that same buffer for chaining. It writes no
     * header of its own, only one line per non-null attribute in a fixed order starting with uid.
     * registrationLevelVersions is never null, so it always prints, showing {} when empty.
     */
    public StringBuffer toStringBuffer(StringBuffer sbuff) {
        appendLine(sbuff, "uid", uid);
        appendLine(sbuff, "deviceName", deviceName);
        appendLine(sbuff, "mobileDevice", mobileDevice);
        appendLine(sbuff, "departmentNumber", departmentNumber);
        appendLine(sbuff, "email", email);
        appendLine(sbuff, "employeeNumber", employeeNumber);
        appendLine(sbuff, "employeeType", employeeType);
        appendLine(sbuff, "firstName", firstName);
        appendLine(sbuff, "lastName", lastName);
        appendLine(sbuff, "domain", domain);
        appendLine(sbuff, "domainUsername", domainUsername);
        appendLine(sbuff, "telephoneNumber", telephoneNumber);
        appendLine(sbuff, "teleworkingPriority", teleworkingPriority);
        appendLine(sbuff, "userManager", userManager);
        appendLine(sbuff, "timeZone", timeZone);
        appendLine(sbuff, "locale", locale);
        appendLine(sbuff, "assuranceLevel", assuranceLevel);
        appendLine(sbuff, "mobilePhoneNumber", mobilePhoneNumber);
        appendLine(sbuff, "orgId", orgId);
        appendLine(sbuff, "storkId", storkId);
        appendLine(sbuff, "tokenCramId", tokenCramId);
        appendLine(sbuff, "tokenId", tokenId);
        appendLine(sbuff, "registrationLevelVersions", registrationLevelVersions);
        appendLine(sbuff, "extendedAttributes", extendedAttributes);
        return sbuff;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Compares getClass rather than using instanceof. Because the class is final, this only
        // rejects null and objects of other types.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        BaseUserDetails that = (BaseUserDetails) o;

        // Each field is compared null-safely: two nulls match, a null and a non-null differ, and
        // otherwise equals decides. The first mismatch returns false, with uid checked first.
        if (uid != null ? !uid.equals(that.uid) : that.uid != null) {
			return false;
		}
        if (assuranceLevel != null ? !assuranceLevel.equals(that.assuranceLevel) : that.assuranceLevel != null) {
			return false;
		}
        if (deviceName != null ? !deviceName.equals(that.deviceName) : that.deviceName != null) {
			return false;
		}
        if (mobileDevice != null ? !mobileDevice.equals(that.mobileDevice) : that.mobileDevice != null) {
			return false;
		}
        if (departmentNumber != null ? !departmentNumber.equals(that.departmentNumber) : that.departmentNumber != null) {
			return false;
		}
        if (domain != null ? !domain.equals(that.domain) : that.domain != null) {
			return false;
		}
        if (domainUsername != null ? !domainUsername.equals(that.domainUsername) : that.domainUsername != null) {
			return false;
		}
        if (email != null ? !email.equals(that.email) : that.email != null) {
			return false;
		}
        if (employeeNumber != null ? !employeeNumber.equals(that.employeeNumber) : that.employeeNumber != null) {
			return false;
		}
        if (employeeType != null ? !employeeType.equals(that.employeeType) : that.employeeType != null) {
			return false;
		}
        if (firstName != null ? !firstName.equals(that.firstName) : that.firstName != null) {
			return false;
		}
        if (lastName != null ? !lastName.equals(that.lastName) : that.lastName != null) {
			return false;
		}
        if (locale != null ? !locale.equals(that.locale) : that.locale != null) {
			return false;
		}
        if (telephoneNumber != null ? !telephoneNumber.equals(that.telephoneNumber) : that.telephoneNumber != null) {
			return false;
		}
        if (teleworkingPriority != null ? !teleworkingPriority.equals(that.teleworkingPriority) : that.teleworkingPriority != null) {
			return false;
		}
        if (timeZone != null ? !timeZone.equals(that.timeZone) : that.timeZone != null) {
			return false;
		}
        if (userManager != null ? !userManager.equals(that.userManager) : that.userManager != null) {
			return false;
		}
        if (mobilePhoneNumber != null ? !mobilePhoneNumber.equals(that.mobilePhoneNumber) : that.mobilePhoneNumber != null) {
			return false;
		}
        if (orgId != null ? !orgId.equals(that.orgId) : that.orgId != null) {
			return false;
		}
        if (storkId != null ? !storkId.equals(that.storkId) : that.storkId != null) {
			return false;
		}
        if (tokenCramId != null ? !tokenCramId.equals(that.tokenCramId) : that.tokenCramId != null) {
			return false;
		}
        if (tokenId != null ? !tokenId.equals(that.tokenId) : that.tokenId != null) {
			return false;
		}
        // Map equality compares entries, so an empty HashMap-based copy and the shared empty map
        // count as equal.
        if (registrationLevelVersions != null ? !registrationLevelVersions.equals(that.registrationLevelVersions) : that.registrationLevelVersions != null) {
			return false;
		}
        if (extendedAttributes != null ? !extendedAttributes.equals(that.extendedAttributes) : that.extendedAttributes != null) {
            return false;
        }

        return true;
    }

    
    public int hashCode() {
        // Combines the same 24 fields that equals compares, folding each in as 31 * result +
        // fieldHash, with 0 for null, so equal objects get equal hashes. For example, a uid hash
        // of 5 followed by a null departmentNumber gives 31 * 5 + 0 = 155. The field order differs
        // from equals, which does not affect the contract.
        int result = uid != null ? uid.hashCode() : 0;
        result = 31 * result + (departmentNumber != null ? departmentNumber.hashCode() : 0);
        result = 31 * result + (deviceName != null ? deviceName.hashCode() : 0);
        result = 31 * result + (mobileDevice != null ? mobileDevice.hashCode() : 0);
        result = 31 * result + (email != null ? email.hashCode() : 0);
        result = 31 * result + (employeeNumber != null ? employeeNumber.hashCode() : 0);
        result = 31 * result + (employeeType != null ? employeeType.hashCode() : 0);
        result = 31 * result + (firstName != null ? firstName.hashCode() : 0);
        result = 31 * result + (lastName != null ? lastName.hashCode() : 0);
        result = 31 * result + (domain != null ? domain.hashCode() : 0);
        result = 31 * result + (domainUsername != null ? domainUsername.hashCode() : 0);
        result = 31 * result + (telephoneNumber != null ? telephoneNumber.hashCode() : 0);
        result = 31 * result + (teleworkingPriority != null ? teleworkingPriority.hashCode() : 0);
        result = 31 * result + (userManager != null ? userManager.hashCode() : 0);
        result = 31 * result + (timeZone != null ? timeZone.hashCode() : 0);
        result = 31 * result + (locale != null ? locale.hashCode() : 0);
        result = 31 * result + (assuranceLevel != null ? assuranceLevel.hashCode() : 0);
        result = 31 * result + (mobilePhoneNumber != null ? mobilePhoneNumber.hashCode() : 0);
        result = 31 * result + (orgId != null ? orgId.hashCode() : 0);
        result = 31 * result + (storkId != null ? storkId.hashCode() : 0);
        result = 31 * result + (tokenCramId != null ? tokenCramId.hashCode() : 0);
        result = 31 * result + (tokenId != null ? tokenId.hashCode() : 0);
        result = 31 * result + (registrationLevelVersions != null ? registrationLevelVersions.hashCode() : 0);
        result = 31 * result + (extendedAttributes != null ? extendedAttributes.hashCode() : 0);
        return result;
    }

}
