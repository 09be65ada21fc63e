/*
 * Holds a validated, authenticated ECAS user as an immutable, serializable value that can stand in
 * for any DetailedUser. Instances come only from the nested Builder. Its setters store the name
 * and ticket type themselves and hand every other value to a BaseProxiedUser.Builder or a
 * BaseUserDetails.Builder it owns. build() first checks that the name is present and equal to the
 * uid in the details builder, then the private constructor turns both inner builders into finished
 * parts. Getters read the name, the ticket type or one of the two parts, and equals, hashCode and
 * toString all cover the same four fields.
 */
package eu.zalsatro.digit.ecas.client.jaas;

import eu.zalsatro.digit.ecas.client.constants.AssuranceLevel;
import eu.zalsatro.digit.ecas.client.constants.ProxyGrantingProtocol;
import eu.zalsatro.digit.ecas.client.constants.TicketType;
import eu.zalsatro.digit.ecas.client.validation.DetailedValidatedUser;
import eu.zalsatro.digit.ecas.util.Line;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * <p>Immutable class, for passing around a validated, authenticated ECAS
 * user.</p>
 *
 */
final class AuthenticatedDetailedUser
        implements DetailedUser, Serializable {

    /**
     * The serial version UID.
     */
    private static final long serialVersionUID = -711902104691397217L;

    /**
     * The user's identifier.
     */
    private final String name;

    /**
     * Copied from the builder as is; it may be null, which equals and hashCode allow for.
     */
    private final TicketType ticketType;

    /**
     * Built from the builder's proxy builder at construction; supplies the four proxy getters.
     */
    private final BaseProxiedUser proxiedUser;

    /**
     * Built from the builder's details builder; supplies the personal getters and the unversioned
     * uid, while getUid reads name instead.
     */
    private final BaseUserDetails userDetails;


    
    
    /**
     * Simple builder used to validated and return an instance of a {@link DetailedUser} containing
     * authentication details.
     *
     */
    static final class Builder {

        /**
         * The user name
         */
        private String name;

        /**
         *  The ticket type
         */
        private TicketType ticketType;
        /**
         * Each builder owns one proxy builder for its lifetime; the proxy setters below only
         * forward to it, and the outer constructor builds it.
         */
        private final BaseProxiedUser.Builder proxiedUser= 
        		new BaseProxiedUser.Builder()  ;
        
        /**
         * Collects every user detail, including the uid that user() sets and validate() compares
         * with the name.
         */
        private final BaseUserDetails.Builder userDetails= 
        		new BaseUserDetails.Builder() ;
        
        /**
         * <p>Creates a builder populated with information from this
         * validated user. The information from the parameter object is copied
         * into this builder, NOT the new object this builder will build.</p>
         *
         * @param user The validated user.
         */
        Builder(DetailedValidatedUser user) {
            // Delegating first sets the name and the details uid from user.getUser(). The uid is
            // set again at the end, so the order decides which value validate() sees.
            this(user.getUser());
            ticketType = user.getTicketType();
            this.proxiedUser.proxies(user.getProxies());
            this.proxiedUser.proxyGrantingProtocol(user.getProxyGrantingProtocol()) ;
            this.proxiedUser.pgtId(user.getPgtId()) ;
            this.proxiedUser.pgtIou(user.getPgtIou());
            this.userDetails.departmentNumber(user.getDepartmentNumber()) ;
            this.userDetails.email(user.getEmail()) ;
            this.userDetails.employeeNumber(user.getEmployeeNumber());
            this.userDetails.employeeType(user.getEmployeeType());
            this.userDetails.firstName(user.getFirstName()) ;
            this.userDetails.lastName(user.getLastName());
            this.userDetails.domain(user.getDomain());
            this.userDetails.domainUsername(user.getDomainUsername());
            this.userDetails.telephoneNumber(user.getTelephoneNumber());
            this.userDetails.userManager(user.getUserManager());
            this.userDetails.timeZone(user.getTimeZone());
            this.userDetails.locale(user.getLocale()) ;
            this.userDetails.assuranceLevel(user.getAssuranceLevel()) ;
            this.userDetails.mobilePhoneNumber(user.getMobilePhoneNumber()) ;
            this.userDetails.orgId(user.getOrgId());
            this.userDetails.storkId(user.getStorkId());
            this.userDetails.tokenId(user.getTokenId());
            this.userDetails.registrationLevelVersions(user.getRegistrationLevelVersions());
            this.userDetails.deviceName(user.getDeviceName()) ;
            // This replaces the uid set by user(), so build() throws unless user.getUid() equals
            // user.getUser(). For example, user jdoe with uid jdoe passes, but uid jdoe2 fails.
            this.userDetails.uid(user.getUid());
            
        }

        /**
         * Creates a builder with the mandatory user name.
         *
         * @param name The user name;
         */
        Builder(String name) {
        	
            // Going through user() keeps name and uid equal, which validate() requires; a null
            // name is not rejected here but at build().
            user(name);
        }

       
        
		/**
		 * Sets the name and the details uid together. No other setter on this builder touches the
		 * uid, so a builder filled only through these setters keeps the two equal.
		 */
		Builder user(String name) {
			this.name= name  ;
			this.userDetails.uid(name);
			return this;
		}

		/**
         * <p>Populates the ticket type.</p>
         *
         * @param ticketType    The ticket type.
         * @return  This builder, for chaining.
         */
        Builder ticketType(final TicketType ticketType) {
            // Held on this builder rather than in either inner builder, matching the field the
            // outer class keeps.
            this.ticketType = ticketType;
            return this;
        }
        
        /**
         * <p>Populates the proxies.</p>
         *
         * @param proxies   The proxies.
         * @return  This builder, for chaining.
         */
        Builder proxies(final List proxies) {
            // Passed straight to the proxy builder; the next three setters do the same for the
            // protocol and the PGT values.
            this.proxiedUser.proxies(proxies);
            return this;
        }

        
        Builder proxyGrantingProtocol(ProxyGrantingProtocol proxyGrantingProtocol) {
            this.proxiedUser.proxyGrantingProtocol(proxyGrantingProtocol) ;
			return this;			
		}
        
        Builder pgtId(String pgtId) {
            this.proxiedUser.pgtId(pgtId) ;
            
			return this;			
		}
        
        Builder pgtIou(String pgtIou) {
            this.proxiedUser.pgtIou(pgtIou) ;
            
			return this;			
		}
        
		/**
         * <p>Creates an instance of {@link AuthenticatedDetailedUser}.</p>
         *
         *
         ** @return  The new authenticated user.
         */
        AuthenticatedDetailedUser build() {
            // Validation runs before construction, so an invalid builder never yields an instance;
            // the IllegalArgumentException reaches the caller.
            validate();
            return new AuthenticatedDetailedUser(this);
        }

        /**
         *
         *  <p>Validates the data collected by this builder.</p>
         *
         */
        private void validate() throws IllegalArgumentException {
            // Checked before the equality test, which would otherwise throw NullPointerException
            // on name.equals.
            if (null == name) {
                throw new IllegalArgumentException("name cannot be null");
            }
            // The comparison is exact and case-sensitive: name JDoe with uid jdoe is rejected.
            if(!name.equals(
            		this.userDetails.getUid())) {
            	 throw new IllegalArgumentException("Name and uid must be equal");
            }
        }


		/**
		 * This setter and the ones after it each forward one detail to the details builder and
		 * return this builder for chaining.
		 */
		Builder departmentNumber(String departmentNumber) {
			this.userDetails.departmentNumber(departmentNumber) ;
			return this ;
		}


		Builder email(String email) {
			this.userDetails.email(email) ;
			return this ;
		}


		Builder employeeNumber(String employeeNumber) {
			this.userDetails.employeeNumber(employeeNumber) ;
			return this ;
		}


		Builder employeeType(String employeeType) {
			this.userDetails.employeeType(employeeType) ;
			return this ;
		}


		Builder firstName(String firstName) {
			this.userDetails.firstName(firstName) ;
			return this ;
		}


		Builder lastName(String lastName) {
			this.userDetails.lastName(lastName) ;
			return this ;
		}


		Builder domain(String domain) {
			this.userDetails.domain(domain) ;
			return this ;
		}


		Builder domainUsername(String domainUsername) {
			this.userDetails.domainUsername(domainUsername) ;
			return this ;
		}


		Builder telephoneNumber(String telephoneNumber) {
			this.userDetails.telephoneNumber(telephoneNumber) ;
			return this ;
		}


		Builder userManager(String userManager) {
			this.userDetails.userManager(userManager) ;
			return this ;
		}


		Builder timeZone(String timeZone) {
			this.userDetails.timeZone(timeZone) ;
			return this ;
		}


		Builder locale(String locale) {
			this.userDetails.locale(locale) ;
			return this ;
		}


		Builder assuranceLevel(AssuranceLevel assuranceLevel) {
			this.userDetails.assuranceLevel(assuranceLevel) ;
			return this ;
		}


		Builder mobilePhoneNumber(String mobilePhoneNumber) {
			this.userDetails.mobilePhoneNumber(mobilePhoneNumber) ;
			return this ;
		}


		Builder orgId(String orgId) {
			this.userDetails.orgId(orgId) ;
			return this ;
		}


		Builder storkId(String storkId) {
			this.userDetails.storkId(storkId) ;
			return this ;
		}


		Builder tokenId(String tokenId) {
			this.userDetails.tokenId(tokenId) ;
			return this ;
		}


		Builder registrationLevelVersions(
				Map registrationLevelVersions) {
			// The map goes to the details builder as given.
			this.userDetails.registrationLevelVersions(registrationLevelVersions) ;
			return this ;
		}


		Builder deviceName(String deviceName) {
			this.userDetails.deviceName(deviceName)  ;
			return this ;
		}

       
    }
	

	   /**
     * Private constructor (note that access is restricted for unmodifiable).
     *
     * @param builder The builder to use to retrieve state.
     */
    private AuthenticatedDetailedUser(final Builder builder) {
        // The inner builders are built here, after validate() has passed, so the parts are made
        // only for builders that passed validation.
        this.name = builder.name;
        this.ticketType= builder.ticketType ;
        this.proxiedUser= builder.proxiedUser.build() ;
        this.userDetails= builder.userDetails.build() ;
    }
    
   

	/**
     * Returns the user's identifier.
     *
     * @return The user's identifier.
     */
    public String getName() {
        return this.name;
    }

    /**
     * This getter and the three after it read from the proxy part. The getters from
     * getDepartmentNumber on read from the details part, except getTicketType and getUid.
     */
    public List getProxies() {
		
		return this.proxiedUser.getProxies();
	}

	public ProxyGrantingProtocol getProxyGrantingProtocol() {
		
		return this.proxiedUser.getProxyGrantingProtocol();
	}

	public String getPgtId() {
		
		return this.proxiedUser.getPgtId();
	}

	public String getPgtIou() {
		
		return this.proxiedUser.getPgtIou();
	}

	public String getDepartmentNumber() {
		
		return this.userDetails.getDepartmentNumber();
	}

	public String getEmail() {
		
		return this.userDetails.getEmail();
	}

	public String getEmployeeNumber() {
		
		return this.userDetails.getEmployeeNumber() ;
		
	}

	public String getEmployeeType() {
		
		return this.userDetails.getEmployeeType();
	}

	public String getFirstName() {
		
		return this.userDetails.getFirstName();
	}

	public String getLastName() {
		
		return this.userDetails.getLastName();
	}

	public String getDomain() {
		
		return this.userDetails.getDomain();
	}

	public String getDomainUsername() {
		
		return this.userDetails.getDomainUsername();
	}

	public String getTelephoneNumber() {
		
		return this.userDetails.getTelephoneNumber();
	}

	public String getUserManager() {
		return this.userDetails.getUserManager();
	}

	public String getTimeZone() {
		return this.userDetails.getTimeZone();
	}

	public String getLocale() {
		return this.userDetails.getLocale();
	}

	public TicketType getTicketType() {
		
		return this.ticketType;
	}

	public AssuranceLevel getAssuranceLevel() {
		return this.userDetails.getAssuranceLevel();
	}

	public String getMobilePhoneNumber() {
		
		return this.userDetails.getMobilePhoneNumber();
	}

	public String getOrgId() {
		
		return  this.userDetails.getOrgId();
	}

	public String getStorkId() {
		
		return  this.userDetails.getStorkId() ;
	}

	public String getTokenId() {
		
		return this.userDetails.getTokenId();
	}

	public Map getRegistrationLevelVersions() {
		
		return this.userDetails.getRegistrationLevelVersions() ;
	}

	public String getDeviceName() {
		
		return this.userDetails.getDeviceName() ;
	}

	/**
	 * Returns name rather than the details uid; build() required the two to be equal in the
	 * builder.
	 */
	public String getUid() {
	
		return getName();
	}

	/**
	 * Comes from the details part; nothing in this class links it to getUid.
	 */
	public String getUnversionedUid() {
		
		return this.userDetails.getUnversionedUid() ;
	}

	/**
     * Returns true if the given object is equal to this object.
     *
     * @param other The object to compare to.
     * @return True if the objects are equal, false otherwise.
     */
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        // Comparing classes rather than using instanceof makes any object of another class
        // unequal, even another DetailedUser with the same values.
        if ((null == other) || (getClass() != other.getClass())) {
            return false;
        }

        final AuthenticatedDetailedUser that = (AuthenticatedDetailedUser) other;

        // Each field test treats two nulls as equal and one null as different; the parts are
        // compared with their own equals.
        if (this.name != null ? !this.name.equals(that.name) : that.name != null) {
            return false;
        }

        if (this.ticketType != null ? !this.ticketType.equals(that.ticketType) : that.ticketType != null) {
            return false;
        }

        if(this.proxiedUser != null ?
        		!this.proxiedUser.equals(that.proxiedUser) : 
        			that.proxiedUser != null) {
        		
        	      return false;
        }
        if(this.userDetails != null ?
        		!this.userDetails.equals(that.userDetails) : 
        			that.userDetails != null) {
        		
        	      return false;
        }
        return true;
    }

    /**
     * Returns a hash code.
     *
     * @return The hash code.
     */
    public int hashCode() {
        // Combines the same four fields as equals with the usual multiplier 31, using 0 for a null
        // field; with all four null the result is 0.
        int result = (this.name != null ? this.name.hashCode() : 0);
        result = (31 * result) + (this.ticketType != null ? this.ticketType.hashCode() : 0);
        result = 31 * result + (this.proxiedUser != null ? this.proxiedUser.hashCode() : 0);
        result = 31 * result + (this.userDetails != null ? this.userDetails.hashCode() : 0);
        return result;
    }

    /**
     * Gets a string representation of this object's state.
     *
     * @return  The string representation of this object's state.
     */
    public String toString() {
        // Starts with Object's class-and-hash text, then adds user and ticketType on tab-indented
        // lines before the two parts append their own lines to the same buffer.
        final StringBuffer buffer = new StringBuffer(super.toString()).append("{");

        buffer
                .append(Line.EOL).append('\t').append("user=\"").append(this.name).append("\"")
                .append(Line.EOL).append('\t').append("ticketType=\"").append(this.ticketType).append("\"")
                .append(Line.EOL);
        // The parts write straight into this buffer, so their text appears between the ticket type
        // line and the closing brace.
        this.proxiedUser.toStringBuffer(buffer);
        this.userDetails.toStringBuffer(buffer) ;

        buffer
                .append(Line.EOL)
                .append("}");

        return buffer.toString();
    }


	

    
}
