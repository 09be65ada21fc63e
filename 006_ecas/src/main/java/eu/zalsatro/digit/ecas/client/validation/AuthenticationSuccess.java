package eu.zalsatro.digit.ecas.client.validation;

import eu.zalsatro.digit.ecas.client.constants.ProxyGrantingProtocol;
import eu.zalsatro.digit.ecas.client.constants.TicketType;

import java.util.Date;
import java.util.List;

/**
 * Holds information about successful response from CAS.
 * 
 * 
 */
public interface AuthenticationSuccess extends ValidationResult {

    /**
     * @return Authenticated user name.
     */
    public String getUser();

    /**
     * @return PGT IOU.
     */
    public String getPgtIou();

    /**
     * @return PGT Ticket ID.
     */
    public String getPgtId();

    /**
     * @return List of extra-groups assigned to authenticated user.
     */
    public List getGroups();

    /**
     * @return Login date at ECAS.
     */
    public Date getLoginDate();

    /**
     * @return Strength with which the user has logged in. If login was done with multiple strengths,
     *         the highest strength in the sequence is returned.
     */
    public String getStrength();

    /**
     * @return List of strengths with which the user was authenticated.
     */
    public List getStrengths();

    /**
     * @return List of proxy URLs which have been used in order to get to the authentication part, or
     *         null if no proxies has been used.
     */
    public List getProxies();

    /**
     * @return the ticket type for this success assertion
     */
    public TicketType getTicketType();
    
    /**
     * @return the proxy granting protocol used in this success assertion
     */
    public ProxyGrantingProtocol getProxyGrantingProtocol();
}
