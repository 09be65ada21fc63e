package eu.zalsatro.digit.ecas.client.servlet;

import eu.zalsatro.digit.ecas.client.jaas.EcasSubjectIntf;

import java.security.Principal;
import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Exposes the subject's user and groups through the standard request security methods.
 */
public final class EcasHttpServletRequestWrapper extends HttpServletRequestWrapper {

	private final EcasSubjectIntf subject;
	private final String[] groups;
	private final String[] extraGroups;
	
	/**
	 * Constructor
	 * 
	 * @param httpServletRequest
	 * @param subject
	 */
	public EcasHttpServletRequestWrapper(final HttpServletRequest httpServletRequest, final EcasSubjectIntf subject) {
		super(httpServletRequest);
		this.subject = subject;

		groups = this.subject.getGroups();
		extraGroups = this.subject.getExtraGroups();
		
		// make sure groups are sorted
		if (null != groups) {
			// Sorting is required because isUserInRole uses binarySearch, which gives undefined
			// results on unsorted arrays.
			Arrays.sort(groups);
		}
		if (null != extraGroups) {
			Arrays.sort(extraGroups);
		}
	}

	/**
	 * The authentication type of this class will always be &quot;ECAS&quot;.
	 * @return &quot;ECAS&quot;
	 */
	public String getAuthType() {
		return "ECAS";
	}

	/**
	 * 
	 * @param s The role to test.
	 * @return <code>true</code> if the role is one of the subject's groups or extra groups
	 */
	public boolean isUserInRole(final String s) {
		// Roles match exactly and case-sensitively; a null group array counts as no roles.
		return ((null != groups) && (Arrays.binarySearch(groups, s) >= 0)) || ((null != extraGroups) && (Arrays.binarySearch(
				extraGroups, s) >= 0));
	}

	public String getRemoteUser() {
		return subject.getUser();
	}

	public Principal getUserPrincipal() {
		// A new Principal is built on each call, and its name is read from the subject when asked.
		return new Principal() {
			public String getName() {
				return subject.getUser();
			}
		};
	}
}
