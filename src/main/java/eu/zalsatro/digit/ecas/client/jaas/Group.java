/*
 * Declares a principal that also acts as a group of member principals, which can be added,
 * removed, checked and enumerated.
 */
package eu.zalsatro.digit.ecas.client.jaas;

/**
 * Base interface for Jaas groups.
 */
public interface Group extends java.security.Principal
{
    boolean addMember(java.security.Principal user);

    boolean removeMember(java.security.Principal user);

    boolean isMember(java.security.Principal member);

    java.util.Enumeration<? extends java.security.Principal> members();
}
