// Stand-in for the WebLogic API.
package weblogic.management.security.authentication;

import javax.management.MBeanException;
import weblogic.management.commo.CommoMBeanInstance;
import weblogic.management.security.RealmMBean;

public class AuthenticatorImpl {
	public AuthenticatorImpl(CommoMBeanInstance base) throws MBeanException {
	}

	public RealmMBean getRealm() {
		// Always null here; WebLogic returns the containing realm.
		return null;
	}

	public String getCompatibilityObjectName() {
		return null;
	}
}
