package eu.zalsatro.digit.ecas.client.j2ee;

/**
 * Interface to be implemented by all callback handlers that use the
 * ECAS client library in a servlet only based environment.
 * 
 */
public interface EcasServletAuthentication extends eu.zalsatro.digit.ecas.client.authentication.EcasServletAuthentication {
    
}
