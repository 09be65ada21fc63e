package eu.zalsatro.digit.ecas.client.signature;

/**
 * Represents data that can be authenticated by a service.
 */
public interface Message {
}
