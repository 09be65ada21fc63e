package eu.zalsatro.digit.ecas.client.j2ee.weblogic;

import eu.zalsatro.digit.ecas.client.jaas.CudGroup;

import java.security.Principal;
import java.util.Enumeration;

import weblogic.security.principal.WLSAbstractPrincipal;
import weblogic.security.spi.WLSGroup;

/**
 * A WebLogic group principal; its members can neither be changed nor
 * retrieved.
 */
public final class EcasGroup extends WLSAbstractPrincipal implements
	WLSGroup, CudGroup {
    /**
     * Fixed explicitly so serialized principals keep the same stream identifier when the class is
     * recompiled.
     */
    private static final long serialVersionUID = 7984719848921548017L;

    /**
     * The name is the only state; membership is neither stored nor queried, so each member
     * operation below throws.
     */
    public EcasGroup(final String name) {
	setName(name);
    }

    /**
     * 
     * @throws UnsupportedOperationException
     *             - Group Members can not be added.
     */
    public boolean addMember(final Principal user) throws UnsupportedOperationException {
	throw new UnsupportedOperationException("addMember(Principal) is not supported");
    }

    /**
     * 
     * @throws UnsupportedOperationException
     *             - Group Members can not be removed.
     */
    public boolean removeMember(final Principal user) throws UnsupportedOperationException {
	throw new UnsupportedOperationException("removeMember(Principal) is not supported");
    }

    /**
     * 
     * @throws UnsupportedOperationException
     *             - Group Members can not be retrieved.
     */
    public boolean isMember(final Principal member) throws UnsupportedOperationException {
	// Even membership tests throw, so callers must not ask this group whether it contains a
	// principal.
	throw new UnsupportedOperationException("isMember(Principal) is not supported");
    }

    /**
     * 
     * @throws UnsupportedOperationException
     *             - Group Members can not be retrieved.
     */
    public Enumeration members() throws UnsupportedOperationException {
	throw new UnsupportedOperationException("members() is not supported");
    }
}
