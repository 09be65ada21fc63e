/*
 * Base of the JAAS group principals: a named group holding a set of member principals.
 */
package eu.zalsatro.digit.ecas.client.jaas;

import java.io.Serializable;
import java.security.Principal;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Groups are equal when they have the same concrete class and name; membership plays no part in
 * equals or hashCode.
 */
abstract class AbstractGroup implements Group, Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;

    /**
     * A synchronized LinkedHashSet keeps members in insertion order and ignores duplicates, so
     * addMember returns false for a principal already present.
     */
    private final Set members = Collections.synchronizedSet(new LinkedHashSet());

    AbstractGroup(final String name) {
        if (null == name) {
            throw new IllegalArgumentException("name cannot be null");
        }
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public boolean addMember(final Principal user) {
        return this.members.add(user);
    }

    public boolean removeMember(final Principal user) {
        return this.members.remove(user);
    }

    public boolean isMember(final Principal member) {
        return this.members.contains(member);
    }

    public Enumeration members() {
        // Copying under the set's lock yields an enumeration over a snapshot, so later adds or
        // removes cannot disturb a caller iterating it.
        synchronized (this.members) {
            return Collections.enumeration(new LinkedHashSet(this.members));
        }
    }

    public boolean equals(final Object o) {
        return this == o || (null != o && getClass() == o.getClass() && this.name.equals(((AbstractGroup) o).name));
    }

    public int hashCode() {
        return this.name.hashCode();
    }

    public String toString() {
        return this.name;
    }
}
