/*
 * Wraps another subject so callers can read it but not change it. Getters delegate to the wrapped
 * instance, and the two array getters return fresh copies. Every setter throws
 * AccessControlException with the same message, and toString is passed straight through.
 */
package eu.zalsatro.digit.ecas.client.jaas;

import java.security.AccessControlException;
import java.util.Date;

/**
 * A wrapper for EcasSubjectIntf impl's that provides views on the underlying
 * wrapped instance. In particular this class provides a read-only view that prevents
 * malevolent collaborators from modifying the wrapped subject.
 * 
 */
public final class EcasSubjectView implements EcasSubjectIntf {

	private static final String READ_ONLY_MESSAGE = "EcasSubject is read-only";

	/**
	 * Holds a shared reference, not a copy, so changes made through other references to the
	 * wrapped subject show up in this view.
	 */
	private final EcasSubjectIntf ecasSubject;

	public EcasSubjectView(EcasSubjectIntf ecasSubject) {
		this.ecasSubject = ecasSubject;
	}

	@Override
	public String[] getGroups() {
		String[] groups = ecasSubject.getGroups();
		// A null array stays null rather than becoming an empty copy.
		if (null == groups) {
			return null;
		}
		// This is a shallow copy. The String elements are shared, but replacing or reordering
		// entries in the returned array leaves the wrapped subject's array intact.
		String[] defensiveCopy = new String[groups.length];
		// Make sure nobody modifies the roles
		System.arraycopy(groups, 0, defensiveCopy, 0, groups.length);
		return defensiveCopy;
	}

	@Override
	public void setGroups(String[] groups) {
		throw new AccessControlException(READ_ONLY_MESSAGE);
	}

	@Override
	public String getUser() {
		return ecasSubject.getUser();
	}

	@Override
	public void setUser(String user) {
		throw new AccessControlException(READ_ONLY_MESSAGE);
	}

	@Override
	public Date getLoginDate() {
		return ecasSubject.getLoginDate();
	}

	@Override
	public void setLoginDate(Date loginDate) {
		throw new AccessControlException(READ_ONLY_MESSAGE);
	}

	@Override
	public String getStrength() {
		return ecasSubject.getStrength();
	}

	@Override
	public void setStrength(String strength) {
		throw new AccessControlException(READ_ONLY_MESSAGE);
	}

	@Override
	public String getPgtIou() {
		return ecasSubject.getPgtIou();
	}

	@Override
	public void setPgtIou(String pgtIou) {
		throw new AccessControlException(READ_ONLY_MESSAGE);
	}

	@Override
	public String[] getExtraGroups() {
		String[] groups = ecasSubject.getExtraGroups();
		if (null == groups) {
			return null;
		}
		String[] defensiveCopy = new String[groups.length];
		// Make sure nobody modifies the roles
		System.arraycopy(groups, 0, defensiveCopy, 0, groups.length);
		return defensiveCopy;
	}

	@Override
	public void setExtraGroups(String[] groups) {
		throw new AccessControlException(READ_ONLY_MESSAGE);
	}

	@Override
	public String toString() {
		return ecasSubject.toString();
	}
}
