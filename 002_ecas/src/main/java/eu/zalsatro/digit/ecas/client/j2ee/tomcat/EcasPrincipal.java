/*
 * Adapts an ECAS user to Tomcat's principal type. GenericPrincipal holds the name, password and
 * roles, and in some constructors a user principal or login context. The ticket type and two parts
 * built from a DetailedUser hold everything else. Every constructor reads the same three values
 * from the user argument, so the principal is fixed once built. Each DetailedUser getter delegates
 * to the proxy part or the details part, except getTicketType, which returns its own field, and
 * getUid, which returns the Tomcat name.
 */
package eu.zalsatro.digit.ecas.client.j2ee.tomcat;

import eu.zalsatro.digit.ecas.client.constants.AssuranceLevel;
import eu.zalsatro.digit.ecas.client.constants.ProxyGrantingProtocol;
import eu.zalsatro.digit.ecas.client.constants.TicketType;
import eu.zalsatro.digit.ecas.client.jaas.BaseProxiedUser;
import eu.zalsatro.digit.ecas.client.jaas.BaseUserDetails;
import eu.zalsatro.digit.ecas.client.jaas.DetailedUser;

import java.security.Principal;
import java.util.List;
import java.util.Map;

import javax.security.auth.login.LoginContext;

import org.apache.catalina.Realm;
import org.apache.catalina.realm.GenericPrincipal;

public class EcasPrincipal extends GenericPrincipal implements DetailedUser {
	/**
	 * Read from the DetailedUser at construction and returned directly by getTicketType rather
	 * than through either part.
	 */
	private final TicketType ticketType;
	/**
	 * Source of the four proxy-related getters; built from the user passed to the constructor.
	 */
	private final BaseProxiedUser proxiedUser ;
	/**
	 * Source of the personal and organisational getters such as email, names, locale and assurance
	 * level.
	 */
	private final BaseUserDetails userDetails ;

	
    /**
     * A null user throws NullPointerException at the getTicketType call, before either builder is
     * created.
     */
    public EcasPrincipal(String name,
            String password, DetailedUser user) {
        super(name, password);
        this.ticketType= user.getTicketType() ;
        BaseProxiedUser.Builder baseProxiedUserBuilder = new BaseProxiedUser.Builder(user) ;
        BaseUserDetails.Builder baseUserDetailsBuilder = new BaseUserDetails.Builder(user) ;
        this.proxiedUser= baseProxiedUserBuilder.build() ;
        this.userDetails= baseUserDetailsBuilder.build();
    }

	public EcasPrincipal(String name,
            String password, List roles, DetailedUser user) {
        // The roles list goes to GenericPrincipal; toString later prints it from the superclass
        // roles array.
        super(name, password, roles);
        this.ticketType= user.getTicketType() ;
        BaseProxiedUser.Builder baseProxiedUserBuilder = new BaseProxiedUser.Builder(user) ;
        BaseUserDetails.Builder baseUserDetailsBuilder = new BaseUserDetails.Builder(user) ;
        this.proxiedUser= baseProxiedUserBuilder.build() ;
        this.userDetails= baseUserDetailsBuilder.build();
    }
    
    public EcasPrincipal(String name, String password, List roles,
            Principal userPrincipal, DetailedUser user) {
    	 // userPrincipal is handed to the superclass unchanged; the ECAS fields are still taken
    	 // from user, not from it.
    	 super(name, password, roles, userPrincipal);
         this.ticketType= user.getTicketType() ;
         BaseProxiedUser.Builder baseProxiedUserBuilder = new BaseProxiedUser.Builder(user) ;
         BaseUserDetails.Builder baseUserDetailsBuilder = new BaseUserDetails.Builder(user) ;
         this.proxiedUser= baseProxiedUserBuilder.build() ;
         this.userDetails= baseUserDetailsBuilder.build();
    }
    
    public EcasPrincipal(String name,
			String password, List<String> roles,
			Principal userPrincipal, LoginContext loginContext, DetailedUser user ) {
    	
    	 // The login context is only stored by GenericPrincipal; nothing in this class reads it.
    	 super(name, password, roles, userPrincipal, loginContext);
         this.ticketType= user.getTicketType() ;
         BaseProxiedUser.Builder baseProxiedUserBuilder = new BaseProxiedUser.Builder(user) ;
         BaseUserDetails.Builder baseUserDetailsBuilder = new BaseUserDetails.Builder(user) ;
         this.proxiedUser= baseProxiedUserBuilder.build() ;
         this.userDetails= baseUserDetailsBuilder.build();
	}

	public EcasPrincipal(Realm realm,String name, String password, List roles, 
			DetailedUser user) {
        // Same superclass call as the three-argument roles constructor.
        super(name, password, roles);
        this.ticketType= user.getTicketType() ;
        BaseProxiedUser.Builder baseProxiedUserBuilder = new BaseProxiedUser.Builder(user) ;
        BaseUserDetails.Builder baseUserDetailsBuilder = new BaseUserDetails.Builder(user) ;
        this.proxiedUser= baseProxiedUserBuilder.build() ;
        this.userDetails= baseUserDetailsBuilder.build();
        
    }

   
    /**
     * Builds the class name, then the name in brackets, then the roles in parentheses separated by
     * commas when there are any. For name jdoe and roles admin and user, the result ends in
     * [jdoe(admin,user)]; with no roles it ends in [jdoe].
     */
    public String toString() {
        StringBuffer sb = new StringBuffer(getClass().getName());
        sb.append("[");
        sb.append(this.name);

        if (this.roles.length > 0) {
            sb.append("(");

            for (int i = 0; i < roles.length; i++) {
                // The comma goes before every role except the first, so none trails the list.
                if (i != 0) {
                    sb.append(",");
                }

                sb.append(roles[i]);
            }

            sb.append(")");
        }

        sb.append("]");

        return (sb.toString());
    }




	/**
	 * Delegates to the proxy part; the returned list is whatever that part holds.
	 */
	public List getProxies() {
		
		return this.proxiedUser.getProxies();
	}




	public ProxyGrantingProtocol getProxyGrantingProtocol() {
		
		return this.proxiedUser.getProxyGrantingProtocol() ;
	}




	public String getPgtId() {
		
		return this.proxiedUser.getPgtId();
	}




	public String getPgtIou() {
		
		return this.proxiedUser.getPgtIou() ;
	}


	
	public String getDepartmentNumber() {
		
		return this.userDetails.getDepartmentNumber() ;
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
		return this.userDetails.getFirstName() ;
	}




	public String getLastName() {
		
		return this.userDetails.getLastName();
	}




	public String getDomain() {
		
		return this.userDetails.getDomain() ;
	}




	public String getDomainUsername() {
		
		return this.userDetails.getDomainUsername() ;
	}




	public String getTelephoneNumber() {
		return this.userDetails.getTelephoneNumber() ;
	}

	public String getUserManager() {
		return this.userDetails.getUserManager() ;
	}




	public String getTimeZone() {
		return this.userDetails.getTimeZone() ;
	}




	public String getLocale() {
		return this.userDetails.getLocale() ;
	}




	public TicketType getTicketType() {
		return this.ticketType ;
	}




	public AssuranceLevel getAssuranceLevel() {
		return this.userDetails.getAssuranceLevel() ;
	}




	public String getMobilePhoneNumber() {
		
		return this.userDetails.getMobilePhoneNumber() ;
	}
	
	
	
	public String getOrgId() {
		
		return this.userDetails.getOrgId();
	}



	public String getStorkId() {
		
		return this.userDetails.getStorkId() ;
	}
	public String getTokenId() {
		
		return this.userDetails.getTokenId() ;
	
	}
	public Map getRegistrationLevelVersions() {
		
		return this.userDetails.getRegistrationLevelVersions();
	}
	
	public String getDeviceName() {
		
		return this.userDetails.getDeviceName() ;
	}
	/**
	 * Returns the Tomcat principal name rather than asking the details part.
	 */
	public String getUid() {
		
		return getName() ;
	}
	/**
	 * Unlike getUid, this value comes from the details part.
	 */
	public String getUnversionedUid() {
		
		return this.userDetails.getUnversionedUid();
	}
	
	
	
}
