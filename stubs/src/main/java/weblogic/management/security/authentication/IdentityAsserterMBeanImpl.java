// Stand-in for the WebLogic API.
package weblogic.management.security.authentication;

import weblogic.descriptor.DescriptorBean;
import weblogic.descriptor.internal.AbstractDescriptorBean;
import weblogic.descriptor.internal.AbstractDescriptorBeanHelper;

public class IdentityAsserterMBeanImpl extends AbstractDescriptorBean {
	public IdentityAsserterMBeanImpl() {
	}

	public IdentityAsserterMBeanImpl(DescriptorBean parent, int initChoice) {
		super(parent, initChoice);
	}

	protected static class Helper extends AbstractDescriptorBeanHelper {
		protected Helper(IdentityAsserterMBeanImpl bean) {
			super(bean);
		}
	}
}
