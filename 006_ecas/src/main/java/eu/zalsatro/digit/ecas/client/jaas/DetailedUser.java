package eu.zalsatro.digit.ecas.client.jaas;

/**
 * A multi-faceted user interface super-class.  Amalgamates the different
 * User interfaces into a single point for identifying a user.
 */
public interface DetailedUser extends User, UserDetailsAccessible, ProxiedUser, TicketBased
{
    // do nothing
}
