package eu.zalsatro.digit.ecas.client.jaas;

/**
 * Represents any of a set of "extra" Groups that can be assigned to a user -
 * typically as groups returned from ECAS.
 */
public interface ExtraGroupIntf extends Group
{}
