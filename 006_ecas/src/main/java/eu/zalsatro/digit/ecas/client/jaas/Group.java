package eu.zalsatro.digit.ecas.client.jaas;

/**
 * Base interface for Jaas groups.
 */
public interface Group extends java.security.acl.Group
{}
