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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * This class is used to define the {@link EcasAssertion} retrieval.
 */
public final class EcasValidationConfig implements DetailedValidationConfigIntf {

	/**
	 * Computed once in the constructor from every other field. equals() and hashCode() both depend
	 * on it, so a new field must be added to computeHashCode, equals, toString and each Builder
	 * constructor.
	 */
	private final int cachedHashCode;
	private final List groups;
	private final List acceptedStrengths;
	private final String validateUrl;
	private final String proxyCallbackUrl;
	private final StrengthManagerIntf strengthManager;
	private final ProxyChainTrustHandlerIntf proxyChainTrustHandler;
	private final SecureURLConfigIntf secureURLConfig;
	private final ExtraGroupHandlerIntf extraGroupHandler;
	private final boolean renew;
	private final boolean requestingUserDetails;
	private final NameValuePairIntf[] additionalRequestParameters;
	private final LoginDateValidatorIntf loginDateValidator;
	private final Set acceptedTicketTypes;
	private final AssuranceLevel assuranceLevel;
    private final ProxyGrantingProtocol proxyGrantingProtocol;
    private final boolean singleSignOutEnabled;
    private final ExtendedUserDetailsTypeMapper extendedUserDetailsTypeMapper;

	/**
	 * Builder class for {@link EcasValidationConfig}.
	 */
	public static final class Builder {

		/**
		 * These fields are mutable and are normalized in place by build(). A Builder reused after
		 * build() starts from those normalized values.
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
		 * Constructor requiring all mandatory information (i.e. properties validateUrl and secureURLConfig).
		 *
		 * <p>
		 * Other properties must be explicitly set before {@link #build()} invocation.
		 * If any mandatory property is not set before calling {@link #build()} then an {@link IllegalArgumentException} is thrown.
		 * </p>
		 *
		 * @param validateUrl The CAS/ECAS server service validation URL (not nil). Used to validate ECAS Tickets
		 * @param secureURLConfig The object properties to be validated of a URL pointing to a page requiring ECAS authentication
		 * @throws IllegalArgumentException in case any argument is nil
		 */
		public Builder( final String validateUrl, final SecureURLConfigIntf secureURLConfig ) {
			// Both mandatory values are checked at once. The message does not say which one was
			// null.
			if ( null == validateUrl || null == secureURLConfig ) {
				throw new IllegalArgumentException( "Builder constructor arguments cannot be null" );
			}
			this.validateUrl = validateUrl;
			this.secureURLConfig = secureURLConfig;
		}

		/**
		 * Constructor which copies all other validation configuration information from given {@code DetailedValidationConfigIntf} instance.
		 *
		 * <p>
		 * If any copied property is not set before calling {@link #build()} then an {@link IllegalArgumentException} is thrown.
		 * </p>
		 *
		 * @param validationConfig The Builder object is populated with a copy of this config's data
		 */
		public Builder( final DetailedValidationConfigIntf validationConfig  ){
			this( (EcasValidationConfigIntf) validationConfig );
		}

        /**
         * Package-private copy constructor reading every shared value from an existing config; only
         * detailed configs carry the login date validator, user details, single sign-out and type
         * mapper values. The source must supply a non-null strength manager.
         */
        Builder(final EcasValidationConfigIntf validationConfig) {
            // Properties are copied as given, including nulls. validateUrl and secureURLConfig are
            // only checked again in build().
            groups = validationConfig.getEcasGroups();
            validateUrl = validationConfig.getCasValidate();
            proxyCallbackUrl = validationConfig.getEcasProxyCallbackUrl();
            strengthManager = validationConfig.getStrengthManager();
            // The source's strength manager must be non-null, or this line throws
            // NullPointerException. The accepted strengths are read from it rather than from the
            // source config.
            acceptedStrengths = strengthManager.getAcceptedStrengthsAsStringList();
            proxyChainTrustHandler = validationConfig.getProxyChainTrustHandler();
            secureURLConfig = validationConfig.getSecureURLConfig();
            extraGroupHandler = validationConfig.getExtraGroupHandler();
            renew = validationConfig.isForcingRenew();
            additionalRequestParameters = validationConfig.getAdditionalRequestParameters();
            acceptedTicketTypes = validationConfig.getAcceptedTicketTypes();
            assuranceLevel = validationConfig.getAssuranceLevel();
            proxyGrantingProtocol = validationConfig.getProxyGrantingProtocol();
            if (validationConfig instanceof DetailedValidationConfigIntf) {
                DetailedValidationConfigIntf detailedValidationConfig = (DetailedValidationConfigIntf) validationConfig;
                loginDateValidator = detailedValidationConfig.getLoginDateValidator();
                requestingUserDetails = detailedValidationConfig.isRequestingUserDetails();
                singleSignOutEnabled = detailedValidationConfig.isSingleSignOutEnabled();
                extendedUserDetailsTypeMapper = detailedValidationConfig.getExtendedUserDetailsTypeMapper();
            }
        }

		/**
		 * Constructor which copies other validation configuration information from given {@code EcasConfigurationIntf} instance.
		 *
		 * <p>
		 * If any copied property is not set before calling {@link #build()} then an {@link IllegalArgumentException} is thrown.
		 * </p>
		 *
		 * @param clientConfig The Builder object is populated with a copy of this config's data
		 */
		public Builder( final EcasConfigurationIntf clientConfig  ){
			// additionalRequestParameters is not taken from the client configuration. It stays
			// null until set, and build() turns null into an empty array.
			groups = clientConfig.getGroups();
			validateUrl = clientConfig.getValidateUrl();
			proxyCallbackUrl = clientConfig.getProxyCallbackUrl();
			// A new manager is created from the configured strengths, so the built config never
			// shares a manager with clientConfig.
			strengthManager = new StrengthManager( clientConfig.getAcceptStrengths() );
			acceptedStrengths = strengthManager.getAcceptedStrengthsAsStringList();
			proxyChainTrustHandler = clientConfig.getProxyChainTrustHandler();
			secureURLConfig = clientConfig.getSecureURLConfig();
			extraGroupHandler = clientConfig.getExtraGroupHandler();
			// The client configuration may hold a null Boolean, which is read as false.
			renew = booleanValue( clientConfig.isForcingRenew() );
			requestingUserDetails = booleanValue ( clientConfig.isRequestingUserDetails() );
			loginDateValidator = clientConfig.getLoginDateValidator();
			acceptedTicketTypes = clientConfig.getAcceptedTicketTypes();
			assuranceLevel = clientConfig.getAssuranceLevel();
            proxyGrantingProtocol = clientConfig.getProxyGrantingProtocol();
            // Single sign-out counts as enabled exactly when a handler is configured. The handler
            // itself is not kept.
            singleSignOutEnabled = null != clientConfig.getSingleSignOutHandler();
            extendedUserDetailsTypeMapper = clientConfig.getExtendedUserDetailsTypeMapper();
		}

		/**
		 * Converts the given nil-able java {@link Boolean} into its java {@code boolean} primitive value.
		 *
		 * @param  boolObj A nil-able Boolean object
		 * @return A java boolean primitive value for the boolObj parameter
		 */
		private boolean booleanValue( Boolean boolObj ){
			// A null Boolean counts as false.
			return null != boolObj && boolObj.booleanValue();
		}

		/**
		 * This constructor leaves acceptedTicketTypes and assuranceLevel null, so build() applies
		 * their defaults. proxyGrantingProtocol stays null and singleSignOutEnabled stays false
		 * unless set.
		 */
		Builder( final EcasValidationConfigurator validationConfigurator ){
			groups = validationConfigurator.getEcasGroups();
			validateUrl = validationConfigurator.getCasValidate();
			proxyCallbackUrl = validationConfigurator.getEcasProxyCallbackUrl();
			strengthManager = validationConfigurator.getStrengthManager();
			acceptedStrengths = validationConfigurator.getEcasAcceptStrengths();
			proxyChainTrustHandler = validationConfigurator.getProxyChainTrustHandler();
			secureURLConfig = validationConfigurator.getSecureURLConfig();
			extraGroupHandler = validationConfigurator.getExtraGroupHandler();
			renew = validationConfigurator.isForcingRenew();
			requestingUserDetails = validationConfigurator.isRequestingUserDetails();
			additionalRequestParameters = validationConfigurator.getAdditionalRequestParameters();
			loginDateValidator = validationConfigurator.getLoginDateValidator();
		}

		/**
		 * Sets the required ECAS validation URL
		 * 
		 * @param validateUrl The CAS/ECAS server service validation URL (not nil). Used to validate ECAS Tickets
		 * @return This Builder instance (for fluent programming style)
		 */
		public Builder validateUrl( String validateUrl ){
			this.validateUrl = validateUrl;
			return this;
		}

		/**
		 * Sets the required SecureURLConfig which is used to define a URL pointing to a page requiring ECAS authentication
		 * 
		 * @param secureURLConfig The object properties to be validated of a URL pointing to a page requiring ECAS authentication
		 * @return This Builder instance (for fluent programming style)
		 */
		public Builder secureURLConfig( SecureURLConfigIntf secureURLConfig ){
			this.secureURLConfig = secureURLConfig;
			return this;
		}

		/**
		 * Sets an optional list of text expressions to be used to filter the group membership portion of an {@link EcasAssertion}.
		 * @param groups An optional list of text expressions
		 * @return This Builder instance (for fluent programming style)
		 */
		public Builder groups( List groups ){
			this.groups = groups;
			return this;
		}

		/**
		 * Sets the list of strength values that are accepted.
		 * 
		 * @param acceptedStrengths The list of accepted strength values
		 * @return This Builder instance (for fluent programming style)
		 */
		public Builder acceptedStrengths( List acceptedStrengths ){
			this.acceptedStrengths = acceptedStrengths;
			return this;
		}

		/**
		 * Sets the optional ECAS callback URL
		 * @param proxyCallbackUrl the optional ECAS callback URL
		 * @return This Builder instance (for fluent programming style)
		 */
		public Builder proxyCallbackUrl( String proxyCallbackUrl ){
			this.proxyCallbackUrl = proxyCallbackUrl;
			return this;
		}

		/**
		 * Sets the optional strategy for checking the proxy chain trusted by the proxying service
		 * @param proxyChainTrustHandler a strategy for checking the proxy chain trusted by the proxying service
		 * @return This Builder instance (for fluent programming style)
		 */
		public Builder proxyChainTrustHandler( ProxyChainTrustHandlerIntf proxyChainTrustHandler) {
			this.proxyChainTrustHandler = proxyChainTrustHandler;
			return this;
		}

		/**
		 * Sets an optional extra group-ids handler
		 * @param extraGroupHandler optional extra group-ids handler
		 * @return This Builder instance (for fluent programming style)
		 */
		public Builder extraGroupHandler( ExtraGroupHandlerIntf extraGroupHandler ) {
			this.extraGroupHandler = extraGroupHandler;
			return this;
		}

		/**
		 * Specifies whether the ECAS server shall always force login and must thus refuse the ECAS SSO session for this flow
		 * @param renew whether the ECAS server shall always force login and must thus refuse the ECAS SSO session for this flow
		 * @return This Builder instance (for fluent programming style)
		 */
		public Builder renew( boolean renew ) {
			this.renew = renew;
			return this;
		}

		/**
		 * Specifies whether the ECAS server shall return the user details when validating the ECAS Ticket
		 * @param requestingUserDetails whether the ECAS server shall return the user details when validating the ECAS Ticket
		 * @return This Builder instance (for fluent programming style)
		 */
		public Builder requestingUserDetails( boolean requestingUserDetails ) {
			this.requestingUserDetails = requestingUserDetails;
			return this;
		}

		/**
		 * Sets an optional array of additional request parameters to be passed to the ECAS server when validating the ECAS Ticket
		 * @param additionalRequestParameters an optional array of additional request parameters as java {@link NameValuePairIntf} tuples
		 * @return This Builder instance (for fluent programming style)
		 */
		public Builder additionalRequestParameters( NameValuePairIntf[] additionalRequestParameters ) {
			this.additionalRequestParameters = additionalRequestParameters;
			return this;
		}

		/**
		 * Sets an optional handler for checking the consistency of the login date profile of the authenticated user
		 * @param loginDateValidator an optional handler for checking the consistency of the login date profile of the authenticated user
		 * @return This Builder instance (for fluent programming style)
		 */
		public Builder loginDateValidator( LoginDateValidatorIntf loginDateValidator ) {
			this.loginDateValidator = loginDateValidator;
			return this;
		}

		/**
		 * Set the ECAS Ticket types that shall be verified
		 * @param acceptedTicketTypes The ECAS Ticket types that shall be verified
		 * @return This Builder instance (for fluent programming style)
		 */
		public Builder acceptedTicketTypes( Set acceptedTicketTypes ) {
			this.acceptedTicketTypes = acceptedTicketTypes;
			return this;
		}

		/**
		 * Set the ECAS Assurance level
		 * @param assuranceLevel The ECAS Assurance level
		 * @see AssuranceLevel
		 * @return This Builder instance (for fluent programming style)
		 */
		public Builder assuranceLevel( AssuranceLevel assuranceLevel ) {
			this.assuranceLevel = assuranceLevel;
			return this;
		}

        /**
         * Left null by default. build() applies no default for this property.
         */
        public Builder proxyGrantingProtocol(ProxyGrantingProtocol proxyGrantingProtocol) {
            this.proxyGrantingProtocol = proxyGrantingProtocol;
            return this;
        }

        /**
         * Defaults to false when not set and not copied by a constructor.
         */
        public Builder singleSignOutEnabled(boolean singleSignOutEnabled) {
            this.singleSignOutEnabled = singleSignOutEnabled;
            return this;
        }

        public Builder extendedUserDetailsTypeMapper(ExtendedUserDetailsTypeMapper extendedUserDetailsTypeMapper) {
            this.extendedUserDetailsTypeMapper = extendedUserDetailsTypeMapper;
            return this;
        }

        /**
         * The setters accept null, so the same check as the two-argument constructor has to run
         * again before building.
         */
        private void validate() throws IllegalArgumentException {
			if ( null == validateUrl || null == secureURLConfig ) {
				throw new IllegalArgumentException( "validateUrl and secureURLConfig cannot be null" );
			}
		}

		/**
		 * Builds a new constant EcasValidationConfig from this builders populated property values.
		 *
		 * @return an immutable instance of EcasValidationConfig
		 * @throws IllegalArgumentException if any mandatory property has not been set by a setter method
		 */
		public EcasValidationConfig build() {
			validate();

			// build() overwrites the builder's own fields with normalized values. A null list
			// becomes an empty one, so getEcasGroups() never returns null after build.
			groups = EcasValidationConfig.unmodifiableList( groups );
			// A strength manager is built from acceptedStrengths only when none was supplied. With
			// both null, the result depends on how StrengthManager handles a null list.
			if ( null == strengthManager ) {
				strengthManager = new StrengthManager( acceptedStrengths );
			}
			// Accepted strengths are always re-read from the strength manager. A list passed to
			// acceptedStrengths() therefore has no effect once a manager exists, as it does after
			// either copying constructor.
			acceptedStrengths = strengthManager.getAcceptedStrengthsAsStringList();
			// Null becomes an empty array, so the built config never holds a null parameter array.
			// A null element inside the array throws NullPointerException in deepCopy.
			additionalRequestParameters = EcasValidationConfig.deepCopy( additionalRequestParameters );
			// Defaults apply only when nothing was set. An empty set is kept as it is.
			if ( null == acceptedTicketTypes ) {
				acceptedTicketTypes = EcasConfiguration.ACCEPTED_TICKET_TYPES_DEFAULT_VALUE;
			}
			if ( null == assuranceLevel ) {
				assuranceLevel = EcasConfiguration.ASSURANCE_LEVEL_DEFAULT_VALUE;
			}

			return new EcasValidationConfig( this );
		}
	}

	/**
	 * Constructor.
	 * 
	 * @param builder the builder holding the property values
	 */
	private EcasValidationConfig( final Builder builder ) {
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
		
		// This must stay the last statement. computeHashCode reads every field, so running it
		// earlier would hash unassigned values, and hashCode() would never correct it.
		cachedHashCode = computeHashCode();
	}

    /**
     * Returns an immutable copy of the given list.
     *
     * @param original The list to copy
     * @return an immutable copy of the given list
     */
    private static List unmodifiableList( List original ) {
		if ( null == original ) {
			// This is the shared immutable empty list. Writing to it throws
			// UnsupportedOperationException, just as with the wrapped copies.
			return Collections.EMPTY_LIST;
		}
		// The list is copied before wrapping, so later changes to the caller's list do not reach
		// this config. The elements themselves are shared.
		return Collections.unmodifiableList( new ArrayList( original ) );
	}

	/**
	 * Deep-copy an array of {@link NameValuePairIntf} parameters.
	 * @param parameters the parameters array to deep-copy
	 * @return a deep-copied array of parameters
	 */
	private static NameValuePairIntf[] deepCopy( NameValuePairIntf[] parameters ) {
		if ( null == parameters ) {
			return new NameValuePairIntf[0];
		}

		// Each entry is replaced by a new NameValuePair with the same name and value. The stored
		// array then shares neither the array nor its element objects with the caller.
		NameValuePairIntf[] deepCopy = new NameValuePairIntf[ parameters.length ]; 
		for ( int i = 0 ; i < parameters.length ; i++ ) {
			NameValuePairIntf parameter = parameters[i];
			deepCopy[i] = new NameValuePair( parameter.getName(), parameter.getValue() );
		}
		return deepCopy;
	}

	/**
	 * Returns the required ECAS validation URL
	 * @see eu.zalsatro.digit.ecas.client.validation.ValidationConfigIntf#getCasValidate()
	 */
	public final String getCasValidate() {
		return validateUrl;
	}

	/**
	 * Returns an optional ECAS callback URL
	 * @see eu.zalsatro.digit.ecas.client.validation.ValidationConfigIntf#getEcasProxyCallbackUrl()
	 */
	public final String getEcasProxyCallbackUrl() {
		return proxyCallbackUrl;
	}

	/**
	 * Returns an immutable list of text expressions to be used to filter the group membership portion of an {@link EcasAssertion}.
	 * The resulting {@link EcasAssertion} shall filter the user "group" membership as a result of this (optional) value.
	 * @see eu.zalsatro.digit.ecas.client.validation.ValidationConfigIntf#getEcasGroups()
	 */
	public final List getEcasGroups() {
		// After build() this is an unmodifiable copy, so callers cannot add or remove groups
		// through it.
		return groups;
	}

	/**
	 * Returns the list of accepted authentication strength values.
	 * @return the list of accepted strength values 
	 */
	public final List getEcasAcceptStrengths() {
		return acceptedStrengths;
	}

	/**
	 * Returns a comma-delimited string of accepted authentication strength values
	 * @return a comma-delimited string of accepted authentication strength values
	 */
	public final String getEcasAcceptStrength() {
		// The joined string comes from the same list as getEcasAcceptStrengths(), which build()
		// took from the strength manager.
		return Csv.listToCsv( acceptedStrengths, ",", true );
	}

	/**
	 * Returns the strategy for comparing authentication strengths according to their relative order
	 * @return the strategy for comparing authentication strengths according to their relative order
	 */
	public final StrengthManagerIntf getStrengthManager() {
		return strengthManager;
	}

	/**
	 * Returns the strategy for checking the proxy chain trusted by the proxying service
	 * @return the strategy for checking the proxy chain trusted by the proxying service
	 */
	public final ProxyChainTrustHandlerIntf getProxyChainTrustHandler() {
		return proxyChainTrustHandler;
	}

	/**
	 * Gets the SecureURLConfig which is used to define a URL pointing to a page requiring ECAS authentication
	 *
	 * @return SecureURLConfig a page requiring ECAS authentication
	 */
	public final SecureURLConfigIntf getSecureURLConfig() {
		return secureURLConfig;
	}

	/**
	 * Returns the optional extra group-ids handler
	 * @return the optional extra group-ids handler
	 * @see ExtraGroupHandlerIntf
	 */
	public final ExtraGroupHandlerIntf getExtraGroupHandler() {
		return extraGroupHandler;
	}

	/**
	 * Specifies whether the ECAS server shall always force login and must thus refuse the ECAS SSO session for this flow
	 * @return whether the ECAS server shall always force login and must thus refuse the ECAS SSO session for this flow
	 */
	public boolean isForcingRenew() {
		return renew;
	}

	/**
	 * Returns the array of additional request parameters to be passed to the ECAS server when validating the ECAS Ticket
	 * @return the array of additional request parameters
	 */
	public NameValuePairIntf[] getAdditionalRequestParameters() {
		return additionalRequestParameters;
	}

	/**
	 * Specifies whether the ECAS server shall return the user details when validating the ECAS Ticket
	 * @return whether the ECAS server shall return the user details when validating the ECAS Ticket
	 */
	public boolean isRequestingUserDetails() {
		return requestingUserDetails;
	}

	/**
	 * Returns the optional handler for checking the consistency of the login date profile of the authenticated user
	 * @return an optional handler for checking the consistency of the login date profile of the authenticated user
	 */
	public LoginDateValidatorIntf getLoginDateValidator() {
		return loginDateValidator;
	}

	/**
	 * Return the ECAS Ticket types that shall be verified
	 * @return The ECAS Ticket types that shall be verified
	 */
	public Set getAcceptedTicketTypes() {
		return acceptedTicketTypes;
	}

	/**
	 * Return the ECAS Assurance level
	 * @return The ECAS Assurance level
	 * @see AssuranceLevel
	 */
	public AssuranceLevel getAssuranceLevel() {
		return assuranceLevel;
	}

    public ProxyGrantingProtocol getProxyGrantingProtocol() {
        return proxyGrantingProtocol;
    }

    public boolean isSingleSignOutEnabled() {
        return singleSignOutEnabled;
    }

    public ExtendedUserDetailsTypeMapper getExtendedUserDetailsTypeMapper() {
        return extendedUserDetailsTypeMapper;
    }

	/**
	 * {@inheritDoc}
	 */
	public boolean equals( Object o ) {
		if (this == o) return true;
		// The class is final, so comparing getClass() gives the same result as an instanceof check
		// for non-null arguments.
		if (o == null || getClass() != o.getClass()) return false;

		EcasValidationConfig that = (EcasValidationConfig ) o;
		// This is a cheap early reject before the field-by-field comparison. It is correct only
		// while computeHashCode and equals cover the same fields.
		if ( cachedHashCode != that.cachedHashCode ) return false;
		if (renew != that.renew) return false;
		if ((acceptedStrengths != null ? !acceptedStrengths.equals(that.acceptedStrengths) : that.acceptedStrengths != null)) return false;
		// The arrays are compared element by element. This matters because every build() creates a
		// fresh array, so configs with equal parameters still hold distinct arrays.
		if( ! Arrays.equals( additionalRequestParameters, that.additionalRequestParameters ) ) return false;
		if ((extraGroupHandler != null ? !extraGroupHandler.equals(that.extraGroupHandler) : that.extraGroupHandler != null)) return false;
		if ((groups != null ? !groups.equals(that.groups) : that.groups != null)) return false;
		if ((proxyCallbackUrl != null ? !proxyCallbackUrl.equals(that.proxyCallbackUrl) : that.proxyCallbackUrl != null))
			return false;
		if ((proxyChainTrustHandler != null ? !proxyChainTrustHandler.equals(that.proxyChainTrustHandler) : that.proxyChainTrustHandler != null))
			return false;
		if ((secureURLConfig != null ? !secureURLConfig.equals(that.secureURLConfig) : that.secureURLConfig != null))
			return false;
		if ((strengthManager != null ? !strengthManager.equals(that.strengthManager) : that.strengthManager != null))
			return false;
		if ((validateUrl != null ? !validateUrl.equals(that.validateUrl) : that.validateUrl != null)) return false;
		if (requestingUserDetails != that.requestingUserDetails) return false;
		if ((loginDateValidator != null ? !loginDateValidator.equals(that.loginDateValidator) : that.loginDateValidator != null))
			return false;
		if ((acceptedTicketTypes != null ? !acceptedTicketTypes.equals(that.acceptedTicketTypes) : that.acceptedTicketTypes != null))
			return false;
		if ((assuranceLevel != null ? !assuranceLevel.equals(that.assuranceLevel) : that.assuranceLevel != null))
			return false;

        if ((proxyGrantingProtocol != null ? !proxyGrantingProtocol.equals(that.proxyGrantingProtocol) : that.proxyGrantingProtocol != null))
            return false;
        if (singleSignOutEnabled != that.singleSignOutEnabled) return false;
        if ((extendedUserDetailsTypeMapper != null ? !extendedUserDetailsTypeMapper.equals(that.extendedUserDetailsTypeMapper) : that.extendedUserDetailsTypeMapper != null))
            return false;

        return true;
	}

	private int computeHashCode(){
	    // Each step multiplies the running value by 29 and adds the next field's hash, and int
	    // overflow wraps silently. A null or false field adds 0 and true adds 1. For example, with
	    // only renew true after a zero running value, that step yields 29 * 0 + 1 = 1.
	    int result = ( ( validateUrl != null ) ? validateUrl.hashCode() : 0 );

		result = 29 * result + ( ( groups != null ) ? groups.hashCode() : 0);
		result = 29 * result + ( ( acceptedStrengths != null ) ? acceptedStrengths.hashCode() : 0);
		result = 29 * result + ( ( proxyCallbackUrl != null ) ? proxyCallbackUrl.hashCode() : 0);
		result = 29 * result + ( ( strengthManager != null ) ? strengthManager.hashCode() : 0);
		result = 29 * result + ( ( proxyChainTrustHandler != null ) ? proxyChainTrustHandler.hashCode() : 0);
		result = 29 * result + ( ( secureURLConfig != null ) ? secureURLConfig.hashCode() : 0);
		result = 29 * result + ( ( extraGroupHandler != null ) ? extraGroupHandler.hashCode() : 0);
		// Booleans are folded in as 1 or 0. Field order matters, so reordering these lines changes
		// every hash value.
		result = 29 * result + ( renew ? 1 : 0);
		result = 29 * result + ( requestingUserDetails ? 1 : 0);
		result = 29 * result + ArraysUtil.hashCode( additionalRequestParameters );
		result = 29 * result + ( ( loginDateValidator != null ) ? loginDateValidator.hashCode() : 0);
		result = 29 * result + ( ( acceptedTicketTypes != null ) ? acceptedTicketTypes.hashCode() : 0);
		result = 29 * result + ( ( assuranceLevel != null ) ? assuranceLevel.hashCode() : 0);
        result = 29 * result + ( ( proxyGrantingProtocol != null ) ? proxyGrantingProtocol.hashCode() : 0);
        result = 29 * result + ( singleSignOutEnabled ? 1 : 0);
        result = 29 * result + ( ( extendedUserDetailsTypeMapper != null ) ? extendedUserDetailsTypeMapper.hashCode() : 0);

		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	public int hashCode() {
		return cachedHashCode;
	}

	/**
	 * {@inheritDoc}
	 */
	public String toString(){
		// A line break followed by a tab puts each property on its own indented line.
		String formatting = new StringBuffer().append( Line.EOL ).append( "\t" ).toString();
		// Object.toString() supplies the class name and identity hash code in front of the braces.
		StringBuffer sbuff = new StringBuffer( super.toString() ).append( "{" );
		sbuff.append( formatting ); sbuff.append( "casValidate='" ).append( getCasValidate() ).append( "'," );
		sbuff.append( formatting ); sbuff.append( "ecasGroups='" ).append( getEcasGroups() ).append( "'" );
		sbuff.append( formatting ); sbuff.append( "ecasAcceptStrengths='" ).append( getEcasAcceptStrengths() ).append( "'" );
		sbuff.append( formatting ); sbuff.append( "ecasProxyCallbackUrl='" ).append( getEcasProxyCallbackUrl() ).append( "'" );
		sbuff.append( formatting ); sbuff.append( "ProxyChainTrustHandler='" ).append( getProxyChainTrustHandler() ).append( "'" );
		sbuff.append( formatting ); sbuff.append( "SecureURLConfig: " ).append( getSecureURLConfig() );
		sbuff.append( formatting ); sbuff.append( "ExtraGroupHandler='" ).append( getExtraGroupHandler() ).append( "'" );
		sbuff.append( formatting ); sbuff.append( "isForcingRenew=" ).append( isForcingRenew() );
		sbuff.append( formatting ); sbuff.append( "isRequestingUserDetails=" ).append( isRequestingUserDetails() );
		sbuff.append( formatting );
		if ( null != getAdditionalRequestParameters() ) {
			sbuff.append( "additionalRequestParameters='" ).append( Arrays.asList( getAdditionalRequestParameters() ) ).append( "'" );
		} else {
			sbuff.append( "no additionalRequestParameter" );
		}
		sbuff.append( formatting ); sbuff.append( "LoginDateValidator='" ).append( getLoginDateValidator() ).append( "'" );
		sbuff.append( formatting ); sbuff.append( "acceptedTicketTypes='" ).append( getAcceptedTicketTypes() ).append( "'" );
		sbuff.append( formatting ); sbuff.append( "assuranceLevel='" ).append( getAssuranceLevel() ).append( "'" );
	    sbuff.append( formatting ); sbuff.append( "proxyGrantingProtocol='" ).append( getProxyGrantingProtocol() ).append( "'" );
        sbuff.append( formatting ); sbuff.append( "singleSignOutEnabled='" ).append(isSingleSignOutEnabled() ).append( "'" );
        sbuff.append( formatting ); sbuff.append( "extendedUserDetailsTypeMapper='" ).append( getExtendedUserDetailsTypeMapper() ).append( "'" );

		return sbuff.append( "}" ).toString();
	}
}
