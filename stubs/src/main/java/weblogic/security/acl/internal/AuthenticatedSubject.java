// Stand-in for the WebLogic API.
package weblogic.security.acl.internal;

import javax.security.auth.Subject;

public class AuthenticatedSubject {
	private final Subject subject;

	public AuthenticatedSubject(Subject subject) {
		this.subject = subject;
	}

	public Subject getSubject() {
		return subject;
	}
}
