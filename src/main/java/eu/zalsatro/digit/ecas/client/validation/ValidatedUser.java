package eu.zalsatro.digit.ecas.client.validation;

import eu.zalsatro.digit.ecas.client.constants.ProxyGrantingProtocol;
import eu.zalsatro.digit.ecas.client.constants.TicketType;

import java.util.Date;
import java.util.List;

/**
 * Interface defining a user as returned from an ECAS validation request.
 */
public interface ValidatedUser
{
    /**
     * Gets the list of groups to which the user belongs.
     *
     * @return List of group membership string objects (not null). If the user has no group membership,
     * the list shall be empty.
     */
    List getGroups();

    /**
     * Gets the identity of the user as defined by the server.
     *
     * @return the identity of the user
     */
    String getUser();

    /**
     * Gets the date/time of the user's login.
     *
     * @return date/time of the user's login.
     */
    Date getLoginDate();

    /**
     * Gets the first strength name.
     *
     * @return first strength name (e.g. "ANY") under which the user was authenticated.
     */
    String getStrength();

    /**
     * Returns a list of the expected strength name (possibly unparsed name).
     *
     * @return list of the expected strength name(s) (possibly unparsed names).
     */
    List getStrengths();

    /**
     * Gets the proxy granting ticket iou assigned to the user.
     *
     * @return proxy granting ticket iou assigned to the user.
     */
    String getPgtIou();

    /**
     * Gets the proxy granting ticket id assigned to the user.
     *
     * @return proxy granting ticket id assigned to the user.
     */
    String getPgtId();

    /**
     * Gets an unmodifiable list of the extra group names
     *
     * @return list (set) of the extra groups of the user
     */
    List getExtraGroups();

    /**
     * Gets the type of ticket used to authenticate the user i.e. SERVICE/PROXY.
     *
     * @return the type of ticket used to authenticate the user.
     */
    TicketType getTicketType();

    /**
     * Returns the proxy granting protocol that was requested by the user. Can be an internal or
     * back-end protocol.  The client is configured to handle.  If none, then ProxyGrantingProtocol.NONE
     * is returned.
     *
     * @return the proxy granting protocol that was requested by the user.
     */
    ProxyGrantingProtocol getProxyGrantingProtocol();

    /**
     * Gets an unmodifiable list of string-elements delimiting the chain-of-proxies to the
     * service-ticket, the list is empty if the user is authenticated by a service-ticket otherwise,
     * it is ordered with the closest-to-the service-ticket proxy as the first element in the list.
     * Each individual element is the proxy-url string used in the proxy-granting ticket request.
     *
     * @return list (set) of string-proxy-url items for which the user authenticated
     */
    List getProxies();
}
