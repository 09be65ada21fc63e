/*
 * Holds the immutable settings used to validate a CAS ticket and builds them through the nested
 * Builder. A Builder starts from one of three sources: a validate URL plus secure URL config, an
 * existing validation config, or the client configuration. Its fluent setters can then override
 * single values. build() checks the two required values, normalizes the rest and hands the builder
 * to the private constructor, which copies every field and caches the hash code that equals also
 * uses as a quick reject.
 */
package eu.zalsatro.digit.ecas.client.validation;

import eu.zalsatro.digit.ecas.client.configuration.EcasConfiguration;
import eu.zalsatro.digit.ecas.client.configuration.EcasConfigurationIntf;
import eu.zalsatro.digit.ecas.client.constants.AssuranceLevel;
import eu.zalsatro.digit.ecas.client.constants.ProxyGrantingProtocol;
import eu.zalsatro.digit.ecas.util.ArraysUtil;
import eu.zalsatro.digit.ecas.util.Csv;
import eu.zalsatro.digit.ecas.util.Line;
import eu.zalsatro.digit.ecas.util.NameValuePair;
import eu.zalsatro.digit.ecas.util.NameValuePairIntf;
import eu.zalsatro.digit.ecas.util.SecureURLConfigIntf;
import eu.zalsatro.digit.ecas.util.commons.collections.Collections4;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Configuration used in the (CAS) ticket validation process.
 */
public final class EcasValidationConfig implements DetailedValidationConfigIntf {

    /**
     * Computed once by computeHashCode at the end of construction; hashCode returns it and equals
     * compares it before any field.
     */
    private final int cachedHashCode;
    /**
     * Never null on a built instance: build replaces a missing list with an empty one and wraps
     * any other list as unmodifiable.
     */
    private final List groups;
    /**
     * Always read from strengthManager during build, so it matches the manager rather than
     * whatever list was passed to the builder.
     */
    private final List acceptedStrengths;
    private final String validateUrl;
    private final String proxyCallbackUrl;
    /**
     * Never null on a built instance; build creates one from the accepted strengths when none was
     * supplied.
     */
    private final StrengthManagerIntf strengthManager;
    private final ProxyChainTrustHandlerIntf proxyChainTrustHandler;
    private final SecureURLConfigIntf secureURLConfig;
    private final ExtraGroupHandlerIntf extraGroupHandler;
    private final boolean renew;
    private final boolean requestingUserDetails;
    /**
     * Never null on a built instance: build stores a fresh array of new NameValuePair objects,
     * empty when no parameters were given.
     */
    private final NameValuePairIntf[] additionalRequestParameters;
    private final LoginDateValidatorIntf loginDateValidator;
    /**
     * This field and assuranceLevel fall back to EcasConfiguration defaults in build when unset,
     * so neither is null on a built instance.
     */
    private final Set acceptedTicketTypes;
    private final AssuranceLevel assuranceLevel;
    private final ProxyGrantingProtocol proxyGrantingProtocol;
    private final boolean singleSignOutEnabled;
    private final ExtendedUserDetailsTypeMapper extendedUserDetailsTypeMapper;

    /**
     * Used to build an EcasValidationConfig instance.
     */
    public static final class Builder {

        /**
         * Working copies of the target fields; build normalizes several of them in place before
         * the private constructor reads them.
         */
        private List groups;
        private List acceptedStrengths;
        private String validateUrl;
        private String proxyCallbackUrl;
        private StrengthManagerIntf strengthManager;
        private ProxyChainTrustHandlerIntf proxyChainTrustHandler;
        private SecureURLConfigIntf secureURLConfig;
        private ExtraGroupHandlerIntf extraGroupHandler;
        private boolean renew;
        private boolean requestingUserDetails;
        private NameValuePairIntf[] additionalRequestParameters;
        private LoginDateValidatorIntf loginDateValidator;
        private Set acceptedTicketTypes;
        private AssuranceLevel assuranceLevel;
        private ProxyGrantingProtocol proxyGrantingProtocol;
        private boolean singleSignOutEnabled;
        private ExtendedUserDetailsTypeMapper extendedUserDetailsTypeMapper;

        /**
         * Defaults some essential attributes according to the given arguments.
         * <p>
         * Some other attributes default automatically.
         * <p>
         * The others are set to null and will be defaulted on the build phase.
         *
         * @param validateUrl     the CAS validate endpoint
         * @param secureURLConfig the SecuredURLConfig instance
         */
        public Builder(final String validateUrl, final SecureURLConfigIntf secureURLConfig) {
            super();

            // Rejects nulls early; validate checks the same two values again because the fluent
            // setters may reset them to null later.
            if ((null == validateUrl)
                    || (null == secureURLConfig)) {
                throw new IllegalArgumentException("Builder constructor arguments cannot be null");
            }

            this.validateUrl = validateUrl;
            this.secureURLConfig = secureURLConfig;
        }

        /**
         * Package-private copy constructor that reads every shared value from an existing config.
         * The source must supply a non-null strength manager, because its accepted strengths are
         * read from it straight away.
         */
        Builder(final EcasValidationConfigIntf validationConfig) {
            super();

            groups = validationConfig.getEcasGroups();
            validateUrl = validationConfig.getCasValidate();
            proxyCallbackUrl = validationConfig.getEcasProxyCallbackUrl();
            strengthManager = validationConfig.getStrengthManager();
            acceptedStrengths = strengthManager.getAcceptedStrengthsAsStringList();
            proxyChainTrustHandler = validationConfig.getProxyChainTrustHandler();
            secureURLConfig = validationConfig.getSecureURLConfig();
            extraGroupHandler = validationConfig.getExtraGroupHandler();
            renew = validationConfig.isForcingRenew();
            additionalRequestParameters = validationConfig.getAdditionalRequestParameters();
            acceptedTicketTypes = validationConfig.getAcceptedTicketTypes();
            assuranceLevel = validationConfig.getAssuranceLevel();
            proxyGrantingProtocol = validationConfig.getProxyGrantingProtocol();

            // Only detailed configs carry these four values; when the source is a plain config
            // they stay null and false.
            if (validationConfig instanceof DetailedValidationConfigIntf) {
                DetailedValidationConfigIntf detailedValidationConfig =
                        (DetailedValidationConfigIntf) validationConfig;

                loginDateValidator = detailedValidationConfig.getLoginDateValidator();
                requestingUserDetails = detailedValidationConfig.isRequestingUserDetails();
                singleSignOutEnabled = detailedValidationConfig.isSingleSignOutEnabled();
                extendedUserDetailsTypeMapper = detailedValidationConfig.getExtendedUserDetailsTypeMapper();
            }
        }

        public Builder(DetailedValidationConfigIntf validationConfig) {
            // The cast selects the package-private overload above; without it, this call would
            // resolve to this same constructor.
            this((EcasValidationConfigIntf) validationConfig);
        }

        /**
         * Builds from the client configuration, whose flags arrive as Boolean objects; a null flag
         * counts as false, through booleanValue here and inline for single sign-out.
         */
        public Builder(EcasConfigurationIntf clientConfig) {
            super();

            groups = clientConfig.getGroups();
            validateUrl = clientConfig.getValidateUrl();
            proxyCallbackUrl = clientConfig.getProxyCallbackUrl();
            // A fresh StrengthManager is made from the configured strengths, and the list kept
            // here is read back from it, so both describe the same set.
            strengthManager = new StrengthManager(clientConfig.getAcceptStrengths());
            acceptedStrengths = strengthManager.getAcceptedStrengthsAsStringList();
            proxyChainTrustHandler = clientConfig.getProxyChainTrustHandler();
            secureURLConfig = clientConfig.getSecureURLConfig();
            extraGroupHandler = clientConfig.getExtraGroupHandler();
            renew = booleanValue(clientConfig.isForcingRenew());
            requestingUserDetails = booleanValue(clientConfig.isRequestingUserDetails());
            loginDateValidator = clientConfig.getLoginDateValidator();
            acceptedTicketTypes = clientConfig.getAcceptedTicketTypes();
            assuranceLevel = clientConfig.getAssuranceLevel();
            proxyGrantingProtocol = clientConfig.getProxyGrantingProtocol();
            singleSignOutEnabled = (clientConfig.getSingleLogOutEnabled() == null) ? false : clientConfig
                    .getSingleLogOutEnabled().booleanValue();
            extendedUserDetailsTypeMapper = clientConfig.getExtendedUserDetailsTypeMapper();
        }

        /**
         * Takes effect only when no strength manager exists at build time, as with the URL
         * constructor, because build then makes a manager from this list. Otherwise build
         * overwrites this list from the existing manager.
         */
        public Builder acceptedStrengths(final List acceptedStrengths) {
            this.acceptedStrengths = acceptedStrengths;

            return this;
        }

        public Builder acceptedTicketTypes(final Set acceptedTicketTypes) {
            this.acceptedTicketTypes = acceptedTicketTypes;

            return this;
        }

        public Builder additionalRequestParameters(final NameValuePairIntf[] additionalRequestParameters) {
            this.additionalRequestParameters = additionalRequestParameters;

            return this;
        }

        public Builder assuranceLevel(final AssuranceLevel assuranceLevel) {
            this.assuranceLevel = assuranceLevel;

            return this;
        }

        /**
         * Null and FALSE give false; only TRUE gives true.
         */
        private boolean booleanValue(final Boolean boolObj) {
            return ((null != boolObj) && boolObj);
        }

        /**
         * Applies the default settings and builds the configuration object as an unmodifiable one.
         *
         * @return an unmodifiable EcasValidationConfig instance
         * @throws IllegalArgumentException means that the builder attributes are not set properly
         */
        public EcasValidationConfig build() {
            // Runs before any normalization, so an invalid builder throws IllegalArgumentException
            // while its fields are still untouched.
            validate();

            //
            //  Ensure groups object is not null and is unmodifiable
            //
            groups = unmodifiableList(groups);

            //
            //  Ensure StrengthManager is not null
            //
            if (null == strengthManager) {
                // Example: builder(url, cfg).acceptedStrengths(list).build() reaches this point
                // with no manager, so one is made from list, and the next step reads the strengths
                // back from it.
                strengthManager = new StrengthManager(acceptedStrengths);
            }
            //
            //  Accepted strengths array may not have been supplied in Builder, so regardless get them again
            //  now. Do this after ensuring we have a strengthManager
            //
            acceptedStrengths = strengthManager.getAcceptedStrengthsAsStringList();

            //
            //  Copy the parameters; a null array becomes an empty one
            //
            additionalRequestParameters = deepCopy(additionalRequestParameters);

            // Unset ticket types and assurance level take the shared EcasConfiguration defaults;
            // other unset references, such as proxyGrantingProtocol or extraGroupHandler, stay
            // null.
            if (null == acceptedTicketTypes) {
                acceptedTicketTypes = EcasConfiguration.ACCEPTED_TICKET_TYPES_DEFAULT_VALUE;
            }

            if (null == assuranceLevel) {
                assuranceLevel = EcasConfiguration.ASSURANCE_LEVEL_DEFAULT_VALUE;
            }

            // The constructor only copies fields, so every default must be applied above this
            // line.
            return new EcasValidationConfig(this);
        }

        public Builder extendedUserDetailsTypeMapper(final ExtendedUserDetailsTypeMapper extendedUserDetailsTypeMapper) {
            this.extendedUserDetailsTypeMapper = extendedUserDetailsTypeMapper;

            return this;
        }

        public Builder extraGroupHandler(final ExtraGroupHandlerIntf extraGroupHandler) {
            this.extraGroupHandler = extraGroupHandler;

            return this;
        }

        public Builder groups(final List groups) {
            this.groups = groups;

            return this;
        }

        public Builder loginDateValidator(final LoginDateValidatorIntf loginDateValidator) {
            this.loginDateValidator = loginDateValidator;

            return this;
        }

        public Builder proxyCallbackUrl(final String proxyCallbackUrl) {
            this.proxyCallbackUrl = proxyCallbackUrl;

            return this;
        }

        public Builder proxyChainTrustHandler(final ProxyChainTrustHandlerIntf proxyChainTrustHandler) {
            this.proxyChainTrustHandler = proxyChainTrustHandler;

            return this;
        }

        public Builder proxyGrantingProtocol(final ProxyGrantingProtocol grantingProtocol) {
            this.proxyGrantingProtocol = grantingProtocol;

            return this;
        }

        public Builder renew(final boolean renew) {
            this.renew = renew;

            return this;
        }

        public Builder requestingUserDetails(final boolean requestingUserDetails) {
            this.requestingUserDetails = requestingUserDetails;

            return this;
        }

        public Builder secureURLConfig(final SecureURLConfigIntf secureURLConfig) {
            this.secureURLConfig = secureURLConfig;

            return this;
        }

        public Builder singleSignOutEnabled(final boolean isSingleSignOutEnabled) {
            this.singleSignOutEnabled = isSingleSignOutEnabled;

            return this;
        }

        /**
         * Called first in build; throws when either required value is null, which the validateUrl
         * or secureURLConfig setters can cause after construction.
         */
        private void validate() throws IllegalArgumentException {
            if ((null == validateUrl) || (null == secureURLConfig)) {
                throw new IllegalArgumentException("validateUrl and secureURLConfig cannot be null");
            }
        }

        public Builder validateUrl(final String validateUrl) {
            this.validateUrl = validateUrl;

            return this;
        }
    }

    /**
     * Static shortcuts for the three public Builder constructors, taking the same arguments under
     * the same null rules.
     */
    public static Builder builder(final String validateUrl, final SecureURLConfigIntf secureURLConfig) {
        return new Builder(validateUrl, secureURLConfig);
    }

    public static Builder builder(final DetailedValidationConfigIntf validationConfig) {
        return new Builder(validationConfig);
    }

    public static Builder builder(final EcasConfigurationIntf clientConfig) {
        return new Builder(clientConfig);
    }

    /**
     * Returns a new array holding a new NameValuePair per entry, built from that entry's name and
     * value, so the built config shares neither the caller's array nor its pair objects. Example:
     * a two-entry array gives a new length-two array, and null gives a length-zero array.
     */
    private static NameValuePairIntf[] deepCopy(final NameValuePairIntf[] parameters) {
        if (null == parameters) {
            return new NameValuePairIntf[0];
        }

        final NameValuePairIntf[] deepCopy = new NameValuePairIntf[parameters.length];

        for (int i = 0; i < parameters.length; i++) {
            final NameValuePairIntf parameter = parameters[i];

            deepCopy[i] = new NameValuePair(parameter.getName(), parameter.getValue());
        }

        return deepCopy;
    }

    /**
     * Null becomes the shared immutable Collections.EMPTY_LIST; anything else is passed to
     * Collections4.unmodifiableCopyAsList.
     */
    private static List unmodifiableList(final List original) {
        if (null == original) {
            return Collections.EMPTY_LIST;
        }

        return Collections4.unmodifiableCopyAsList(original);
    }

    /**
     * Complete constructor to be used by the builder.
     *
     * @param builder builder instance
     */
    private EcasValidationConfig(final Builder builder) {
        super();

        // Takes the builder's values as build already normalized them; no checks or defaults
        // happen here.
        groups = builder.groups;
        acceptedStrengths = builder.acceptedStrengths;
        validateUrl = builder.validateUrl;
        proxyCallbackUrl = builder.proxyCallbackUrl;
        strengthManager = builder.strengthManager;
        proxyChainTrustHandler = builder.proxyChainTrustHandler;
        secureURLConfig = builder.secureURLConfig;
        extraGroupHandler = builder.extraGroupHandler;
        renew = builder.renew;
        requestingUserDetails = builder.requestingUserDetails;
        additionalRequestParameters = builder.additionalRequestParameters;
        loginDateValidator = builder.loginDateValidator;
        acceptedTicketTypes = builder.acceptedTicketTypes;
        assuranceLevel = builder.assuranceLevel;
        proxyGrantingProtocol = builder.proxyGrantingProtocol;
        singleSignOutEnabled = builder.singleSignOutEnabled;
        extendedUserDetailsTypeMapper = builder.extendedUserDetailsTypeMapper;

        // Must stay after every assignment, since the hash reads all the fields set above.
        cachedHashCode = computeHashCode();
    }

    /**
     * Folds every field except the cached hash in a fixed order. Before each next part it
     * multiplies the running value by 29; a null reference adds 0 and a boolean adds 1 or 0.
     * Example: with running value r, renew true gives 29 * r + 1. Int overflow simply wraps, which
     * does not matter for a hash.
     */
    private int computeHashCode() {
        int result = ((validateUrl != null) ? validateUrl.hashCode() : 0);
        result = (29 * result) + ((groups != null) ? groups.hashCode() : 0);
        result = (29 * result) + ((acceptedStrengths != null) ? acceptedStrengths.hashCode() : 0);
        result = (29 * result) + ((proxyCallbackUrl != null) ? proxyCallbackUrl.hashCode() : 0);
        result = (29 * result) + ((strengthManager != null) ? strengthManager.hashCode() : 0);
        result = (29 * result) + ((proxyChainTrustHandler != null) ? proxyChainTrustHandler.hashCode() : 0);
        result = (29 * result) + ((secureURLConfig != null) ? secureURLConfig.hashCode() : 0);
        result = (29 * result) + ((extraGroupHandler != null) ? extraGroupHandler.hashCode() : 0);
        result = (29 * result) + (renew ? 1 : 0);
        result = (29 * result) + (requestingUserDetails ? 1 : 0);
        result = (29 * result) + ArraysUtil.hashCode(additionalRequestParameters);
        result = (29 * result) + ((loginDateValidator != null) ? loginDateValidator.hashCode() : 0);
        result = (29 * result) + ((acceptedTicketTypes != null) ? acceptedTicketTypes.hashCode() : 0);
        result = (29 * result) + ((assuranceLevel != null) ? assuranceLevel.hashCode() : 0);
        result = (29 * result) + ((proxyGrantingProtocol != null) ? proxyGrantingProtocol.hashCode() : 0);
        result = (29 * result) + (singleSignOutEnabled ? 1 : 0);
        result = (29 * result) + ((extendedUserDetailsTypeMapper != null) ? extendedUserDetailsTypeMapper.hashCode()
                : 0);

        return result;
    }

    public Set getAcceptedTicketTypes() {
        return acceptedTicketTypes;
    }

    /**
     * Returns the stored array itself, which is never null on a built instance.
     */
    public NameValuePairIntf[] getAdditionalRequestParameters() {
        return additionalRequestParameters;
    }

    public AssuranceLevel getAssuranceLevel() {
        return assuranceLevel;
    }

    public final String getCasValidate() {
        return validateUrl;
    }

    /**
     * Joins the accepted strengths into one string with a comma separator via Csv.listToCsv.
     */
    public final String getEcasAcceptStrength() {
        return Csv.listToCsv(acceptedStrengths, ",", true);
    }

    public final List getEcasAcceptStrengths() {
        return acceptedStrengths;
    }

    public final List getEcasGroups() {
        // Never null; an empty list when no groups were configured.
        return groups;
    }

    public final String getEcasProxyCallbackUrl() {
        return proxyCallbackUrl;
    }

    public ExtendedUserDetailsTypeMapper getExtendedUserDetailsTypeMapper() {
        return extendedUserDetailsTypeMapper;
    }

    public final ExtraGroupHandlerIntf getExtraGroupHandler() {
        return extraGroupHandler;
    }

    public LoginDateValidatorIntf getLoginDateValidator() {
        return loginDateValidator;
    }

    public final ProxyChainTrustHandlerIntf getProxyChainTrustHandler() {
        return proxyChainTrustHandler;
    }

    public ProxyGrantingProtocol getProxyGrantingProtocol() {
        return proxyGrantingProtocol;
    }

    public final SecureURLConfigIntf getSecureURLConfig() {
        return secureURLConfig;
    }

    public final StrengthManagerIntf getStrengthManager() {
        return strengthManager;
    }

    public boolean isForcingRenew() {
        return renew;
    }

    public boolean isRequestingUserDetails() {
        return requestingUserDetails;
    }

    public boolean isSingleSignOutEnabled() {
        return singleSignOutEnabled;
    }

    /**
     * True only for an instance of exactly this class whose every field holds an equal value.
     */
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        final EcasValidationConfig that = (EcasValidationConfig) o;

        // Both hashes come from the same fields, so differing hashes already prove the configs
        // differ and the field checks are skipped.
        if (cachedHashCode != that.cachedHashCode) {
            return false;
        }
        if (renew != that.renew) {
            return false;
        }
        if ((acceptedStrengths != null) ? (!acceptedStrengths.equals(that.acceptedStrengths))
                : (that.acceptedStrengths != null)) {
            return false;
        }
        // Arrays.equals compares the parameter arrays element by element using each pair's equals,
        // not by array identity.
        if (!Arrays.equals(additionalRequestParameters, that.additionalRequestParameters)) {
            return false;
        }
        if ((extraGroupHandler != null) ? (!extraGroupHandler.equals(that.extraGroupHandler))
                : (that.extraGroupHandler != null)) {
            return false;
        }
        if ((groups != null) ? (!groups.equals(that.groups)) : (that.groups != null)) {
            return false;
        }
        if ((proxyCallbackUrl != null) ? (!proxyCallbackUrl.equals(that.proxyCallbackUrl))
                : (that.proxyCallbackUrl != null)) {
            return false;
        }
        if ((proxyChainTrustHandler != null) ? (!proxyChainTrustHandler.equals(that.proxyChainTrustHandler))
                : (that.proxyChainTrustHandler != null)) {
            return false;
        }
        if ((secureURLConfig != null) ? (!secureURLConfig.equals(that.secureURLConfig))
                : (that.secureURLConfig != null)) {
            return false;
        }
        if ((strengthManager != null) ? (!strengthManager.equals(that.strengthManager))
                : (that.strengthManager != null)) {
            return false;
        }
        if ((validateUrl != null) ? (!validateUrl.equals(that.validateUrl)) : (that.validateUrl != null)) {
            return false;
        }
        if (requestingUserDetails != that.requestingUserDetails) {
            return false;
        }
        if ((loginDateValidator != null) ? (!loginDateValidator.equals(that.loginDateValidator))
                : (that.loginDateValidator != null)) {
            return false;
        }
        if ((acceptedTicketTypes != null) ? (!acceptedTicketTypes.equals(that.acceptedTicketTypes))
                : (that.acceptedTicketTypes != null)) {
            return false;
        }
        if ((assuranceLevel != null) ? (!assuranceLevel.equals(that.assuranceLevel)) : (that.assuranceLevel != null)) {
            return false;
        }
        if ((proxyGrantingProtocol != null) ? (!proxyGrantingProtocol.equals(that.proxyGrantingProtocol))
                : (that.proxyGrantingProtocol != null)) {
            return false;
        }
        if (singleSignOutEnabled != that.singleSignOutEnabled) {
            return false;
        }
        if ((extendedUserDetailsTypeMapper != null) ? (!extendedUserDetailsTypeMapper
                .equals(that.extendedUserDetailsTypeMapper)) : (that.extendedUserDetailsTypeMapper != null)) {
            return false;
        }

        return true;
    }

    /**
     * Returns the value cached at construction instead of recomputing it.
     */
    public int hashCode() {
        return cachedHashCode;
    }

    public String toString() {
        // Separator placed before each entry, so every field starts on its own tab-indented line.
        final String formatting = (new StringBuffer()).append(Line.EOL).append("\t").toString();
        // Object.toString yields the class name and the hex form of hashCode, which here is the
        // cached hash.
        final StringBuffer sbuff = new StringBuffer(super.toString()).append("{");

        sbuff.append(formatting);
        sbuff.append("casValidate='").append(getCasValidate()).append("',");
        sbuff.append(formatting);
        sbuff.append("ecasGroups='").append(getEcasGroups()).append("'");
        sbuff.append(formatting);
        sbuff.append("ecasAcceptStrengths='").append(getEcasAcceptStrengths()).append("'");
        sbuff.append(formatting);
        sbuff.append("ecasProxyCallbackUrl='").append(getEcasProxyCallbackUrl()).append("'");
        sbuff.append(formatting);
        sbuff.append("ProxyChainTrustHandler='").append(getProxyChainTrustHandler()).append("'");
        sbuff.append(formatting);
        sbuff.append("SecureURLConfig: ").append(getSecureURLConfig());
        sbuff.append(formatting);
        sbuff.append("ExtraGroupHandler='").append(getExtraGroupHandler()).append("'");
        sbuff.append(formatting);
        sbuff.append("isForcingRenew=").append(isForcingRenew());
        sbuff.append(formatting);
        sbuff.append("isRequestingUserDetails=").append(isRequestingUserDetails());
        sbuff.append(formatting);

        // An empty array prints as []; the other text is used only when the getter returns null.
        if (null != getAdditionalRequestParameters()) {
            sbuff.append("additionalRequestParameters='").append(Arrays.asList(getAdditionalRequestParameters()))
                    .append("'");
        } else {
            sbuff.append("no additionalRequestParameter");
        }

        sbuff.append(formatting);
        sbuff.append("LoginDateValidator='").append(getLoginDateValidator()).append("'");
        sbuff.append(formatting);
        sbuff.append("acceptedTicketTypes='").append(getAcceptedTicketTypes()).append("'");
        sbuff.append(formatting);
        sbuff.append("assuranceLevel='").append(getAssuranceLevel()).append("'");
        sbuff.append(formatting);
        sbuff.append("proxyGrantingProtocol='").append(getProxyGrantingProtocol()).append("'");
        sbuff.append(formatting);
        sbuff.append("singleSignOutEnabled='").append(isSingleSignOutEnabled()).append("'");
        sbuff.append(formatting);
        sbuff.append("extendedUserDetailsTypeMapper='").append(getExtendedUserDetailsTypeMapper()).append("'");
        sbuff.append("}");

        return sbuff.toString();
    }
}
