/*
 * A named WebLogic group principal that carries only its name: the constructor sets it once, and
 * all four membership methods throw UnsupportedOperationException instead of tracking members.
 */
package eu.zalsatro.digit.ecas.client.j2ee.weblogic;

import eu.zalsatro.digit.ecas.client.jaas.Group;

import java.security.Principal;
import java.util.Enumeration;

import weblogic.security.principal.WLSAbstractPrincipal;
import weblogic.security.spi.WLSGroup;

public final class ExtraGroup extends WLSAbstractPrincipal implements //
        WLSGroup, Group {
    private static final long serialVersionUID = 7441319635223079213L;

    /**
     * The name is stored through the inherited setName, so the group's name comes from the
     * WLSAbstractPrincipal base class.
     */
    public ExtraGroup(final String name) {
        super();
        setName(name);
    }

    /**
     * Throws UnsupportedOperationException.
     */
    public boolean addMember(Principal user) throws UnsupportedOperationException {
        throw new UnsupportedOperationException("addMember(Principal) is not supported");
    }

    /**
     * Throws UnsupportedOperationException.
     */
    public boolean removeMember(Principal user) throws UnsupportedOperationException {
        throw new UnsupportedOperationException("removeMember(Principal) is not supported");
    }

    /**
     * Throws UnsupportedOperationException.
     */
    public boolean isMember(Principal member) throws UnsupportedOperationException {
        // This throws rather than returning false, so any caller that checks membership on this
        // group must catch UnsupportedOperationException.
        throw new UnsupportedOperationException("isMember(Principal) is not supported");
    }

    /**
     * Throws UnsupportedOperationException.
     */
    public Enumeration members() throws UnsupportedOperationException {
        throw new UnsupportedOperationException("members() is not supported");
    }
}
