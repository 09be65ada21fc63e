package eu.zalsatro.digit.ecas.client.jaas;

/**
 * Convenience interface that combines all user views.
 * 
 */
public interface DetailedUser extends User, UserDetailsAccessible, ProxiedUser, TicketBased, ExtendedUser, SsoUser {
}
