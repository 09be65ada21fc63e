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

import org.apache.catalina.Realm;
import org.apache.catalina.realm.GenericPrincipal;

/**
 * Tomcat GenericPrincipal that also carries the ECAS user details.
 */
public class EcasPrincipal extends GenericPrincipal implements DetailedUser
{
   /**
    * The type of the ticket.
    */
   private final TicketType ticketType;
   /**
    * Both snapshots are filled once in every constructor from the DetailedUser passed in, and no
    * method replaces them afterwards.
    */
   private final BaseProxiedUser proxiedUser;
   private final BaseUserDetails userDetails;

   /**
    * Create an ecas principal out of a generic principal mixed with an ecas user
    */
   public EcasPrincipal(Realm realm, String name, String password, DetailedUser detailedUser)
   {
      // detailedUser must not be null; getTicketType on it is the first call, and a null fails
      // there with NullPointerException.
      super(realm, name, password);
      this.ticketType = detailedUser.getTicketType();

      // The two builders read disjoint groups of getters, so the order in which they are filled
      // does not matter.
      BaseProxiedUser.Builder baseProxiedUserBuilder = buildProxiedUser(detailedUser);

      BaseUserDetails.Builder baseUserDetailsBuilder = buildUserDetails(detailedUser);

      this. proxiedUser = baseProxiedUserBuilder.build();
      this.userDetails = baseUserDetailsBuilder.build();
   }

   /**
    * This copies only the proxy-related values (the proxies, grant protocol and PGT id/IOU); all
    * other details go through buildUserDetails.
    */
   private BaseProxiedUser.Builder buildProxiedUser(DetailedUser detailedUser) {
      BaseProxiedUser.Builder builder = new BaseProxiedUser.Builder();
      builder.proxies(detailedUser.getProxies());
      builder.proxyGrantingProtocol(detailedUser.getProxyGrantingProtocol());
      builder.pgtId(detailedUser.getPgtId());
      builder.pgtIou(detailedUser.getPgtIou());
      return builder;
   }

   /**
    * The user details copied here back every detail getter below except getUid. A field added to
    * DetailedUser needs a line here and a matching getter.
    */
   private BaseUserDetails.Builder buildUserDetails(DetailedUser detailedUser) {
      BaseUserDetails.Builder builder = new BaseUserDetails.Builder();
      builder.departmentNumber(detailedUser.getDepartmentNumber());
      builder.email(detailedUser.getEmail());
      builder.employeeNumber(detailedUser.getEmployeeNumber());
      builder.employeeType(detailedUser.getEmployeeType());
      builder.firstName(detailedUser.getFirstName());
      builder.lastName(detailedUser.getLastName());
      builder.domain(detailedUser.getDomain());
      builder.domainUsername(detailedUser.getDomainUsername());
      builder.telephoneNumber(detailedUser.getTelephoneNumber());
      builder.userManager(detailedUser.getUserManager());
      builder.timeZone(detailedUser.getTimeZone());
      builder.locale(detailedUser.getLocale());
      builder.assuranceLevel(detailedUser.getAssuranceLevel());
      builder.mobilePhoneNumber(detailedUser.getMobilePhoneNumber());
      builder.orgId(detailedUser.getOrgId());
      builder.storkId(detailedUser.getStorkId());
      builder.tokenId(detailedUser.getTokenId());
      builder.registrationLevelVersions(detailedUser.getRegistrationLevelVersions());
      builder.deviceName(detailedUser.getDeviceName());
      builder.uid(detailedUser.getUid());

      return builder;
   }

   /**
    * Create an ecas principal out of a generic principal mixed with an ecas user
    */
   public EcasPrincipal(
      Realm realm, String name, String password, List roles, DetailedUser detailedUser)
   {
      // This variant is the same as the first, except that the role list is handed to
      // GenericPrincipal, which is what answers role checks.
      super(realm, name, password, roles);
      this.ticketType = detailedUser.getTicketType();
      BaseProxiedUser.Builder baseProxiedUserBuilder = buildProxiedUser(detailedUser);
      BaseUserDetails.Builder baseUserDetailsBuilder = buildUserDetails(detailedUser);

      this. proxiedUser = baseProxiedUserBuilder.build();
      this.userDetails = baseUserDetailsBuilder.build();
   }

   /**
    * Create an ecas principal out of a generic principal mixed with an ecas user
    */
   public EcasPrincipal(
      Realm realm, String name, String password, List roles, Principal userPrincipal,
      DetailedUser detailedUser)
   {
      // When userPrincipal is not null, GenericPrincipal hands it to the application instead of
      // this object. In that case the ECAS details are only reachable by code that holds this
      // principal itself.
      super(realm, name, password, roles, userPrincipal);
      this.ticketType = detailedUser.getTicketType();
      BaseProxiedUser.Builder baseProxiedUserBuilder = buildProxiedUser(detailedUser);
      BaseUserDetails.Builder baseUserDetailsBuilder = buildUserDetails(detailedUser);

      this.proxiedUser = baseProxiedUserBuilder.build();
      this.userDetails = baseUserDetailsBuilder.build();
   }

   /**
    * Return a String representation of this object.
    */
   @Override
   public String toString()
   {
      // The output holds the class name, user name and roles, never the password or PGT values.
      // For example, roles admin and user give "...EcasPrincipal[jdoe(admin,user)]", and with no
      // roles the result is "...EcasPrincipal[jdoe]".
      StringBuffer sb = new StringBuffer(getClass().getName());
      sb.append("[");
      sb.append(name);
      if (roles.length > 0)
      {
         sb.append("(");
         for (int i = 0; i < roles.length; i++)
         {
            // A comma goes only between entries, never before the first or after the last.
            if (i != 0)
            {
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
    * Return the proxies
    *
    * @return the proxies
    */
   @Override
   public List getProxies()
   {
      // Like the getters below, this answers from the snapshot taken at construction, not from the
      // DetailedUser that was passed in.
      return proxiedUser.getProxies();
   }

   /**
    * Return the ProxyGrantingProtocol
    *
    * @return the proxyGrantingProtocol
    */
   @Override
   public ProxyGrantingProtocol getProxyGrantingProtocol()
   {
      return proxiedUser.getProxyGrantingProtocol();
   }

   /**
    * Return the PGT identifier of the PGT that can be used to grant proxy tickets.
    *
    * @return the PGT identifier
    */
   @Override
   public String getPgtId()
   {
      return proxiedUser.getPgtId();
   }

   /**
    * Return the PGT IOU object.
    *
    * @return the PGT IOU
    */
   @Override
   public String getPgtIou()
   {
      return proxiedUser.getPgtIou();
   }

   /**
    * Return the department number of the user.
    *
    * @return the department number of the user
    */
   @Override
   public String getDepartmentNumber()
   {
      return userDetails.getDepartmentNumber();
   }

   /**
    * Return the e-mail address of the user.
    *
    * @return the e-mail address of the user
    */
   @Override
   public String getEmail()
   {
      return userDetails.getEmail();
   }

   /**
    * Return the employee number of the user.
    *
    * @return the employee number of the user.
    */
   @Override
   public String getEmployeeNumber()
   {
      return userDetails.getEmployeeNumber();
   }

   /**
    * Return the employee type of the user.
    *
    * @return the employee type of the user
    */
   @Override
   public String getEmployeeType()
   {
      return userDetails.getEmployeeType();
   }

   /**
    * Return the first name of the user.
    *
    * @return the first name of the user
    */
   @Override
   public String getFirstName()
   {
      return userDetails.getFirstName();
   }

   /**
    * Return the last name of the user.
    *
    * @return the last name of the user
    */
   @Override
   public String getLastName()
   {
      return userDetails.getLastName();
   }

   /**
    * Return the domain of the user.
    *
    * @return the domain of the user
    */
   @Override
   public String getDomain()
   {
      return userDetails.getDomain();
   }

   /**
    * Return the domain username of the user.
    *
    * @return the domain username of the user
    */
   @Override
   public String getDomainUsername()
   {
      return userDetails.getDomainUsername();
   }

   /**
    * Return the telephone number of the user.
    *
    * @return the telephone number of the user
    */
   @Override
   public String getTelephoneNumber()
   {
      return userDetails.getTelephoneNumber();
   }

   /**
    * Return the user manager of the user.
    *
    * @return the user manager of the user
    */
   @Override
   public String getUserManager()
   {
      return userDetails.getUserManager();
   }

   /**
    * Return the time zone of the user.
    *
    * @return the time zone of the user
    */
   @Override
   public String getTimeZone()
   {
      return userDetails.getTimeZone();
   }

   /**
    * Return the locale of the user.
    *
    * @return the locale of the user
    */
   @Override
   public String getLocale()
   {
      return userDetails.getLocale();
   }

   /**
    * Return the the type of the ticket used to create/validate the final user subject.
    * @return the TicketType
    */
   @Override
   public TicketType getTicketType()
   {
      return ticketType;
   }

   /**
    * Return the authentication assurance level of the user.
    *
    * @return the authentication assurance level of the user
    */
   @Override
   public AssuranceLevel getAssuranceLevel()
   {
      return userDetails.getAssuranceLevel();
   }

   /**
    * Return the mobile phone number of the user.
    *
    * @return the mobile phone number of the user
    */
   @Override
   public String getMobilePhoneNumber()
   {
      return userDetails.getMobilePhoneNumber();
   }

   /**
    * Return the organization id of the user.
    *
    * @return the organization id of the user
    */
   @Override
   public String getOrgId()
   {
      return userDetails.getOrgId();
   }

   /**
    * Return the STORK identifier of the user.
    *
    * @return the STORK identifier of the user
    */
   @Override
   public String getStorkId()
   {
      return userDetails.getStorkId();
   }

   /**
    * Return the token id of the user.
    *
    * @return the token id of the user
    */
   @Override
   public String getTokenId()
   {
      return userDetails.getTokenId();
   }

   /**
    * Return the registrationLevelVersions.
    *
    * @return the map of registrationLevelVersions
    */
   @Override
   public Map getRegistrationLevelVersions()
   {
      return userDetails.getRegistrationLevelVersions();
   }

   /**
    * Return the device name of the user.
    *
    * @return the device name of the user
    */
   @Override
   public String getDeviceName()
   {
      return userDetails.getDeviceName();
   }

   /**
    * {@inheritDoc}
    *
    * @return {@inheritDoc}
    *
    * @see #getName()
    */
   @Override
   public String getUid()
   {
      // This returns the principal name given to the constructor, not the uid copied into
      // userDetails. getUnversionedUid, by contrast, still reads userDetails.
      return getName();
   }

   /**
    * {@inheritDoc}
    *
    * @return {@inheritDoc}
    */
   @Override
   public String getUnversionedUid() {
      return userDetails.getUnversionedUid();
   }
}
