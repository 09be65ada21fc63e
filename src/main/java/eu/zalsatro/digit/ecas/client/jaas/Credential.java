package eu.zalsatro.digit.ecas.client.jaas;

/**
 * Tagging interface for credential values
 */
public interface Credential
{

}
