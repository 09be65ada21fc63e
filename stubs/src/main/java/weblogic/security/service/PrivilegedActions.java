// Stand-in for the WebLogic API.
package weblogic.security.service;

import java.security.PrivilegedAction;
import javax.security.auth.Subject;
import weblogic.security.acl.internal.AuthenticatedSubject;

public class PrivilegedActions {
	/**
	 * Empty Subject here, not WebLogic's kernel identity.
	 */
	private static final AuthenticatedSubject KERNEL_ID = new AuthenticatedSubject(new Subject());

	public static PrivilegedAction getKernelIdentityAction() {
		return () -> KERNEL_ID;
	}
}
