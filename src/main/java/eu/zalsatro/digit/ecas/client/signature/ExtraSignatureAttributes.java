package eu.zalsatro.digit.ecas.client.signature;

/**
 * Provides an abstraction for provider/service specific extra attributes.
 */
public interface ExtraSignatureAttributes {

}
