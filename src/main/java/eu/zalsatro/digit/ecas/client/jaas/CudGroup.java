package eu.zalsatro.digit.ecas.client.jaas;

/**
 * Represents the CUD set of Groups
 */
public interface CudGroup extends Group
{}
